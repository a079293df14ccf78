/*
 * Models one playlist track, from a network listing or the device media store, as a mutable bean
 * of metadata, URLs, download state and playback flags. The Cursor constructor builds a local
 * track: it reads media-store columns, may take title and artist from a "Title-Artist" file name,
 * marks the track downloaded and gives it a negative trackId. setFullLocation keeps the locations
 * array in step with fullLocation, and getDownloadableLocation prefers highQualityUrl and
 * otherwise uses the last of those locations. Identity is the trackId alone, through equals.
 * toContentValues writes a subset of fields under keys named after them, and clone and
 * copyContentTo copy a wider set.
 */
package com.fenberen.musicplayer.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class PlayListItem implements Cloneable, Serializable {
    /**
     * First byte of pyTitle in the platform default charset, used as a sort key; only setPyTitle
     * sets it, and it stays 0 until a non-empty pyTitle arrives.
     */
    public byte sortablePy;
    private String title = "";
    private String pyTitle = "";
    private String pyCreator;
    private String smallImageUrl;
    private String bigImageUrl;
    private String allImageUrl;
    private boolean hasBuzz;
    private boolean hasRing;

    private int localDBRecordId;//本地音轨DB Id

    private String fullLocation;
    private String allLocation = "";

    private String localUrl = "";
    private String localImageUrl;
    private String localLyricUrl;
    private String DownloadingLocalUrl = "";
    private String lyricContent;
    private String lrc = "";
    /**
     * Starts at 1000 so it is not zero when nothing else sets it; the cursor constructor
     * overwrites it when the duration column exists.
     */
    private long duration = 1000;
    /**
     * Null until setFullLocation runs; getDownloadableLocation reads its last entry.
     */
    private String[] locations;                //由fullLocation按"|"拆分出的url列表
    private boolean hasHQ = false;                //是否有高品质音轨
    private String creator;
    private String annotation;
    private String info;
    private String album;
    private boolean isRead;
    /**
     * The only field equals compares, so two items with the same trackId are equal whatever else
     * differs.
     */
    private int trackId;
    private int offset = 0;
    private boolean downloaded = false;            //下载状态，已下载和下载失败，
    private boolean downloadFailed = false;
    private boolean downloadNotice;
    private String contentId;

    private String style;
    private long insertTime = 0;
    private boolean paused = false;
    private int downloadSize = 0;
    private int totalSize = 0;

    private String source;
    private String highQualityUrl;
    private boolean highQuality = false;//是否高品质模式
    private boolean openFromApp = false;// 是否为传递过来的音轨
    private boolean hasLrc = false;//用于判断该音轨是否支持歌词模式

    private int sourceType;
    private int currentPosition;

    private HashMap<String, String> pyMap;
    private String mimeType;
    private int localAudioId;
    private int localAlbumId;
    private int localAritistId;
    private boolean isRingTone;

    private boolean isFavorite;

    private int completeTimes;
    private boolean prepared;

    private boolean online = true;
    private boolean orderPrompt = false;

    private String trackMdmcId;
    private String trackPrice;
    private int ringPrice;
    private boolean isFreeRing = false;
    private String ringInvalidTime;
    private String ringMdmcId;

    /**
     * Leaves every field at its declared default; callers fill the item through the setters.
     */
    public PlayListItem() {

    }

    public String getDownloadingLocalUrl() {
        return DownloadingLocalUrl;
    }

    public void setDownloadingLocalUrl(String downloadingLocalUrl) {
        DownloadingLocalUrl = downloadingLocalUrl;
    }

    public boolean isHasHQ() {
        return hasHQ;
    }

    public void setHasHQ(boolean hasHQ) {
        this.hasHQ = hasHQ;
    }

    public String getHighQualityUrl() {
        return highQualityUrl;
    }

    public void setHighQualityUrl(String highQualityUrl) {
        this.highQualityUrl = highQualityUrl;
    }

    public boolean isOrderPrompt() {
        return orderPrompt;
    }

    public void setOrderPrompt(boolean orderPrompt) {
        this.orderPrompt = orderPrompt;
    }

    public boolean isOpenFromApp() {
        return openFromApp;
    }

    public void setOpenFromApp(boolean openFromApp) {
        this.openFromApp = openFromApp;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public int getCompleteTimes() {
        return completeTimes;
    }

    public void setCompleteTimes(int completeTimes) {
        this.completeTimes = completeTimes;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public String getSource() {
        return source;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isRingTone() {
        return isRingTone;
    }

    public void setRingTone(boolean isRingTone) {
        this.isRingTone = isRingTone;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * 从媒体库游标构建本地音轨。
     */
    public PlayListItem(Cursor cursor) {
        // Each getColumnIndex yields -1 for a column the cursor lacks; the guarded reads below
        // then skip it, and the field keeps its default.
        int columnidIndex = cursor.getColumnIndex("_id");
        int titleIndex = cursor.getColumnIndex("title");
        int dataIndex = cursor.getColumnIndex("_data");
        int albumIndex = cursor.getColumnIndex("album");
        int creatorIndex = cursor.getColumnIndex("artist");
        int durationIndex = cursor.getColumnIndex("duration");
        int mimeTypeIndex = cursor.getColumnIndex("mime_type");
        int LocalAlbumIdIndex = cursor.getColumnIndex("album_id");
        int LocalAritistIdIndex = cursor.getColumnIndex("artist_id");
        int sizeIndex = cursor.getColumnIndex("_size");
        int audioIdIndex;
        // A cursor with an audio_id column uses it for the audio id, otherwise _id; if neither
        // exists, the second getColumnIndexOrThrow's IllegalArgumentException leaves the
        // constructor.
        try {
            audioIdIndex = cursor.getColumnIndexOrThrow("audio_id");
        } catch (IllegalArgumentException ex) {
            audioIdIndex = cursor.getColumnIndexOrThrow("_id");
        }
        int isRingtoneIndex = cursor.getColumnIndex("is_ringtone");
        cursor.getInt(columnidIndex);
        // Without a _data column localUrl stays "", so in the file-name test below both
        // lastIndexOf calls give -1, the test fails, and the title is split instead.
        if (dataIndex != -1) {
            localUrl = cursor.getString(dataIndex);
        }
        if (titleIndex != -1) {
            // The title is read as raw bytes and decoded as UTF-8; getString is used only if that
            // decoding throws UnsupportedEncodingException.
            byte[] blob = cursor.getBlob(titleIndex);
            try {
                title = new String(blob, "utf-8");
            } catch (UnsupportedEncodingException e) {
                title = cursor.getString(titleIndex);
            }
        }
        String[] ts = null;

        // 文件名形如“歌名-歌手”时，从中拆出标题和歌手
        if (localUrl.lastIndexOf(".") > localUrl.lastIndexOf("/")) {
            // URLDecoder turns '+' into a space, so it is escaped first to keep literal plus signs
            // in file names; a '%' that starts no escape is escaped too, so the decoder keeps it.
            String tmpUrl = localUrl.replaceAll("%(?![0-9a-fA-F]{2})", "%25").replace("+", "%2B");
            // Takes the text between the last '/' and the last '.', e.g. "/sdcard/Song-Singer.mp3"
            // gives "Song-Singer". A '.' only in a directory name falls back to the title.
            String temtitle = URLDecoder.decode(tmpUrl.substring(tmpUrl.lastIndexOf("/") + 1, tmpUrl.lastIndexOf(".")));
            // Splits on every '-', so "A-B-C" gives three parts, and the two-part rule below then
            // ignores the file name.
            ts = temtitle.split("-");
        }
        else
            ts = title.split("-");

        // Exactly two parts replace both title and artist, e.g. "Song-Singer" gives title "Song"
        // and creator "Singer" even when the title column held something else; any other count
        // keeps the column title and reads the artist column.
        if (ts != null && ts.length == 2) {
            title = ts[0];
            creator = ts[1];
        } else if (creatorIndex != -1) {
            // Decoded like the title, but here any exception, not only an encoding one, falls back
            // to getString.
            byte[] blob = cursor.getBlob(creatorIndex);
            try {
                creator = new String(blob, "utf-8");
            } catch (Exception e) {
                creator = cursor.getString(creatorIndex);
            }
        }
        if (creator != null) {
            // The "<unknown>" artist value, with surrounding spaces ignored, is shown as "未知"
            // instead.
            if ("<unknown>".equals(creator.trim())) {
                creator = "未知";
            }
        }
        // Album is read with plain getString, not the byte decoding used for title and artist.
        if (albumIndex != -1) {
            album = cursor.getString(albumIndex);
        }
        if (durationIndex != -1) {
            // Read with getInt and widened into the long field.
            duration = cursor.getInt(durationIndex);
        }

        if (LocalAlbumIdIndex != -1) {
            localAlbumId = cursor.getInt(LocalAlbumIdIndex);
        }

        if (audioIdIndex != -1) {
            localAudioId = cursor.getInt(audioIdIndex);
        }

        if (LocalAritistIdIndex != -1) {
            localAritistId = cursor.getInt(LocalAritistIdIndex);
        }

        if (mimeTypeIndex != -1) {
            mimeType = cursor.getString(mimeTypeIndex);
        }

        if (sizeIndex != -1) {
            // Size in bytes from the _size column goes into totalSize.
            totalSize = cursor.getInt(sizeIndex);
        }

        if (isRingtoneIndex != -1) {
            // Only a stored 1 counts as a ringtone; 0 or any other value gives false.
            isRingTone = cursor.getInt(isRingtoneIndex) == 1 ? true : false;
        }

        // 本地音轨使用负的媒体库id作为trackId
        trackId = 0 - localAudioId;
        // Every track built from a cursor is marked downloaded.
        downloaded = true;

    }

    /**
     * Starts from Object.clone's field-by-field shallow copy, so references such as the locations
     * array and pyMap are shared with the original, not duplicated; any exception makes it return
     * null.
     */
    @Override
    public Object clone() {
        PlayListItem playListItem = null;
        try {
            playListItem = (PlayListItem) super.clone();
            playListItem.trackId = trackId;
            playListItem.title = title;
            playListItem.fullLocation = fullLocation;
            playListItem.allLocation = allLocation;
            playListItem.localUrl = localUrl;
            playListItem.lrc = lrc;
            playListItem.creator = creator;
            playListItem.annotation = annotation;
            playListItem.info = info;
            playListItem.smallImageUrl = smallImageUrl;
            playListItem.bigImageUrl = bigImageUrl;
            playListItem.allImageUrl = allImageUrl;
            playListItem.localImageUrl = localImageUrl;
            playListItem.album = album;
            playListItem.duration = duration;
            playListItem.lyricContent = lyricContent;
            playListItem.isRead = isRead;
            playListItem.offset = offset;
            playListItem.downloaded = downloaded;
            playListItem.downloadFailed = downloadFailed;
            playListItem.contentId = contentId;
            playListItem.style = style;
            playListItem.insertTime = insertTime;
            playListItem.hasLrc = hasLrc;
            playListItem.source = source;
            playListItem.sourceType = sourceType;
        } catch (Exception e) {
        }
        return playListItem;
    }

    /**
     * Writes eleven fields under keys spelled like the field names, with duration as a long and
     * downloaded as a boolean; pyTitle, fullLocation, download sizes and the other fields are left
     * out.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("trackId", trackId);
        values.put("title", title);
        values.put("localUrl", localUrl);
        values.put("localLyricUrl", localLyricUrl);
        values.put("creator", creator);
        values.put("annotation", annotation);
        values.put("info", info);
        values.put("localImageUrl", localImageUrl);
        values.put("album", album);
        values.put("duration", duration);
        values.put("downloaded", downloaded);
        return values;
    }

    public boolean isFileExists() {
        try {
            if (null != this.getLocalUrl() && this.getLocalUrl().startsWith("content://")) {
                return true;
            }
            File file = new File(this.getLocalUrl());
            if (file.exists()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the same value as getDuration.
     */
    public long getLength() {
        return duration;
    }

    public String getTitle() {
        return title;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getTrackId() {
        return trackId;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }

    public String getLrc() {
        return lrc;
    }

    public void setLrc(String lrc) {
        this.lrc = lrc;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getAnnotation() {
        return annotation;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }


    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getLocalImageUrl() {
        return localImageUrl;
    }

    public void setLocalImageUrl(String localImageUrl) {
        this.localImageUrl = localImageUrl;
    }

    public String getLocalLyricUrl() {
        return localLyricUrl;
    }

    public void setLocalLyricUrl(String localLyricUrl) {
        this.localLyricUrl = localLyricUrl;
    }

    public String getLyricContent() {
        return lyricContent;
    }

    public void setLyricContent(String lyricContent) {
        this.lyricContent = lyricContent;
    }

    public boolean isDownloadFailed() {
        return downloadFailed;
    }

    public void setDownloadFailed(boolean downloadFailed) {
        this.downloadFailed = downloadFailed;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {

        this.style = style;
    }

    public String getFullLocation() {
        return fullLocation;
    }

    /**
     * Splits on '|', which must be escaped because split takes a regex, so "u1|u2|u3" gives three
     * entries; split drops trailing empty entries, so "u1|u2|" gives two. Null or empty input
     * gives three empty strings, and getDownloadableLocation then returns "".
     */
    public void setFullLocation(String fullLocation) {
        this.fullLocation = fullLocation;
        try {
            if (fullLocation != null && fullLocation.length() > 0) {
                locations = fullLocation.split("\\|");
            } else {
                locations = new String[]{"", "", ""};
            }
        } catch (Exception ignore) {
        }
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public String getPyTitle() {
        return pyTitle;
    }

    public void setPyTitle(String pyTitle) {
        this.pyTitle = pyTitle;
        // Keeps only the first byte of the default-charset encoding, so a non-ASCII first
        // character contributes just its first byte; null or empty input leaves sortablePy
        // unchanged.
        if (pyTitle != null && pyTitle.getBytes().length > 0) {
            sortablePy = pyTitle.getBytes()[0];
        }
    }

    public String getPyCreator() {
        return pyCreator;
    }

    public void setPyCreator(String pyCreator) {
        this.pyCreator = pyCreator;
    }

    public String getSmallImageUrl() {
        return smallImageUrl;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }

    public String getAllImageUrl() {
        return allImageUrl;
    }

    public void setAllImageUrl(String allImageUrl) {
        this.allImageUrl = allImageUrl;
    }

    /**
     * Reads each listed field from item and writes it into this object; trackId, download state
     * and sizes stay as they were. setFullLocation also rebuilds this object's locations from the
     * copied string.
     */
    public void copyContentTo(PlayListItem item) {
        this.setAlbum(item.getAlbum());
        this.setAnnotation(item.getAnnotation());
        this.setCreator(item.getCreator());
        this.setDuration(item.getDuration());
        this.setSmallImageUrl(item.getSmallImageUrl());
        this.setBigImageUrl(item.getBigImageUrl());
        this.setAllImageUrl(item.getAllImageUrl());
        this.setInfo(item.getInfo());
        this.setAllLocation(item.getAllLocation());
        this.setFullLocation(item.getFullLocation());
        this.setLrc(item.getLrc());
        this.setTitle(item.getTitle());
        this.setContentId(item.getContentId());
        this.setStyle(item.getStyle());
        this.setInsertTime(item.getInsertTime());
        this.setLocalImageUrl(item.getLocalImageUrl());
        this.setLocalLyricUrl(item.getLocalLyricUrl());
        this.setLocalUrl(item.getLocalUrl());
        this.setHasLrc(item.isHasLrc());
        this.setSource(item.getSource());
        this.setSourceType(item.getSourceType());

    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public int getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(int downloadSize) {
        this.downloadSize = downloadSize;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    /**
     * Compares trackId only, e.g. two local items for audio id 57 both carry trackId -57 and are
     * equal even if other fields differ.
     */
    @Override
    public boolean equals(Object o) {
        PlayListItem oItem = (PlayListItem) o;
        return this.trackId == oItem.getTrackId();
    }

    public boolean isHasLrc() {
        return hasLrc;
    }

    public void setHasLrc(boolean hasLrc) {
        this.hasLrc = hasLrc;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Chooses, in order, a non-empty highQualityUrl, else the last entry of locations, else the
     * last entry after splitting fullLocation when locations was never built; e.g. fullLocation
     * "a|b|c" with no highQualityUrl gives "c". It returns "" when none of these is set or when
     * any step throws.
     */
    public String getDownloadableLocation() {
        String url = "";
        try {
            if (highQualityUrl != null && highQualityUrl.length() > 0) {
                url = highQualityUrl;
            } else if (locations != null && locations.length > 0) {
                url = locations[locations.length - 1];
            } else if (fullLocation != null && fullLocation.length() > 0) {
                // Builds locations from fullLocation so the last entry can be read on the next
                // line.
                setFullLocation(fullLocation);
                url = locations[locations.length - 1];
            }
        } catch (Exception ex) {
        }
        return url;
    }

    public void setAllLocation(String allLocation) {
        this.allLocation = allLocation;
    }

    public String getAllLocation() {
        return allLocation;
    }

    public int getLocalDBRecordId() {
        return localDBRecordId;
    }

    public void setLocalDBRecordId(int localDBRecordId) {
        this.localDBRecordId = localDBRecordId;
    }


    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public int getLocalAlbumId() {
        return localAlbumId;
    }

    public void setLocalAlbumId(int localAlbumId) {
        this.localAlbumId = localAlbumId;
    }

    public int getLocalAudioId() {
        return localAudioId;
    }

    public void setLocalAudioId(int localAudioId) {
        this.localAudioId = localAudioId;
    }

    public int getLocalAritistId() {
        return localAritistId;
    }

    public void setLocalAritistId(int localAritistId) {
        this.localAritistId = localAritistId;
    }

    public boolean isHighQuality() {
        return highQuality;
    }

    public void setHighQuality(boolean highQuality) {
        this.highQuality = highQuality;
    }

    public String getTrackMdmcId() {
        return trackMdmcId;
    }

    public void setTrackMdmcId(String trackMdmcId) {
        this.trackMdmcId = trackMdmcId;
    }

    public String getTrackPrice() {
        return trackPrice;
    }

    public void setTrackPrice(String trackPrice) {
        this.trackPrice = trackPrice;
    }

    public int getRingPrice() {
        return ringPrice;
    }

    public void setRingPrice(int ringPrice) {
        this.ringPrice = ringPrice;
    }

    public boolean isFreeRing() {
        return isFreeRing;
    }

    public void setFreeRing(boolean isFreeRing) {
        this.isFreeRing = isFreeRing;
    }

    public String getRingInvalidTime() {
        return ringInvalidTime;
    }

    public void setRingInvalidTime(String ringInvalidTime) {
        this.ringInvalidTime = ringInvalidTime;
    }

    public String getRingMdmcId() {
        return ringMdmcId;
    }

    public void setRingMdmcId(String ringMdmcId) {
        this.ringMdmcId = ringMdmcId;
    }

}
