package com.welvirel.vietbando.utils;

import android.content.Context;

import java.text.Normalizer;

/** Strips Vietnamese diacritics ("Phường Bến Nghé" to "Phuong Ben Nghe"), keeping case and spaces. */
public class TrimSign {

    private static TrimSign instance;

    public static synchronized TrimSign getInstances(Context context) {
        if (instance == null) instance = new TrimSign();
        return instance;
    }

    /** Gives "" for null. */
    public String unicodeTrimSign(String text) {
        if (text == null) return "";
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .replace('đ', 'd').replace('Đ', 'D');
    }
}
