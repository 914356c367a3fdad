package com.belbelor.faslinkX2.utils;

/**
 * Stand-in for the encoding and decoding of stored brake and key text: each step decodes or
 * encodes nothing and returns the text unchanged. The bundled databases hold plain text made up
 * for this project.
 */
public class Apa {

    public static String a(String text) {
        return text;
    }

    public static String b(String text) {
        return text;
    }

    public static String c(String text) {
        return text;
    }

    public static String d(String text) {
        return text;
    }
}
