/*
 * Keeps a process-wide, in-memory cache of local songs plus album, artist and folder groupings
 * built from the local DefaultDAO table, which is first refreshed from the Android media store.
 * Synchronous getters rebuild only when a cache is empty and return a sorted copy. The Handler
 * variants do the rebuild and an in-place pinyin sort of the shared group lists on a new thread,
 * then post a copy with what set to a NAVIGATE_ constant. update and updateWithOutQuery reset
 * isSort, so the next Handler read re-sorts. Deletions run on a shared HandlerThread behind a
 * progress dialog, then rebuild the groups and call weakly held listeners.
 */
package com.telmerex.imusic.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.globalLibrary.util.FileUtil;
import com.telmerex.globalLibrary.util.MediaUtil;
import com.fenberen.musicplayer.util.PhoneUtil;
import com.telmerex.globalLibrary.util.Pinyin4JUtil;
import com.telmerex.globalLibrary.util.StringUtil;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.skin.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.fenberen.musicplayer.R;
import com.fenberen.musicplayer.util.DialogManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Holds only static state and static methods, and the private constructor blocks instances, so
 * every caller in the process shares the same four cached lists and the same listener registry.
 */
public final class MusicInfoManager {
	/**
	 * These values go into Message.what in the Handler-based getters, so a single receiving
	 * Handler can tell which list arrived in msg.obj.
	 */
	public static final int NAVIGATE_ALL = 0;
	public static final int NAVIGATE_ARTIST = 1;
	public static final int NAVIGATE_ALBUM = 2;
	public static final int NAVIGATE_FOLDER = 3;
	/**
	 * Duration threshold in milliseconds for the media-store import; a track must be strictly
	 * longer than 60,000 ms, so a 59,000 ms or an exactly 60,000 ms clip is skipped unless the
	 * phone UA is in scan_ignore_duration.
	 */
	private static final int MIN_MUSIC_TIME = 60 * 1000;

	/**
	 * True only after sortMusicInfo has ordered the current album, artist and folder lists; every
	 * rebuild sets it back to false so the Handler getters sort again before posting.
	 */
	private static boolean isSort = false;

	//音乐数据改变时更新通知列表
	private static ArrayList<WeakReference<MusicDataChangeListener>> musicDataChangeListeners;

	/**
	 * The group lists hold references to the same MusicInfo objects as allMusicList, and the lists
	 * are cleared in place rather than replaced, so the list objects stay the same for the whole
	 * process.
	 */
	private static List<Album> albumList = new ArrayList<Album>();
	private static List<Artist> artistList = new ArrayList<Artist>();
	private static List<Folder> folderList = new ArrayList<Folder>();
	private static List<MusicInfo> allMusicList = new ArrayList<MusicInfo>();

	/**
	 * Created lazily by getThreadLooper and never quit; deletion work and scan callbacks all queue
	 * on its single looper, so they run one after another.
	 */
	private static HandlerThread handlerThread;

	/**
	 * Songs are grouped by exact, case-sensitive equality of the album string; see addAlbum.
	 */
	public static class Album {
		public String name;
		public List<MusicInfo> musicInfoList = new ArrayList<MusicInfo>();
	}

	public static class Artist {
		public String name;
		public List<MusicInfo> musicInfoList = new ArrayList<MusicInfo>();
	}

	/**
	 * Keyed by the parent directory's full path, so two directories with the same last segment in
	 * different places stay separate; name holds that last segment and is what the sort compares.
	 */
	public static class Folder {
		public String name;
		public String path;
		public List<MusicInfo> musicInfoList = new ArrayList<MusicInfo>();
	}

	public interface MusicDataChangeListener{
		public void musicDataChange();
	}

	/**
	 * 添加音乐数据改变监听（以弱引用保存，不重复添加）
	 * @param musicChangeListener
	 */
	public static void addMusicDataChangeListeners(MusicDataChangeListener musicChangeListener) {
		// A null listener is ignored, and the list is only created on the first real registration.
		if (musicChangeListener != null) {
			if (musicDataChangeListeners == null) {
				musicDataChangeListeners = new ArrayList<WeakReference<MusicDataChangeListener>>();
			}
			// Adding the same instance twice returns early, so each live listener is called once
			// per notification; references whose target has been collected stay in the list.
			for (WeakReference<MusicDataChangeListener> weakListener : musicDataChangeListeners) {
				if (musicChangeListener == null || weakListener.get() == musicChangeListener) {
					return;
				}
			}
			WeakReference<MusicDataChangeListener> weakListener=new WeakReference<MusicDataChangeListener>(musicChangeListener);
			musicDataChangeListeners.add(weakListener);
		}
	}

	public static void removeMusicDataChangeListeners(
			MusicDataChangeListener musicChangeListener) {
		if (musicDataChangeListeners != null && musicChangeListener != null) {
			// The loop breaks immediately after remove, so the for-each iterator is never advanced
			// over the changed list, which would throw ConcurrentModificationException.
			synchronized (musicDataChangeListeners) {
				for (WeakReference<MusicDataChangeListener> weakListener : musicDataChangeListeners) {
					if (weakListener.get() == musicChangeListener) {
						musicDataChangeListeners.remove(weakListener);
						break;
					}
				}
			}
		}
	}

	/**
	 * 获取所有专辑列表
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized List<Album> getAlbumList(final Context context) {
		// The database is only queried when the cache is empty; a populated cache is returned as
		// is, even if it is stale.
		if (albumList == null || albumList.size() == 0) {
			update(context);
		}
		// Sorting a copy leaves the shared albumList order and isSort untouched; the Album objects
		// themselves are still shared with the cache.
		List<Album> results = new ArrayList<Album>();
		if (albumList != null) {
			results.addAll(albumList);
			// Names are converted to their pinyin spelling and compared ignoring case, so Chinese
			// and Latin names are ordered together by spelling.
			Collections.sort(results, new Comparator<Album>() {
				@Override
				public int compare(Album object1, Album object2) {
					String pinyin1 = Pinyin4JUtil.converterToSpell(object1.name);
					String pinyin2 = Pinyin4JUtil.converterToSpell(object2.name);
					return pinyin1.compareToIgnoreCase(pinyin2);
				}
			});
		}
		return results;
	}

	@SuppressLint("HandlerLeak")
	public static synchronized void getAlbumList(final Context context,
			final Handler handler) {
		// The worker thread is only needed when the cache is empty or not yet sorted; otherwise
		// the cached order is posted straight away.
		if (albumList == null || albumList.size() == 0 || !isSort) {
			// The method's class lock covers only starting this thread; run itself executes
			// without holding it, although update and sortMusicInfo take the lock internally.
			new Thread() {
				@Override
				public void run() {
					if (albumList == null || albumList.size() == 0) {
						update(context);
					}

					// sortMusicInfo reorders the shared lists in place, so after this point
					// albumList itself is in pinyin order and the posted copy keeps that order.
					if (!isSort) {
						sortMusicInfo();
						isSort = true;
					}

					if (handler != null) {
						// A fresh copy is posted in msg.obj, so the receiver can change the list
						// without affecting the cache.
						List<Album> results = new ArrayList<Album>();
						results.addAll(albumList);
						Message msg = handler.obtainMessage();
						msg.obj = results;
						msg.what = NAVIGATE_ALBUM;
						handler.sendMessage(msg);
					}
				}
			}.start();
		} else {
			// sendMessage only queues the message, so even on this fast path the receiver gets the
			// list later on the Handler's own looper thread.
			if (handler != null) {
				List<Album> results = new ArrayList<Album>();
				results.addAll(albumList);
				Message msg = handler.obtainMessage();
				msg.obj = results;
				msg.what = NAVIGATE_ALBUM;
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Sorts all three group lists in place with the same pinyin comparator; allMusicList is left
	 * alone and keeps the query's pinyin asc order plus any entries appended later.
	 */
	private static synchronized void sortMusicInfo() {
		if (albumList != null) {
			Collections.sort(albumList, new Comparator<Album>() {
				@Override
				public int compare(Album object1, Album object2) {
					String pinyin1 = Pinyin4JUtil.converterToSpell(object1.name);
					String pinyin2 = Pinyin4JUtil.converterToSpell(object2.name);
					return pinyin1.compareToIgnoreCase(pinyin2);
				}
			});
		}

		if (artistList != null) {
			Collections.sort(artistList, new Comparator<Artist>() {
				@Override
				public int compare(Artist object1, Artist object2) {
					String pinyin1 = Pinyin4JUtil.converterToSpell(object1.name);
					String pinyin2 = Pinyin4JUtil.converterToSpell(object2.name);
					return pinyin1.compareToIgnoreCase(pinyin2);
				}
			});
		}
		
		if (folderList != null) {
			Collections.sort(folderList, new Comparator<Folder>() {
				@Override
				public int compare(Folder object1, Folder object2) {
					String pinyin1 = Pinyin4JUtil.converterToSpell(object1.name);
					String pinyin2 = Pinyin4JUtil.converterToSpell(object2.name);
					return pinyin1.compareToIgnoreCase(pinyin2);
				}
			});
		}
	}

	/**
	 * Rebuilds the three groupings from allMusicList alone, without touching the database, so it
	 * reflects in-memory removals and additions; an empty allMusicList falls back to a full
	 * update.
	 */
	public synchronized static void updateWithOutQuery(Context context) {
		if (folderList != null)
			folderList.clear();
		if (albumList != null)
			albumList.clear();
		if (artistList != null)
			artistList.clear();

		isSort = false;
		if (allMusicList != null && allMusicList.size() > 0) {
			for (MusicInfo info : allMusicList) {
				addAlbum(info);
				addArtist(info);
				addFolderInfo(info);
			}
		} else {
			update(context);
		}
	}

	public static synchronized void removeAllMusicListByPath(final Context context, final String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return;
		}
		// -1 means no entry has this path; in that case neither the list nor the groupings change.
		// Only the first matching entry is removed, and the database is not touched.
		int delIdx = -1;
		if (allMusicList != null) {
			for (int idx = 0; idx < allMusicList.size(); idx++) {
				MusicInfo musicInfo = allMusicList.get(idx);
				if (musicInfo != null && filePath.equals(musicInfo.path)) {
					delIdx = idx;
					break;
				}
			}
		}
		if (delIdx >= 0) {
			allMusicList.remove(delIdx);
			updateWithOutQuery(context);
		}
	}

	/**
	 * Same as the two-argument form with false, so listeners are not notified.
	 */
	public static synchronized void update(Context context) {
		update(context,false);
	}

	/**
	 * The steps run in a fixed order: import from the media store, which also empties the caches,
	 * then query the local table in pinyin asc order and refill. So each call reflects files that
	 * were added or removed since the last scan.
	 */
	public static synchronized void update(Context context,boolean isNotiMusilcDateChange) {
		isSort = false;
		DefaultDAO defaultDAO = new DefaultDAO(context);
		List<MusicInfo> musicInfos = new ArrayList<MusicInfo>();
		getMusicInfoFromSystemDB(context);
		musicInfos = defaultDAO.queryToModel(MusicInfo.class, true, null, null, "pinyin asc");
		// When the query returns null, the caches stay as the import left them, which is empty
		// when context is non-null.
		if (musicInfos != null) {
			// Cleared again just before refilling, so the lists hold only this query's rows.
			clear();
			for (MusicInfo musicInfo : musicInfos) {
				// Only rows whose isShow() returns true enter allMusicList or any grouping.
				if (musicInfo.isShow()) {
					if (allMusicList == null) {
						allMusicList = new ArrayList<MusicInfo>();
					}
					allMusicList.add(musicInfo);
					addAlbum(musicInfo);
					addArtist(musicInfo);
					addFolderInfo(musicInfo);
				}
			}
			// Listeners are called synchronously on the thread that ran update.
			if(isNotiMusilcDateChange){
				notifyMusicDataChanged();
			}
		}
	}

	/**
	 * Clears the lists in place; copies already handed out by the getters keep their contents.
	 */
	private static void clear() {
		if (allMusicList != null) {
			allMusicList.clear();
		}
		if (folderList != null) {
			folderList.clear();
		}
		if (albumList != null) {
			albumList.clear();
		}
		if (artistList != null) {
			artistList.clear();
		}
	}

	/**
	 * 从系统媒体库读取音乐信息并写入本地数据库
	 * 
	 * @param context
	 */
	private static void getMusicInfoFromSystemDB(Context context) {
		// With a null context the import is skipped and nothing is cleared; only a debug line is
		// logged.
		if (context != null) {
			List<MusicInfo> tmpMusicList = new ArrayList<MusicInfo>();
			List<MediaUtil.MusicInfo> list = MediaUtil.getSystemMediaInfo(context, null, null, null);
			for (MediaUtil.MusicInfo info : list) {
				// The resource array is only read when the duration test fails, thanks to
				// short-circuit evaluation; the UA match lets every track through regardless of
				// length.
				if (info.duration > MIN_MUSIC_TIME || Arrays.asList(context.getResources().getStringArray(R.array.scan_ignore_duration)).contains(PhoneUtil.getInstance(context).getPhoneUA())) {
					MusicInfo musicInfo = new MusicInfo();
					musicInfo.musicName = info.name;
					musicInfo.mediaid=info.id;
					musicInfo.album = info.album;
					musicInfo.artist = info.artist;
					musicInfo.path = info.path;
					musicInfo.size = info.size;
					// pinyin is computed from the raw media-store title before generateMusicName
					// rewrites musicName, so the stored sort key follows the original title.
					musicInfo.pinyin = Pinyin4JUtil.converterToSpell(musicInfo.musicName);
					musicInfo.duration = info.duration;
					
					generateMusicName(musicInfo);
					System.out.println("====="+musicInfo.musicName+"====="+musicInfo.artist);
					tmpMusicList.add(musicInfo);
				}
			}
			DefaultDAO defaultDAO = new DefaultDAO(context);
			// Each item is matched to an existing row by path=? using its path field; album,
			// pinyin, size, duration and artist are the fields passed for the write.
			defaultDAO.insertOrUpdateByField(tmpMusicList, new String[] { "album", "pinyin", "size", "duration", "artist" }, "path=?", new String[] { "path" });
			// Emptying the caches here makes the next getter or update rebuild from the freshly
			// written table.
			clear();
		} else {
			Log.d("imusic", " context is null when getMusicInfoFromSystemDB");
		}
		
	}
	
	/**
	 * 根据一些简单的规则获取歌手和歌曲名称
	 * @param musicInfo
	 */
	public static void generateMusicName(MusicInfo musicInfo){
		// Tags are kept when both the title and the artist are usable; otherwise both are parsed
		// from the title text. Either way, the two locals musicName2 and artistName2 are what get
		// written back at the end.
		String musicName = musicInfo.musicName;
		String artistName = musicInfo.artist;
		String path = musicInfo.path;
		String musicName2 = musicName;
		String artistName2 = artistName;
		// Tags count as usable only when both are non-empty, neither is "<unknown>" and neither is
		// flagged as garbled; only then is leading whitespace removed from each, and otherwise the
		// name is parsed from the title text.
		if (!TextUtils.isEmpty(musicName) && !TextUtils.isEmpty(artistName) &&
				!"<unknown>".equals(musicName) && !"<unknown>".equals(artistName) &&
				!StringUtil.isMessyCode(musicName) && !StringUtil.isMessyCode(artistName)) {
			try {
				musicName2 = musicName.replaceFirst("^\\s+", "");
				artistName2 = artistName.replaceFirst("^\\s+", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				// The literal marker text is removed wherever it occurs; the try only affects the
				// contains call.
				if (musicName.contains("[mqms2]")) {
					musicName = musicName.replace("[mqms2]", "");
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			// The extension is removed only when a dot appears after the first character:
			// "Song.mp3" becomes "Song", while ".mp3" keeps its full text because its dot is at
			// index 0.
			int lastIndex = musicName.length();
			if (musicName.lastIndexOf(".") > 0) {
				lastIndex = musicName.lastIndexOf(".");
			}
			musicInfo.musicName = musicName.substring(0,lastIndex);
			musicInfo.artist = "未知";
			// For an empty title, musicName2 and artistName2 still hold the original values, so
			// the final assignment writes those back.
			if (TextUtils.isEmpty(musicInfo.musicName)) {
				musicInfo.musicName = musicName;
				musicInfo.artist = "未知";
			} else {
				try {
					// Separator priority is "--", then "-", then "_", and each split uses limit 2,
					// so the result always has exactly two parts and everything after the first
					// separator stays in the second part.
					if (musicInfo.musicName.contains("-")
							|| musicInfo.musicName.contains("_")
							|| musicInfo.musicName.contains("--")) {
	
						String temp_array[];
						if (musicInfo.musicName.contains("--")) {
							temp_array = musicInfo.musicName.split("--", 2);
						} else if (musicInfo.musicName.contains("-")) {
							temp_array = musicInfo.musicName.split("-", 2);
						} else {
							temp_array = musicInfo.musicName.split("_", 2);
						}
						
						try {
							// Only leading whitespace is removed; trailing spaces stay, so "Artist
							// - Title" gives "Artist " and "Title".
							if (temp_array != null && temp_array[0] != null && temp_array[0].startsWith(" ")) {
								temp_array[0] = temp_array[0].replaceFirst("\\s+", "");
							}
							
							if (temp_array != null && temp_array[1] != null && temp_array[1].startsWith(" ")) {
								temp_array[1] = temp_array[1].replaceFirst("\\s+", "");
							}
						}catch (Exception e) {
							e.printStackTrace();
						}

						try {
							// For files in the listed shared folders, and for any title containing
							// "--", the text is taken as title first: "Title--Singer" gives name
							// "Title" and artist "Singer".
							if ((path.contains("/iting/shared")
									|| path.contains("/zxmusic/shared")
									|| path.contains("/xiami/audios")
									|| path.contains("/iMusicBox/shared")) || musicInfo.musicName.contains("--")) {
								musicName2 = temp_array[0];
								artistName2 = temp_array[1];
							} else {
								// When the second part holds another separator, the order is also
								// title first, with the whole remainder as the artist: "A-B-C"
								// gives name "A" and artist "B-C".
								if (temp_array[1].contains("-")
										|| temp_array[1].contains("_")
										|| temp_array[1].contains("--")) {
									String temp_array2[];
									if (temp_array[1].contains("-")) {
										temp_array2 = temp_array[1].split("-", 2);
									} else {
										temp_array2 = temp_array[1].split("_", 2);
									}
									
									try {
										if (temp_array2 != null && temp_array2[0] != null && temp_array2[0].startsWith(" ")) {
											temp_array2[0] = temp_array2[0].replaceFirst("\\s+", "");
										}
										
										if (temp_array2 != null && temp_array2[1] != null && temp_array2[1].startsWith(" ")) {
											temp_array2[1] = temp_array2[1].replaceFirst("\\s+", "");
										}
									}catch (Exception e) {
										e.printStackTrace();
									}

									musicName2 = temp_array[0];
									artistName2 = temp_array[1];
								} else {
									// With a single separator elsewhere, the order is artist
									// first: "Artist - Title" gives name "Title" and artist
									// "Artist ".
									musicName2 = temp_array[1];
									artistName2 = temp_array[0];
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// No separator: the extension-stripped title is kept and the artist
						// becomes 未知; for example "Song.mp3" gives "Song" and 未知.
						musicName2 = musicInfo.musicName;
						artistName2 = "未知";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		musicInfo.musicName = musicName2;
		musicInfo.artist = artistName2;
		
	}

	/**
	 * 异步从系统媒体库更新数据库
	 * 
	 * @param context
	 * @param handler
	 */
	@SuppressLint("HandlerLeak")
	private static void getMusicInfoFromSystemDB(final Context context, final Handler handler) {
		// Runs the import on a new thread, then sends an empty what 0 message; handler must be
		// non-null.
		new Thread() {
			@Override
			public void run() {
				getMusicInfoFromSystemDB(context);
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Songs join every album whose name equals theirs; a new album is only created when none
	 * matches and the album text is not empty, so songs without an album belong to no album entry.
	 */
	private static void addAlbum(MusicInfo musicInfo) {
		if (albumList == null) {
			albumList = new ArrayList<Album>();
		}

		if (albumList.size() != 0) {
			boolean exist = false;
			for (Album album : albumList) {
				if (!TextUtils.isEmpty(album.name)
						&& album.name.equals(musicInfo.album)) {
					exist = true;
					album.musicInfoList.add(musicInfo);
				}
			}
			if (!exist) {
				// 专辑名称为空时,不加入专辑列表
				if (musicInfo.album != null && !TextUtils.isEmpty(musicInfo.album.trim())) {
					Album album = new Album();
					album.name = musicInfo.album;
					album.musicInfoList.add(musicInfo);
					albumList.add(album);
				}
			}
		} else {
			// 专辑名称为空时,不加入专辑列表
			if (!TextUtils.isEmpty(musicInfo.album)) {
				Album album = new Album();
				album.name = musicInfo.album;
				album.musicInfoList.add(musicInfo);
				albumList.add(album);
			}
		}
	}

	/**
	 * Artist names are not filtered: an existing entry only matches when its name is non-empty, so
	 * each song with an empty or null artist gets its own separate Artist entry.
	 */
	private static void addArtist(MusicInfo musicInfo) {
		if (artistList == null) {
			artistList = new ArrayList<Artist>();
		}

		if (artistList.size() != 0) {
			boolean exist = false;
			for (Artist artist : artistList) {
				if (artist != null && !TextUtils.isEmpty(artist.name)
						&& artist.name.equals(musicInfo.artist)) {
					artist.musicInfoList.add(musicInfo);
					exist = true;
				}
			}
			if (!exist) {
				Artist artist = new Artist();
				artist.name = musicInfo.artist;
				artist.musicInfoList.add(musicInfo);
				artistList.add(artist);
			}
		} else {
			Artist artist = new Artist();
			artist.name = musicInfo.artist;
			artist.musicInfoList.add(musicInfo);
			artistList.add(artist);
		}
	}

	/**
	 * Requires a non-null path with a parent directory, since getParentFile() is dereferenced
	 * directly; songs in the same directory share one Folder.
	 */
	private static void addFolderInfo(MusicInfo musicInfo) {
		File file = new File(musicInfo.path);
		String folderName = file.getParentFile().getName();
		String folderPath = file.getParent();
		if (folderList == null) {
			folderList = new ArrayList<Folder>();
		}

		if (folderList.size() != 0) {
			boolean exist = false;
			for (Folder folder : folderList) {
				if (folderPath.equals(folder.path)) {
					folder.musicInfoList.add(musicInfo);
					exist = true;
				}
			}
			if (!exist) {
				Folder f = new Folder();
				f.path = folderPath;
				f.name = folderName;
				f.musicInfoList.add(musicInfo);
				folderList.add(f);
			}
		} else {
			Folder folder = new Folder();
			folder.path = folderPath;
			folder.name = folderName;
			folder.musicInfoList.add(musicInfo);
			folderList.add(folder);
		}
	}

	/**
	 * 获取所有歌手
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized List<Artist> getArtistList(final Context context) {
		// Same flow as getAlbumList(Context): rebuild only when empty, then return a pinyin-sorted
		// copy.
		if (artistList == null || artistList.size() == 0) {
			update(context);
		}

		List<Artist> results = new ArrayList<Artist>();
		if (artistList != null) {
			results.addAll(artistList);
			Collections.sort(results, new Comparator<Artist>() {
				@Override
				public int compare(Artist object1, Artist object2) {
					String pinyin1 = Pinyin4JUtil.converterToSpell(object1.name);
					String pinyin2 = Pinyin4JUtil.converterToSpell(object2.name);
					return pinyin1.compareToIgnoreCase(pinyin2);
				}
			});
		}
		return results;
	}

	@SuppressLint("HandlerLeak")
	public static synchronized void getArtistList(final Context context, final boolean enforcedUpdate,
			final Handler handler) {
		// enforcedUpdate forces a full database rebuild even when artists are cached; a populated
		// but unsorted cache only needs sorting.
		if (enforcedUpdate || artistList == null || artistList.size() == 0
				|| !isSort) {
			new Thread() {
				@Override
				public void run() {
					// The outer test is repeated inside the thread so that an unsorted but
					// populated cache is only sorted, not queried again.
					if (enforcedUpdate || artistList == null
							|| artistList.size() == 0) {
						update(context);
					}

					if (!isSort) {
						sortMusicInfo();
						isSort = true;
					}

					if (handler != null) {
						List<Artist> results = new ArrayList<Artist>();
						results.addAll(artistList);
						Message msg = handler.obtainMessage();
						msg.obj = results;
						msg.what = NAVIGATE_ARTIST;
						handler.sendMessage(msg);
					}
				}
			}.start();
		} else {
			if (handler != null) {
				List<Artist> results = new ArrayList<Artist>();
				results.addAll(artistList);
				Message msg = handler.obtainMessage();
				msg.obj = results;
				msg.what = NAVIGATE_ARTIST;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 获取所有文件夹
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized List<Folder> getFolderList(final Context context) {
		if (folderList == null || folderList.size() == 0) {
			update(context);
		}

		List<Folder> results = new ArrayList<Folder>();
		if (folderList != null) {
			results.addAll(folderList);
			Collections.sort(results, new Comparator<Folder>() {
				@Override
				public int compare(Folder object1, Folder object2) {
					String pinyin1 = Pinyin4JUtil.converterToSpell(object1.name);
					String pinyin2 = Pinyin4JUtil.converterToSpell(object2.name);
					return pinyin1.compareToIgnoreCase(pinyin2);
				}
			});
		}
		return results;
	}


	@SuppressLint("HandlerLeak")
	public static synchronized void getFolderList(final Context context, final boolean enforcedUpdate,
			final Handler handler) {
		// Same rules as getArtistList with a Handler: enforcedUpdate or an empty cache triggers
		// update, and a false isSort triggers sorting, before NAVIGATE_FOLDER is posted.
		if (enforcedUpdate || folderList == null || folderList.size() == 0
				|| !isSort) {
			new Thread() {
				@Override
				public void run() {
					if(enforcedUpdate || folderList == null 
							|| folderList.size() == 0){
						update(context);
					}

					if(!isSort){
						sortMusicInfo();
						isSort = true;
					}

					if (handler != null) {
						List<Folder> results = new ArrayList<Folder>();
						results.addAll(folderList);
						Message msg = handler.obtainMessage();
						msg.obj = results;
						msg.what = NAVIGATE_FOLDER;
						handler.sendMessage(msg);
					}
				}
			}.start();
		} else {
			if (handler != null) {
				List<Folder> results = new ArrayList<Folder>();
				results.addAll(folderList);
				Message msg = handler.obtainMessage();
				msg.obj = results;
				msg.what = NAVIGATE_FOLDER;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 获取所有音乐文件
	 * @param context
	 * @return
	 */
	public synchronized static List<MusicInfo> getAllMusicInfo(Context context) {
		// Returns a copy in cache order, which is the query's pinyin asc order; no extra sort is
		// applied here.
		if (allMusicList==null||allMusicList.size()==0) {
			update(context);
		}
		List<MusicInfo> result = new ArrayList<MusicInfo>();
		if (allMusicList != null) {
			result.addAll(allMusicList);
		}
		return result;
	}

	@SuppressLint("HandlerLeak")
	public synchronized static void getAllMusicInfo(final Context context, final boolean enforcedUpdate,
			final Handler handler) {
		// With a null context nothing happens and the Handler never receives a message.
		if (context != null) {
			// isSort plays no part here because allMusicList is never sorted by sortMusicInfo.
			if (enforcedUpdate || allMusicList == null
					|| allMusicList.size() == 0) {
				new Thread() {
					@Override
					public void run() {
						if (enforcedUpdate || allMusicList == null
								|| allMusicList.size() == 0) {
							update(context);
						}

						if (handler != null) {
							List<MusicInfo> results = new ArrayList<MusicInfo>();
							results.addAll(allMusicList);
							Message msg = handler.obtainMessage();
							msg.obj = results;
							msg.what = NAVIGATE_ALL;
							handler.sendMessage(msg);
						}
					}
				}.start();
			} else {
				if (handler != null) {
					List<MusicInfo> results = new ArrayList<MusicInfo>();
					results.addAll(allMusicList);
					Message msg = handler.obtainMessage();
					msg.obj = results;
					msg.what = NAVIGATE_ALL;
					handler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Builds play-queue models from songs; a null input gives an empty list, and every model gets
	 * musicType 1, the value the deletion code uses to match local tracks.
	 */
	public static List<PlayModel> musicInfoListToPlayModelList(
			List<MusicInfo> musicInfos) {
		List<PlayModel> models = new ArrayList<PlayModel>();
		if (musicInfos != null) {
			for (int i = 0; i < musicInfos.size(); i++) {
				MusicInfo musicInfo = musicInfos.get(i);
				PlayModel playModel = new PlayModel();
				// When the artist is missing or 未知, the title is split once more, preferring "-"
				// over "_": "Title-Singer" gives musicName "Title" and songerName "Singer".
				if (TextUtils.isEmpty(musicInfo.artist) || musicInfo.artist.equals("未知")) {
					if (musicInfo.musicName.contains("-")
							|| musicInfo.musicName.contains("_")) {
						String[] temp_array;
						if (musicInfo.musicName.contains("-")) {
							temp_array = musicInfo.musicName.split("-", 2);
						} else {
							temp_array = musicInfo.musicName.split("_", 2);
						}
						playModel.musicName = temp_array[0];
						playModel.songerName = temp_array[1];
					} else {
						playModel.musicName = musicInfo.musicName;
						playModel.songerName = musicInfo.artist;
					}
				} else {
					playModel.musicName = musicInfo.musicName;
					playModel.songerName = musicInfo.artist;
				}
				
				playModel.hasHQ = musicInfo.hasHQ;
				// Blank names after the split, such as the empty half of "-Singer", are replaced
				// with 未知.
				if(TextUtils.isEmpty(playModel.musicName) || TextUtils.isEmpty(playModel.musicName.trim()))
				{
					playModel.musicName = "未知";
				}
				if(TextUtils.isEmpty(playModel.songerName)||TextUtils.isEmpty(playModel.songerName.trim()))
				{
					playModel.songerName = "未知";
				}
				playModel.musicUrl = musicInfo.path;
				playModel.musicType = 1;
				playModel.resID = musicInfo.resID;
				playModel.pinYin = musicInfo.pinyin;
				playModel.size = musicInfo.size;
				playModel.duration = musicInfo.duration;
				playModel.contentId = musicInfo.contenID;
				playModel.type = musicInfo.type;
				playModel.isFavorite = musicInfo.isFavorite;
				models.add(playModel);
			}
		}
		return models;

	}

	/**
	 * Reverse mapping; models must be non-null, and album, hasHQ, contentId and type are not set
	 * on the results.
	 */
	public static List<MusicInfo> playModelListToMusicInfoList(
			List<PlayModel> models) {
		List<MusicInfo> infos = new ArrayList<MusicInfo>();
		for (int i = 0; i < models.size(); i++) {
			PlayModel model = models.get(i);
			MusicInfo info = new MusicInfo();
			info.musicName = model.musicName;
			info.path = model.musicUrl;
			info.artist = model.songerName;
			info.resID = model.resID;
			info.parentID=model.parentId;
			info.pinyin = model.pinYin;
			info.size = model.size;
			info.duration = model.duration;
			info.isFavorite=model.isFavorite;
			infos.add(info);
		}
		return infos;
	}
	
	/**
	 * Single-item form of the same field mapping as playModelListToMusicInfoList.
	 */
	public static MusicInfo playModelToMusicInfo(PlayModel model){
		MusicInfo info = new MusicInfo();
		info.musicName = model.musicName;
		info.path = model.musicUrl;
		info.artist = model.songerName;
		info.resID = model.resID;
		info.parentID=model.parentId;
		info.pinyin = model.pinYin;
		info.size = model.size;
		info.duration = model.duration;
		info.isFavorite=model.isFavorite;
		return info;
	}

	/**
	 * 批量删除本地歌曲
	 * @param context
	 * @param list
	 * @param handler
	 */
	@SuppressLint("HandlerLeak")
	public synchronized static void remove(final Context context, final List<Object> list, final Handler handler, final boolean isDelLocFile) {
		// Groups contribute all their songs, a PlayModel becomes a minimal MusicInfo (name, path,
		// artist, resID, pinyin), and other types are ignored. A null or empty list does nothing
		// and never messages handler.
		if (list != null && list.size() > 0) {
			final List<MusicInfo> musicList = new ArrayList<MusicInfo>();
			for (Object object : list) {
				if (object instanceof MusicInfo) {
					musicList.add((MusicInfo) object);
				} else if (object instanceof Album) {
					musicList.addAll(((Album) object).musicInfoList);
				} else if (object instanceof Artist) {
					musicList.addAll(((Artist) object).musicInfoList);
				} else if (object instanceof Folder) {
					musicList.addAll(((Folder) object).musicInfoList);
				} else if (object instanceof PlayModel) {
					PlayModel playModel = (PlayModel) object;
					MusicInfo info = new MusicInfo();
					info.musicName = playModel.musicName;
					info.path = playModel.musicUrl;
					info.artist = playModel.songerName;
					info.resID = playModel.resID;
					info.pinyin = playModel.pinYin;
					musicList.add(info);
				}
			}
			
			final List<MusicInfo> rmlist = musicList;

			// new Handler() binds to the calling thread's Looper, so remove must be called from a
			// thread that has one, usually the main thread; this callback runs there after the
			// worker finishes.
			removeMusicFile(context, musicList, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// removeAll matches cached entries through MusicInfo.equals, then the groups
					// are rebuilt from what is left; the caller's handler must be non-null.
					allMusicList.removeAll(rmlist);
					MusicInfoManager.updateWithOutQuery(context);
					handler.sendEmptyMessage(0);
					notifyMusicDataChanged();
				}
			}, isDelLocFile);
		}
	}

	/**
	 * 批量删除数据库条目，可同时删除本地文件
	 * @param context
	 * @param musicList
	 * @param handler
	 */
	@SuppressLint("HandlerLeak")
	private static void removeMusicFile(final Context context, final List<MusicInfo> musicList, final Handler handler, final boolean isDelLocFile) {

		// An empty or null list skips the dialog and reports a count of 0 to handler at once.
		if (musicList != null && musicList.size() > 0) {
			final DialogManager.MyDialog dialog = DialogManager.createDialog(context);
			dialog.setCancelable(false);
			View view = SkinManager.getInstance().layoutInflate(context,
					R.layout.progressbar_horizontal);
			// -1 is MATCH_PARENT for both width and height.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
			view.setLayoutParams(params);

			final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			progressBar.setProgress(0);
			progressBar.setMax(musicList.size());
			final TextView txtInfo = (TextView) view.findViewById(R.id.txtInfo);
			txtInfo.setText(String.format("(%d/%d)", 0, musicList.size()));

			dialog.setContentView(view);
			dialog.setTitle("正在删除本地歌曲，请稍候...");
			dialog.show();
			
			/**
			 * 更新进度条显示
			 */
			final Handler dlgHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					progressBar.setProgress(msg.arg1);
					txtInfo.setText(String.format("(%d/%d)", msg.arg1,
							msg.arg2));
					if (msg.what == 1) {
						try {
							dialog.cancel();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					}
				}
			};

			/**
			 * 批量删除数据库文件条目
			 * 正在播放的文件不可以删除
			 */
			new Handler(MusicInfoManager.getThreadLooper()){
				@Override
				public void handleMessage(Message msg) {
					DefaultDAO dao = new DefaultDAO(context);
					int count = 0;
					// musicUrl is "" when nothing is playing, so no path matches it below.
					PlayModel tempPlayModel = MusicPlayManager.getInstance(context).getPlayModel();
					// On phones whose UA is in del_sysDB_del_file, media-store rows are left alone
					// and only local rows and files are removed.
					boolean isIgnore = Arrays.asList(context.getResources().getStringArray(R.array.del_sysDB_del_file)).contains(PhoneUtil.getInstance(context).getPhoneUA());
					final String musicUrl = tempPlayModel==null ? "" : tempPlayModel.musicUrl;
					// When files are to be deleted, a batch containing the current track is
					// refused as a whole before anything is removed: the loop returns, so the
					// completion handler is never messaged.
					if(isDelLocFile){
						List<PlayModel> delPlayModels = new ArrayList<PlayModel>();
						for (MusicInfo info : musicList) {
							PlayModel playModel = new PlayModel();
							playModel.musicUrl = info.path;
							
							//正在播放的文件，不删除
							if(musicUrl!=null && (musicUrl.equals(playModel.musicUrl))) {
								AppUtils.showToastWarn(context, "包含当前播放歌曲，无法完成删除操作");
								dialog.cancel();
								return;
							}
							playModel.musicType = 1;
							delPlayModels.add(playModel);
						}
						// Only queue rows that are local (musicType 1) and not flagged isPlaying
						// are removed from the PlayModel table.
						dao.deleteListByField(delPlayModels, "musicUrl=? and musicType=? and isPlaying=0", new String[]{"musicUrl","musicType"});
						delPlayModels.clear();
					}
					
					for (final MusicInfo info : musicList) {
						if (tempPlayModel != null 
								&& tempPlayModel.musicType == 1
								&& info.path.equals(tempPlayModel.musicUrl)
								&& isDelLocFile) {
							MusicPlayManager.getInstance(context).stopPlayMusic(true);
							new Handler(Looper.getMainLooper()){
								@Override
								public void handleMessage(Message msg) {
									//删除正在播放的音乐数据库信息
									PlayModel nextPlayModel = PlayInfoManager.getInstence(context).getNextPlayInfo(true, false);
									if(nextPlayModel != null) {
										nextPlayModel.isPlaying = true;
										try {
											DefaultDAO defaultDAO=new DefaultDAO(context);
											defaultDAO.update(new PlayModel(), new String[]{"isPlaying"}, "id<>?",new String[]{String.valueOf(nextPlayModel.id)});
											if (nextPlayModel.musicType==1&&!TextUtils.isEmpty(nextPlayModel.musicUrl)||
													nextPlayModel.musicType==0&&nextPlayModel.resID>0) {
												String whereString = "";
												String[] whereArgs = null;
												if(nextPlayModel.musicType == 1) {
													whereString = "musicUrl=? and musicType=1";
													whereArgs = new String[] {nextPlayModel.musicUrl};
												}else if(nextPlayModel.musicType == 0) {
													whereString = "resId = ?";
													whereArgs = new String[] {nextPlayModel.resID+""};
												}
												defaultDAO.insertOrUpdate(nextPlayModel, new String[]{"isPlaying"}, whereString,whereArgs);
												defaultDAO.delete(PlayModel.class, "musicUrl=?", new String[] {musicUrl});
												if (nextPlayModel!=null&&!TextUtils.isEmpty(nextPlayModel.musicUrl)&&nextPlayModel.musicUrl.equals(musicUrl)) {
													nextPlayModel = null;
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										MusicPlayManager.getInstance(context).setPlayModel(nextPlayModel);
									}
								}
							}.sendEmptyMessage(0);
						}
						
						//删除MusicInfo表
						dao.delete(MusicInfo.class, "path=?", new String[] { info.path });
						// Media-store rows are only deleted when the phone is not exempt and an SD
						// card is present.
						if(!isIgnore){
							if(PhoneUtil.isHaveSDCard()){
								context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA + "=?", new String[] { info.path });
							}
						}
						
						// count rises for each entry, even when its file delete later fails.
						count++;
						/** 删除文件 */
						if(isDelLocFile){
							if (FileUtil.deleteFile(info.path)) {
								//删除歌词和缓存的文件夹
								try {
									// Side files share the audio path without its extension:
									// "/x/Song.mp3" also removes "/x/Song.lrc" and the directory
									// "/x/Song"; a path without a dot throws here and is caught.
									String musicInfoPath = info.path.substring(0, info.path.lastIndexOf("."));
									FileUtil.deleteFile(musicInfoPath+".lrc");
									File recordFolder = new File(musicInfoPath);
									if(recordFolder.exists()){
										FileUtil.removeDir(recordFolder);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								// A failed delete is only reported by a toast; the loop moves on
								// to the next entry.
								AppUtils.showToast(context, "删除" + info.musicName + "本地文件失败!");
							}
						}
						/** 通知进度条 */
						dlgHandler.obtainMessage(0,count,musicList.size()).sendToTarget();
						
						// Ring rows for the same path are removed too, and failures are ignored.
						try {
							new DefaultDAO(context).delete(Ring.class, "path=?",
									new String[] { info.path });
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					// arg1 carries the number of processed entries back to the caller.
					if(handler != null){
						handler.obtainMessage(0, count,0).sendToTarget();
					}
					dlgHandler.obtainMessage(1, count, musicList.size()).sendToTarget();
				}
			}.sendEmptyMessage(0);
		} else {
			if (handler != null) {
				handler.obtainMessage(0, 0, 0).sendToTarget();
			}
		}
	}

	/**
	 * 批量删除，仅删除数据库及系统媒体库中的条目，不删除文件
	 * @param context
	 * @param list
	 * @param handler
	 */
	public static void removeMusicInfo(Context context, List<Object> list,
			Handler handler) {
		// Runs synchronously on the caller's thread and never deletes files; PlayModel items are
		// not accepted here, unlike remove.
		if (list != null && list.size() > 0) {
			List<MusicInfo> musicList = new ArrayList<MusicInfo>();
			for (Object object : list) {
				if (object instanceof MusicInfo) {
					musicList.add((MusicInfo) object);
				} else if (object instanceof Album) {
					musicList.addAll(((Album) object).musicInfoList);
				} else if (object instanceof Artist) {
					musicList.addAll(((Artist) object).musicInfoList);
				} else if (object instanceof Folder) {
					musicList.addAll(((Folder) object).musicInfoList);
				}
			}
			// Both values keep only the last entry's results and stay -1 when musicList ends up
			// empty; in that case nothing is re-imported and no message is sent.
			int dels=-1;
			long delm=-1;
			try {
				for (MusicInfo info : musicList) {
					DefaultDAO dao = new DefaultDAO(context);
					delm=dao.delete(MusicInfo.class, "path=?",
							new String[] { info.path });
					dels = context.getContentResolver().delete(
							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							MediaStore.Audio.Media.DATA + "=?",
							new String[] { info.path });

					try {
						new DefaultDAO(context).delete(Ring.class,
								"path=?", new String[] { info.path });
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (handler != null && delm != -1 && dels != -1) {
					// The re-import also empties the caches, so the next getter rebuilds them;
					// listeners are not notified.
					getMusicInfoFromSystemDB(context);
					handler.obtainMessage(0).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//清除缓存的歌曲
	public static void cleanCachedMusicFile(){
		// Drops entries whose path contains ".imusic" from allMusicList only: the groupings and
		// the database are unchanged until the next rebuild. It locks the list object, not the
		// class.
		if (allMusicList != null && allMusicList.size() > 0) {
			synchronized(allMusicList){
				Iterator<MusicInfo> iterator = allMusicList.iterator();
				while (iterator.hasNext()) {
					MusicInfo musicInfo = iterator.next();
					if (musicInfo.path.contains(".imusic")) {
						iterator.remove();
					}
				}
			}
			notifyMusicDataChanged();
		}
	}

	private MusicInfoManager() {

	}

	/**
	 * In the shown code it is only called from methods that hold the class lock, so only one
	 * HandlerThread is created; getLooper() waits until the thread's looper is ready.
	 */
	private static Looper getThreadLooper(){
		if(handlerThread==null){
			handlerThread=new HandlerThread("musicInfoManager");
			handlerThread.start();
		}
		return handlerThread.getLooper();
	}
	
	/** 更新所有音乐文件,handlerThread */
	@SuppressLint("HandlerLeak")
	public synchronized static void updateFromSystemDB(final Context context,
			final Handler mHandler) {
		// Only what == 1 from the scan starts the import; any other message is ignored, and
		// mHandler then gets an empty what 0.
		Handler handler = new Handler(MusicInfoManager.getThreadLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1)
				{
					getMusicInfoFromSystemDB(context);
					if (mHandler != null) {
						mHandler.sendEmptyMessage(0);
					}
				}
			}
		};
		MediaUtil.scanMedia(context, handler);
	}

	/** 更新所有音乐文件，可选择是否先扫描媒体库 */
	@SuppressLint("HandlerLeak")
	public synchronized static void updateFromSystemDB(final Context context,
			final Handler mHandler, boolean isNeedScanMedia) 
	{
		// Without a scan, a new thread copies the current media-store entries through
		// insertOrUpdateSystemDB, with 未知 passed as its last argument, and empties the caches;
		// mHandler must be non-null on this path.
		if(isNeedScanMedia){
			updateFromSystemDB(context, mHandler);
		}else{
			new Thread(){
				public void run() {
					List<MediaUtil.MusicInfo> list = MediaUtil.getSystemMediaInfo(context, null, null, null);
					DefaultDAO defaultDAO=new DefaultDAO(context);
					defaultDAO.insertOrUpdateSystemDB(list, mHandler,"未知");
					clear();
					mHandler.sendEmptyMessage(0);
				};
			}.start();
		}
	}

	/** 更新指定音乐文件,handlerThread */
	@SuppressLint("HandlerLeak")
	public synchronized static void updateFromSystemDB(final Context context,
			String filePath,final Handler mHandler) {
		// Only filePath is scanned, but the follow-up import still reads the whole media store.
		Handler handler = new Handler(MusicInfoManager.getThreadLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1)
				{
					getMusicInfoFromSystemDB(context);
					if (mHandler != null) {
						mHandler.sendEmptyMessage(0);
					}
				}
				
			}
		};
		MediaUtil.scanMediaFile(context, filePath,handler);
	}

	/**
	 * Adds one downloaded file synchronously: any positive duration is enough here, not the
	 * one-minute threshold. "<unknown>" artists become 未知, and generateMusicName is not applied.
	 */
	public static void updateDownloadMedia(final Context context,
			MediaUtil.MusicInfo info) {
		DefaultDAO defaultDAO = new DefaultDAO(context);
		List<String> ignoreDurationUAs = Arrays.asList(
				context.getResources().getStringArray(R.array.scan_ignore_duration));
		if (info.duration > 0 || ignoreDurationUAs.contains(PhoneUtil.getInstance(context).getPhoneUA())) {
			MusicInfo musicInfo = new MusicInfo();
			musicInfo.musicName = info.name;
			musicInfo.album = info.album;
			musicInfo.artist = "<unknown>".equals(info.artist) ? "未知"
					: info.artist;
			musicInfo.path = info.path;
			musicInfo.size = info.size;
			musicInfo.duration=info.duration;
			musicInfo.pinyin = Pinyin4JUtil
					.converterToSpell(musicInfo.musicName);
			defaultDAO.insertOrUpdate(musicInfo, new String[] { "album",
					"pinyin", "size" }, "path=?",
					new String[] { musicInfo.path });
			// The row just written is read back by path and appended to allMusicList, then the
			// groups are rebuilt and listeners are called.
			List<MusicInfo> musicInfos = defaultDAO.queryToModel(MusicInfo.class,
					true, "path=?",
					new String[] { musicInfo.path }, "pinyin asc");

			if(allMusicList!=null)
				allMusicList.addAll(musicInfos);
			updateWithOutQuery(context);
			
			notifyMusicDataChanged();
		}
	}

	/**
	 * Calls each live listener synchronously on the current thread; references that have been
	 * cleared are skipped but stay in the list.
	 */
	private  static void notifyMusicDataChanged() {
		if (musicDataChangeListeners != null) {
			for (WeakReference<MusicDataChangeListener> weakListener : musicDataChangeListeners) {
				if (weakListener.get() != null) {
					weakListener.get().musicDataChange();
				}
			}
		}
	}

	/**
	 * May trigger a full update when the cache is empty; the match uses MusicInfo.equals against a
	 * copy of allMusicList.
	 */
	public static boolean existMusic(Context context, MusicInfo musicInfo) {
		if (getAllMusicInfo(context).contains(musicInfo)) {
			return true;
		}
		return false;
	}
}
