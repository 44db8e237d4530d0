package com.jaltero.util;

import com.jaltero.ConstantsKt;

/**
 * Pinyin of a text, for sorting and indexing names: Chinese characters become their upper-case
 * toneless pinyin (see ConstantsKt.getPinyin).
 */
public class PinYinUtil {
    public static String getPinyin(String text) {
        return ConstantsKt.getPinyin(text == null ? "" : text);
    }
}
