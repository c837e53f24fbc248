/*
 * Resets the password for a login name passed in through start(). An image captcha loads on
 * create. The entered captcha is sent to request an SMS code, which starts a 60-second countdown
 * on the request button. The new password is then submitted with that SMS code. Replies arrive as
 * sticky ApiResponse events on the main thread and are matched to their request type. Network
 * failures offer a retry that re-executes the same request. The countdown and EventBus
 * registration are both tied to onStart and onStop, so the countdown pauses while the screen is
 * stopped and resumes from its remaining value.
 */
package com.live.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.live.api.request.CaptchaRequest;
import com.live.api.request.ForgotPasswordRequest;
import com.live.api.request.SendAuthCodeRequest;
import com.live.dialog.LoadingDialog;
import com.live.dialog.MessageDialog;
import com.live.event.ApiResponse;
import com.live.flycadclient.Application;
import com.live.flycadclient.R;
import com.live.util.CommonUtil;
import com.live.vo.JsonData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ForgotPwdActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText loginNameEdit, passwordEdit, repeatPasswordEdit, captchaEdit, smsCodeEdit;
    private ImageView captchaImage;
    private Button getSmsCodeButton, enterButton;
    private LoadingDialog loadingDialog;
    private MessageDialog messageDialog;
    private String loginName;
    /**
     * Seconds left before the SMS code can be requested again; 0 means the button is usable.
     */
    private int countdown = 0;
    private Handler handler = new Handler();
    // Counts down the SMS code button once per second until it can be pressed again
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // For example, when the count is set to 60, successive runs show 60 down to 1 one
            // second apart. The run that then finds 0 re-enables the button and restores its
            // label, about 60 seconds after the press.
            if (countdown > 0) {
                getSmsCodeButton.setEnabled(false);
                getSmsCodeButton.setText(String.valueOf(countdown));
                countdown--;
                handler.postDelayed(countdownRunnable, 1000);
            } else {
                getSmsCodeButton.setEnabled(true);
                getSmsCodeButton.setText(R.string.get_sms_code);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pwd);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.forgot_pwd);
        }
        loginNameEdit = (EditText) findViewById(R.id.login_name_edt);
        passwordEdit = (EditText) findViewById(R.id.login_pwd_edt);
        repeatPasswordEdit = (EditText) findViewById(R.id.repwd_edt);
        captchaEdit = (EditText) findViewById(R.id.captcha_code_edt);
        captchaImage = (ImageView) findViewById(R.id.captcha_code_img);
        smsCodeEdit = (EditText) findViewById(R.id.sms_code);
        getSmsCodeButton = (Button) findViewById(R.id.get_sms_code);
        enterButton = (Button) findViewById(R.id.enter);
        captchaImage.setOnClickListener(this);
        getSmsCodeButton.setOnClickListener(this);
        enterButton.setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
        messageDialog = new MessageDialog(this);

        // The login name is required and the field is locked to it; without one the activity
        // closes.
        if (getIntent() != null && getIntent().getStringExtra("INTENT_DATA_LOGIN_NAME") != null) {
            loginName = getIntent().getStringExtra("INTENT_DATA_LOGIN_NAME");
            loginNameEdit.setText(loginName);
            loginNameEdit.setEnabled(false);
            // The first captcha loads without the loading dialog; only a manual refresh shows it.
            new CaptchaRequest().execute();
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // Resumes a countdown paused by onStop, or, at 0, just restores the button's enabled state
        // and label.
        handler.post(countdownRunnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Dropping the pending tick stops the countdown from touching views while the screen is
        // stopped.
        handler.removeCallbacks(countdownRunnable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onClick(View v) {
        // All fields are read on every click, whichever view was pressed.
        String password = passwordEdit.getText().toString();
        String repassword = repeatPasswordEdit.getText().toString();
        String captcha = captchaEdit.getText().toString();
        String smsCode = smsCodeEdit.getText().toString();
        switch (v.getId()) {
            case R.id.captcha_code_img:
                loadingDialog.showTip("加载中...");
                // The old answer is cleared so the user types the answer for the new image.
                captchaEdit.getText().clear();
                new CaptchaRequest().execute();
                break;
            case R.id.get_sms_code:
                // Only emptiness is checked here; the captcha itself is sent with the SMS request.
                if (CommonUtil.isEmpty(captcha)) {
                    messageDialog.showMessage("请输入图片验证码");
                    return;
                }
                // The countdown starts before the request is sent and runs whatever the request's
                // outcome. The first tick disables the button, so further presses wait for it to
                // finish.
                countdown = 60;
                handler.post(countdownRunnable);
                new SendAuthCodeRequest(loginName, captcha).execute();
                break;
            case R.id.enter:
                // The checks run in order and the first failure shows its message and returns
                // without sending anything.
                if (CommonUtil.isEmpty(password)) {
                    messageDialog.showMessage("请输入登陆密码");
                    return;
                } else if (password.length() < 6 || password.length() > 15) {
                    messageDialog.showMessage("密码长度6-15位");
                    return;
                } else if (!password.equals(repassword)) {
                    messageDialog.showMessage("两次密码不一致");
                    return;
                } else if (CommonUtil.isEmpty(smsCode)) {
                    messageDialog.showMessage("请输入短信验证码");
                    return;
                }
                // The keyboard is hidden before the loading dialog that the reply will close.
                Application.hideSoftInput(this);
                loadingDialog.show();
                new ForgotPasswordRequest(loginName, password, smsCode).execute();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(final ApiResponse response) {
        // The sticky event is removed so it is not delivered again after re-registering. The
        // loading dialog is closed for every response, matched or not.
        EventBus.getDefault().removeStickyEvent(response);
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (CaptchaRequest.matches(response)) {
            if (response.isSuccessful()) {
                // Decoding the image can throw. That case gets the same retry prompt as a network
                // failure.
                try {
                    captchaImage.setImageBitmap(response.getBitmap());
                } catch (Exception e) {
                    e.printStackTrace();
                    messageDialog.showConfirm("验证码加载失败", "重试", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            messageDialog.dismiss();
                            loadingDialog.show();
                            response.getRequest().execute();
                        }
                    });
                }
            } else {
                messageDialog.showConfirm("验证码加载失败", "重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        messageDialog.dismiss();
                        loadingDialog.show();
                        response.getRequest().execute();
                    }
                });
            }
        } else if (SendAuthCodeRequest.matches(response)) {
            if (response.isSuccessful()) {
                JsonData jsonData = response.parseBody();
                // A successful send only confirms it, since the countdown is already running from
                // the click.
                if (jsonData.isSuccess()) {
                    messageDialog.showMessage("发送成功");
                } else if (jsonData.isValidatorError()) {
                    messageDialog.showMessage(jsonData.getFirstErrorTip());
                } else if (jsonData.isControllerError()) {
                    messageDialog.showMessage(jsonData.getMsg());
                }
            } else {
                messageDialog.showConfirm("网络异常，请检查网络后重试", "重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        messageDialog.dismiss();
                        loadingDialog.show();
                        response.getRequest().execute();
                    }
                });
            }
        } else if (ForgotPasswordRequest.matches(response)) {
            if (response.isSuccessful()) {
                JsonData jsonData = response.parseBody();
                if (jsonData.isSuccess()) {
                    // Confirming closes this screen and returns to the one that started it, where
                    // the user signs in with the new password.
                    messageDialog.showConfirm("重置成功，请登录", "登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                } else if (jsonData.isValidatorError()) {
                    messageDialog.showMessage(jsonData.getFirstErrorTip());
                } else if (jsonData.isControllerError()) {
                    messageDialog.showMessage(jsonData.getMsg());
                }
            } else {
                messageDialog.showConfirm("网络异常，请检查网络后重试", "重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        messageDialog.dismiss();
                        loadingDialog.show();
                        response.getRequest().execute();
                    }
                });
            }
        }
    }

    /**
     * The login name is required; without it onCreate closes the activity.
     */
    public static void start(Context context, String loginName) {
        Intent intent = new Intent(context, ForgotPwdActivity.class);
        intent.putExtra("INTENT_DATA_LOGIN_NAME", loginName);
        context.startActivity(intent);
    }
}
