/*
 * Shows the "me" screen inside MainActivity with a change password row, which only shows a
 * message, and a logout row. Logout asks for confirmation, then shows the loading dialog and sends
 * a LogoutRequest. Its result comes back as a sticky ApiResponse on EventBus while the fragment is
 * registered between onStart and onStop. Because the subscription is sticky, a response posted
 * while the fragment was stopped is delivered when it registers again.
 */
package com.live.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.live.activity.LoginActivity;
import com.live.activity.MainActivity;
import com.live.api.request.LogoutRequest;
import com.live.dialog.LoadingDialog;
import com.live.dialog.MessageDialog;
import com.live.event.ApiResponse;
import com.live.flycadclient.R;
import com.live.vo.JsonData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我
 */
public class MeFragment extends AFragment implements View.OnClickListener {

    private MainActivity mainActivity;
    private LinearLayout modifyPasswordLine;
    private LinearLayout exitLine;
    private LoadingDialog loadingDialog;
    private MessageDialog tipDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast fails with ClassCastException if the host is not a MainActivity.
        mainActivity = (MainActivity) getActivity();
        mainActivity.setActionBarTitle("我");
        modifyPasswordLine = (LinearLayout) findView(R.id.me_modify_password_line);
        exitLine = (LinearLayout) findView(R.id.me_exit);
        modifyPasswordLine.setOnClickListener(this);
        exitLine.setOnClickListener(this);
        loadingDialog = new LoadingDialog(activity);
        tipDialog = new MessageDialog(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here delivers any pending sticky ApiResponse straight away, on the main
        // thread, before the user sees the screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only the logout response dismisses the loading dialog. It is removed from the sticky events,
     * so it is not replayed on the next register; other requests' responses are left to their own
     * screens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(ApiResponse event) {
        if (LogoutRequest.matches(event)) {
            if (loadingDialog.isShowing()) loadingDialog.dismiss();
            EventBus.getDefault().removeStickyEvent(event);
            // A response that is not successful is treated as a network failure. Otherwise the
            // parsed body picks the outcome: success opens login, while validator and controller
            // errors show their message. A body matching none of these only closes the loading
            // dialog.
            if (event.isSuccessful()) {
                JsonData data = event.parseBody();
                if (data.isSuccess()) {
                    LoginActivity.start(activity);
                } else if (data.isValidatorError()) {
                    tipDialog.showMessage(data.getFirstErrorTip());
                } else if (data.isControllerError()) {
                    tipDialog.showMessage(data.getMsg());
                }
            } else {
                tipDialog.showConfirm("网络异常，请检查网络后重试", "重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tipDialog.dismiss();
                        // Re-runs the same request object that produced this response, so its new
                        // result comes back through this method again.
                        event.getRequest().execute();
                    }
                });
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.me_modify_password_line:
                tipDialog.showMessage("修改密码！");
                break;
            case R.id.me_exit:
                tipDialog.showTwoButtons("确定退出？", "确定", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only the button reporting the id R.id.enter starts logout; the cancel
                        // choice just closes the dialog.
                        if (which == R.id.enter) {
                            loadingDialog.show();
                            // The dialog is shown before the request starts, so the response
                            // handler always has an open dialog to close.
                            new LogoutRequest().execute();
                        }
                    }
                });
                break;
        }
    }
}
