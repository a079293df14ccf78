/*
 * Keeps the song queue and the radio queue as PlayModel rows in one local database table and
 * chooses which row plays next. One shared instance reads the play mode from shared preferences
 * and finds the current row by its isPlaying flag. It then steps through the id-ordered list in
 * list, single or random mode. Radio rows are fetched from the network and merged into the same
 * table. Queue deletion runs on a background thread that stops playback and starts the first
 * remaining song when the playing row is removed.
 */
package com.telmerex.imusic.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.music.service.MusicPlayerServiceManager;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetRadioInfo;
import com.telmerex.net.imusic.element.Ring;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PlayInfoManager {
    /**
     * Created on first use. Each getInstence call replaces its context with the caller's, so later
     * database and preference calls use the most recent context.
     */
    private static PlayInfoManager manager;
    private Context context;
    /**
     * These values are stored under PLAY_MODE. When nothing is stored, list mode is the default.
     */
    public static final int PLAY_MODE_LIST = 0;
    public static final int PLAY_MODE_SINGLE = 1;
    public static final int PLAY_MODE_RANDOM = 2;
    private static final String PLAY_MODE = "PLAY_MODE";
    /**
     * True while nextPlayInfo holds a random pick that a repeated forward request should return
     * again instead of drawing a new one.
     */
    private boolean hasGetRundom = false;
    /**
     * The last result of getNextPlayInfo, kept even when null so random mode can recognise its own
     * earlier pick.
     */
    private PlayModel nextPlayInfo;
    public static PlayInfoManager getInstence(Context context) {
        if (manager == null) {
            manager = new PlayInfoManager();
        }
        manager.context = context;
        return manager;
    }

    private PlayInfoManager() {

    }

    public void setHasGetRundom(boolean hasGetRundom) {
        this.hasGetRundom = hasGetRundom;
    }

    /**
     * isNext chooses forward or backward. Radio always uses list order and ignores the stored
     * mode. Any exception, such as nextInt(0) on an empty list in random mode, is caught and makes
     * the method return null.
     */
    public PlayModel getNextPlayInfo(boolean isNext, boolean isRadio) {
        try {
            PlayModel playInfo = null;
            int mode = PLAY_MODE_LIST;
            if (!isRadio) {
                mode = getPlayMode();
            }
            PlayModel currentplayInfo = getCurrentPlayInfo(isRadio);
            if (mode == PlayInfoManager.PLAY_MODE_SINGLE) {
                playInfo = currentplayInfo;
            } else {
                List<PlayModel> list = null;
                if (isRadio) {
                    list = getRadioList();
                } else {
                    list = getPlayList();
                }
                if (mode == PlayInfoManager.PLAY_MODE_RANDOM) {
                    // The pending pick is dropped once it has become the current row or the user
                    // steps backwards. Example: A plays, B was picked; asking forward again before
                    // B starts returns B, while once B plays a fresh pick is drawn.
                    if ((nextPlayInfo != null && currentplayInfo.equals(nextPlayInfo))
                            || !isNext) {
                        hasGetRundom = false;
                    }
                    if (nextPlayInfo != null && hasGetRundom && list.contains(nextPlayInfo)) {
                        playInfo = nextPlayInfo;
                    } else {
                        // The pick is uniform over the whole list, so it can be the row that is
                        // already playing.
                        int num = new Random().nextInt(list.size());
                        playInfo = list.get(num);
                        hasGetRundom = true;
                    }
                } else {
                    if (currentplayInfo != null) {
                        int index = -1;
                        // Rows are matched by their id field, not by equals. If the current row is
                        // absent, index stays -1 and the result is null.
                        for (int i = 0, size = list.size(); i < size; i++) {
                            if (currentplayInfo.id == list.get(i).id) {
                                index = i;
                                break;
                            }
                        }
                        if (index >= 0) {
                            int nextIndex = isNext ? index + 1 : index - 1;
                            // Example with five rows: index 4 forward gives 5, which wraps to 0;
                            // index 0 backward gives -1, which wraps to 4.
                            if (nextIndex < list.size() && nextIndex >= 0) {
                                playInfo = list.get(nextIndex);
                            } else {
                                // wrap around at either end of the list
                                if (isNext && nextIndex >= list.size()) {
                                    nextIndex = 0;
                                } else if (!isNext && nextIndex < 0) {
                                    nextIndex = list.size() - 1;
                                }
                                playInfo = list.get(nextIndex);
                            }
                        }
                    }
                }
            }
            nextPlayInfo = playInfo;
            return playInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Set while a request is outstanding. Calls made meanwhile return at once and send nothing to
     * their handler.
     */
    private boolean isGetNewRadio = false;
    public void getNewRadio(int radioId, final Handler handler) {
        if (isGetNewRadio) {
            return;
        }
        isGetNewRadio = true;
        // Only the first page of at most 20 rings is requested.
        CmdGetRadioInfo cmdGetRadioInfo = new CmdGetRadioInfo();
        cmdGetRadioInfo.request.page = 1;
        cmdGetRadioInfo.request.maxRows = 20;
        cmdGetRadioInfo.request.radioId = radioId;
        NetworkManager.getInstance().connector(context, cmdGetRadioInfo,
                new QuietHandler(context) {

                    @Override
                    protected void networkEnd(Object cmdObj) {
                        if(cmdObj instanceof CmdGetRadioInfo) {
                            CmdGetRadioInfo getRadioInfo = (CmdGetRadioInfo) cmdObj;
                            if (getRadioInfo.response.result != null && !getRadioInfo.response.result.isEmpty()) {
                                List<PlayModel> models = new ArrayList<PlayModel>();
                                for (Ring r : getRadioInfo.response.result) {
                                    PlayModel model = new PlayModel();
                                    model.resID = r.resId;
                                    model.type = r.resType;
                                    model.musicName = r.resName;
                                    model.songerName = r.singer;
                                    // The ring's flag object is stored as its JSON text, and each
                                    // row is marked as radio so it joins the radio list.
                                    model.flag = r.flag.toJSON(null).toString();
                                    model.isRadio = true;
                                    models.add(model);
                                }
                                DefaultDAO sqlDao = new DefaultDAO(context);
                                // Existing rows are matched on resID and type, with flag named as
                                // the field to write. Repeated fetches of the same rings therefore
                                // reuse their rows.
                                sqlDao.insertOrUpdateByField(models, new String[]{"flag"}, "resID=? and type=?", new String[]{"resID","type"});
                                if (handler != null) {
                                    // Success is reported as what 1 with the new models. Every
                                    // other outcome sends an empty what 0.
                                    handler.obtainMessage(1, models).sendToTarget();
                                }
                            } else if(handler != null) {
                                handler.sendEmptyMessage(0);
                            }
                        } else if(handler != null) {
                            handler.sendEmptyMessage(0);
                        }
                        // Cleared on every path out of networkEnd so the next getNewRadio call can
                        // proceed.
                        isGetNewRadio = false;
                    }

                    @Override
                    protected void networkError(Object cmdObj, String resCode,
                                                String resInfo) {
                        isGetNewRadio = false;
                        if (handler != null) {
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
    }

    public int getPlayMode() {
        // Reads the same preferences file that setPlayMode writes.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getInt(PLAY_MODE, PLAY_MODE_LIST);
    }

    /**
     * Returns the first flagged row of the requested kind, or null when none is flagged.
     */
    public PlayModel getCurrentPlayInfo(boolean isRadio) {
        PlayModel playInfo = null;
        DefaultDAO sqlDao = new DefaultDAO(context);
        String where = "isPlaying<>0 and isRadio<>0";
        if (!isRadio) {
            where = "isPlaying<>0 and isRadio=0";
        }
        List<PlayModel> list = sqlDao.queryToModel(PlayModel.class,
                true, where, null, null);
        if (list != null && list.size() > 0) {
            playInfo = list.get(0);
        }
        return playInfo;
    }

    public void delPlayModel(final List<PlayModel> list, final Handler handler) {
        // Bound to the main looper so MusicPlayManager.setPlayModel runs on the main thread even
        // though the work below runs on a worker thread.
        final Handler mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                PlayModel info = null;
                if (msg.obj instanceof PlayModel) {
                    info = (PlayModel) msg.obj;
                }
                MusicPlayManager.getInstance(context).setPlayModel(info);
            }
        };
        new Thread() {

            @Override
            public void run() {
                boolean needPlayNext = false;
                DefaultDAO sqlDao = new DefaultDAO(context);
                PlayModel info = MusicPlayManager.getInstance(context).getPlayModel();
                if (info == null) {
                    // With nothing current, an empty model is compared instead. It is not marked
                    // playing, so the loop below cannot trigger a stop.
                    info = new PlayModel();
                }
                for (PlayModel model : list) {
                    // Only deleting the row that is actually playing clears the player (a null
                    // message) and stops the service, and this happens before the rows are
                    // removed.
                    if (model.equals(info) && info.isPlaying) {
                        needPlayNext = true;
                        mHandler.obtainMessage(0, null).sendToTarget();
                        MusicPlayerServiceManager.stop();
                        break;

                    }
                }
                // Rows are deleted by their id.
                sqlDao.deleteListByField(list, "id=?", new String[]{
                        "id"
                });
                if (needPlayNext) {
                    PlayModel nextPlay = null;
                    // This local list hides the parameter. Because it is read after the deletion,
                    // the lowest-id song that remains becomes the next to play.
                    List<PlayModel> list = getPlayList();
                    if (!list.isEmpty()) {
                        nextPlay = list.get(0);
                    }
                    if (nextPlay != null) {
                        // The flag is saved to the database before the player is told, so
                        // getCurrentPlayInfo already sees the new row.
                        nextPlay.isPlaying = true;
                        sqlDao.updateByPrimaryKey(nextPlay);
                        mHandler.obtainMessage(0, nextPlay).sendToTarget();
                    }
                }
                // The caller is notified with what 0 after all steps, whether or not playback
                // changed.
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
            }

        }.start();
    }

    public List<PlayModel> getPlayList() {
        DefaultDAO sqlDao = new DefaultDAO(context);
        // Ascending id order is the order list mode steps through for songs.
        List<PlayModel> list = sqlDao.queryToModel(
                PlayModel.class, true, "isRadio=0", null, "id asc");
        return list;
    }

    public void clearPlayList(Context context) {
        DefaultDAO sqlDao = new DefaultDAO(context);
        // Deletes every PlayModel row, radio rows included, using the passed context rather than
        // the stored one.
        sqlDao.delete(PlayModel.class, null, null);
    }

    public List<PlayModel> getRadioList() {
        DefaultDAO sqlDao = new DefaultDAO(context);
        List<PlayModel> list = sqlDao.queryToModel(
                PlayModel.class,
                true, "isRadio<>0", null, "id asc");
        return list;
    }

    public void setPlayMode(int mode) {
        // commit writes synchronously, so getPlayMode sees the new mode as soon as this returns.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putInt(PLAY_MODE, mode).commit();
    }
}
