package com.elvivik.ww;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down menu of text items. Picking one tells the listener its position and closes the menu.
 */
public class MtitlePopupWindow extends PopupWindow {
	private ArrayList<String> items = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private OnPopupWindowClickListener listener;

	/** Told which item was picked. */
	public interface OnPopupWindowClickListener {
		void onPopupWindowItemClick(int position);
	}

	public MtitlePopupWindow(Context context) {
		super(context);
		ListView listView = (ListView) LayoutInflater.from(context).inflate(R.layout.mtitle_popup, null);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(listener != null)
					listener.onPopupWindowItemClick(position);
				dismiss();
			}
		});
		setContentView(listView);
		setWidth((int) (160 * context.getResources().getDisplayMetrics().density));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable with a background, so Back or a touch outside closes it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
	}

	/** Replaces the menu items. */
	public void changeData(List<String> list) {
		items.clear();
		items.addAll(list);
		adapter.notifyDataSetChanged();
	}

	public void setOnPopupWindowClickListener(OnPopupWindowClickListener listener) {
		this.listener = listener;
	}
}
