package com.dalvomex.hap.plugin.android.personselector.query;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of Chinese text (pinyin4j): lower case, no tones, ü as v; the first reading of each
 * character; other characters stay as they are.
 */
public final class PinYin {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
    private static boolean ready;

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private PinYin() {
    }

    /** Loads pinyin4j's table now (its first lookup reads it), so the first search does not wait. */
    public static void init(Context context) {
        ready = readings('拼') != null;
    }

    /** Whether the table loaded, that is whether names can match by pinyin. */
    public static boolean validate() {
        return ready;
    }

    /** The text's full pinyin, or with initials true its pinyin initials ("张明": "zhangming", "zm"). */
    public static String toPinYin(String text, boolean initials) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] readings = readings(c);
            if (readings == null || readings.length == 0) {
                out.append(c);
            } else {
                out.append(initials ? readings[0].substring(0, 1) : readings[0]);
            }
        }
        return out.toString();
    }

    private static String[] readings(char c) {
        try {
            return PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            throw new IllegalStateException(e);
        }
    }
}
