package com.belbelor.faslinkX2.utils;

/**
 * Stand-in for the decoding of stored oil-reset text: it decodes nothing and returns the text
 * unchanged. The bundled database holds plain text made up for this project.
 */
public class EUtil {

    public static String a(String text) {
        return text;
    }
}
