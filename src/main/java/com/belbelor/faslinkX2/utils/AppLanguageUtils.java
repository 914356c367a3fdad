package com.belbelor.faslinkX2.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Gives a context that shows the app in the chosen language.
 */
public class AppLanguageUtils {

    /**
     * A context with the language of this code (en, zh-rCN, ...); "" keeps the system's.
     */
    public static Context attachBaseContext(Context context, String language) {
        if (language == null || language.isEmpty()) {
            return context;
        }
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(LanguageHelper.toLocale(language));
        return context.createConfigurationContext(config);
    }
}
