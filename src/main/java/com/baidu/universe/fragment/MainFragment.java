/*
 * Home screen fragment that shows the user's name, element balance, gravitation score and a
 * notice, up to twelve collectable pick bubbles, and entries that open web pages through Router.
 * b(false) starts fetchUserInfo, whose answer goes to updateUserInfo and then showGuideIfNeeded.
 * That either runs the first-run guide, whose last step calls fetchPickInfo, or calls
 * fetchPickInfo directly. fetchPickInfo fills the bubbles through updatePickInfo and starts
 * checkForceDay, which can refetch user info once. Request callbacks check q() and the attached
 * flag before touching views. The bubble handlers share coinCount and pendingPickCount: each adds
 * its amount locally, and the second page loads once the first twelve are gone.
 */
package com.baidu.universe.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.PopupWindowCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.duUniverse.R;
import com.baidu.universe.AppConstants;
import com.baidu.universe.account.AccountManager;
import com.baidu.universe.account.DayInfo;
import com.baidu.universe.account.PickInfo;
import com.baidu.universe.account.PickItem;
import com.baidu.universe.account.UserInfo;
import com.baidu.universe.callback.RequestCallback;
import com.baidu.universe.component.MaskCoverImageView;
import com.baidu.universe.config.Config;
import com.baidu.universe.config.ConfigManager;
import com.baidu.universe.route.Router;
import com.baidu.universe.stat.PageTracker;
import com.baidu.universe.util.CommonUtils;
import com.baidu.universe.util.NetworkUtils;
import com.baidu.universe.util.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainFragment extends BaseFragment {

    private ConstraintLayout rootLayout;
    private MaskCoverImageView maskView;
    private TextView scoreText;
    private View getScoreIcon;
    private View elementGuide;

    private TextView coinCountText;
    private View ballView;

    private TextView noticeText;
    private TextView userNameText;
    private TextView pickInfoText;
    private View userView;
    private ImageView userIcon;
    /**
     * True from the start of the first-run guide until its last step is dismissed; isBackHandled
     * returns true meanwhile.
     */
    private boolean guideShowing = false;
    private View leftEntry;
    private View rightEntry;
    private View midEntry;
    /**
     * Balance shown in coinCountText: seeded from the user info, then raised locally by each
     * collected pick without reading back the collect request's result.
     */
    private double coinCount;
    public OnFragmentInteractionListener fragmentListener;
    private UserInfo userInfo;

    private List<TextView> pickTextViews = new ArrayList<>();
    private PickInfo pickInfo;
    /**
     * Bubbles still visible on the current page; reaching 0 either switches the hint text or loads
     * the next page.
     */
    private int pendingPickCount = 0;

    /**
     * Twelve bubble views, which caps one page of picks at 12 items; items 12 to 23 reuse the same
     * views on the second page.
     */
    private int[] pickViewIds = new int[]{
            R.id.element,R.id.element1,
            R.id.element2,R.id.element3,
            R.id.element4,R.id.element5,
            R.id.element6,R.id.element7,
            R.id.element8,R.id.element9,
            R.id.element10,R.id.element11};

    /**
     * One guide step: passes target's bounds to the mask, shows an arrow popup under target and a
     * message popup under the arrow. Its button moves through elementGuide, scoreText and
     * getScoreIcon; after the last it hides the mask, clears guideShowing and calls fetchPickInfo.
     */
    private void showGuide(final View target, String msg) {
        maskView.setVisibility(View.VISIBLE);
        // getLeft and getTop are in target's parent's coordinates.
        Rect rect = new Rect(target.getLeft(), target.getTop(), target.getRight(), target.getBottom());
        maskView.setRect(rect);

        final PopupWindow window = new PopupWindow(l());
        ImageView imageView = new ImageView(j());
        imageView.setImageResource(R.drawable.arrow_guide);
        window.setContentView(imageView);
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The arrow is measured before it is shown, so its width can centre it and its height can
        // offset the message popup below it.
        window.getContentView().measure(
                toMeasureSpec(window.getWidth()),
                toMeasureSpec(window.getHeight()));
        // This centres the arrow under target. For example, a 40 px arrow under a 100 px target
        // gives (100 - 40) / 2 = 30. An arrow wider than the target is shifted left.
        PopupWindowCompat.showAsDropDown(window, target, (target.getWidth() - window.getContentView().getMeasuredWidth()) / 2, 0, Gravity.LEFT);

        View view = LayoutInflater.from(j()).inflate(R.layout.test, null);
        TextView textView = (TextView) view.findViewById(R.id.msg);
        textView.setText(msg);
        // The last step labels its button with the completion string.
        if (getScoreIcon == target) {
            ((TextView) view.findViewById(R.id.btn)).setText(R.string.complete);
        }

        final PopupWindow guideWindow = new PopupWindow(l());
        guideWindow.setContentView(view);
        guideWindow.setWidth(CommonUtils.dpToPx(j(), 245.0F));
        guideWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        guideWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Shifted down by the arrow's height minus one pixel, so the message box overlaps the
        // arrow by 1 px.
        PopupWindowCompat.showAsDropDown(guideWindow, target, 0, window.getContentView().getMeasuredHeight() - 1, Gravity.LEFT);
        view.findViewById(R.id.btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guideWindow.dismiss();
                        window.dismiss();
                        // Which step comes next depends on the target's identity; any target other
                        // than the first two ends the guide, so the chain runs element guide,
                        // score, then get-score icon.
                        if (elementGuide == target) {
                            showGuide(scoreText, getString(R.string.guide_score));
                        } else if (scoreText == target){
                            showGuide(getScoreIcon, getString(R.string.guide_end));
                        } else {
                            maskView.setVisibility(View.GONE);
                            elementGuide.setVisibility(View.GONE);
                            guideShowing = false;
                            fetchPickInfo();
                        }
                    }
                });
    }

    /**
     * Resets coinCount, then fills the header from userInfo or, on null, shows the logged-out
     * texts and the element guide. Both branches end in showGuideIfNeeded, which leads on to
     * fetchPickInfo.
     */
    private void updateUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        coinCount = 0;
        if (userInfo == null) {
            userNameText.setText(R.string.not_login);
            userIcon.setImageResource(R.drawable.user_no);
            coinCountText.setText(R.string.check_element);
            scoreText.setText(R.string.check_gravitation);
            noticeText.setVisibility(View.GONE);
            elementGuide.setVisibility(View.VISIBLE);
        } else {
            userNameText.setText(userInfo.user.name);
            userIcon.setImageResource(R.drawable.user_ok);

            // The element balance seeds coinCount, which pick clicks then add to.
            coinCount = userInfo.balance.element;
            elementGuide.setVisibility(View.GONE);

            coinCountText.setText(CommonUtils.formatAmount("" + coinCount));
            scoreText.setText("" + userInfo.balance.gravitation);

            Config config = ConfigManager.getInstance(j()).getConfig();
            // The notice shows only when config, its notice and the notice text are all present.
            if (config != null && config.notice != null &&
                    !TextUtils.isEmpty(config.notice.content)) {
                noticeText.setVisibility(View.VISIBLE);
                noticeText.setText(config.notice.content);
                noticeText.requestFocus();
            } else {
                noticeText.setVisibility(View.GONE);
            }
        }
        showGuideIfNeeded();
    }

    private void updatePickInfo(PickInfo pickInfo) {
        // Every bubble is hidden first, so a shorter list leaves no stale bubbles behind.
        for (int i = 0; i < pickTextViews.size(); i++) {
            pickTextViews.get(i).setVisibility(View.GONE);
        }

        // null, from a failed request or from having no user, hides the hint and zeroes
        // pendingPickCount and coinCount.
        if (pickInfo == null) {
            pickInfoText.setVisibility(View.GONE);
            pendingPickCount = 0;
            coinCount = 0;
            elementGuide.setVisibility(View.GONE);
        } else {
            this.pickInfo = pickInfo;
            if (this.pickInfo == null || this.pickInfo.items == null) {
                return;
            }
            elementGuide.setVisibility(View.GONE);
            pendingPickCount = 0;
            // get_limit when items exist, get_limit2 when the list is empty; get_limit2 is also
            // what the last click on a page shows.
            if (this.pickInfo.items.size() > 0) {
                pickInfoText.setText(R.string.get_limit);
                pickInfoText.setVisibility(View.VISIBLE);
            } else {
                pickInfoText.setVisibility(View.VISIBLE);
                pickInfoText.setText(R.string.get_limit2);
            }
            // At most 12 bubbles, one per view. Amounts are formatted to six decimals and the last
            // digit is dropped, for example 0.1234567 gives "0.123457", then "0.12345", before
            // formatAmount.
            for (int i = 0; i < this.pickInfo.items.size() && i < 12; i++) {
                pendingPickCount++;
                final TextView textView = pickTextViews.get(i);
                textView.setVisibility(View.VISIBLE);
                final PickItem item = this.pickInfo.items.get(i);
                textView.setVisibility(View.VISIBLE);
                String totalStr = String.format("%.6f", item.amount);
                textView.setText(CommonUtils.formatAmount(totalStr.substring(0, totalStr.length() - 1)));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // collectElement gets a null callback; the bubble hides and the balance
                        // updates at once, without waiting for the request.
                        AccountManager.getInstance(j()).collectElement(item.id, null);
                        textView.setVisibility(View.GONE);
                        --pendingPickCount;
                        coinCount = coinCount + item.amount;
                        String totalStr = String.format("%.6f", coinCount);
                        coinCountText.setText(CommonUtils.formatAmount(totalStr.substring(0, totalStr.length() - 1)));
                        // When the last bubble of the first page is taken and more than 12 items
                        // exist, the second page loads 100 ms later through the view's handler;
                        // otherwise an emptied page switches the hint to get_limit2.
                        if (pendingPickCount == 0 && MainFragment.this.pickInfo.items.size() > 12) {
                            textView.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            loadNextPickPage();
                                        }
                                    }, 100);
                        } else {
                            if (pendingPickCount == 0) {
                                pickInfoText.setText(R.string.get_limit2);
                            }
                        }
                    }
                });
            }
        }

    }

    private void setupViews() {
        setupClickListeners();
    }

    /**
     * Runs 10 ms after onCreateView returns. Each entry opens the web route with a page name as
     * its url parameter; the middle entry opens ShareFragment through the fragment route instead.
     */
    private void setupClickListeners() {
        userView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.with(l()).open(CommonUtils.buildRoute(AppConstants.WEB_ROUTE, "url", "personal.html"));
            }
        });

        scoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.with(l()).open(CommonUtils.buildRoute(AppConstants.WEB_ROUTE, "url", "gravitation.html"));
            }
        });

        getScoreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.with(l()).open(CommonUtils.buildRoute(AppConstants.WEB_ROUTE, "url", "gravitation.html#/acquire"));
            }
        });

        coinCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.with(l()).open(CommonUtils.buildRoute(AppConstants.WEB_ROUTE, "url", "element.html"));
            }
        });

        leftEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.with(l()).open(CommonUtils.buildRoute(AppConstants.WEB_ROUTE, "url", "explore.html"));
            }
        });

        rightEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Router.with(l()).setAnim("none").open(CommonUtils.buildRoute(AppConstants.WEB_ROUTE, "url", "introduction.html  "));
            }
        });

        midEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // order, code, max and force are added only when the matching userInfo parts
                // exist, so the share page may receive only the fragment name.
                Map<String, String> params = new HashMap<>();
                params.put("fragment", ShareFragment.class.getName());
                if (userInfo != null && userInfo.user != null) {
                    params.put("order", userInfo.user.order);
                }
                if (userInfo != null && userInfo.shareInfo != null) {
                    params.put("code", userInfo.shareInfo.code);
                    params.put("max", "" + userInfo.shareInfo.max);
                    params.put("force", "" + userInfo.shareInfo.force);
                }

                Router.with(l()).open(CommonUtils.buildRouteWithParams(AppConstants.FRAGMENT_ROUTE, params));
            }
        });

        noticeText.requestFocus();
    }

    /**
     * Load the second pick page.
     */
    private void loadNextPickPage() {
        if (pickInfo != null && pickInfo.items == null) {
            return;
        }
        for (int i = 0; i < pickTextViews.size(); i++) {
            pickTextViews.get(i).setVisibility(View.GONE);
        }

        // Shows items 12 to 23 in views 0 to 11; for example, 20 items fill views 0 to 7. Amounts
        // here are shown unformatted and the balance as %.5f, and an emptied second page only
        // switches the hint.
        if (pickInfo.items.size() > 12) {
            for (int i = 12; i < pickInfo.items.size() && i < 24; i++) {
                // Counts up from 0, the value pendingPickCount had when the first page emptied.
                ++pendingPickCount;
                final TextView textView = pickTextViews.get(i - 12);
                final PickItem item = pickInfo.items.get(i);
                textView.setVisibility(View.VISIBLE);
                textView.setText("" + item.amount);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AccountManager.getInstance(j()).collectElement(item.id, null);
                        textView.setVisibility(View.GONE);
                        --pendingPickCount;
                        coinCount = coinCount + item.amount;
                        coinCountText.setText(String.format("%.5f", coinCount));
                        if (pendingPickCount == 0) {
                            pickInfoText.setText(R.string.get_limit2);
                        }
                    }
                });
            }
        }
    }

    /**
     * True from onAttach until c(). Request callbacks check it before touching views.
     */
    private boolean attached = false;
    /**
     * Without a network only a toast is shown. Otherwise a progress dialog stays up until the
     * answer arrives.
     */
    private void fetchUserInfo() {
        if (!NetworkUtils.isNetworkAvailable(j())) {
            Toast.makeText(j(), R.string.network_error, Toast.LENGTH_LONG).show();
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(l());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();

        AccountManager.getInstance(j()).requestUserInfo(new RequestCallback<UserInfo, Object>() {

            @Override
            public void onSuccess(UserInfo userInfo) {
                // Views are updated only when q() holds and the fragment is attached; while
                // attached, the dialog is dismissed whether or not q() holds.
                if (q()) {
                    if (!attached) {
                        return;
                    }
                    updateUserInfo(userInfo);
                    progressDialog.dismiss();
                } else if (attached) {
                    // Off screen but still held by its activity, which shows the dialog. After c()
                    // the activity may be gone, and dismissing a window it took along throws.
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(String msg, int code, Object ext) {
                // After c() the activity may be gone with the dialog's window, as in onSuccess.
                if (!attached) {
                    return;
                }
                // Failure resets the header to the logged-out state, which also runs
                // showGuideIfNeeded again.
                if (q()) {
                    updateUserInfo(null);
                }
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Needs both a network and a loaded user.
     */
    private void fetchPickInfo() {
        if (!NetworkUtils.isNetworkAvailable(j())) {
            Toast.makeText(j(), R.string.network_error, Toast.LENGTH_LONG).show();
            return;
        }

        // Without a user the bubbles are cleared locally, with no request and no force-day check.
        if (userInfo == null) {
            updatePickInfo(null);
            return;
        }

        AccountManager.getInstance(j()).requestPickInfo(new RequestCallback<PickInfo, Object>() {
            @Override
            public void onSuccess(PickInfo pickInfo) {
                if (q()) {
                    if (!attached) {
                        return;
                    }
                    updatePickInfo(pickInfo);
                }
            }

            @Override
            public void onFailure(String msg, int code, Object e) {
                updatePickInfo(null);
            }
        });
        // Started right after the pick request is issued, without waiting for its callback.
        checkForceDay();
    }

    /**
     * True from a refetch that a positive day count started until the check that refetch leads to.
     */
    private boolean forceDayRefetched = false;

    /**
     * When days > 0 it shows a toast with the count appended and refetches user info. That leads
     * through updateUserInfo, showGuideIfNeeded and fetchPickInfo back here once; that answer only
     * clears forceDayRefetched, so a positive count refetches once per check.
     */
    private void checkForceDay() {
        AccountManager.getInstance(j()).requestForceDay(new RequestCallback<DayInfo, String>() {
            @Override
            public void onSuccess(DayInfo day) {
                if (!q() || !attached) {
                    return;
                }
                // For example, days = 3 with the flag clear gives a toast ending in 3, sets the
                // flag and refetches user info; when that refetch reaches here again, the flag is
                // set, so it is only cleared.
                if (day != null && day.days > 0 && !forceDayRefetched) {
                    Toast.makeText(j(), getString(R.string.force_day_tip) + day.days, Toast.LENGTH_SHORT).show();
                    forceDayRefetched = true;
                    fetchUserInfo();
                } else {
                    forceDayRefetched = false;
                }
            }

            @Override
            public void onFailure(String msg, int code, String e) {

            }
        });
    }

    /**
     * The newer_guide_show preference is written before the guide starts, so an interrupted guide
     * is not shown again; once it is set, each user-info update goes straight to fetchPickInfo.
     */
    private void showGuideIfNeeded() {
        if (PrefUtils.getBoolean(j(), "newer_guide_show", false)) {
            fetchPickInfo();
        } else {
            guideShowing = true;
            PrefUtils.putValue(j(), "newer_guide_show", Boolean.valueOf(true));
            // Logged-in users first get a welcome popup under scoreText, whose button starts the
            // three-step chain at elementGuide; logged-out users start that chain directly.
            if (AccountManager.getInstance(j()).isLoggedIn()) {
                View view = LayoutInflater.from(j()).inflate(R.layout.test, null);
                TextView textView = (TextView) view.findViewById(R.id.msg);
                // Without user data the welcome text keeps the layout's default.
                if (userInfo != null && userInfo.user != null) {
                    textView.setText(getString(R.string.guide_welcome, userInfo.user.order));
                }
                final PopupWindow window = new PopupWindow(l());
                window.setContentView(view);
                window.setWidth(CommonUtils.dpToPx(j(), 245.0F));
                window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                maskView.setVisibility(View.VISIBLE);

                window.getContentView().measure(
                        toMeasureSpec(window.getWidth()),
                        toMeasureSpec(window.getHeight()));
                // Half the gap between popup and root widths; for example, a 735 px popup on a
                // 1080 px root gives |735 - 1080| / 2 = 172. Math.abs keeps the offset positive
                // even when the popup is wider.
                int offsetX = Math.abs(window.getContentView().getMeasuredWidth() - rootLayout.getWidth()) / 2;
                PopupWindowCompat.showAsDropDown(window, scoreText, offsetX, 0, Gravity.LEFT);

                view.findViewById(R.id.btn).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                window.dismiss();
                                elementGuide.setVisibility(View.VISIBLE);
                                showGuide(elementGuide, getString(R.string.guide_ball));
                            }
                        });
            } else {
                elementGuide.setVisibility(View.VISIBLE);
                showGuide(elementGuide, getString(R.string.guide_ball));
            }
        }

    }

    /**
     * Turns a LayoutParams size into a measure spec: WRAP_CONTENT becomes UNSPECIFIED, so content
     * measures at its natural size, and an explicit size such as the 245 dp width becomes EXACTLY.
     */
    private static int toMeasureSpec(int size) {
        int mode = size == ViewGroup.LayoutParams.WRAP_CONTENT ?
                View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY;
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(size), mode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Caches every view the handlers and update methods use; those methods assume the fields
        // are set.
        rootLayout = (ConstraintLayout) inflater.inflate(R.layout.main_layout, container, false);
        ballView = rootLayout.findViewById(R.id.ball);
        maskView = (MaskCoverImageView) rootLayout.findViewById(R.id.coverlayer);
        maskView.setOnClickListener(null);
        scoreText = (TextView) rootLayout.findViewById(R.id.score_count_disp);
        getScoreIcon = rootLayout.findViewById(R.id.get_score_icon);
        elementGuide = rootLayout.findViewById(R.id.element_guide);
        coinCountText = (TextView) rootLayout.findViewById(R.id.coin_count_disp);
        leftEntry = rootLayout.findViewById(R.id.entry_left);
        rightEntry = rootLayout.findViewById(R.id.entry_right);
        midEntry = rootLayout.findViewById(R.id.entry_mid);
        noticeText = (TextView) rootLayout.findViewById(R.id.notice);
        userNameText = (TextView) rootLayout.findViewById(R.id.user_name);
        userIcon = (ImageView) rootLayout.findViewById(R.id.user_icon);
        userView = rootLayout.findViewById(R.id.user_a);
        pickInfoText = (TextView) rootLayout.findViewById(R.id.pick_info);
        // Cleared first, so a recreated view does not append a second set of twelve bubbles.
        pickTextViews.clear();
        for (int i = 0; i < pickViewIds.length; i++) {
            TextView textView = (TextView) rootLayout.findViewById(pickViewIds[i]);
            pickTextViews.add(textView);
        }

        // Click listeners are attached 10 ms later through the root's handler rather than during
        // inflation.
        rootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                setupViews();
            }
        }, 10);
        return rootLayout;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set before the listener check; c() clears it again.
        attached = true;
        if (context instanceof OnFragmentInteractionListener) {
            fragmentListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public boolean isBackHandled() {
        // While the guide shows, back presses are claimed, so the guide ends only through its
        // buttons.
        if (guideShowing) {
            return true;
        }
        return super.isBackHandled();
    }

    @Override
    public void b(boolean isVisibleToUser) {
        super.b(isVisibleToUser);
        // Every call with false refetches user info, which runs the header, guide and pick chain
        // again.
        if (!isVisibleToUser) {
            fetchUserInfo();
        }
        if (isVisibleToUser) {
            PageTracker.onPageEnd(j(), "main");
        } else {
            PageTracker.onPageStart(j(), "main");

        }
    }

    @Override
    public void c() {
        super.c();
        // With attached false, later request callbacks return without touching views or the
        // dialog.
        fragmentListener = null;
        attached = false;
    }
}
