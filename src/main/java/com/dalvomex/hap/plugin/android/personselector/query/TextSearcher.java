package com.dalvomex.hap.plugin.android.personselector.query;

import java.util.Locale;

/**
 * Matches a search keyword against a name, its pinyin or its pinyin initials.
 */
public final class TextSearcher {
    private TextSearcher() {
    }

    /** True when keyword is part of text, of its full pinyin or of its pinyin initials. */
    public static boolean contains(boolean caseSensitive, String text, String keyword) {
        if (!caseSensitive) {
            text = text.toLowerCase(Locale.ROOT);
            keyword = keyword.toLowerCase(Locale.ROOT);
        }
        return text.contains(keyword) || PinYin.toPinYin(text, false).contains(keyword)
                || PinYin.toPinYin(text, true).contains(keyword);
    }
}
