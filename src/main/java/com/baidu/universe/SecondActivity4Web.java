package com.baidu.universe;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.duUniverse.R;
import com.baidu.universe.fragment.PermissionFragment;
import com.baidu.universe.fragment.WebViewFragment;

/**
 * SecondActivity
 */
public class SecondActivity4Web extends BaseActivity implements PermissionFragment.FragmentListener {


    /**
     * page Fragment
     */
    private WebViewFragment pageFragment;

    /**
     * title TextView
     */
    private TextView titleView;

    /**
     * @param uri
     */
    @Override
    public void onUriReceived(Uri uri) {
        if (TextUtils.equals(uri.getScheme(), "title") && TextUtils.equals(uri.getHost(), "web")) {
            if (TextUtils.equals(uri.getPath(), "/rec")) {
                String title = uri.getQueryParameter("title");
                // An empty title or a finishing activity falls back to the app name; with no
                // titleView nothing is set.
                if (TextUtils.isEmpty(title) || titleView == null || isFinishing()) {
                    if (titleView == null) {
                        return;
                    }
                    titleView.setText(R.string.app_name);
                    return;
                }
                // A title containing this host substring shows the feedback string resource
                // instead.
                if (title.contains("ufosdk.baidu.com")) {
                    titleView.setText(R.string.feedback);
                    return;
                }
                // A title that begins with http or ftp is replaced by the fixed placeholder text,
                // so a raw address is not shown as the title.
                if (title.startsWith("http") || title.startsWith("ftp")) {
                    title = "加载中...";
                }
                titleView.setText(title);
            } else if (TextUtils.equals(uri.getPath(), "/shwox")) {
                closeButton.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(uri.getPath(), "/hidex")) {
                closeButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * @param text     subject
     * @param icon     icon
     * @param listener listener
     */
    @Override
    public void showDialog(String text, String icon, View.OnClickListener listener) {
        // The button is shown only when it exists and text is non-empty; otherwise it is hidden
        // and no icon, text or listener is set.
        if (rightButton != null && !TextUtils.isEmpty(text)) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            if (rightButton != null) {
                rightButton.setVisibility(View.GONE);
            }
            return;
        }
        // The icon is looked up by drawable name in this package; getIdentifier returns 0 for an
        // unknown name, which leaves the current left drawable unchanged.
        int iconId = getResources().getIdentifier(icon, "drawable", getPackageName());
        if (iconId != 0) {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(getDrawable(iconId), null, null, null);
        }
        if (!TextUtils.isEmpty(text)) {
            rightButton.setText(text);
        }
        // Each call replaces any earlier click listener.
        rightButton.setOnClickListener(listener);
    }

    /**
     * title bar right button
     */
    private TextView rightButton;

    private View backButton;

    private View closeButton;

    /**
     * called before the content view is set
     */
    public void applyWindowFlags() {
    }

    /**
     * 隐藏标题栏
     */
    public void hideTitleBar() {
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
        if (rightButton != null) {
            rightButton.setVisibility(View.GONE);
        }
        if (backButton != null) {
            backButton.setVisibility(View.GONE);
        }
        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * dispatch the activity result
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the fragment while it exists; super runs only after onDestroy has cleared
        // it.
        if (pageFragment != null) {
            pageFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * when back on the second tab
     */
    @Override
    public void onBackPressed() {
        // Back is consumed while isBackHandled returns true. pageFragment is set in
        // onCreate and cleared only in onDestroy.
        if (pageFragment.isBackHandled()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * when page onCreate
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView so a subclass can apply window flags before the layout is
        // inflated.
        applyWindowFlags();
        setContentView(R.layout.activity_second);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        pageFragment = new WebViewFragment();
        // get start the url
        Bundle bundle = getIntent().getExtras();
        // A missing extras bundle becomes an empty one, so the fragment always has arguments.
        if (bundle == null) {
            bundle = new Bundle();
        }
        pageFragment.setArguments(bundle);
        transaction.add(R.id.rootcontentview, pageFragment);
        transaction.commit();
        // 创建title
        initTitleBar();
    }

    private void initTitleBar() {
        backButton = findViewById(R.id.libui_title_back_btn);
        // The back button goes through onBackPressed so the fragment can consume it, while the
        // close button finishes directly.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView = findViewById(R.id.titlbar);
        rightButton = findViewById(R.id.titlbar_right_btn);
        closeButton = findViewById(R.id.libui_title_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * release the page
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        pageFragment = null;
    }
}
