/*
 * Shows a list of ContentItem rows in an adapter-backed view. Each row is inflated from the layout
 * passed to the constructor, shows the item's name and index, and gets a grey tint when the item
 * is selected.
 */
package com.renvodor.sol_musicone_eq.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvodor.sol_musicone_eq.R;

import java.util.ArrayList;

public class ContentAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<ContentItem> mData;
	private int mLayout;

	public ContentAdapter(Context context, int layout, ArrayList<ContentItem> data) {
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mData = data;
		mLayout = layout;
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		// Returns the item's name string rather than the ContentItem itself, so callers of getItem
		// receive text.
		return mData.get(position).getName();
	}

	public long getItemId(int position) {
		// Uses the row position as the id, so ids follow the list order.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when one is given. The row is inflated without attaching it,
		// because the list view adds it itself.
		if (convertView == null) {
			convertView = mInflater.inflate(mLayout, parent, false);
		}

		ContentItem c = mData.get(position);

		TextView tv = convertView.findViewById(R.id.name_view);
		tv.setText(c.getName());


		TextView iv = convertView.findViewById(R.id.index_view);
		// An index of -1 shows as blank text instead of "-1".
		if( c.getIndex() == -1 )
			iv.setText("");
		else
			iv.setText(String.valueOf(c.getIndex()));

		// Both branches set the background because a recycled row keeps the previous row's tint.
		// 0x20A4A4A4 is an ARGB grey with low alpha.
		if (c.isSelected()) {
			convertView.setBackgroundColor(0x20A4A4A4);
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}

		return convertView;
	}
}
