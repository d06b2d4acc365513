/*
 * Writes a display cutout layout mode into window layout params, which the caller must then set
 * back on its window.
 */
package com.norlerio.app;

import android.view.WindowManager;

public final class DisplayCutoutHelper {
    public static void setLayoutInDisplayCutoutMode(final WindowManager.LayoutParams layoutParams, final int layoutInDisplayCutoutMode) {
        layoutParams.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }
}
