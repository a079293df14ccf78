/*
 * A BaseAdapter over an in-memory list. Subclasses build a row in newView and fill it in
 * setViewData. Each new row gets an AdapterViewHold that caches every descendant view by id. The
 * holder is stored as the row's tag and reused when the row comes back as convertView.
 */
package com.telmerex.globalLibrary.view.listView;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class WindowAdapter extends BaseAdapter {

	private List<Object> data;

	public WindowAdapter() {
		data = new ArrayList<Object>();
	}

	public void addData(List<Object> dates, boolean isNext) {
		if (dates != null) {
			if (data == null)
				data = new ArrayList<Object>();
			// isNext 追加到末尾，否则插入到开头
			data.addAll(isNext ? data.size() : 0, dates);
			notifyDataSetChanged();
		}
	}

	@SuppressWarnings("unchecked")
	public void setData(List date) {
		if (data == null)
			data = new ArrayList<Object>();
		data.clear();
		data.addAll(0, date);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift whenever addData inserts at the front.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = newView(position);
			AdapterViewHold hold = new AdapterViewHold();
			holdAllChildView(convertView, hold);
			convertView.setTag(hold);
		}
		setViewData(position, convertView, (AdapterViewHold) convertView.getTag());
		return convertView;
	}

	/**
	 * Walks depth-first and stores only descendants, not v itself. Views with the same id
	 * overwrite each other, so the last one visited wins. Views with no id all share the key
	 * View.NO_ID.
	 */
	private void holdAllChildView(View v, AdapterViewHold hold) {
		if (v instanceof ViewGroup) {
			ViewGroup vp = (ViewGroup) v;
			int count = vp.getChildCount();
			for (int i = 0; i < count; i++) {
				View v2 = vp.getChildAt(i);
				hold.addView(v2, v2.getId());
				if (v2 instanceof ViewGroup)
					holdAllChildView(v2, hold);
			}
		}
		
	}
	
	protected abstract View newView(int position);
	
	protected abstract void setViewData(int position, View v, AdapterViewHold hold);

	public class AdapterViewHold {

		private SparseArray<View> hold = new SparseArray<View>();

		public View findViewById(int id) {
			// Returns null for an id that was never held.
			return hold.indexOfKey(id) != -1 ? hold.get(id) : null;
		}

		public void addView(View v, int id) {
			hold.put(id, v);
		}

	}

}
