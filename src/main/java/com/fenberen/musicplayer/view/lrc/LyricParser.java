/*
 * Parses LRC text into a time-ordered map from millisecond timestamps to lyric lines and answers
 * lookups by playback time. parser(File) detects the file's charset, reads the whole file into a
 * string and passes it to parser(String, ...), which fills lyricMap from every bracketed timestamp
 * and reads the [offset:] tag. targetMap is the map every lookup reads; after parsing it is
 * lyricMap itself, and splitLrc can replace it with a map whose wide lines are cut into separately
 * timed pieces. Each time-based lookup adds the file offset and the user offset to the given time
 * before searching.
 */
package com.fenberen.musicplayer.view.lrc;

import android.text.TextPaint;

import com.telmerex.globalLibrary.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LyricParser {
    private static final Pattern PATTERN_OFFSET = Pattern.compile("\\[offset:(\\d+)]");
    /**
     * Minutes, seconds and optional fraction digits inside one time tag.
     */
    private static final Pattern PATTERN_PARSER_TIME = Pattern.compile("(\\d+):(\\d+)\\.?(\\d*)");
    /**
     * One or more adjacent time tags followed by text up to the next '[' or line end; every tag in
     * group 1 maps to the same text, so "[00:12.00][01:30.50]Hello" yields keys 12000 and 90500.
     */
    private static final Pattern PATTERN_PARSER_LYRIC = Pattern.compile("((\\[\\d+:\\d+\\.?\\d*])+)([^\\[\\r\\n]*)");

    /**
     * TreeMap keeps keys ascending, which the index-based lookups below depend on.
     */
    private final Map<Long, String> lyricMap = new TreeMap<Long, String>();
    private Map<Long, String> targetMap = new TreeMap<Long, String>();
    private int offset = 0;
    private int offsetUser = 0;
    private String lyricStr;

    public LyricParser() {
    }

    public List<String> getAllLyric() {
        return new ArrayList<String>(targetMap.values());
    }

    public String getCurrentLyric(long currentTime) {
        currentTime += offset + offsetUser;
        String result = "";
        if (!targetMap.isEmpty()) {

            List<Entry<Long, String>> list = new ArrayList<Entry<Long, String>>(targetMap.entrySet());
            int size = list.size();

            for (int i = 0; i < size; i++) {
                // Picks the last entry starting at or before the time: either the next entry
                // starts later or there is none. A time before the first entry leaves the result
                // empty.
                if ((list.get(i).getKey() <= currentTime) && (((i + 1) >= size) || (list.get(i + 1).getKey() > currentTime))) {
                    result = list.get(i).getValue();
                    break;
                }
            }
        }
        return result;
    }

    public int getCurrentLyricIndex(long currentTime) {
        currentTime += offset + offsetUser;

        // Index 0 is returned for an empty map or a time before the first entry, so callers never
        // get -1.
        int index = 0;
        if (!targetMap.isEmpty()) {

            List<Entry<Long, String>> list = new ArrayList<Entry<Long, String>>(targetMap.entrySet());
            int size = list.size();

            for (int i = 0; i < size; i++) {
                if ((list.get(i).getKey() <= currentTime) && (((i + 1) >= size) || (list.get(i + 1).getKey() > currentTime))) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }


    public int getOffset() {
        return offsetUser + offset;
    }

    public void clear() {
        if (lyricMap != null) {
            lyricMap.clear();
        }
        if (targetMap != null) {
            targetMap.clear();
        }
    }

    /**
     * Any failure while reading is printed and swallowed, and the maps keep whatever they held
     * before.
     */
    public void parser(File lrcFile, TextPaint textPaint, int viewWidth) {
        InputStream is = null;
        BufferedInputStream bis = null;
        BufferedReader br = null;
        try {
            StringBuilder sb = new StringBuilder();
            String charSet = getCharset(lrcFile);
            is = new FileInputStream(lrcFile);
            bis = new BufferedInputStream(is);
            br = new BufferedReader(new InputStreamReader(bis, charSet));
            // readLine strips line terminators; they are put back as "\n" so the lyric pattern
            // still stops each line's text at its end.
            for (String s = ""; (s = br.readLine()) != null; ) {
                sb.append(s).append("\n");
            }
            String lrc = sb.toString();
            parser(lrc, textPaint, viewWidth);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (is != null) {
                    is.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void parser(String lrc, TextPaint textPaint, int viewWidth) {
        // Null or blank input returns early and leaves the previous map and offset in place.
        if ((lrc == null) || (lrc.trim().length() <= 0)) {
            return;
        }
        lyricStr = getGBKString(lrc);
        lyricMap.clear();
        Matcher matcher = PATTERN_PARSER_LYRIC.matcher(lrc);

        while (matcher.find()) {
            String times = matcher.group(1);
            String lyric = matcher.group(3);

            Matcher m = PATTERN_PARSER_TIME.matcher(times);
            while (m.find()) {
                long min = Integer.parseInt(m.group(1));
                long sec = Integer.parseInt(m.group(2));
                // Whole minutes and seconds in milliseconds; e.g. "03:05" gives 3 * 60000 + 5 *
                // 1000 = 185000.
                long mil = min * 60 * 1000L + sec * 1000L;
                if (m.group(3).trim().length() > 0) {
                    // Fraction digits are read as a decimal fraction of a second, so ".5" and ".50"
                    // both add 500.
                    mil += Integer.parseInt((m.group(3).trim() + "00").substring(0, 3));
                }
                // Duplicate timestamps keep the text of the later match.
                lyricMap.put(mil, lyric);
            }
        }

        // Offset falls back to 0 when a new text has no [offset:] tag.
        targetMap = lyricMap;

        matcher = PATTERN_OFFSET.matcher(lrc);
        if (matcher.find()) {
            // The tag accepts only digits, so the file offset is never negative.
            offset = Integer.parseInt(matcher.group(1));
        } else {
            offset = 0;
        }
    }

    public void parser(String lrc) {
        parser(lrc, null, 0);
    }

    public void parser(File lrcFile) {
        parser(lrcFile, null, 0);
    }

    /**
     * Must run after parser, since it reads lyricMap and looks up begin and end times through
     * targetMap. The offsets are subtracted before the lookups because getBeginTime and getEndTime
     * add them back, so each lookup lands exactly on the entry's own key. Example: an entry at
     * 10000 whose next entry starts at 14000, text "abcdefgh" split into "abcde" and "fgh": 500 ms
     * per character, so the pieces start at 10000 and 12500.
     */
    public void splitLrc(TextPaint textPaint, int viewWidth) {
        Map<Long, String> resultMap = new TreeMap<Long, String>();

        for (Entry<Long, String> entry : lyricMap.entrySet()) {
            String[] lrcArr = StringUtil.splitString(textPaint, entry.getValue(), viewWidth);
            if (lrcArr.length == 1) {
                resultMap.put(entry.getKey(), entry.getValue());
            } else {
                long beginTime = getBeginTime(entry.getKey() - offset - offsetUser);
                long endTime = getEndTime(entry.getKey() - offset - offsetUser);
                if (endTime < beginTime) {
                    resultMap.put(entry.getKey(), entry.getValue());
                    continue;
                }
                // Spreads the entry's duration evenly over its characters, so each piece starts in
                // proportion to the text before it. The last entry has no end time and is kept
                // whole.
                long sliceTime = (endTime - beginTime) / entry.getValue().length();
                for (String str : lrcArr) {
                    resultMap.put(beginTime, str);
                    beginTime += str.length() * sliceTime;
                }
            }

        }
        targetMap = resultMap;
    }

    /**
     * Key of the entry active at the given time, or 0 for an empty map or a time before the first
     * entry.
     */
    public long getBeginTime(long currentTime) {
        long currPosition = 0;
        currentTime += offset + offsetUser;
        if (!targetMap.isEmpty()) {

            List<Long> list = new ArrayList<Long>(targetMap.keySet());
            int size = list.size();

            for (int i = 0; i < size; i++) {
                if ((list.get(i) <= currentTime) && (((i + 1) == size) || (list.get(i + 1) > currentTime))) {
                    currPosition = list.get(i);
                    break;
                }
            }
        }
        return currPosition;
    }

    /**
     * Key of the entry after the active one, -1 when the active entry is the last, or 0 when
     * nothing matches.
     */
    public long getEndTime(long currentTime) {
        long currPosition = 0;
        currentTime += offset + offsetUser;
        if (!targetMap.isEmpty()) {

            List<Long> list = new ArrayList<Long>(targetMap.keySet());
            int size = list.size();

            for (int i = 0; i < size; i++) {
                if ((list.get(i) <= currentTime) && (((i + 1) == size) || (list.get(i + 1) > currentTime))) {
                    if ((i + 1) == size) {
                        currPosition = -1;
                    } else {
                        currPosition = list.get(i + 1);
                    }
                    break;
                }
            }
        }
        return currPosition;
    }

    public void setOffset(int offset) {
        this.offsetUser = offset;
    }

    /**
     * Defaults to GBK, then checks for the UTF-16LE, UTF-16BE and UTF-8 byte-order marks,
     * comparing Java's signed byte values.
     */
    public static String getCharset(File file) {
        String charset = "GBK";
        byte[] first3Bytes = new byte[3];
        boolean checked = false;
        try {
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
            // The mark lets reset return to the file start after the first three bytes are
            // consumed, so the scan below sees every byte.
            bis.mark(4);

            int read = bis.read(first3Bytes);
            if (read == -1) {
                return charset;
            }
            if ((first3Bytes[0] == -1) && (first3Bytes[1] == -2)) {
                charset = "UTF-16LE";
                checked = true;
            } else if ((first3Bytes[0] == -2) && (first3Bytes[1] == -1)) {
                charset = "UTF-16BE";
                checked = true;
            } else if ((first3Bytes[0] == -17) && (first3Bytes[1] == -69) && (first3Bytes[2] == -65)) {
                charset = "UTF-8";
                checked = true;
            }

            bis.reset();
            if (!checked) {
                // Skips ASCII bytes and stops at the first non-ASCII lead: a continuation byte or
                // a value of 240 or more stops with GBK, a two-byte lead needs one continuation
                // byte to keep scanning, and a three-byte lead followed by two continuation bytes
                // sets UTF-8. The scan ends at the first three-byte lead either way.
                while ((read = bis.read()) != -1) {
                    if (read < 240 && (!(128 <= read && read <= 191))) {
                        if ((192 <= read && read <= 223)) {
                            read = bis.read();
                            if (!(128 <= read && read <= 191)) {
                                break;
                            }
                        } else if ((224 <= read && read <= 239)) {
                            read = bis.read();
                            if ((128 <= read && read <= 191)) {
                                read = bis.read();
                                if ((128 <= read && read <= 191)) {
                                    charset = "UTF-8";
                                }
                            }
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
            bis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return charset;
    }

    /**
     * When the text round-trips through a charset other than UTF-8, its bytes in that charset are
     * reinterpreted as GBK; otherwise the input is returned unchanged.
     */
    public static String getGBKString(String lrcStr) {
        String gbkString = lrcStr;
        if (lrcStr != null) {
            String formCharset = getEncoding(lrcStr);
            if (!formCharset.equals("UTF-8")) {
                try {
                    gbkString = new String(((lrcStr).getBytes(formCharset)), "GBK");
                } catch (UnsupportedEncodingException unsupportedencodingexception) {
                    unsupportedencodingexception.printStackTrace();
                }
            }
        }
        return gbkString;
    }

    /**
     * Tries GB2312, ISO-8859-1, UTF-8 and GBK in that order and returns the first whose
     * encode-then-decode round trip reproduces the string, or an empty string if none does. Plain
     * ASCII text therefore reports GB2312.
     */
    public static String getEncoding(String str) {
        String encode = "GB2312";
        try {
            if (str.equals(new String(str.getBytes(encode), encode))) {
                return encode;
            }
        } catch (Exception exception) {
        }
        encode = "ISO-8859-1";
        try {
            if (str.equals(new String(str.getBytes(encode), encode))) {
                return encode;
            }
        } catch (Exception exception1) {
        }
        encode = "UTF-8";
        try {
            if (str.equals(new String(str.getBytes(encode), encode))) {
                return encode;
            }
        } catch (Exception exception2) {
        }
        encode = "GBK";
        try {
            if (str.equals(new String(str.getBytes(encode), encode))) {
                return encode;
            }
        } catch (Exception exception3) {
        }
        return "";
    }
}
