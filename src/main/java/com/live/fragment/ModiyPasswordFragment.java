/*
 * Lets the user change their password from MainActivity. The form is prefilled with the stored
 * login name. The old, new and confirm fields are checked on the device before a
 * ModifyPasswordRequest is sent with the old and new password. The response arrives as a sticky
 * ApiResponse on EventBus while the fragment is started. It is handled like logout: the loading
 * dialog is closed and the event removed, then the user is sent to login with a message, shown an
 * error, or offered a retry after a network failure.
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
import com.live.api.SessionStore;
import com.live.api.request.ModifyPasswordRequest;
import com.live.dialog.LoadingDialog;
import com.live.dialog.MessageDialog;
import com.live.event.ApiResponse;
import com.live.flycadclient.R;
import com.live.util.CommonUtil;
import com.live.vo.JsonData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 修改密码
 */
public class ModiyPasswordFragment extends AFragment implements View.OnClickListener {

    private MainActivity mainActivity;
    private EditText accountEdit;
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText rePwdEdit;
    private Button enterButton;
    private LoadingDialog loadingDialog;
    private MessageDialog tipDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_modify_password, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        mainActivity.setActionBarTitle("修改密码");
        accountEdit = (EditText) findView(R.id.login_name_edt);
        oldPwdEdit = (EditText) findView(R.id.modify_oldpwd_edt);
        newPwdEdit = (EditText) findView(R.id.modify_newpwd_edt);
        rePwdEdit = (EditText) findView(R.id.modify_repwd_edt);
        enterButton = (Button) findView(R.id.enter);
        enterButton.setOnClickListener(this);
        loadingDialog = new LoadingDialog(activity);
        tipDialog = new MessageDialog(activity);

        // Only displays the account; the request sent on confirm carries the old and new password
        // but not this field.
        accountEdit.setText(SessionStore.getLoginName());
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only the password change's response dismisses the loading dialog. It is removed from the
     * sticky events so it is not delivered twice; other requests' responses are left to their own
     * screens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(ApiResponse event) {
        if (ModifyPasswordRequest.matches(event)) {
            // The loading dialog opened in onClick is closed before any branch, so it never stays
            // up once a matching response arrives.
            if (loadingDialog.isShowing()) loadingDialog.dismiss();
            // Removing the sticky event stops it being delivered again when the fragment next
            // registers in onStart.
            EventBus.getDefault().removeStickyEvent(event);
            if (event.isSuccessful()) {
                JsonData data = event.parseBody();
                // Success and an expired session both open the login screen, each with its own
                // message. Validator and controller errors keep the user on the form. The first
                // matching check wins, so needLogin is considered only when the other flags are
                // false.
                if (data.isSuccess()) {
                    LoginActivity.startWithMessage(activity, "密码修改成功，请重新登录");
                } else if (data.isValidatorError()) {
                    tipDialog.showMessage(data.getFirstErrorTip());
                } else if (data.isControllerError()) {
                    tipDialog.showMessage(data.getMsg());
                } else if (data.needLogin()) {
                    LoginActivity.startWithMessage(activity, "登录超时，请重新登录");
                }
            } else {
                tipDialog.showConfirm("网络异常，请检查网络后重试", "重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tipDialog.dismiss();
                        // Retries the same request object, so its new result returns through this
                        // method.
                        event.getRequest().execute();
                    }
                });
            }
        }
    }


    @Override
    public void onClick(View view) {
        // The fields are read on every click, but only the confirm button is registered, so the
        // switch has only that case.
        String oldPwd = oldPwdEdit.getText().toString();
        String newPwd = newPwdEdit.getText().toString();
        String rePwd = rePwdEdit.getText().toString();
        switch (view.getId()) {
            case R.id.enter:
                // Checks run in order and stop at the first failure, showing its message. For
                // example, an old password of "abc" passes the empty check but fails the length
                // check, since 3 is less than 6. Empty fields are caught before their length
                // checks.
                if (CommonUtil.isEmpty(oldPwd)) {
                    tipDialog.showMessage("请输入旧密码");
                    return;
                }
                // The allowed length is 6 to 15 characters inclusive, counted as UTF-16 characters
                // by String.length. The new and confirm fields below get the same rule.
                if (oldPwd.length() < 6 || oldPwd.length() > 15) {
                    tipDialog.showMessage("密码长度6-15位");
                    return;
                }
                if (CommonUtil.isEmpty(newPwd)) {
                    tipDialog.showMessage("请输入新密码");
                    return;
                }
                if (newPwd.length() < 6 || newPwd.length() > 15) {
                    tipDialog.showMessage("密码长度6-15位");
                    return;
                }
                if (CommonUtil.isEmpty(rePwd)) {
                    tipDialog.showMessage("请确认密码");
                    return;
                }
                if (rePwd.length() < 6 || rePwd.length() > 15) {
                    tipDialog.showMessage("密码长度6-15位");
                    return;
                }
                // Compared only after both lengths pass, as an exact, case-sensitive match.
                if (!newPwd.equals(rePwd)) {
                    tipDialog.showMessage("两次密码不一致");
                    return;
                }
                // The dialog is shown before the request starts, so the response handler always
                // finds it open to close.
                loadingDialog.show();
                new ModifyPasswordRequest(oldPwd, newPwd).execute();
                break;
        }
    }
}
