package com.belbelor.faslinkX2.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's language: the stored choice ("language"), else the system's.
 */
public class LanguageHelper {

    /**
     * The chosen code (en, zh-rCN, ...), or the current locale (zh_CN, en_US, ...) when none is chosen.
     */
    public static String getLanguage(Context context) {
        String language = (String) PreferencesUtil.get(context, "language", "");
        if (language.isEmpty()) {
            return context.getResources().getConfiguration().getLocales().get(0).toString();
        }
        return language;
    }

    /**
     * Applies the language of this code to the context's resources and as the default locale.
     */
    public static void setLanguage(Context context, String language) {
        Locale locale = toLocale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * zh-rCN -> zh_CN; en -> en.
     */
    static Locale toLocale(String language) {
        String[] parts = language.split("-r");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }
}
