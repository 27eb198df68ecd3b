package com.midario.zztong.hp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midario.zztong.ui.LayoutIds;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items shown by name. The item just past the end is the hint ("please choose"), so a
 * spinner set to getCount() shows the hint until something is picked.
 */
abstract class NamedItemAdapter<T> extends BaseAdapter {
	private final Context context;
	private final T hint;
	private List<T> items = new ArrayList<T>();

	NamedItemAdapter(Context context, T hint) {
		this.context = context;
		this.hint = hint;
	}

	public void setData(List<T> data) {
		items = data;
		notifyDataSetChanged();
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position < items.size() ? items.get(position) : hint;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(LayoutIds.simple_list_item, parent, false));
		Object item = getItem(position);
		view.setText(item == null ? "" : item.toString());
		return view;
	}
}
