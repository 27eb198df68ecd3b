/*
 * Shows the cards kept on the reader as masked, trimmed numbers in rows of a layout the caller
 * chooses, with a delete button that appears only in delete mode. The adapter is the click handler
 * of every delete button, and each button's tag holds its row position. A click turns that tag
 * back into an index and passes it to the CardDeleteListener.
 */
package com.midario.zztong.hp.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midario.framework.async.HexCodec;
import com.midario.zztong.ui.ViewIds;

import java.util.ArrayList;
import java.util.List;

/**
 * The cards saved on the reader, each shown masked; in delete mode each row has a delete button.
 */
public class CardPackageAdapter extends BaseAdapter implements View.OnClickListener {
	private final Context context;
	private final int rowLayout;
	private List<String> cards = new ArrayList<String>();
	private boolean deleteShown;
	private CardDeleteListener deleteListener;

	public CardPackageAdapter(Context context, int rowLayout) {
		this.context = context;
		this.rowLayout = rowLayout;
	}

	public void setCardDeleteListener(CardDeleteListener listener) {
		deleteListener = listener;
	}

	public void setData(List<String> cardInfos, Resources resources) {
		// Copies the list, so removeItem changes only this adapter's data and never the caller's
		// list.
		cards = new ArrayList<String>(cardInfos);
		notifyDataSetChanged();
	}

	/** The card's information as the reader keeps it. */
	public String getCardInfo(int index) {
		return cards.get(index);
	}

	public void removeItem(int index) {
		// Later cards move up one place. Notifying redraws the rows, which rewrites each button's
		// tag with its new position, so a click after a removal still reports the right index.
		cards.remove(index);
		notifyDataSetChanged();
	}

	public boolean isDeleteShown() {
		return deleteShown;
	}

	public void setDeleteShown(boolean shown) {
		deleteShown = shown;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cards.size();
	}

	@Override
	public Object getItem(int position) {
		return cards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(rowLayout, parent, false);
		((TextView) row.findViewById(ViewIds.tb_card_no)).setText(HexCodec.maskCardNumber(cards.get(position).trim()));
		View delete = row.findViewById(ViewIds.btnDelete);
		delete.setVisibility(deleteShown ? View.VISIBLE : View.GONE);
		// The tag is set on every bind because a recycled row can come back at a different
		// position.
		delete.setTag(Integer.valueOf(position));
		delete.setOnClickListener(this);
		return row;
	}

	@Override
	public void onClick(View v) {
		if (deleteListener != null) {
			// Without a listener, a click on delete does nothing.
			deleteListener.onDeleteCard(((Integer) v.getTag()).intValue());
		}
	}
}
