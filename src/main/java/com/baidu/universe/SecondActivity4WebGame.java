/*
 * Full-screen variant of the web page activity: it sets FLAG_FULLSCREEN before the layout, shows a
 * draggable close view that finishes the page and hides the title bar on every resume. It also
 * shrinks the content view when the visible window frame loses more than a quarter of the root
 * height, and restores it otherwise.
 */
package com.baidu.universe;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.baidu.duUniverse.R;
import com.baidu.universe.component.DragView;

public class SecondActivity4WebGame extends SecondActivity4Web {
    private DragView closeView;
    private int lastVisibleHeight;
    private View contentView;
    private FrameLayout.LayoutParams contentLayoutParams;

    /**
     * Example: root height 2000 and visible height 1200 give a difference of 800, above 500, so
     * the content becomes 1200 tall; a later visible height of 1900 restores 2000. Comparing with
     * lastVisibleHeight stops the layout request from repeating on the global layout it triggers.
     */
    private void adjustForKeyboard() {
        int visibleHeight = getVisibleHeight();
        if (visibleHeight != lastVisibleHeight) {
            int screenHeight = contentView.getRootView().getHeight();
            int heightDifference = screenHeight - visibleHeight;
            if (heightDifference > screenHeight / 4) {
                contentLayoutParams.height = screenHeight - heightDifference;
            } else {
                contentLayoutParams.height = screenHeight;
            }
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    @Override
    public boolean isImmersive() {
        return true;
    }

    @Override
    public void applyWindowFlags() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void initContentLayout() {
        // Takes the first child of the content frame; the cast of its layout params needs that
        // frame to be a FrameLayout.
        contentView = ((FrameLayout)findViewById(android.R.id.content)).getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                adjustForKeyboard();
            }
        });
        contentLayoutParams= (FrameLayout.LayoutParams)contentView.getLayoutParams();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        closeView = findViewById(R.id.dragview);
        closeView.setVisibility(View.VISIBLE);
        closeView.setImageResource(R.drawable.close_press);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            // A failure here is only logged and leaves the content at its original size.
            initContentLayout();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideTitleBar();
    }
}
