package com.fenberen.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.fenberen.musicplayer.communication.BaseResponese;
import com.fenberen.musicplayer.communication.OnHttpPostListener;
import com.fenberen.musicplayer.communication.response.QuerySingerSongResponse;
import com.fenberen.musicplayer.intertface.InterfaceController;
import com.fenberen.musicplayer.model.MySong;
import com.fenberen.musicplayer.ui.HomeMainAcitivity;
import com.fenberen.musicplayer.ui.search.SearchKeyPaginator;
import com.fenberen.musicplayer.util.JsonParser;
import com.telmerex.imusic.view.Paginator;
import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.imusic.CmdFavorite;
import com.telmerex.net.imusic.CmdGetRing;
import com.telmerex.net.imusic.element.ResBase;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Both client stacks against the server stand-in: a round trip each, and the error paths they handle. */
@RunWith(FreshAppRunner.class)
public class NetworkTest {
    /** What an OnHttpPostListener heard: the status and body, or the exception. */
    static class Heard implements OnHttpPostListener {
        int code;
        String content;
        Exception e;

        @Override
        public void onHttpRespondContent(int what, int code, String content) {
            this.code = code;
            this.content = content;
        }

        @Override
        public void onException(int what, Exception e) {
            this.e = e;
        }
    }

    private static Map<String, String> params(String... kv) {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        return p;
    }

    /** The screens' stack: InterfaceController -> HttpComm (DES content) -> server -> JsonParser. */
    @Test
    public void screensStackRoundTripAndErrors() throws Exception {
        AppRunner r = new AppRunner();
        InterfaceController c = ImusicApplication.getInstance().getController();

        Heard search = new Heard();
        String key = URLEncoder.encode(URLEncoder.encode("星河", "utf-8"), "utf-8"); // encoded twice, as the screens do
        c.Search(params("keyword", key, "type", "1", "pageIndex", "1", "pageSize", "10"), search);
        r.runUntil(3000, () -> search.content != null);
        QuerySingerSongResponse songs = new QuerySingerSongResponse();
        assertEquals(200, search.code);
        assertEquals(0, JsonParser.parse(search.content, songs));
        assertEquals(1, songs.totalNum);
        MySong song = songs.playList.get(0);
        assertEquals("星河", song.song_name);
        assertEquals("晨星乐队", song.singer_name);
        assertEquals(1005, song.resId);

        // a refusal ("0001": no favourites yet), a path the server does not serve (404), no server listening
        Heard favs = new Heard(), crbt = new Heard(), down = new Heard();
        c.queryCollectMusicList(params(), favs);
        c.QueryCRBT(params(), crbt);
        r.runUntil(3000, () -> favs.content != null && crbt.content != null);
        BaseResponese none = new BaseResponese();
        assertEquals(255, JsonParser.parse(favs.content, none));
        assertEquals("0001", none.code);
        assertEquals("还没有收藏的歌曲", none.desc);
        assertEquals(404, crbt.code);
        r.server.stop();
        c.Search(params("keyword", "x"), down);
        r.runUntil(3000, () -> down.e != null || down.content != null);
        assertTrue(String.valueOf(down.e), down.e instanceof ConnectException);
    }

    /** Results of the services' stack as DownloadManager's OnResultListener hears them. */
    static class Result extends NetworkManager.OnResultListener {
        String outcome;

        @Override
        public void onSuccess(Object cmdObj) {
            outcome = "ok";
        }

        @Override
        public void onFailed(int resCode, String resInfo, Object cmdObj) {
            outcome = resCode + " " + resInfo;
        }

        @Override
        public boolean onTimeout(String url, int connectTimeoutMillis) {
            return false;
        }
    }

    static class Pages implements Paginator.OnLoadPageListener {
        List<String> words;
        String error = "none";

        @Override
        public void loadOnPageFinished(Object responseObj, List<Object> allDatas, List<?> curPageData) {
            words = new ArrayList<>();
            for (Object o : allDatas) words.add(((ResBase) o).resName);
        }

        @Override
        public void loadOnPageError(Object respopnsObj, String errCode, String errMsg) {
            error = errCode;
        }

        @Override
        public void onPageStartRequest() {
        }
    }

    private static Pages searchKeys(AppRunner r, int page) throws Exception {
        Pages pages = new Pages();
        SearchKeyPaginator p = new SearchKeyPaginator(r.app, null, 3);
        p.addOnLoadPageListener(pages);
        p.request(page);
        r.runUntil(3000, () -> pages.words != null || !"none".equals(pages.error));
        return pages;
    }

    /**
     * The services' stack as home sets it up: NetworkManager runs user_authorize first (the session it opens is kept),
     * then the command through AutoParserCommand and HttpConnector; a refusal (resCode "1") and a status other than
     * 200 reach the handler as failures.
     */
    @Test
    public void servicesStackAuthorizesFirstAndReportsFailures() throws Exception {
        AppRunner r = new AppRunner();
        String before = NetConfig.getStringConfig("sessionId", null);
        // a setting left empty in the network file: the connect timeout falls back to its default
        Files.writeString(new File(Environment.getExternalStorageDirectory(), "imusic_network.debug").toPath(), "connectionTimeout=\n",
                StandardOpenOption.APPEND);
        r.start(new Intent(r.app, HomeMainAcitivity.class));
        r.run(300);

        CmdFavorite fav = new CmdFavorite(), unknown = new CmdFavorite();
        fav.request.resId = 1003L;
        fav.request.resType = 5;
        unknown.request.resId = 4242L;
        Result ok = new Result(), refused = new Result(), missing = new Result();
        NetworkManager.getInstance().connector(r.app, fav, ok);
        r.runUntil(3000, () -> ok.outcome != null);
        assertEquals("ok", ok.outcome);
        assertEquals("雨后", fav.response.resObject.resName);
        String session = NetConfig.getStringConfig("sessionId", null);
        assertTrue(session, session.startsWith("S"));
        assertNotEquals(before, session);

        NetworkManager.getInstance().connector(r.app, unknown, refused);
        NetworkManager.getInstance().connector(r.app, new CmdGetRing(), missing); // get_ring: the server has no such method
        r.runUntil(3000, () -> refused.outcome != null && missing.outcome != null);
        assertEquals("1 歌曲不存在", refused.outcome);
        assertEquals("404 联网失败，请稍候重试", missing.outcome);
    }

    /** A next page that fails for want of a network is not skipped: the next requestNextPage asks for it again. */
    @Test
    public void failedNextPageIsRequestedAgain() throws Exception {
        AppRunner r = new AppRunner();
        r.start(new Intent(r.app, HomeMainAcitivity.class));
        r.run(300);
        Pages pages = new Pages();
        SearchKeyPaginator p = new SearchKeyPaginator(r.app, null, 3);
        p.addOnLoadPageListener(pages);
        p.request(0);
        r.runUntil(3000, () -> pages.words != null);
        assertEquals(List.of("晨光", "林一", "星河"), pages.words);

        ConnectivityManager cm = (ConnectivityManager) r.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        p.requestNextPage();
        r.runUntil(3000, () -> !"none".equals(pages.error));
        assertEquals("-1", pages.error);
        shadowOf(cm).setActiveNetworkInfo(network);
        p.requestNextPage();
        r.runUntil(3000, () -> pages.words.size() > 3);
        assertEquals(List.of("晨光", "林一", "星河", "Paper Boats", "雨后"), pages.words);
    }

    /**
     * Paginator's first page goes through CachePriorHandler: the reply is stored, and served from the cache when no
     * server listens; a page never fetched fails with no answer (resCode null).
     */
    @Test
    public void servicesStackServesTheCacheWhenNoServerListens() throws Exception {
        AppRunner r = new AppRunner();
        r.start(new Intent(r.app, HomeMainAcitivity.class));
        r.run(300);
        Pages online = searchKeys(r, 0);
        assertEquals(List.of("晨光", "林一", "星河"), online.words);

        r.server.stop();
        Pages cached = searchKeys(r, 0), second = searchKeys(r, 1);
        assertEquals(online.words, cached.words);
        assertEquals("none", cached.error);
        assertNull(second.words);
        assertNull(second.error);
    }
}
