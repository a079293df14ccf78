/*
 * Shows the player page's round cover image and its scrolling lyrics, lets the user swap between
 * the two, and lets the user shift lyric timing. The constructor inflates the layout, wires the
 * click listeners, records the model it was built for, and loads that model's cover. Later model
 * changes load images only for a model equal to that first one, or one with the same resID. A
 * cover is decoded from a local file path or fetched through the Fresco pipeline, and once one is
 * shown, isLoad stops further fetches. Lyric offsets move in 500 ms steps, stay within ±240
 * seconds, and are pushed to both the lyric parser and the play manager.
 */
package com.fenberen.musicplayer.ui.player;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.telmerex.imusic.controller.app.ImagePipelineConfigFactory;
import com.telmerex.imusic.controller.base.PlayerPageBase;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.view.MyCircleImageView;
import com.fenberen.musicplayer.view.lrc.LyricParser;
import com.fenberen.musicplayer.view.lrc.ScrollLyricView;

import javax.annotation.Nullable;

public class PlayerAct_SongView extends FrameLayout implements PlayerPageBase, MusicPlayManager.PlayModelChangeListener, PlayerActivity.onPicLoadListner {
    /**
     * Milliseconds added or removed per tap of the plus or minus offset button, so two taps shift
     * the lyrics by one second.
     */
    private static final int OFFSET_TIME = 500;

    private GestureDetector gestureScanner;
    private ScrollLyricView lyricView;
    private MyCircleImageView song_img;

    private int doubleCount = 0;
    private long resID = 0;
    /**
     * Written only when the cover is hidden and read back when it is shown again, so before the
     * first collapse both still hold 0.
     */
    int heigh = 0, lyrheigh = 0;    //用于标记歌词放大时候的比例
    private int defaultSize = 230;
    private int imgSize = 230;
    /**
     * Set once a cover bitmap has been displayed; while it is true, loadImageView skips network
     * fetches, and nothing in this class clears it.
     */
    boolean isLoad = false;
    private int index = 0;
    private ScrollView scrollView_lyricView;
    private Activity mContext;

    /**
     * Toggles between cover mode and full-height lyrics. Collapsing saves the current heights of
     * the scroll view and lyric view before forcing MATCH_PARENT, so expanding can write back the
     * exact values. The casts require the scroll view to sit in a RelativeLayout and the lyric
     * view in a FrameLayout.
     */
    private View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //点击图片触发歌词事件
            //变小
            if (song_img.getVisibility() == View.VISIBLE) {
                song_img.setVisibility(View.GONE);

                //保存原图比例
                RelativeLayout.LayoutParams srcparams = (RelativeLayout.LayoutParams) scrollView_lyricView.getLayoutParams();
                heigh = srcparams.height;
                //歌词放大
                srcparams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                scrollView_lyricView.setLayoutParams(srcparams);
                /**歌词放大**/
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lyricView.getLayoutParams();
                //保存原图比例
                lyrheigh = params.height;
                //歌词放大
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                lyricView.setLayoutParams(params);

                ((PlayerActivity) mContext).swtichButtonView(false);
                ((PlayerActivity) mContext).setTipsVisible(true);
            } else {
                // Restores the heights saved by the collapse branch; they must have been saved
                // first for the layout to come back unchanged.
                song_img.setVisibility(View.VISIBLE);
                //还原歌词尺寸
                RelativeLayout.LayoutParams srcparams = (RelativeLayout.LayoutParams) scrollView_lyricView.getLayoutParams();
                srcparams.height = heigh;
                scrollView_lyricView.setLayoutParams(srcparams);
                /**歌词还原**/
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lyricView.getLayoutParams();
                params.height = lyrheigh;
                lyricView.setLayoutParams(params);
                ((PlayerActivity) mContext).swtichButtonView(true);

                ((PlayerActivity) mContext).setTipsVisible(false);
            }
        }
    };

    public PlayerAct_SongView(Activity context, PlayModel playModel) {
        super(context);
        this.mContext = context;
        inflate(mContext, R.layout.player_songview, this);
        initViews();
        initEvent();
        // currentModel has to be set before loadImageView runs, because that method only uses the
        // picture list of a model equal to currentModel; resID likewise gates the singer-picture
        // fallback.
        currentModel = playModel;
        resID = playModel.resID;
        imgUrl = playModel.singerPic;
        loadImageView(playModel);
    }

    public MyCircleImageView getSong_img() {
        return song_img;
    }

    /**
     * Handles the three offset buttons; the panel shares this listener, but its id matches no
     * case, so a tap on the panel does nothing here. Failures are caught and printed.
     */
    View.OnClickListener mOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.lyric_offset_reduce:
                        setOffsetTime(-1 * OFFSET_TIME, true);
                        break;
                    case R.id.lyric_offset_reset:
                        setOffsetTime(0, true);
                        break;
                    case R.id.lyric_offset_plus:
                        setOffsetTime(OFFSET_TIME, true);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public View getPlayer_lyricOffset_panel() {
        return player_lyricOffset_panel;
    }

    private View player_lyricOffset_panel;

    public void setIndex(int index) {
        this.index = index;
    }

    public ScrollLyricView getLyricView() {
        return lyricView;
    }

    private void initViews() {
        scrollView_lyricView = (ScrollView) this.findViewById(R.id.scrollView_lyricView);
        lyricView = (ScrollLyricView) this.findViewById(R.id.player_page_right_lyricView);
        song_img = (MyCircleImageView) this.findViewById(R.id.song_img);

        // The constructor calls initEvent right after this, and it replaces these two listeners,
        // because a View keeps only one click listener at a time.
        lyricView.setOnClickListener(viewClickListener);
        song_img.setOnClickListener(viewClickListener);
        song_img.setImageResource(R.drawable.player_defalut);
        player_lyricOffset_panel = findViewById(R.id.player_lyricOffset_panel);
        findViewById(R.id.player_lyricOffset_panel).setOnClickListener(mOnclick);
        findViewById(R.id.lyric_offset_reset).setOnClickListener(mOnclick);
        findViewById(R.id.lyric_offset_plus).setOnClickListener(mOnclick);
        findViewById(R.id.lyric_offset_reduce).setOnClickListener(mOnclick);
    }

    PlayModel currentModel;

    private String imgUrl;

    public void initEvent() {
        // Same toggle as viewClickListener, except that this lyric-tap version leaves the tips
        // visibility alone.
        lyricView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //点击图片触发歌词事件
                //变小
                if (song_img.getVisibility() == View.VISIBLE) {
                    song_img.setVisibility(View.GONE);

                    //保存原图比例
                    RelativeLayout.LayoutParams srcparams = (RelativeLayout.LayoutParams) scrollView_lyricView.getLayoutParams();
                    heigh = srcparams.height;
                    //歌词放大
                    srcparams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    scrollView_lyricView.setLayoutParams(srcparams);
                    /**歌词放大**/
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lyricView.getLayoutParams();
                    //保存原图比例
                    lyrheigh = params.height;
                    //歌词放大
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    lyricView.setLayoutParams(params);

                    ((PlayerActivity) mContext).swtichButtonView(false);
                } else {
                    song_img.setVisibility(View.VISIBLE);
                    //还原歌词尺寸
                    RelativeLayout.LayoutParams srcparams = (RelativeLayout.LayoutParams) scrollView_lyricView.getLayoutParams();
                    srcparams.height = heigh; //还原
                    scrollView_lyricView.setLayoutParams(srcparams);
                    /**歌词还原**/
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lyricView.getLayoutParams();
                    params.height = lyrheigh; //还原
                    lyricView.setLayoutParams(params);
                    ((PlayerActivity) mContext).swtichButtonView(true);

                }
            }
        });
        // Image tap runs the same collapse or restore and also shows or hides the tips through the
        // activity.
        song_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击图片触发歌词事件
                //变小
                if (song_img.getVisibility() == View.VISIBLE) {
                    song_img.setVisibility(View.GONE);

                    //保存原图比例
                    RelativeLayout.LayoutParams srcparams = (RelativeLayout.LayoutParams) scrollView_lyricView.getLayoutParams();
                    heigh = srcparams.height;
                    //歌词放大
                    srcparams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    scrollView_lyricView.setLayoutParams(srcparams);
                    /**歌词放大**/
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lyricView.getLayoutParams();
                    //保存原图比例
                    lyrheigh = params.height;
                    //歌词放大
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    lyricView.setLayoutParams(params);

                    ((PlayerActivity) mContext).swtichButtonView(false);
                    ((PlayerActivity) mContext).setTipsVisible(true);
                } else {
                    song_img.setVisibility(View.VISIBLE);
                    //还原歌词尺寸
                    RelativeLayout.LayoutParams srcparams = (RelativeLayout.LayoutParams) scrollView_lyricView.getLayoutParams();
                    srcparams.height = heigh; //还原
                    scrollView_lyricView.setLayoutParams(srcparams);
                    /**歌词还原**/
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lyricView.getLayoutParams();
                    params.height = lyrheigh; //还原
                    lyricView.setLayoutParams(params);
                    ((PlayerActivity) mContext).swtichButtonView(true);
                    ((PlayerActivity) mContext).setTipsVisible(false);
                }
            }
        });
    }

    /**
     * The image is reloaded on every change, but the lyric view is resized only when the new model
     * equals the one this page was built for.
     */
    @Override
    public void playModelChange(PlayModel playModel) {
        loadImageView(playModel);
        if (playModel.equals(currentModel)) {
            if (lyricView != null) {
                lyricView.refreshSize();
            }
        }
    }

    /**
     * Picks the cover source from the first picInfos entry: the default drawable, a Fresco fetch,
     * or a local file. When nothing has been shown yet, it falls back to the network singer
     * picture.
     */
    private void loadImageView(PlayModel playModel) {
        if (playModel == null) {
            song_img.setImageResource(R.drawable.player_defalut);
        } else {
            // Only the first entry of picInfos is used, and only for the page's own model.
            if (playModel != null && playModel.picInfos != null && playModel.picInfos.size() > 0 && !playModel.picInfos.get(0).equals("")) {
                if (playModel.equals(currentModel)) {
                    String picUrl = playModel.picInfos.get(0);
                    String pic = picUrl;
                    try {
                        //如果是ID类型的字符串
                        if (TextUtils.isDigitsOnly(pic) && !pic.equals("")) {
                            song_img.setImageResource(R.drawable.player_defalut);
                        } else if (pic != null && pic.startsWith("http:")) {
                            if (!isLoad)
                                setSingerImage(playModel); //设置网络图片
                        } else if (pic != null && !pic.equals("")) {
                            //判断是否有缓存路径 直接查找缓存
                            if (song_img == null)
                                song_img = (MyCircleImageView) findViewById(R.id.song_img);
                            // Any other entry is read as a local file path and decoded
                            // synchronously on the calling thread.
                            Drawable drawable = BitmapDrawable.createFromPath(playModel.picInfos.get(0));
                            if (drawable == null) {
                                //直接赋空,达到更新效果
                                song_img.setImageResource(R.drawable.player_defalut);
                            }
                            if (drawable != null)
                                bitmap = ((BitmapDrawable) drawable).getBitmap();
                            if (bitmap != null) {
                                song_img.setImageBitmap(bitmap);
                                // Marks success, so later model changes do not fetch the picture
                                // from the network again.
                                isLoad = true;
                            } else {
                                song_img.setImageResource(R.drawable.player_defalut);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Fallback for musicType 0: if nothing is shown yet and the model carries the
            // constructor's resID, fetch remotely. setSingerImage still prefers a non-empty
            // picInfos entry over singerPic.
            if (!isLoad && playModel.musicType == 0 && playModel.singerPic != null && !isLoad && resID == playModel.resID) {
                //网络资源 下载网络专辑图片
                setSingerImage(playModel);

            }
        }
    }

    /**
     * The bitmap currently on screen, either decoded from a file here or borrowed from Fresco;
     * mImageRef keeps the Fresco one alive while it is displayed.
     */
    private Bitmap bitmap;
    private CloseableReference<CloseableImage> mImageRef;

    @Override
    public void callLoacImg(Drawable singerPic, PlayModel playModel) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {
        // A bitmap decoded from a file belongs to this view and is recycled. One that is the
        // underlying bitmap of mImageRef belongs to the pipeline, so it is left alone and released
        // by closing the reference below.
        if (bitmap != null && !bitmap.isRecycled() && (mImageRef == null || ((CloseableStaticBitmap) mImageRef.get()).getUnderlyingBitmap() != bitmap)) {
            bitmap.recycle();
            bitmap = null;
        }
        CloseableReference.closeSafely(mImageRef);
        mImageRef = null;
        // The view must not be used after this, since setOffsetTime and the click listeners
        // dereference these fields and mContext.
        if (lyricView != null) {
            lyricView = null;
        }
        if (song_img != null) {
            song_img = null;
        }

        // Detaching the holder stops its controller from delivering further images to this view.
        if (mDraweeHolder != null) {
            mDraweeHolder.onDetach();
            mDraweeHolder = null;
        }
        mContext = null;

    }

    @Override
    public void onPause() {

    }

    @Override
    public void PlayModelChange(PlayModel playModel) {

    }

    private String playUrl = null;
    private DraweeHolder<GenericDraweeHierarchy> mDraweeHolder = null;

    /**
     * 根据URL设置图片
     */
    void setSingerImage(PlayModel playModel) {
        try {
            if (playModel == null) {
                return;
            }
            // A non-empty first picInfos entry wins over singerPic; if both are empty, nothing is
            // fetched.
            if (playModel.picInfos != null && playModel.picInfos.size() > 0 && !TextUtils.isEmpty(playModel.picInfos.get(0))) {
                playUrl = playModel.picInfos.get(0);
            } else {
                playUrl = playModel.singerPic;
            }
            if (TextUtils.isEmpty(playUrl)) {
                return;
            }
            try {
                // Fresco is initialised lazily with the app's pipeline config, either when an
                // accessor returns null or when it throws NullPointerException because Fresco was
                // never set up.
                if (Fresco.getImagePipelineFactory() == null || Fresco.getDraweeControllerBuilderSupplier() == null) {
                    Fresco.initialize(mContext.getApplicationContext(), ImagePipelineConfigFactory.getImagePipelineConfig(mContext.getApplicationContext()));
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
                Fresco.initialize(mContext.getApplicationContext(), ImagePipelineConfigFactory.getImagePipelineConfig(mContext.getApplicationContext()));
            }

            // A 300 ms fade; the holder is built only once and reused, and setOldController lets
            // later loads reuse its controller.
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources()).setFadeDuration(300).build();
            if (mDraweeHolder == null) {
                // The holder has no view of its own. Attaching it lets its controller run once
                // set, and the listener copies the result into song_img.
                mDraweeHolder = DraweeHolder.create(hierarchy, getContext());
                mDraweeHolder.onAttach();
            }
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(playUrl)).build();
            final ImagePipeline imagePipeline = Fresco.getImagePipeline();
            // A second, direct fetch of the same request, kept so the listener can reach the
            // decoded bitmap itself.
            final DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(mDraweeHolder.getController())
                    .setImageRequest(imageRequest)
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo,
                                                    @Nullable Animatable anim) {
                            CloseableReference<CloseableImage> imageReference = null;
                            try {
                                // getResult gives null while this fetch is unfinished, and in that
                                // case the picture is not applied.
                                imageReference = dataSource.getResult();
                                if (imageReference != null) {
                                    final CloseableImage image = imageReference.get();
                                    if (image != null && image instanceof CloseableStaticBitmap) {
                                        CloseableStaticBitmap closeableStaticBitmap = (CloseableStaticBitmap) image;
                                        bitmap = closeableStaticBitmap.getUnderlyingBitmap();
                                        if (bitmap != null && !bitmap.isRecycled() && song_img != null) {
                                            song_img.setImageBitmap(bitmap);
                                            isLoad = true;
                                            // The previous reference is closed before its clone
                                            // replaces it, so this view holds one reference to the
                                            // shown bitmap. The local reference and the data
                                            // source are closed in finally on every path.
                                            CloseableReference.closeSafely(mImageRef);
                                            mImageRef = imageReference.clone();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                dataSource.close();
                                CloseableReference.closeSafely(imageReference);
                            }

                        }
                    })
                    .setTapToRetryEnabled(true)
                    .build();
            // Setting the controller on the attached holder is what starts the load.
            mDraweeHolder.setController(controller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 带有偏移时间的设置,并保存
     *
     * @param offset    偏移时间
     * @param showToast 是否显示提醒
     */
    public void setOffsetTime(int offset, boolean showToast) {
        // Sentinel kept when the lyric view has no parser; in that case no offset is applied or
        // stored.
        int offsetTime = Integer.MIN_VALUE + 1;
        final float MIN = -240;
        final float MAX = 240;
        LyricParser scrollLyricParser = lyricView.getLyricParser();
        if (scrollLyricParser != null) {
            if (offset == 0) {
                offsetTime = 0;
            } else {
                // Steps add to the parser's current offset: 1500 + 500 = 2000 ms, which is 2.0 s
                // and inside the limits, so it is saved and the toast reports 2.0 seconds. Reset
                // sets the offset straight to 0.
                offsetTime = scrollLyricParser.getOffset() + offset;
            }
            // The limits are ±240 s, both inclusive. For example, 239800 + 500 = 240300 ms gives
            // 240.3 > 240, so a warning is shown and the old offset stays.
            if (offsetTime / 1000f < MIN) {
                if (showToast) {
                    AppUtils.showToastWarn(mContext, "已超过歌词延后最大值 -240秒");
                }
                return;
            } else if (offsetTime / 1000f > MAX) {
                if (showToast) {
                    AppUtils.showToastWarn(mContext, "已超过歌词提前的最大值 240秒");
                }
                return;
            }
            scrollLyricParser.setOffset(offsetTime);
            // The same millisecond value also goes to the play manager, not only to the parser.
            MusicPlayManager.getInstance(mContext).setPlayModelLrcOffset(offsetTime);
        }

        if (showToast) {
            String toastStr;
            // A positive offset is announced as lyrics moved earlier, a negative one as moved
            // later, and zero as restored; the seconds print as a float such as 1.5.
            float time = Math.abs(offsetTime / 1000f);
            if (offsetTime < 0) {
                toastStr = "歌词延后 " + time + " 秒";
            } else if (offsetTime > 0) {
                toastStr = "歌词提前 " + time + " 秒";
            } else {
                toastStr = "歌词还原";
            }

            AppUtils.showToast(mContext, toastStr);
        }
    }

}
