/*
 * Hosts the app's three-tab main screen: a ViewPager of three WebViewFragment pages linked to a
 * TabLayout with custom tab views, where the middle tab is driven by a separate home button.
 * onCreate finds the views first, then initMain builds the pages, listeners and red dot and moves
 * to the middle page, so the view fields must be set before initMain runs. currentPage,
 * lastTabClickTime and lastRefreshTime are shared by the pager listener, the tab listener and the
 * home button, which send double taps and activity results to the visible page. A local broadcast
 * receiver shows or removes a small web view tip, and back must be pressed twice within two
 * seconds to exit.
 */
package com.baidu.universe;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.duUniverse.R;
import com.baidu.universe.appupdate.AppUpdateManager;
import com.baidu.universe.config.SplashConfig;
import com.baidu.universe.config.SplashManager;
import com.baidu.universe.core.AccountManager;
import com.baidu.universe.device.CommonParams;
import com.baidu.universe.fragment.PermissionFragment;
import com.baidu.universe.fragment.WebViewFragment;
import com.baidu.universe.push.PushReporter;
import com.baidu.universe.receiver.JSBridgeRouterCBManager;
import com.baidu.universe.route.UrlRouter;
import com.baidu.universe.util.PrefsUtil;
import com.baidu.universe.webview.AppSelfWebView;

/**
 * MainActivity
 */
public class MainActivity extends BaseActivity implements PermissionFragment.FragmentListener {

    /**
     * Invalid input time
     */
    private static final int INVALID_INPUT_TIME = -1;

    /**
     * ViewPager Tab Layout
     */
    private TabLayout tabLayout;

    /**
     * the pager
     */
    private ViewPager viewPager;

    /**
     * adapter
     */
    private TabPagerAdapter pagerAdapter;

    /**
     * Title pages
     */
    private PermissionFragment[] pages = new PermissionFragment[3];

    /**
     * Title Text
     */
    private String[] tabTitles = new String[]{"社区", "", "任务"};

    /**
     * Title Icon
     */
    private int[] tabIcons = new int[]{R.drawable.youhua_selecter, 0, R.drawable.task_selecter};

    /**
     * currentPage
     */
    private PermissionFragment currentPage;

    /**
     * app tab id
     */
    private String[] tabTags = new String[]{"forum", "home", "task"};

    /**
     * is first load
     */
    private boolean firstLoad = true;

    /**
     * init Main Ui
     */
    private void initMain() {
        // init tabs
        initTabs();
        // The page listener is attached before setCurrentItem(1) below, so that switch reaches
        // onPageSelected and updates currentPage.
        initPageListener();
        initHomeButton();
        // Holds only until the pager reports a selection; setCurrentItem(1) below changes it to
        // pages[1] through the page listener.
        currentPage = pages[0];
        webContainer = findViewById(R.id.fab);
        // Runs after initTabs because it needs the tab custom views; when the dot should show, it
        // makes the last tab's dot visible.
        updateRedDot();
        // Opens on the middle page; since both listeners are already attached, the move from page
        // 0 to 1 sets currentPage and fires the home tab's selection, which marks the home button.
        viewPager.setCurrentItem(1);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.baidu.Universe.Tips.ACTION");
        // Registered on the application context's local broadcast manager; onDestroy unregisters
        // the same receiver instance.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(tipReceiver, filter);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Posted 10 ms later through the pager's queue, and only on API 23 and above where
            // runtime permissions exist; request code 121 gets no special handling, as
            // onRequestPermissionsResult only passes the result to the superclass.
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String[] permissions = {Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                    };
                    requestPermissions(permissions, 121);
                }
            }, 10);
        }
    }

    private View homeButton;

    /**
     * Makes the home button take the place of the middle tab: a tap selects page 1 and marks the
     * button selected, and a quick second tap refreshes the current page. It shares
     * lastTabClickTime with onTabReselected, so a home tap followed within 300 ms by a tab
     * reselection also counts as a double tap.
     */
    private void initHomeButton() {
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager != null) {
                    if (pagerAdapter != null) {
                        // Only moves the pager once the adapter exists; the selection then flows
                        // through the page and tab listeners to currentPage and the button
                        // background.
                        viewPager.setCurrentItem(1);
                    }
                }
                homeButton.setBackgroundResource(R.drawable.home_select);

                // Two taps within 300 ms count as a double tap and call onTabTapped on the
                // current page, at most once per 1500 ms. For example, taps at 0 and 250 ms
                // refresh; another double tap ending at 1000 ms only shows the toast.
                if ((System.currentTimeMillis() - lastTabClickTime) <= 300) {
                    if (System.currentTimeMillis() - lastRefreshTime > 1500) {
                        if (currentPage != null) {
                            currentPage.onTabTapped();
                            lastRefreshTime = System.currentTimeMillis();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "稍等一秒再试", Toast.LENGTH_SHORT).show();
                    }
                }
                // Recorded on every tap, including taps that did not refresh, so the 300 ms window
                // is always measured from the previous tap.
                lastTabClickTime = System.currentTimeMillis();
            }
        });
    }

    /**
     * Builds three WebViewFragment pages, each with a relative url and the sofTitle flag, hands
     * the same pages and titles arrays to the adapter, then gives every tab an inflated
     * tabindicator view carrying its title, icon and tag. setData must come before setAdapter,
     * because getCount reads the titles array.
     */
    private void initTabs() {
        // init pages
        pages[0] = new WebViewFragment();
        Bundle forumArgs = new Bundle();
        // The t query parameter carries the current time in milliseconds, so each build of the
        // tabs yields a distinct url.
        forumArgs.putString("url", "circle.html?t=" + System.currentTimeMillis());
        forumArgs.putBoolean("sofTitle", true);
        pages[0].setArguments(forumArgs);
        pages[1] = new WebViewFragment();
        Bundle homeArgs = new Bundle();
        homeArgs.putString("url", "main.html?t=" + System.currentTimeMillis());
        homeArgs.putBoolean("sofTitle", true);
        pages[1].setArguments(homeArgs);
        pages[2] = new WebViewFragment();
        Bundle taskArgs = new Bundle();
        taskArgs.putString("url", "gravitation.html?t=" + System.currentTimeMillis() + "#/acquire");
        taskArgs.putBoolean("sofTitle", true);
        pages[2].setArguments(taskArgs);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), getApplicationContext());
        pagerAdapter.setData(pages, tabTitles);
        // Set up the ViewPager with the sections adapter.
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 keeps both other pages alive from any position, so none of the three web
        // pages is destroyed when switching tabs.
        viewPager.setOffscreenPageLimit(pages.length);
        tabLayout.setupWithViewPager(viewPager);
        // Relies on tabTitles, tabIcons and tabTags all matching the tab count; the middle tab
        // gets an empty title and icon id 0, and its selected look is shown on homeButton instead.
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tabindicator, tabLayout, false);
            TextView view = tabView.findViewById(R.id.text);
            ImageView icon = tabView.findViewById(R.id.icon);
            view.setText(tabTitles[i]);
            icon.setImageResource(tabIcons[i]);
            tab.setCustomView(tabView);
            tab.setTag(tabTags[i]);
            // When reached from initMain this runs before updateRedDot, so showTaskRedDot still
            // holds its default false here and the dot is turned on later by updateRedDot.
            if (TextUtils.equals(tab.getTag().toString(), "task")) {
                if (showTaskRedDot) {
                    tabView.findViewById(R.id.red_dot).setVisibility(View.VISIBLE);
                }
            }
        }
        // Added after the custom views and tags are set, because every callback calls
        // tab.getTag().toString() and getCustomView() and would throw on a tab without them.
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
    }

    /**
     * Colors the selected tab's title and runs side effects per tag; tags are compared with
     * TextUtils.equals, so an unknown tag only gets the color change.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            //修改title text 的颜色状态
            ((TextView) tab.getCustomView().findViewById(R.id.text)).setTextColor(Color.parseColor("#00C791"));
            // Selecting the task tab hides its dot and saves the server timestamp under
            // gravitation_ts, so the next updateRedDot finds the two equal and keeps the dot
            // hidden.
            if (TextUtils.equals(tab.getTag().toString(), "task")) {
                tab.getCustomView().findViewById(R.id.red_dot).setVisibility(View.GONE);
                // Change time stamp
                if (!TextUtils.equals(localTimestamp, serverTimestamp)) {
                    PrefsUtil.putPref(getApplicationContext(), "gravitation_ts", serverTimestamp);
                }
            } else if (TextUtils.equals(tab.getTag().toString(), "home")) {
                homeButton.setBackgroundResource(R.drawable.home_select);
            } else if (TextUtils.equals(tab.getTag().toString(), "forum")) {
                boolean check = PrefsUtil.getBooleanPref(getApplicationContext(), "notifation_tip", false);
                if (!check) {
                    UrlRouter.create(getApplicationContext()).setAction("com.android.universe.RECEIVER").setTarget("none").navigateToUrl("ui://noti_check/1");
                }
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            ((TextView) tab.getCustomView().findViewById(R.id.text)).setTextColor(Color.parseColor("#222222"));
            // Leaving the home tab resets the home button, matching the home_select background set
            // on selection.
            if (TextUtils.equals(tab.getTag().toString(), "home")) {
                homeButton.setBackgroundResource(R.drawable.home_default);
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Same double-tap rule as the home button, sharing both timestamps with it.
            if ((System.currentTimeMillis() - lastTabClickTime) <= 300) {
                if (System.currentTimeMillis() - lastRefreshTime > 1500) {
                    if (currentPage != null) {
                        currentPage.onTabTapped();
                        lastRefreshTime = System.currentTimeMillis();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "稍等一秒再试", Toast.LENGTH_SHORT).show();
                }
            }
            lastTabClickTime = System.currentTimeMillis();
        }
    };


    /**
     * last tab click time
     */
    private long lastTabClickTime;

    /**
     * last refresh time
     */
    private long lastRefreshTime;

    /**
     * the fab
     */
    private ViewGroup webContainer;

    /**
     * timestamp
     */
    private String serverTimestamp = "";

    /**
     * timestamp
     */
    private String localTimestamp = "";

    /**
     * show red_dot check
     */
    private boolean showTaskRedDot = false;

    /**
     * update red dot
     */
    private void updateRedDot() {
        // The dot is shown only when the config and its gravitation entry exist, the stored
        // gravitation_ts differs from the server timestamp and the content is not empty. For
        // example, an empty stored value with a set server timestamp and some content shows the
        // dot; after the task tab is selected the stored value matches and the dot stays hidden.
        SplashConfig config = SplashManager.getInstance(getApplicationContext()).getConfig();
        if (config != null && config.gravitation != null) {
            // Also caches both timestamps in fields, which onTabSelected reads later to decide
            // whether to save the server value.
            localTimestamp = PrefsUtil.getStringPref(getApplicationContext(), "gravitation_ts", "");
            serverTimestamp = config.gravitation.timestamp;
            if (TextUtils.equals(localTimestamp, serverTimestamp) || TextUtils.isEmpty(config.gravitation.content)) {
                showTaskRedDot = false;
            } else {
                showTaskRedDot = true;
            }
        } else {
            showTaskRedDot = false;
        }
        if (showTaskRedDot) {
            // Only ever turns the dot on; hiding it happens in onTabSelected. The task tab is
            // found by position as the last tab.
            tabLayout.getTabAt(tabLayout.getTabCount() - 1).getCustomView().findViewById(R.id.red_dot).setVisibility(View.VISIBLE);
        }
    }
    /**
     * Keeps currentPage in step with the pager, so double taps and activity results reach the
     * visible page.
     */
    private void initPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The instanceof check also covers a null adapter.
                if (viewPager.getAdapter() instanceof TabPagerAdapter) {
                    TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
                    // 修改 selected
                    currentPage = adapter.getPage(position);
                    // getCount() returns titles.length, so this is the last tab. firstLoad limits
                    // the onTabTapped call to its first selection.
                    if (firstLoad && position == (adapter.getCount() - 1)) {
                        currentPage.onTabTapped();
                        firstLoad = false;
                    }
                }
            }
        });
    }


    @Override
    public void onUriReceived(Uri uri) {
    }

    /**
     * @param tabTag the tag of the tab to select
     */
    public void selectTab(String tabTag) {
        // An empty or null tag, as when the intent has no tab extra, goes to the middle page, but
        // only when the pager already holds more than two child views; otherwise nothing changes.
        if (TextUtils.isEmpty(tabTag)) {
            if (viewPager != null) {
                if (viewPager.getChildCount() > 2) {
                    viewPager.setCurrentItem(1);
                }
            }
            return;
        }
        if (tabTitles != null) {
            if (tabTitles.length == 0) {
                return;
            }
            // tabTag is matched against the tab tags ("forum", "home", "task"), not the titles. An
            // unknown tag leaves the selection unchanged.
            for (int i = 0; i < tabTitles.length; i++) {
                // Selecting a tab moves the pager through the link made by setupWithViewPager,
                // which in turn fires the page and tab listeners.
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (TextUtils.equals(tab.getTag().toString(), tabTag)) {
                    tab.select();
                    return;
                }
            } // for
        }
    }

    /**
     * @param text     text
     * @param icon     icon
     * @param listener listener
     */
    @Override
    public void showDialog(String text, String icon, View.OnClickListener listener) {

    }

    /**
     * dispatch the activity result
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the current page instead of the superclass whenever a page is set; super
        // runs only when currentPage is null.
        if (currentPage != null) {
            currentPage.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * last time for back pressed.
     */
    private long lastBackPressTime = INVALID_INPUT_TIME;

    /**
     * when back on the main tab
     */
    @Override
    public void onBackPressed() {
        // A negative lastBackPressTime means no pending press. Example: presses at 0 and 1500 ms
        // exit; presses at 0 and 2500 ms only reset the state, so a third press shows the toast
        // again.
        if (lastBackPressTime < 0) {
            Toast.makeText(getApplicationContext(), "再次点击退出应用", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            if (System.currentTimeMillis() - lastBackPressTime < 2000) {
                // super.onBackPressed runs first, then exitApp calls ActivityStack's finishAll and
                // clears the JS bridge callbacks.
                super.onBackPressed();
                exitApp();
            } else {
                lastBackPressTime = INVALID_INPUT_TIME;
                return;
            }
        }
    }

    /**
     * exit method
     */
    private void exitApp() {
        // The process is killed only when finishAll or clearCallbacks throws; when both succeed
        // the process keeps running.
        try {
            ActivityStack.getInstance().finishAll();
            JSBridgeRouterCBManager.clearCallbacks();
        } catch (Exception e) {
            try {
                android.os.Process.killProcess(android.os.Process.myPid());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The three view lookups must come before initMain, which uses tabLayout, viewPager and
        // homeButton without null checks.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.container);
        homeButton = findViewById(R.id.homebtn);
        //主要Tab页面加载
        initMain();
        //启动一些工作
        AppUpdateManager.getInstance(this).checkUpdate();
        updateRedDot();
        // Passes the account user id, user name and cuid to f_2's a, c and b; any Throwable is
        // caught, so a failure there does not stop onCreate.
        try {
            com.baidu.ufosdk.f_2.a(AccountManager.getInstance(getApplicationContext()).getUserId());
            com.baidu.ufosdk.f_2.c(AccountManager.getInstance(getApplicationContext()).getUserName());
            com.baidu.ufosdk.f_2.b(CommonParams.getCuid(getApplicationContext()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Deferred 100 ms through the pager's queue, so the push switch upload and adapter loading
        // run after onCreate returns.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                PushReporter.getInstance(getApplicationContext()).uploadPushSwitch();
                AdapterWebViewManager.getInstance(getApplicationContext()).loadAdapter();
            }
        }, 100);

        // The tab extra is read last, after the pager has moved to the middle page, so a valid tag
        // overrides that default.
        initialTab = getIntent().getStringExtra("tab");
        selectTab(initialTab);
    }

    /**
     * initial tab
     */
    private String initialTab;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the same listener and receiver instances added in initTabs and initMain.
        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(tipReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Volume keys change the music stream and show the system volume UI; the event still
            // goes to super and its result is returned, so this method itself never marks a key as
            // consumed.
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    break;

                case KeyEvent.KEYCODE_VOLUME_UP:
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    break;
                default:
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Repeats onCreate's tab selection for an intent delivered to the running activity.
        initialTab = intent.getStringExtra("tab");
        selectTab(initialTab);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Pager adapter over the activity's own pages and titles arrays; it keeps the references
     * passed to setData, takes the count from titles and returns the page at the same index.
     * setData must run before the adapter is used, since getCount reads titles.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        private PermissionFragment[] pages;
        private String[] titles;
        private Context context;

        public TabPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for a position's fragment here when it instantiates that
            // position, so these array entries are the fragments shown.
            return getPage(position);
        }

        public void setData(PermissionFragment[] pages, String[] titles) {
            this.pages = pages;
            this.titles = titles;
            // notify the pager so the tab titles are refreshed
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        public PermissionFragment getPage(int position) {
            return pages[position];
        }
    }


    /**
     * 处理提示广播事件
     */
    private BroadcastReceiver tipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // show == 1 loads the tip url into a single reused AppSelfWebView in webContainer and
            // hides the container after 3 s; any other value, including a missing extra, cancels
            // the timer and removes the view.
            if (TextUtils.equals(intent.getAction(), "com.baidu.Universe.Tips.ACTION")) {
                int show = intent.getIntExtra("show", 0);
                String url = intent.getStringExtra("url");
                if (show == 1) {
                    AppSelfWebView web = null;
                    // The web view is created on the first tip and reused from child 0 afterwards;
                    // the cast expects webContainer to hold only that view.
                    if (webContainer.getChildCount() == 0) {
                        web = new AppSelfWebView(getApplicationContext());
                        webContainer.setMinimumHeight(120);
                        webContainer.addView(web);
                    } else {
                        web = (AppSelfWebView) webContainer.getChildAt(0);
                    }
                    if (web == null) {
                        return;
                    }
                    // The url extra is appended to the H5 base url unchanged, so it must be a
                    // relative path.
                    web.loadUrl(UrlConstants.getH5BaseUrl() + url);
                    web.requestLayout();
                    webContainer.setVisibility(View.VISIBLE);
                    // Removing the pending hide first means each new tip restarts the full 3000
                    // ms; for example, tips at 0 and 2000 ms stay visible until 5000 ms.
                    handler.removeCallbacks(hideTipRunnable);
                    handler.postDelayed(hideTipRunnable, 3000);
                } else {
                    handler.removeCallbacks(hideTipRunnable);
                    // With the views removed, the next tip builds a fresh web view.
                    webContainer.removeAllViews();
                    webContainer.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * hide the tip view
     */
    private Runnable hideTipRunnable = new Runnable() {
        // Only hides the container and keeps the web view, so the next tip reuses it.
        @Override
        public void run() {
            webContainer.setVisibility(View.GONE);
        }
    };
}
