/*
 * A single-choice list of Button elements in which each button's isDefault flag also serves as the
 * selection mark. The constructor remembers the first flagged button and installs an inner adapter
 * that shows a check view on flagged rows. Each tap clears every flag, flags the tapped button,
 * remembers it and refreshes the rows. getSelectedButton and getAction read the remembered button.
 * An inner AsyncTask can download an image over HTTP, show it in an ImageView and store the
 * decoded bitmap, by URL, in a map shared by all instances.
 */
package com.telmerex.imusic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.net.imusic.element.DialogElement.Button;
import com.fenberen.musicplayer.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * @description 封装ListView的单选列表，初始选中isDefault为true的项
 */
public class DlgListView extends ListView {
	/**
	 * Kept by reference: taps change isDefault on the caller's own Button objects, and the adapter
	 * reads this same list.
	 */
	private final List<Button> buttons;
	private DlgListAdapter adapter;
	/**
	 * Static, so one map serves every DlgListView; LoadImage.onPostExecute adds each decoded
	 * bitmap under its URL.
	 */
	private static HashMap<String, Bitmap> icons = new HashMap<String, Bitmap>();
	private Button selectedBtn;

	public DlgListView(Context context, List<Button> btns) {
		super(context);
		buttons = btns;
		adapter = new DlgListAdapter();
		// If no button is flagged, selectedBtn stays null and getAction returns null until the
		// first tap. If several are flagged, the first one is remembered, but every flagged row
		// shows a check mark until a tap clears them.
		setSeletedButton(buttons);
		setAdapter(adapter);
		setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			        int position, long id) {
				// Clearing every flag first leaves exactly one flagged button after the tap.
				for (Button btn : buttons) {
					btn.isDefault = false;
				}
				selectedBtn = buttons.get(position);
				selectedBtn.isDefault = true;
				// Makes getView run again, so the check marks follow the new flags.
				adapter.notifyDataSetChanged();
			}

		});
		setDivider(new ColorDrawable(Color.parseColor("#e4e4e4")));
		setDividerHeight(1);
	}

	private void setSeletedButton(List<Button> buttons) {
		for (Button btn : buttons) {
			if (btn.isDefault) {
				selectedBtn = btn;
				break;
			}
		}
	}

	public Button getSelectedButton() {
		return selectedBtn;
	}

	/**
	 * The url of the selected button, or null when none is selected.
	 */
	public String getAction() {
		return selectedBtn == null ? null : selectedBtn.url;
	}

	class DlgListAdapter extends BaseAdapter {
		class ViewHolder {
			ImageView itemIcon;
			TextView itemContent;
			View showG;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Button getItem(int position) {
			// Positions at or past the end give null, and getView then returns convertView without
			// binding it.
			if (buttons != null && buttons.size() > position) {
				return buttons.get(position);
			} else {
				return null;
			}
		}

		@Override
		public int getCount() {
			return buttons == null ? 0 : buttons.size();
		}

		/**
		 * Looks up the row's child views once and tags the row with the result, so recycled rows
		 * skip the findViewById calls.
		 */
		private ViewHolder initHolder(View convertView) {
			ViewHolder holder = new ViewHolder();
			holder.itemIcon = (ImageView) convertView
			        .findViewById(R.id.list_item_icon);
			holder.itemContent = (TextView) convertView
			        .findViewById(R.id.list_item_str);
			holder.showG = convertView.findViewById(R.id.list_item_showgou);
			convertView.setTag(holder);
			return holder;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Button btn = getItem(position);
			if (btn != null) {
				ViewHolder holder = null;
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(
					        R.layout.dialog_list_item2, null);
					holder = initHolder(convertView);
				} else {
					holder = (ViewHolder) convertView.getTag();
					// A recycled view without a ViewHolder tag cannot be bound, so a fresh row is
					// inflated in its place.
					if (holder == null) {
						convertView = LayoutInflater.from(getContext())
						        .inflate(R.layout.dialog_list_item2, null);
						holder = initHolder(convertView);
					}
				}
				// This adapter always hides the icon; rows show only text and the check view.
				holder.itemIcon.setVisibility(View.GONE);
				// The button text is parsed as HTML, so inline markup renders styled instead of
				// appearing literally.
				holder.itemContent.setText(Html.fromHtml(btn.text));
				if (btn.isDefault) {
					holder.showG.setVisibility(View.VISIBLE);
				} else {
					holder.showG.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}

	/**
	 * Downloads imageUrl on a background thread, then decodes and shows the image on the main
	 * thread.
	 */
	class LoadImage extends AsyncTask<Void, Void, byte[]> {
		private ImageView itemIcon;
		private String imageUrl;

		public LoadImage(ImageView image, String url) {
			itemIcon = image;
			this.imageUrl = url;
		}

		@Override
		protected byte[] doInBackground(Void... params) {
			byte[] readbytes = null;
			try {
				URL url = new URL(imageUrl);
				HttpURLConnection con = (HttpURLConnection) url
				        .openConnection();
				con.setRequestMethod("GET");
				con.setConnectTimeout(5 * 1000);
				InputStream inputStream = con.getInputStream();
				readbytes = readInputStream(inputStream);
				inputStream.close();
			} catch (Exception e) {
				// Any failure leaves readbytes null, so onPostExecute skips decoding and the
				// ImageView is left unchanged.
				e.printStackTrace();
			}
			return readbytes;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			if (result != null) {
				try {
					Bitmap bm = BitmapFactory.decodeByteArray(result, 0,
					        result.length);
					this.itemIcon.setImageBitmap(bm);
					// The bitmap is cached only after it has been set on the view; if decoding
					// throws, nothing is cached.
					icons.put(imageUrl, bm);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}

		/**
		 * Copies the stream in 1024-byte chunks until read returns -1. For example, a 2500-byte
		 * body is read as 1024, 1024 and then 452 bytes.
		 */
		public byte[] readInputStream(InputStream in) throws Exception {
			byte[] buf = new byte[1024];
			int len = 0;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.close();
			return out.toByteArray();
		}
	}
}
