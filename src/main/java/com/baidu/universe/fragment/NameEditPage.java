/*
 * A fragment page that lets the logged-in user change their name. onCreateView wires the save
 * button to save, which checks the login state and then sends the input through
 * AccountManager.editName. Every outcome (success, failure with or without data, or a thrown
 * error) goes to showResult, which sets the result text through the view's own queue.
 */
package com.baidu.universe.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.duUniverse.R;
import com.baidu.universe.ApiResponse;
import com.baidu.universe.core.AccountManager;
import com.baidu.universe.core.UserInfoResponse;
import com.baidu.universe.device.ResultCallback;

/**
 * Edits the user name; the backend's answer is shown under the save button.
 */
public class NameEditPage extends PermissionFragment {
    private EditText nameInput;
    private TextView resultView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_name_edit, container, false);
        nameInput = rootView.findViewById(R.id.name_edit_input);
        resultView = rootView.findViewById(R.id.name_edit_result);
        rootView.findViewById(R.id.name_edit_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return rootView;
    }

    private void save() {
        AccountManager accountManager = AccountManager.getInstance(getContext());
        // editName answers nothing when logged out
        if (!accountManager.isLoggedIn()) {
            showResult("请先登录");
            return;
        }
        // The text is sent exactly as typed, empty or not; this page checks nothing else before
        // the request.
        accountManager.editName(nameInput.getText().toString(),
                new ResultCallback<ApiResponse<UserInfoResponse>, Object>() {
                    @Override
                    public void onSuccess(ApiResponse<UserInfoResponse> result) {
                        showResult("修改成功");
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        // The backend's message is shown as it comes; a null message leaves the
                        // TextView blank.
                        showResult(message);
                    }

                    @Override
                    public void onFailureWithData(int errorCode, String message, Object data) {
                        // The extra data is ignored, so this case looks the same as onFailure to
                        // the user.
                        showResult(message);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showResult("请求失败");
                    }
                });
    }

    /**
     * Posted, as the answer may come off the main thread.
     */
    private void showResult(final String text) {
        resultView.post(new Runnable() {
            @Override
            public void run() {
                resultView.setText(text);
            }
        });
    }
}
