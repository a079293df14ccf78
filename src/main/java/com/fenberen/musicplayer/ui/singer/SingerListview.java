/*
 * Shows one alphabetised list of singers for a given country and type, with a letter side bar, a
 * loading panel and a retry panel. Nothing is fetched at construction; the owner calls the
 * callback from getCallBackFresh(), whose first call runs getSinger, which posts the query through
 * the application controller and, on success, fills qsList and hands it to SingerAdapter. Each
 * singer's creator field is overwritten with a one-letter index key, which the adapter uses for
 * row headers and the side bar uses for jumping. Tapping a row converts the whole list to SongForm
 * objects and opens a PlayListActivity_Singer fragment at that row.
 */
package com.fenberen.musicplayer.ui.singer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.globalLibrary.util.Pinyin4JUtil;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.imagecache.ImageCacheManager;
import com.telmerex.imusic.utils.QLAsyncImage;
import com.telmerex.imusic.view.CircleImageView;
import com.telmerex.net.imusic.element.SongForm;
import com.fenberen.musicplayer.ImusicApplication;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.common.Constants;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.model.QuerySinger;
import com.fenberen.musicplayer.sortlistview.PinyinComparator;
import com.fenberen.musicplayer.sortlistview.SideBar;
import com.fenberen.musicplayer.ui.HomeMainAcitivity;
import com.fenberen.musicplayer.ui.PlayListActivity_Singer;
import com.fenberen.musicplayer.util.BitmapUtil;
import com.fenberen.musicplayer.util.JsonParser;
import com.fenberen.musicplayer.util.PlayUtil;
import com.fenberen.musicplayer.view.GifView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingerListview extends LinearLayout implements View.OnClickListener {
    private ListView mListView;
    private SideBar sideBar;
    private TextView charctor;
    private SingerAdapter sAdapter;
    private PinyinComparator pinyinComparator;
    private int page = 1;
    private int pageSize = 10;
    /**
     * Latest list parsed from a successful response, shared with the adapter and read by the row
     * click handler; null until the first success.
     */
    List<QuerySinger> qsList;
    /**
     * Set after the first freshView call so later calls do not refetch; the retry button calls
     * getSinger directly and ignores this flag.
     */
    private boolean isHasLoad = false;
    private String country;
    private String type;
    /**
     * Must be a HomeMainAcitivity, because the row click handler casts it to open the next
     * fragment.
     */
    private Activity context;
    private SingerView.CallBackFresh mCallBackFresh;
    private View loading_default_ll;
    GifView loadingdefault;
    private View loading_faile_ll;
    private Button reloading_btn;

    /**
     * Inflates singer_listview into this layout and wires the list, side bar and retry button; it
     * starts no request, so the caller must trigger the first load through getCallBackFresh().
     */
    public SingerListview(final Activity mcontext, final String country, final String type) {
        super(mcontext);
        context = mcontext;
        LayoutInflater.from(context).inflate(R.layout.singer_listview, this);
        mListView = (ListView) findViewById(R.id.listview_ranking);
        sAdapter = new SingerAdapter(context);
        mListView.setAdapter(sAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The target fragment receives the list through the static sfList field and the
                // row index through the bundle, so the list must be built in the same order as
                // qsList for the position to point at the tapped singer.
                BaseFragment f = new PlayListActivity_Singer();
                Bundle args = new Bundle();

                PlayListActivity_Singer.sfList = null;
                PlayListActivity_Singer.sfList = parseToSongformList();
                args.putInt("position", position);
                args.putString("cacheKey", Constants.MUSICLIB_RECOMMAND_GDID);
                f.setArguments(args);
                ((HomeMainAcitivity) context).addFragmentRightToLeft(f);
                try {
                    // Appends to a shared static string, so each tap adds another segment, e.g.
                    // "lib" becomes "lib_A" and then "lib_A_B"; any exception here is only printed
                    // and does not stop the analytics event below.
                    Constants.um_column_name += "_" + qsList.get(position).getTitle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MobclickAgent.onEvent(context, "activity_search_result_singer", String.valueOf(position));
            }
        });

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        charctor = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(charctor);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = sAdapter.getPositionForSection(s.charAt(0));
                // getPositionForSection returns -1 when no singer carries the touched letter, and
                // the list then keeps its current scroll.
                if (position != -1) {
                    mListView.setSelection(position);
                }

            }
        });


        this.country = country;
        this.type = type;
        // Loads at most once per instance: the flag is set right after the request is sent, so a
        // later call does nothing even if that request failed; only the retry button can fetch
        // again.
        mCallBackFresh = new SingerView.CallBackFresh() {

            @Override
            public void freshView() {
                if (!isHasLoad) {
                    getSinger(country, type);
                    isHasLoad = true;
                }
            }
        };

        //加载loading
        loading_default_ll = findViewById(R.id.loading_default_ll);
        loadingdefault = (GifView) findViewById(R.id.default_loading_gif);
        loadingdefault.setMovieResource(R.drawable.loading);

        loading_faile_ll = findViewById(R.id.loading_faile_ll);
        reloading_btn = (Button) findViewById(R.id.reloading_btn);
        reloading_btn.setOnClickListener(this);
    }

    public SingerView.CallBackFresh getCallBackFresh() {
        return mCallBackFresh;
    }

    /**
     * Each of the three status methods makes exactly one of the loading panel, the failure panel
     * and the list visible.
     */
    private void setStatusLoading() {
        loading_default_ll.setVisibility(View.VISIBLE);
        loading_faile_ll.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
    }

    private void setStatusLoadFaile() {
        loading_default_ll.setVisibility(View.GONE);
        loading_faile_ll.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    private void setStatusLoadSuccess() {
        loading_default_ll.setVisibility(View.GONE);
        loading_faile_ll.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }


    /**
     * Switches to the loading panel and posts portal, country and type to the controller's
     * QuerySinger; the listener then shows the list on a success result, or the failure panel on a
     * failed result or an exception.
     */
    private void getSinger(String country, String type) {
        setStatusLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("portal", Constants.PORTAL);
        params.put("country", country);
        params.put("type", type);
        ImusicApplication.getInstance().getController().QuerySinger(params, new OnHttpPostListener() {
            @Override
            public void onHttpRespondContent(int cmd, int flag, String content) {
                try {
                    if (JsonParser.isSuccessResult(content)) {
                        // The list panel is shown before parsing starts; a JSONException below is
                        // only printed, so the panel stays visible with whatever the adapter held
                        // before.
                        setStatusLoadSuccess();
                        JSONObject res = new JSONObject(content);
                        JSONArray ansList = res.getJSONArray("hotListItems");
                        if (ansList != null) {
                            // A fresh list replaces the old one on every success, so a retry never
                            // appends duplicates.
                            qsList = new ArrayList<QuerySinger>();
                            for (int i = 0; i < ansList.length(); i++) {
                                JSONObject json = (JSONObject) ansList.get(i);
                                QuerySinger qs = new QuerySinger();
                                String creator = json.getString("creator");
                                // Stores an index key instead of the creator text: the first
                                // character upper-cased if it is A to Z, else "#"; e.g. "jay"
                                // gives "J", "5ive" gives "#", and an empty string gives "#".
                                qs.setCreator(creator != null && !"".equals(creator) && creator.substring(0, 1).toUpperCase().matches("[A-Z]") ? creator.substring(0, 1).toUpperCase() : "#");
                                qs.setImage(json.getString("image"));
                                // The radio id is kept as a string here and parsed to an int only
                                // when a row is tapped.
                                qs.setRadioed(json.getString("radioId"));
                                qs.setTitle(json.getString("title"));
                                qsList.add(qs);
                            }
                            // The adapter keeps this same list object and redraws only after
                            // notifyDataSetChanged.
                            sAdapter.setData(qsList);
                            sAdapter.notifyDataSetChanged();
                        }
                    } else {
                        setStatusLoadFaile();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onException(int cmd, Exception ex) {
            setStatusLoadFaile();
            }
        });
    }

    /**
     * 按标题拼音首字母为每个歌手设置分类字母
     */
    private List<QuerySinger> filledData(List<QuerySinger> qsl) {

        // Works in place and returns the same list: each singer's key becomes the upper-cased
        // first character of Pinyin4JUtil.converterToSpell(title) when that is A to Z, else "#";
        // the conversion must yield at least one character or substring throws.
        for (int i = 0; i < qsl.size(); i++) {

            QuerySinger qs = qsl.get(i);    //每次获取一个QuerySinger对象
            //汉字转换成拼音
            String sortString = Pinyin4JUtil.converterToSpell(qs.getTitle()).substring(0, 1).toUpperCase();

            //正则表达式，判断首字母是否为英文字母
            if (sortString.matches("[A-Z]")) {
                qs.setCreator(sortString.toUpperCase());
            } else {
                qs.setCreator("#");
            }
        }
        return qsl;
    }

    /**
     * Caches a row's three child views in the row's tag so recycled rows skip findViewById.
     */
    class Holder {
        CircleImageView img_floder;
        TextView name;
        TextView catalog;
    }

    /**
     * Adapts the singer list to rows with an avatar, a name and a letter header shown only on the
     * first row of each letter.
     */
    class SingerAdapter extends BaseAdapter {

        protected static final String EXTRA_USERID = "USERID";

        List<QuerySinger> qsList;
        LayoutInflater inflate;
        Activity context;
        private Bitmap bm;
        private QLAsyncImage asyncImage;

        /**
         * 构造方法
         *
         * @param context 当前的上下文
         */
        public SingerAdapter(Activity context) {
            super();
            this.context = context;
            inflate = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            asyncImage = new QLAsyncImage(context);
            ImageCacheManager.getInstance().init(context);

        }

        /**
         * Stores the reference only; the caller must call notifyDataSetChanged for the list to
         * redraw.
         */
        public void setData(List<QuerySinger> qsl) {
            qsList = qsl;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the ListView can hold the adapter before any
            // data arrives.
            if (qsList == null) {
                return 0;
            }
            return qsList.size();
        }

        @Override
        public Object getItem(int position) {
            if (qsList == null) {
                return null;
            }
            return qsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Holder holder;
            // Needs a non-null list, which holds because the ListView only asks for positions
            // below getCount().
            QuerySinger qs = qsList.get(position);
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.search_singer_item, null);
                holder = new Holder();
                getHolder(convertView, holder);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.name.setText(qs.getTitle());

            final CircleImageView icon = holder.img_floder;

            // Resets the avatar first because a recycled row still shows the previous singer's
            // picture, both while the async load runs and when this singer has no image.
            icon.setImageDrawable(context.getResources().getDrawable(R.drawable.singer_default));
            if (qs.getImage() != null && !"".equals(qs.getImage())) {
                // Fetches through PlayUtil.getFreeFlowDownUrl and scales a loaded bitmap to 48 by
                // 48 dp; a null bitmap leaves the default picture.
                asyncImage.loadImage(PlayUtil.getFreeFlowDownUrl(qs.getImage()), icon, new QLAsyncImage.ImageCallback() {
                    @Override
                    public void imageLoaded(Bitmap image, String imageUrl) {
                        if (image != null) {
                            icon.setImageBitmap(BitmapUtil.zoomImg(image, BitmapUtil.dip2px(context, 48f), BitmapUtil.dip2px(context, 48f)));
                        }
                    }
                });
            }
            int section = getSectionForPosition(position);
            // Shows the header only on the first row with a given key: with keys A, A, B, rows 0
            // and 2 show "A" and "B" and row 1 hides its header.
            if (position == getPositionForSection(section)) {
                holder.catalog.setVisibility(View.VISIBLE);
                holder.catalog.setText(qs.getCreator().substring(0, 1));
            } else {
                holder.catalog.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * 根据ListView的当前位置获取分类的首字母的Char ascii值
         */
        public int getSectionForPosition(int position) {

            // Returns the key's first char as an int, e.g. "A" gives 65 and "#" gives 35, which is
            // the form getPositionForSection compares against.
            return qsList.get(position).getCreator().charAt(0);
        }

        /**
         * 获取该分类首字母首次出现的位置，没有则返回-1
         */
        public int getPositionForSection(int section) {
            // Linear scan returning the first row whose upper-cased key starts with the given
            // char, so each getView call and each side bar touch costs one pass over the list.
            for (int i = 0; i < getCount(); i++) {
                String sortStr = qsList.get(i).getCreator();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }

            return -1;
        }
    }

    void getHolder(View view, Holder holder) {
        holder.img_floder = (CircleImageView) view.findViewById(R.id.img_floder);
        holder.name = (TextView) view.findViewById(R.id.name);
        holder.catalog = (TextView) view.findViewById(R.id.catalog);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Maps each singer in list order to a SongForm with its image, title and radio id parsed as an
     * int; a non-numeric radio id throws NumberFormatException, and qsList must already be loaded.
     */
    List<SongForm> parseToSongformList(){
        List<SongForm> sfList = new ArrayList<SongForm>();

        for (QuerySinger singer : qsList) {
            SongForm f = new SongForm();
            f.pic_url = singer.getImage();
            f.resid = Integer.parseInt(singer.getRadioed());
            f.songlistname = singer.getTitle();
            sfList.add(f);
        }
        return sfList;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry re-runs the request directly, regardless of the load-once flag.
            case R.id.reloading_btn:
                getSinger(country, type);
                break;
            default:
                break;
        }
    }
}
