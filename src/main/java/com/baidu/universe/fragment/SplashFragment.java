package com.baidu.universe.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.duUniverse.R;

public class SplashFragment extends BaseFragment {
    private Handler handler = new Handler();

    private Runnable splashTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onFragmentInteraction(Uri.parse("splash://over"));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_splash, container, false);

        handler.postDelayed(splashTimeoutTask, 700L);

        return view;

    }

    @Override
    public boolean isBackHandled() {
        // Removing the callback first ensures the timeout cannot fire after back has been handled.
        handler.removeCallbacks(splashTimeoutTask);
        return super.isBackHandled();
    }
}
