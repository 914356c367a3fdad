package com.belbelor.faslinkX2.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts from a string or a string resource.
 */
public class ToastUtil {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }
}
