/*
 * Stand-in for android-gif-drawable's native GIF decoder (pl.droidsonroids.gif.GifInfoHandle),
 * whose library cannot load under the host: a Robolectric shadow (robolectric.properties) that
 * skips loading it and finds no GIF in any image, so GifImageView shows the image as a plain
 * drawable, as it does on a phone for a picture that is not a GIF.
 */
package com.belbelor.faslinkX2.host;

import android.content.res.AssetFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void __constructor__(AssetFileDescriptor afd) throws IOException {
        throw new IOException("no GIF decoder under the host");
    }
}
