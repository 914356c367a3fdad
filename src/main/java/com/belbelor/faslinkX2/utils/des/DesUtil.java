package com.belbelor.faslinkX2.utils.des;

/**
 * Stand-in for the decryption of stored procedure text: it decodes nothing and returns the text
 * unchanged. The bundled databases hold plain text made up for this project.
 */
public class DesUtil {

    public static String decrypt(String text) {
        return text;
    }
}
