/*
 * Base fragment the others extend. It requires its host activity to implement FragmentListener,
 * reads two string arguments, and listens for login-state and webview-reset broadcasts. It also
 * runs a runtime-permission request whose outcome goes to an optional PermissionCallback.
 * requestPermissions(String[]) reports all-granted at once if nothing is missing; otherwise it
 * asks the system with request code 1, and onRequestPermissionsResult splits the answers. The
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.baidu.universe.fragment;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class PermissionFragment extends Fragment {

    public String firstArg;
    public String secondArg;
    /**
     * Set in onAttach and cleared in onDetach, so it is null outside the attached period.
     */
    public FragmentListener listener;
    /**
     * Optional; every notify method does nothing while it is null.
     */
    private PermissionCallback callback;

    /**
     * Handles the two actions registered in onCreate; subclasses react by overriding
     * onLoginStateChanged and onWebviewReset.
     */
    private BroadcastReceiver resetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "login_state_change_action")) {
                onLoginStateChanged(intent.getBooleanExtra("login", false));
            } else if (TextUtils.equals(intent.getAction(), "reset_webview_action")) {
                onWebviewReset();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only code 1, the one requestPermissions uses, is handled. An empty result array,
            // which the system delivers when the request is interrupted, reports nothing.
            case 1:
                if (grantResults.length > 0) {
                    List<String> denied = new ArrayList<>();
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            denied.add(permissions[i]);
                        }
                    }
                    if (denied.isEmpty()) {
                        notifyAllGranted();
                    } else {
                        // Either way notifyDenied runs exactly once with the full denied list:
                        // CAMERA refused and STORAGE granted gives [CAMERA]. Granted permissions
                        // in a mixed result are not reported.
                        for (String permission : denied) {
                            if (!shouldShowRequestPermissionRationale(permission)) {
                                notifyDenied(denied);
                                return;
                            }
                        }
                        notifyDenied(denied);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without FragmentListener throws, so every host activity must
        // implement it.
        if (context instanceof FragmentListener) {
            listener = (FragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement FragmentListener");
        }
    }

    /**
     * Hook for the login_state_change_action broadcast; the login extra is false when absent.
     */
    public void onLoginStateChanged(boolean login) {

    }

    public void onWebviewReset() {

    }

    public void setPermissionCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    public void notifyGranted(List<String> permissions) {
        if (callback != null) {
            callback.onPermissionsGranted(permissions);
        }
    }

    public void notifyAllGranted() {
        if (callback != null) {
            callback.onAllGranted();
        }
    }

    /**
     * Defaults to false; subclasses override it to report that they consumed the back press.
     */
    public boolean isBackHandled() {
        return false;
    }

    public void onTabTapped() {

    }

    public void notifyDenied(List<String> permissions) {
        if (callback != null) {
            callback.onPermissionsDenied(permissions);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Filters out permissions that are already granted and delegates the rest to the framework
     * overload with code 1; the answer arrives in onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissions(String[] permissions) {
        List<String> required = new ArrayList<>();
        // No callback when isAdded() is false or getContext() and getActivity() are both null.
        if (!isAdded()) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            // Falls back to the activity when getContext returns null.
            context = getActivity();
        }
        if (context == null) {
            return;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                required.add(permission);
            }
        }
        // Example: asking for CAMERA and STORAGE with CAMERA already granted requests only
        // STORAGE. If both are granted, onAllGranted fires immediately with no system dialog.
        if (required.isEmpty()) {
            notifyAllGranted();
        } else {
            requestPermissions(required.toArray(new String[required.size()]), 1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Arguments are read under the keys param1 and param2; each is null when absent.
            firstArg = getArguments().getString("param1");
            secondArg = getArguments().getString("param2");
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("login_state_change_action");
        filter.addAction("reset_webview_action");
        // Registered once per onCreate; the receiver stays registered on this context until
        // onDestroy runs.
        getContext().registerReceiver(resetReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must match the registration in onCreate; unregistering a receiver that is not registered
        // throws.
        getContext().unregisterReceiver(resetReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Host contract enforced in onAttach.
     */
    public interface FragmentListener {
        void onUriReceived(Uri uri);

        void showDialog(String title, String content, View.OnClickListener listener);
    }

    /**
     * Receives the outcome of requestPermissions; onPermissionsGranted is reached only through
     * notifyGranted.
     */
    public interface PermissionCallback {
        void onAllGranted();

        void onPermissionsGranted(List<String> permissions);

        void onPermissionsDenied(List<String> permissions);
    }
}
