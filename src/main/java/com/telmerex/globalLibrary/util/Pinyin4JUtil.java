package com.telmerex.globalLibrary.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（排序与字母索引用）。
 */
public class Pinyin4JUtil {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * 每个汉字换成其拼音（小写、无声调，多音字取第一个读音），其他字符原样保留但转为小写，
     * 以便按 pinyin 排序时拉丁与中文标题同按字母序；如“周杰伦Jay” → "zhoujielunjay"。null 返回 ""。
     */
    public static String converterToSpell(String chines) {
        if (chines == null) {
            return "";
        }
        StringBuilder spell = new StringBuilder();
        for (char c : chines.toCharArray()) {
            String[] pinyins = null;
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            if (pinyins != null && pinyins.length > 0) {
                spell.append(pinyins[0]);
            } else {
                spell.append(Character.toLowerCase(c));
            }
        }
        return spell.toString();
    }
}
