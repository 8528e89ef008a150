/*
 * Holds a fixed, insertion-ordered map from language codes to their display names, and a shared
 * gray colour constant.
 */
package com.privedex.settings;

import android.graphics.Color;

import java.util.LinkedHashMap;

public class LanguageOptions {

    /**
     * LinkedHashMap keeps the put order, so iterating it lists the languages exactly as written
     * here. The double-brace initializer builds the map as an anonymous subclass when the class
     * loads. Keys with a region use the "-r" form, such as "zh-rTW".
     */
    public static LinkedHashMap<String, String> languageNames = new LinkedHashMap<String, String>(){{
        put("", "Auto");
        put("ar", "العربية");
        put("bg", "Български");
        put("cs", "Čeština");
        put("da", "Dansk");
        put("de", "Deutsch");
        put("el", "Ελληνικά");
        put("en", "English");
        put("es", "Español (España)");
        put("fr", "Français");
        put("hi", "हिन्दी");
        put("hr", "Hrvatski");
        put("hu", "Magyar");
        put("it", "Italiano");
        put("iw", "עברית");
        put("ja", "日本語");
        put("ko", "한국어");
        put("ms", "Bahasa Melayu");
        put("nl", "Nederlands");
        put("pl", "Polski");
        put("pt", "Português");
        put("pt-rBr", "Português (Brasil)");
        put("ro", "Română");
        put("ru", "P\u0443\u0441\u0441\u043a\u0438\u0439");
        put("sk", "Slovenský");
        put("sl", "Slovenski");
        put("sr", "Српски");
        put("th", "ไทย");
        put("tr", "Türkçe");
        put("uk", "Українська");
        put("vi", "Tiếng Việt");
        put("zh", "中文 (简体)");
        put("zh-rTW", "中文 (繁體)");
    }};

    public interface ColorConstants {
        /**
         * Interface fields are implicitly public static final, so the colour is parsed once, when
         * ColorConstants is first used.
         */
        int GRAY = Color.parseColor("#aaaaaa");
    }
}
