package com.belbelor.faslinkX2.utils.translate;

/**
 * Hears a translation's result, on the main thread.
 */
public interface TranslateCallback {
    void onTranslateDone(String response);
}
