/*
 * Feedback form whose submit button sends the title and content in a FeedbackRequest while a
 * loading tip is shown. The reply comes back as a sticky ApiResponse event on the main thread.
 * Success confirms and clears both fields, validator and controller errors show the server's text,
 * a login timeout opens the login screen, and a network failure offers to resend the same request.
 */
package com.live.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.live.activity.LoginActivity;
import com.live.activity.MainActivity;
import com.live.api.request.FeedbackRequest;
import com.live.dialog.LoadingDialog;
import com.live.dialog.MessageDialog;
import com.live.event.ApiResponse;
import com.live.flycadclient.R;
import com.live.vo.JsonData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedBackFragment extends AFragment implements View.OnClickListener {
    private MainActivity mainActivity;
    private EditText titleInput;
    private EditText contentInput;
    private Button submitButton;
    private LoadingDialog loadingDialog;
    private MessageDialog messageDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainActivity = getMainActivity();
        mainActivity.setActionBarTitle("意见反馈");

        titleInput = findView(R.id.feedback_title);
        contentInput = findView(R.id.feedback_content);
        submitButton = findView(R.id.enter);
        // The submit button is the only view that gets this fragment as its click listener.
        submitButton.setOnClickListener(this);

        loadingDialog = new LoadingDialog(activity);
        messageDialog = new MessageDialog(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration covers only the started period; a sticky reply posted meanwhile is
        // delivered on the next registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(ApiResponse response) {
        // Only feedback replies are consumed; other ApiResponse events stay sticky for their own
        // subscribers.
        if (FeedbackRequest.matches(response)) {
            EventBus.getDefault().removeStickyEvent(response);

            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            if (response.isSuccessful()) {
                JsonData jsonData = response.parseBody();
                if (jsonData.isSuccess()) {
                    messageDialog.showMessage("提交成功，感谢您的反馈！");
                    titleInput.getText().clear();
                    // Both fields are cleared only on success, so a failed submit keeps the user's
                    // text for another attempt.
                    contentInput.getText().clear();
                } else {
                    if (jsonData.isValidatorError()) {
                        messageDialog.showMessage(jsonData.getFirstErrorTip());
                    } else if (jsonData.isControllerError()) {
                        messageDialog.showMessage(jsonData.getMsg());
                    } else if (jsonData.needLogin()) {
                        // The main activity is not finished here, unlike the project screen's
                        // handling of the same case.
                        LoginActivity.startWithMessage(activity, "登录超时，请重新登录");
                    }
                }
            } else {
                messageDialog.showConfirm("网络异常，请检查网络后重试", "重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        messageDialog.dismiss();
                        // The retry shows the loading tip again so that the next reply has a
                        // dialog to dismiss.
                        loadingDialog.showTip("提交中...");
                        response.getRequest().execute();
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Fields are sent as typed, with no trimming or empty check on this side.
        String title = titleInput.getText().toString();
        String content = contentInput.getText().toString();
        if (v.getId() == R.id.enter) {
            loadingDialog.showTip("提交中...");
            new FeedbackRequest(title, content).execute();
        }
    }
}
