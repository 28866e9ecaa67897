package com.baidu.universe;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens: a support FragmentActivity with a main-thread handler for delayed
 * work.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Runs posted work on the main thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
}
