/*
 * Builds a shareable invite card and hands a snapshot of it to the share-image manager. onCreate
 * reads the order text, invite code and max count from the arguments and formats them into string
 * resources. onCreateView binds them into the layout, with the raw order text highlighted. A task
 * posted to the root view then captures the whole card as a bitmap, passes it to
 * ShareImageManager, and requests storage permissions. Page tracking starts in onAttach and ends
 * in onDetach.
 */
package com.baidu.universe.fragment;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.duUniverse.R;
import com.baidu.universe.share.image.ShareImageManager;
import com.baidu.universe.stats.PageTracker;
import com.baidu.universe.utils.CommonUtils;

import java.util.List;

public class ShareFragment extends BaseFragment {
    private View rootView;
    private String highlightText;
    private String shareMessage;
    private TextView inviteCodeView;
    private TextView selfMsgView;
    private TextView codeMsgView;
    private TextView rewardInfoView;
    private String inviteCode;
    private String maxCountText;
    private String forceText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Asks the host to hide its title bar by sending the "hidetitle" URI; nothing is sent when
        // no listener is set.
        if (listener != null) {
            listener.onFragmentInteraction(Uri.parse("hidetitle://a/a"));
        }

        PageTracker.onPageStart(getContext(), "share");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            shareMessage = getArguments().getString("order");
            inviteCode = getArguments().getString("code");
            maxCountText = getArguments().getString("max");
            forceText = getArguments().getString("force");
        }

        // Keeps the raw order value before the next line overwrites shareMessage with the
        // formatted message, so that onCreateView knows how many characters to highlight.
        highlightText = shareMessage;
        shareMessage = getString(R.string.self_share_msg, shareMessage);
        maxCountText = getString(R.string.max_invite_count, maxCountText);
        forceText = getString(R.string.share_invite_force);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.share_layout, container, false);
        inviteCodeView = rootView.findViewById(R.id.invite_code);
        selfMsgView = rootView.findViewById(R.id.msg_self);
        codeMsgView = rootView.findViewById(R.id.code_msg);
        rewardInfoView = rootView.findViewById(R.id.reward_info);

        CommonUtils.setTypeface(inviteCodeView, "fonts/DINPro-Bold.otf");
        inviteCodeView.setText(inviteCode);
        // The highlight covers a fixed range that starts at index 8 and is as long as the raw
        // order text; for example, "abc" is styled over [8, 11).
        int start = 8;
        SpannableString spannableString = new SpannableString(shareMessage);
        // With a null or empty order value, no span is added and the message shows unstyled.
        if (!TextUtils.isEmpty(highlightText)) {
            applyHighlight(spannableString, start, start + highlightText.length());
        }
        selfMsgView.setText(spannableString);
        codeMsgView.setText(maxCountText);
        rewardInfoView.setText(forceText);

        // Snapshot the laid-out view as a bitmap, then ask for storage permissions
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                rootView.setDrawingCacheEnabled(true);
                rootView.buildDrawingCache();
                Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
                ShareImageManager.getInstance().setShareImage(getActivity(), bitmap);
                rootView.setDrawingCacheEnabled(false);

                // Permissions are requested only after the image has been handed over; the outcome
                // arrives through the notify callbacks below.
                requestPermissionsIfNeeded(new String[] {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        }, 1L);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        PageTracker.onPageEnd(getContext(), "share");
    }

    @Override
    public void finishFragment() {
        super.finishFragment();
        getActivity().finish();
        ShareImageManager.release(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void notifyAllPermissionsGranted() {
        super.notifyAllPermissionsGranted();
    }

    @Override
    public void notifyPermissionsDenied(List<String> deniedPerms) {
        // Denial shows a long toast warning that image saving will not work; permanent denial
        // below shows the same message.
        Toast.makeText(getContext(), "权限被拒绝会导致保存图片功能不可用", Toast.LENGTH_LONG).show();
    }

    @Override
    public void notifyPermissionsDeniedPermanently(List<String> permanentPerms) {
        Toast.makeText(getContext(), "权限被拒绝会导致保存图片功能不可用", Toast.LENGTH_LONG).show();
    }

    /**
     * Applies an 18dp size (the true flag means density-independent units) and a colour to [start,
     * end); the exclusive flags keep text inserted at either edge unstyled.
     */
    private void applyHighlight(SpannableString spanString, int start, int end) {
        spanString.setSpan(new AbsoluteSizeSpan(18, true), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#63edff")),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
