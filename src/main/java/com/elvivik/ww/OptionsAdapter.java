/*
 * Shows a list of strings as rows and reports taps through a Handler rather than a listener
 * interface. A row tap sends message 1 and a delete tap sends message 2, each carrying the row
 * position. The list is kept by reference, so the caller's later edits show after
 * notifyDataSetChanged.
 */
package com.elvivik.ww;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of a drop-down list of names. A row click sends message 1 with "selIndex"; the row's delete
 * button, shown only when deleting is allowed, sends message 2 with "delIndex".
 */
public class OptionsAdapter extends BaseAdapter {
	private ArrayList<String> list;
	private LayoutInflater inflater;
	private Handler handler;
	private boolean showDelete;

	/**
	 * showDelete is fixed here and applies to every row.
	 */
	public OptionsAdapter(Context context, Handler handler, ArrayList<String> list, boolean showDelete) {
		this.inflater = LayoutInflater.from(context);
		this.handler = handler;
		this.list = list;
		this.showDelete = showDelete;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so the click listeners and delete visibility are set again on each
		// call; otherwise a reused row would report its old position.
		if(convertView == null)
			convertView = inflater.inflate(R.layout.option_item, parent, false);
		TextView textView = (TextView) convertView.findViewById(R.id.option_item_text);
		Button delButton = (Button) convertView.findViewById(R.id.option_item_delete);
		textView.setText(list.get(position));

		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendIndex(1, "selIndex", position);
			}
		});
		if(showDelete) {
			delButton.setVisibility(View.VISIBLE);
			delButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					sendIndex(2, "delIndex", position);
				}
			});
		} else {
			delButton.setVisibility(View.GONE);
		}
		return convertView;
	}

	/** Sends message what to the handler with the row index under key. */
	private void sendIndex(int what, String key, int position) {
		// For example, deleting row 3 sends what 2 with delIndex 3 in the bundle.
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt(key, position);
		msg.setData(data);
		msg.what = what;
		handler.sendMessage(msg);
	}
}
