/*
 * Lists ResBase entries such as playlists, catalogs, albums and categories in my_playlist_item
 * rows, each with a cover, a title and a song-count subtitle. Covers load through
 * ImageCacheManager from the first picture's smallImage, and the image is cleared when there is
 * none. The subtitle's count field depends on the entry's runtime type.
 */
package com.fenberen.musicplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.telmerex.imusic.imagecache.ImageCacheManager;
import com.telmerex.net.imusic.element.Album;
import com.telmerex.net.imusic.element.Catalog;
import com.telmerex.net.imusic.element.Category;
import com.telmerex.net.imusic.element.PlayList;
import com.telmerex.net.imusic.element.ResBase;
import com.fenberen.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class PlayListAdapter extends BaseAdapter {
    private List<ResBase> data = new ArrayList<ResBase>();
    private Context context;

    public PlayListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ResBase> data) {
        this.data = data;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.my_playlist_item, null);
            viewHolder = new ViewHolder();
            initViews(convertView, viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ResBase resBase = data.get(position);
        // The entry with this fixed name gets its image URL cleared, while every other entry gets
        // the default singer background behind its image.
        if("我喜欢的".equals(resBase.resName)){
            viewHolder.img.setImageUrl(null, null);
        }else{
            viewHolder.img.setBackgroundResource(R.drawable.mini_singer_default);
        }
        // A cover needs a non-null picture list, at least one picture and a first picture with a
        // smallImage; otherwise the image URL is cleared.
        if ((resBase.picture != null) && (resBase.picture.size() > 0) && (resBase.picture.get(0).smallImage != null)) {
            ImageCacheManager.getInstance().setImageUrl(viewHolder.img, resBase.picture.get(0).smallImage);
        } else {
            viewHolder.img.setImageUrl(null, null);
        }
        viewHolder.title.setText(resBase.resName);
        // The types are checked in this order, and each count is followed by the 首 suffix; a
        // playlist with childrenCount 12 shows 12首, and any other type leaves the recycled
        // subtitle in place.
        if (resBase instanceof PlayList) {
            PlayList data = (PlayList) resBase;
            viewHolder.subtitle.setText(data.childrenCount+ "首");
        } else if (resBase instanceof Catalog) {
            Catalog data = (Catalog) resBase;
            viewHolder.subtitle.setText(data.childrenCount+ "首");
        } else if (resBase instanceof Album) {
            // Albums take their count from songNum rather than childrenCount.
            Album data = (Album) resBase;
            viewHolder.subtitle.setText(data.songNum+ "首");
        }else if (resBase instanceof Category) {
            Category data = (Category) resBase;
            viewHolder.subtitle.setText(data.childrenCount + "首");
        }

        return convertView;
    }

    private void initViews(View convertView, ViewHolder viewHolder) {
        viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.playlist_item_edit_icon);
        viewHolder.moreIcon = (ImageView) convertView.findViewById(R.id.playlist_item_more);
        // The selection icon is hidden once at inflation, and this adapter never shows it again.
        viewHolder.selectIcon.setVisibility(View.GONE);
        viewHolder.img = (NetworkImageView) convertView.findViewById(R.id.playlist_item_img);
        viewHolder.title = (TextView) convertView.findViewById(R.id.playlist_item_title);
        viewHolder.subtitle = (TextView) convertView.findViewById(R.id.playlist_item_subtitle);
    }

    class ViewHolder {
        LinearLayout itemLayout;
        ImageView selectIcon;
        ImageView moreIcon;
        NetworkImageView img;
        TextView title;
        TextView subtitle;
    }

}
