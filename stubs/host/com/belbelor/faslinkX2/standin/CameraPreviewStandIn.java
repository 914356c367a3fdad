/*
 * Stand-in for the screen's side of the camera preview (part of the camera device), as a
 * Robolectric shadow of android.view.SurfaceView (robolectric.properties "shadows="): on a phone the
 * preview's surface is made once the view is on the screen, and the holder's callbacks hear
 * surfaceCreated; Robolectric's own SurfaceView never makes one. This tells them when the view is
 * attached to its window.
 */
package com.belbelor.faslinkX2.standin;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

@Implements(SurfaceView.class)
public class CameraPreviewStandIn extends ShadowSurfaceView {

    @Override
    @Implementation
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        FakeSurfaceHolder holder = getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }
}
