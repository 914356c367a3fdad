package com.belbelor.faslinkX2.utils;

import java.lang.reflect.Field;

/**
 * Finds a resource id by its name in an R class (R.string.class, R.mipmap.class, ...).
 */
public class ResUtil {

    public static int getResId(String name, Class<?> c) {
        try {
            Field field = c.getField(name);
            return field.getInt(null);
        } catch (Exception e) {
            return -1;
        }
    }
}
