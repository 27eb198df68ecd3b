/*
 * Lists the reader types, each row pairing a name with the picture at the same index of an array
 * resource. Picture ids are read once in the constructor, so the TypedArray can be recycled at
 * once and getView only has to index an int array.
 */
package com.midario.zztong.hp.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midario.zztong.ui.LayoutIds;
import com.midario.zztong.ui.ViewIds;

/**
 * The reader types to choose from: each row the type's name and its picture (from the array
 * resource picturesId, in the same order as the names).
 */
public class SwiperTypeAdapter extends BaseAdapter {
	private final Context context;
	private final String[] names;
	private final int[] pictures;

	public SwiperTypeAdapter(Context context, String[] names, int picturesId) {
		this.context = context;
		this.names = names;
		TypedArray array = context.getResources().obtainTypedArray(picturesId);
		pictures = new int[array.length()];
		for (int i = 0; i < pictures.length; i++) {
			// An entry that is not a resource reference yields 0.
			pictures[i] = array.getResourceId(i, 0);
		}
		array.recycle();
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(LayoutIds.swiper_item, parent, false);
		((TextView) row.findViewById(ViewIds.tv_swiper_name)).setText(names[position]);
		// Names and pictures come from separate arrays. When there are fewer pictures than names,
		// this check keeps the extra names from throwing.
		if (position < pictures.length) {
			((ImageView) row.findViewById(ViewIds.iv_swiper1)).setImageResource(pictures[position]);
		}
		return row;
	}
}
