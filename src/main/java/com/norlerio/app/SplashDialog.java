package com.norlerio.app;

import android.app.Activity;
import android.app.Dialog;

/**
 * Full-screen, non-cancelable cover over the game while it loads; LoginManager dismisses it when
 * the game logs in.
 */
public class SplashDialog extends Dialog {
    public SplashDialog(Activity activity) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setCancelable(false);
    }

    public void showSplash() {
        show();
    }

    public void dismissSplash() {
        dismiss();
    }
}
