/*
 * Displays a list of PlayModel songs in one of two modes, local songs (type 1) with letter section
 * headers, or favorites (type 2), and drives a per-row "more" menu. getView stores each row's
 * position as the tag on its more icon, and the shared click listener reads that tag back to find
 * the song. For type 2 the listener opens the favorites menu; otherwise it opens this adapter's
 * own menu, whose handlers queue, add to playlists, set ringtones or delete. The data list and the
 * parallel charList are set from outside and read by index, so both must stay aligned with the
 * rows.
 */
package com.fenberen.musicplayer.ui.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenberen.musicplayer.util.PhoneUtil;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.base.MenuDataItem;
import com.telmerex.imusic.controller.base.OnMenuItemClickListener;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.model.PlaylistInfo;
import com.fenberen.musicplayer.playlist.db.IMusicDataBase;
import com.fenberen.musicplayer.playlist.db.PlaylistSongTable;
import com.fenberen.musicplayer.playlist.db.PlaylistTable;
import com.fenberen.musicplayer.util.DialogManager;
import com.fenberen.musicplayer.util.FavoriteUtil;
import com.fenberen.musicplayer.util.PlayListMenuUtil;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.util.PlaylistUtil;
import com.fenberen.musicplayer.util.RingAbilityUtil;
import com.fenberen.musicplayer.view.GifView;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicAdapter extends BaseAdapter{

    private Context context;
    /**
     * Mode chosen once in the constructor; it decides which menu the more icon opens, whether
     * headers are drawn, and whether item 4 deletes local files or removes a favorite.
     */
    private int type = 0;//1: local list 2:favorite list
    private List<PlayModel> data = new ArrayList<PlayModel>();
    /**
     * Sort keys indexed like data: entry i is used for row i, and its first character is the row's
     * section letter.
     */
    private List<String> charList;
    
    
    /**
     * Shared by every row's more icon; it finds the row from the view's tag, not from a captured
     * position, so recycled rows stay correct.
     */
    private View.OnClickListener OnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            switch (v.getId()) {
            case R.id.local_more_icon:
                // The tag is set in getView before this listener is attached, so null means the
                // view was never bound as a row.
                if(tag == null){
                    Log.e("LocalMusicAdapter", "showMenu OnClickListener v.getTag is ERROR!");
                    return;
                }
                if(type == 2){//收藏界面,显示收藏menu
                    PlayListMenuUtil.showMenu((Activity)context, data.get((Integer)tag),
                            PlayUtil.convertModelToSong(data.get((Integer)tag)), PlayListMenuUtil.getOnlineListMenuData(data.get((Integer)tag)));
                }
                else{
                    showMenu((Integer)tag);
                }
                break;

            default:
                break;
            }
        }
    };

    /**
     * Swaps the list reference only and keeps any earlier charList; the caller must call
     * notifyDataSetChanged, and any charList still in place must match the new rows.
     */
    public void setData(List<PlayModel> data){
        this.data = data;
    }
    /**
     * Both lists are replaced together so their indexes line up.
     */
    public void setData(List<PlayModel> data, List<String> charList){
        this.data = data;
        this.charList = charList;
    }

    public LocalMusicAdapter(Context context, int type){
        this.context = context;
        this.type = type;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView index data directly.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are recycled, so every branch below resets each property it may have changed for
        // another song.
        final PlayModel s = data.get(position);
        ViewHolder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.my_local_music_item, null);
            holder = new ViewHolder();
            initViews(convertView, holder);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // The row for the song MusicPlayManager is playing is tinted red. Other rows get back the
        // default grey colours and a hidden playing icon.
        if (s.equals(MusicPlayManager.getInstance(context).getPlayModel())) {
            holder.song.setTextColor(context.getResources().getColor(R.color.ring_select_red));
            holder.singer.setTextColor(context.getResources().getColor(R.color.ring_select_red));
        }
        else {
            holder.music_playingicon.setVisibility(View.INVISIBLE);
            holder.song.setTextColor(Color.parseColor("#333333"));
            holder.singer.setTextColor(Color.parseColor("#6e6e6e"));
        }

        holder.song.setText(s.musicName);
        holder.singer.setText(s.songerName);
        // hasHQ may be null; only the exact string "1" shows the HQ badge.
        if (s.hasHQ != null && s.hasHQ.equals("1")) {
            holder.is_hq_img.setVisibility(View.VISIBLE);
        } else {
            holder.is_hq_img.setVisibility(View.GONE);
        }

        // The position is stored as an Integer so the shared listener can cast it back and index
        // data.
        holder.moreIcon.setTag(position);
        holder.moreIcon.setOnClickListener(OnClickListener);

        if(type == 1){//本地列表
            holder.localIcon.setVisibility(View.VISIBLE);
            // A header letter is shown only on the first row of each section. Example: with keys
            // "Ann", "Amy", "Bo", rows 0 and 2 map to the first index of their letter and show "A"
            // and "B"; row 1 maps to index 0 and hides its header.
            int section = getSectionForPosition(position);

            if(charList != null){
                if(position == getPositionForSection(section)){
                    holder.catalog.setVisibility(View.VISIBLE);
                    holder.catalog.setText(charList.get(position).substring(0,1).toUpperCase());
                }else{
                    holder.catalog.setVisibility(View.GONE);
                }
            }else{
                holder.localIcon.setVisibility(View.GONE);
                holder.catalog.setVisibility(View.GONE);
            }
        }else if(type == 2){//收藏列表
            holder.localIcon.setVisibility(View.GONE);
            holder.catalog.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * The section is the first character's char code, not an index. "Bo" gives 66. It is 0 when
     * there are no keys.
     */
    public int getSectionForPosition(int pos) {
        if(charList == null){
            return 0;
        }else{
            return charList.get(pos).charAt(0);
        }
    }

    /**
     * Linear scan over getCount() entries, so charList must be at least as long as data. It
     * upper-cases each key before comparing and returns -1 when no key matches.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = charList.get(i);
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    private void showMenu(int position){
        // The song is captured here so the nested menu callbacks act on it even after the list
        // changes.
        final PlayModel model = data.get(position);
        ((BaseActivity)context).showMenu(model.musicName, getMenuData(),
                new OnMenuItemClickListener() {

                    @Override
                    public void onCancel() {
                    }

                    @SuppressWarnings({ "unchecked", "rawtypes" })
                    @Override
                    public void onItemClick(MenuDataItem item) {
                        // These ids must match those built in getMenuData.
                        switch (item.id) {
                        case 1:
                            MusicPlayManager.getInstance(context).addToNextPlay(model);
                            AppUtils.showToast(context, "成功添加到下一首");
                            break;
                        case 2:
                            // The playlist list is captured so the sub-menu's item ids can be
                            // mapped back to it.
                            final List<PlaylistInfo> playlistList = (List)PlaylistTable.queryDBAll(context);
                            ((BaseActivity)context).showMenu(model.musicName, model.songerName,
                                    PlaylistUtil.getPlayListMenuData(playlistList), new OnMenuItemClickListener(){

                                        @Override
                                        public void onCancel() {
                                        }

                                        @Override
                                        public void onItemClick(MenuDataItem item) {
                                            // Id 0 is the "create playlist" entry, and each other
                                            // id n is playlistList[n-1]. So id 1 means the first
                                            // stored playlist.
                                            if(item.id != 0){//判断是否添加到已有的歌单, id = 0 ,表示创建歌单
                                                // Duplicates are found by musicUrl inside the chosen
                                                // playlist, so the same song is not inserted twice.
                                                int result = PlaylistSongTable.queryIsExistPlaylist(context, playlistList.get(item.id-1).getAlbumId(), model.musicUrl);
                                                if(result > 0){//数据库中已经有这首歌
                                                    Toast.makeText(context
                                                            , model.musicName + "  已经在歌单中", Toast.LENGTH_SHORT).show();
                                                }else if(PlaylistSongTable.insert(context, model.musicName
                                                        , model.songerName, model.musicUrl
                                                        , playlistList.get(item.id-1).getAlbumId())  != -1){
                                                    AppUtils.showToast(context,"添加成功");

                                                    // After a successful insert, the song count is
                                                    // recounted from the song table. It is then written
                                                    // to the SONGCOUNT column of the playlist row whose
                                                    // _id equals the album id, so the stored count
                                                    // follows the real rows.
                                                    int num = PlaylistSongTable.querySongCount(context, playlistList.get(item.id-1).getAlbumId());
                                                    SQLiteDatabase db;
                                                    IMusicDataBase dbHelper;
                                                    dbHelper = new IMusicDataBase(context);
                                                    db=dbHelper.getWritableDatabase();
                                                    //添加歌曲数量
                                                    ContentValues cv=new ContentValues();
                                                    cv.put("SONGCOUNT", num);
                                                    PlaylistTable.update(db, cv, "_id="+playlistList.get(item.id-1).getAlbumId(), null);
                                                }
                                            }else{
                                                // The new-playlist path takes a list, so the single
                                                // song is wrapped.
                                                List<PlayModel> song = new ArrayList<PlayModel>();
                                                song.add(model);
                                                PlaylistUtil.newPlaylistAndAddLocalMusic(context, playlistList, song);
                                            }
                                        }});
                            break;
                        case 3:
                            showRingMenu(model);
                            break;
                        case 4:
                            // The delete dialogs take a list so they can report a count; from this
                            // menu it always holds exactly one song.
                            List<PlayModel> songs = new ArrayList<PlayModel>();
                            songs.add(model);
                            if(type == 1){
                                onDelBtnClick(songs);//删除
                            }else if(type == 2){
                                onDelFavClick(songs);//取消收藏
                            }
                            break;
                        default:
                            break;
                        }
                    }
                });
    }

    /**
     * Ids here drive the switch in showMenu, and the order here is the order shown.
     */
    private List<MenuDataItem> getMenuData() {
        List<MenuDataItem> data = new ArrayList<MenuDataItem>();
        data.add(new MenuDataItem(R.drawable.menu_playnext, "稍后播", 1));
        data.add(new MenuDataItem(R.drawable.menu_add_ic, "添加到", 2));
        data.add(new MenuDataItem(R.drawable.menu_set_ring, "设铃声", 3));
        data.add(new MenuDataItem(R.drawable.menu_delete, "删除", 4));
        return data;
    }

    /**
     * Opens a second menu for one song; each choice hands the song to RingAbilityUtil.
     */
    private void showRingMenu(final PlayModel model) {

        ((BaseActivity)context).showMenu(model.musicName, getRingData(), new OnMenuItemClickListener() {

            @Override
            public void onCancel() {

            }

            @Override
            public void onItemClick(MenuDataItem item) {
                switch (item.id) {
                case 1:
                    RingAbilityUtil.setDefaultAlarmRing(model, context);
                    break;
                case 2:
                    RingAbilityUtil.setDefaultMsgRing(model, context);
                    break;
                case 3:
                    RingAbilityUtil.setDefaultRing(model, context);
                    break;

                default:
                    break;
                }
            }
        });

    }

    /**
     * Ids here must match the cases in showRingMenu: 1 sets the alarm ringtone and 3 sets the
     * incoming-call ringtone.
     */
    private List<MenuDataItem> getRingData() {
        List<MenuDataItem> data = new ArrayList<MenuDataItem>();
        data.add(new MenuDataItem(R.drawable.menu_alarm, "设闹钟铃声", 1));
        data.add(new MenuDataItem(R.drawable.menu_phone, "设来电铃声", 3));
        return data;
    }

    /**
     * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder{
        TextView song;
        TextView singer;
        LinearLayout musicLayout;
        View playingView;
        ImageView moreIcon;
        GifView music_playingicon;
        ImageView is_hq_img;
        ImageView localIcon;
        TextView catalog;
    }

    /**
     * Must run once per newly inflated row before the holder is stored as its tag; getView reads
     * the fields without null checks.
     */
    void initViews(View v, ViewHolder holder){
        holder.song = (TextView) v.findViewById(R.id.local_song);
        holder.singer = (TextView) v.findViewById(R.id.local_singer);
        holder.catalog = (TextView) v.findViewById(R.id.catalog);
        holder.musicLayout = (LinearLayout) v.findViewById(R.id.local_music_layout);
        holder.playingView = v.findViewById(R.id.local_playing_view);
        holder.moreIcon = (ImageView) v.findViewById(R.id.local_more_icon);
        holder.music_playingicon = (GifView) v.findViewById(R.id.music_playingicon);
        holder.is_hq_img = (ImageView) v.findViewById(R.id.is_hq_img);
        holder.localIcon = (ImageView) v.findViewById(R.id.local_icon);
    }

    /**
     * Asks for confirmation before removing songs from the local library. The checkbox chooses
     * whether the files are deleted too, and it can only be ticked when PhoneUtil reports an SD
     * card.
     */
    private void onDelBtnClick(final List<PlayModel> selectedList){
        System.out.println("selectedList:"+selectedList.get(0).musicUrl);
        View contentView = View.inflate(context, R.layout.remove_musicinfo_dialog, null);
        final CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.remove_musicinfo_dialog_checkbox);
        TextView content = (TextView) contentView.findViewById(R.id.remove_musicinfo_dialog_content);
        content.setText("已选中" + selectedList.size() + "首歌曲，确定要删除？");
        TextView checkboxDesc = (TextView) contentView.findViewById(R.id.remove_musicinfo_dialog_checkbox_desc);
        checkboxDesc.setText("同时删除本地文件");
        checkBox.setEnabled(PhoneUtil.isHaveSDCard());
        DialogManager.showDialog(context, "提示", contentView, "确定", new DialogManager.IClickListener(){

            @Override
            public boolean click(Dialog dialog, View view) {
                // MusicInfoManager.remove takes a List<Object>, so the songs are copied into one.
                List<Object> data = new ArrayList<Object>();
                data.addAll(selectedList);
                // Created with no Looper argument, this Handler runs its messages on the thread
                // that made it, which here is the dialog's click thread. MusicInfoManager is given
                // it to report the outcome.
                Handler okHandler = new Handler(){
                    public void handleMessage(android.os.Message msg) {
                        AppUtils.showToastOK(context, "歌曲删除成功");
                        // Drops the songs from the adapter's own list and redraws, so the rows
                        // disappear without a reload.
                        LocalMusicAdapter.this.data.removeAll(selectedList);
                        notifyDataSetChanged();

                        if (checkBox.isChecked()) {
                            //有下载任务的更新内部下载标志
                            DownloadManager.getInstance().getDownloadList(context, new Handler() {
                                @Override
                                public void handleMessage(android.os.Message msg) {
                                    List<DownloadInfo> downloadList = (List<DownloadInfo>) msg.obj;
                                    for (int i=0;i<downloadList.size();i++) {
                                        for (PlayModel resModel:selectedList) {
                                            if (resModel.resID == downloadList.get(i).resID) {
                                                DownloadManager.getInstance().delDownloadInfo(
                                                        context, downloadList.get(i));

                                                // The matched song is removed from selectedList
                                                // while it is being iterated. The break that follows
                                                // leaves that for-each at once, which avoids a
                                                // ConcurrentModificationException, and later
                                                // download entries are checked only against the
                                                // songs left.
                                                selectedList.remove(resModel);
                                                break;
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    };
                };
                MusicInfoManager.remove(context, data, okHandler, checkBox.isChecked());
                return true;
            }}, "取消", null, null);
    }

    /**
     * Asks for confirmation before removing a favorite. The file-deletion checkbox and its label
     * are hidden because nothing local is deleted.
     */
    private void onDelFavClick(final List<PlayModel> selectedList) {
        View contentView = View.inflate(context, R.layout.remove_musicinfo_dialog, null);
        final CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.remove_musicinfo_dialog_checkbox);
        TextView content = (TextView) contentView.findViewById(R.id.remove_musicinfo_dialog_content);
        content.setText("已选中" + selectedList.size() + "首歌曲，确定要删除？");
        TextView checkboxDesc = (TextView) contentView.findViewById(R.id.remove_musicinfo_dialog_checkbox_desc);
        checkboxDesc.setVisibility(View.GONE);
        checkBox.setVisibility(View.GONE);
        DialogManager.showDialog(context, "提示", contentView, "确定", new DialogManager.IClickListener() {

            @Override
            public boolean click(Dialog dialog, View view) {
                // The returned key is what closeDialog needs later, so it is kept and checked for
                // null before each close.
                final String dialogProcess = DialogManager.showProgressDialog(context, "数据加载...",
                        null);
                // Only the first song is sent; from the menu the list always holds exactly one.
                FavoriteUtil.deleteFavoriteSong((Activity) context, selectedList.get(0), new FavoriteUtil.ResultListener() {

                    @Override
                    public void onSuccess() {
                        if (dialogProcess != null) {
                            DialogManager.closeDialog(dialogProcess);
                        }
                        Handler okHandler = new Handler() {
                            public void handleMessage(android.os.Message msg) {
                                AppUtils.showToastOK(context, "歌曲删除成功");
                            };
                        };

                        // This adapter's list is left unchanged here. FavMusicFragment's handler
                        // gets message 0 with the removed song and updates the list itself, and it
                        // is skipped when no fragment has set the handler.
                        if (FavMusicFragment.updateUiHandler!= null) {
                            FavMusicFragment.updateUiHandler.obtainMessage(0, selectedList.get(0)).sendToTarget();
                        }
                         okHandler.sendEmptyMessage(0);

                    }

                    @Override
                    public void onFail(final String text) {
                        if (dialogProcess != null) {
                            DialogManager.closeDialog(dialogProcess);
                        }
                        // The failure text from FavoriteUtil is shown through a new Handler, so
                        // the toast is posted to the thread that created it.
                        new Handler() {
                            public void handleMessage(android.os.Message msg) {
                                AppUtils.showToastOK(context, text);
                            };
                        }.sendEmptyMessage(0);
                    }
                });
                return true;
            }
        }, "取消", null, null);
    }

}
