/*
 * Runs phone-number registration: an image captcha is loaded on creation, an SMS code can be
 * requested once the phone and captcha are filled in, and the phone, password and SMS code are
 * then submitted. Each request is fired without waiting; its result comes back as an ApiResponse
 * event on the main thread in onMessageEvent, which closes the loading dialog and branches on
 * which request type the response matches. EventBus registration and the countdown callback are
 * both tied to onStart and onStop. Because the subscriber is sticky, a response posted as a sticky
 * event while the screen is stopped is delivered on the next start.
 */
package com.live.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.live.api.request.CaptchaRequest;
import com.live.api.request.RegisterRequest;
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

/**
 * Acts as the click listener for the password toggle, captcha image, SMS button, register button
 * and agreement text, and tells them apart by view id.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    // UI references.
    private EditText phoneEdit;
    private EditText passwordEdit;
    private ImageView pwdShowIcon;
    private EditText captchaEdit;
    private ImageView captchaImage;
    private EditText smsCodeEdit;
    private Button smsButton;
    private Button registerButton;
    private TextView agreementText;

    private LoadingDialog loadingDialog;
    private MessageDialog messageDialog;

    /**
     * Starts hidden and is flipped on every tap of the eye icon; it decides which transformation
     * method and icon are applied.
     */
    private boolean passwordVisible = false;
    /**
     * Seconds left before another SMS code may be requested; zero means the button is enabled, and
     * the SMS click sets it to 60.
     */
    private int countdownSeconds = 0;
    /**
     * Created with the activity, so the countdown runnable runs on the main thread and may touch
     * views directly.
     */
    private Handler handler = new Handler();

    // Ticks the SMS button countdown once per second and re-enables it at zero
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick shows the current value and then decrements it, so a count of 60 displays
            // 60 down to 1 over about 60 seconds, and the following tick, seeing 0, restores the
            // button.
            if(countdownSeconds > 0)
            {
                smsButton.setEnabled(false);
                smsButton.setText(String.valueOf(countdownSeconds));
                countdownSeconds--;
                // The runnable reschedules itself, and only onStop removes it, so the chain stops
                // when the count ends or the screen stops.
                handler.postDelayed(countdownRunnable, 1000);
            }
            else
            {
                smsButton.setEnabled(true);
                smsButton.setText(R.string.get_sms_code);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.register);
        }

        initViews();

        // The first captcha is requested at once, and its response is handled by onMessageEvent
        // once onStart has registered this activity.
        new CaptchaRequest().execute();
    }

    private void initViews() {
        phoneEdit = (EditText) findViewById(R.id.register_name_edt);
        passwordEdit = (EditText) findViewById(R.id.register_pwd_edt);
        pwdShowIcon = (ImageView) findViewById(R.id.pwd_show);
        pwdShowIcon.setOnClickListener(this);
        captchaEdit = (EditText) findViewById(R.id.register_captcha_code_edt);
        captchaImage = (ImageView) findViewById(R.id.register_captcha_code);
        captchaImage.setOnClickListener(this);
        smsCodeEdit = (EditText) findViewById(R.id.register_sms_code);
        smsButton = (Button) findViewById(R.id.register_get_smscode);
        smsButton.setOnClickListener(this);
        registerButton = (Button) findViewById(R.id.register_btn);
        registerButton.setOnClickListener(this);
        agreementText = (TextView) findViewById(R.id.user_argument);
        agreementText.setOnClickListener(this);

        loadingDialog = new LoadingDialog(this);
        messageDialog = new MessageDialog(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // The up arrow finishes the screen but still falls through to the superclass result.
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // Restarts a paused countdown from the seconds left; with zero it just sets the button
        // back to its enabled text.
        handler.post(countdownRunnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Removing the callback pauses the countdown while the screen is stopped; the time spent
        // stopped is not counted.
        handler.removeCallbacks(countdownRunnable);
    }

    @Override
    public void onClick(View view) {
        // All four inputs are read on every click, including for branches that use none of them.
        String phone = phoneEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String captcha = captchaEdit.getText().toString();
        String smsCode = smsCodeEdit.getText().toString();

        switch (view.getId())
        {
            case R.id.pwd_show:
                passwordVisible = !passwordVisible;
                // The caret position is saved before the transformation method is swapped and
                // restored afterwards, so toggling visibility does not move the cursor.
                int index = passwordEdit.getSelectionEnd();
                if(passwordVisible){
                    //设置EditText文本为可见的
                    pwdShowIcon.setImageResource(R.mipmap.pwd_show);
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    //设置EditText文本为隐藏的
                    pwdShowIcon.setImageResource(R.mipmap.pwd_close);
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passwordEdit.setSelection(index);
                break;
            case R.id.register_btn:
                // The checks run in order (phone exactly 11 characters, password present and 6 to
                // 15 long, SMS code present), and the first failure shows a message and returns
                // without sending anything; the captcha field is not checked here.
                if(CommonUtil.isEmpty(phone) || phone.length() != 11) {
                    messageDialog.showMessage("请输入正确的手机号");
                    return;
                }
                if(CommonUtil.isEmpty(password))
                {
                    messageDialog.showMessage("请输入登陆密码");
                    return;
                }
                if(password.length() < 6 || password.length() > 15)
                {
                    messageDialog.showMessage("密码长度6-15位");
                    return;
                }
                if(CommonUtil.isEmpty(smsCode))
                {
                    messageDialog.showMessage("请输入短信验证码");
                    return;
                }
                // The keyboard is hidden and the loading tip is shown before the request;
                // onMessageEvent closes the tip when any response arrives.
                Application.hideSoftInput(this);
                loadingDialog.showTip("注册中...");
                new RegisterRequest(phone, password, smsCode).execute();
                break;
            case R.id.register_captcha_code:
                loadingDialog.showTip("加载中...");
                // The typed captcha no longer fits the new image, so it is cleared before another
                // one is requested.
                captchaEdit.getText().clear();
                new CaptchaRequest().execute();
                break;
            case R.id.register_get_smscode:
                if(CommonUtil.isEmpty(phone) || phone.length() != 11)
                {
                    messageDialog.showMessage("请输入正确的手机号");
                    return;
                }
                if(CommonUtil.isEmpty(captcha))
                {
                    messageDialog.showMessage("请输入图片验证码");
                    return;
                }
                // The countdown starts before the SMS request is sent and runs whatever its
                // result; since the button stays disabled meanwhile, this branch cannot start a
                // second countdown.
                countdownSeconds = 60;
                handler.post(countdownRunnable);
                new SendAuthCodeRequest(phone, captcha).execute();
                break;
            case R.id.user_argument:
                messageDialog.showMessage("这是用户协议&隐私协议！");
                break;
        }
    }
    /**
     * Sticky delivery lets a response posted while the activity was stopped still reach it after
     * onStart registers again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(final ApiResponse response) {
        // The sticky copy is removed first, so the same response is not handled a second time at
        // the next registration.
        EventBus.getDefault().removeStickyEvent(response);
        if(loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }

        // Only one branch handles each response, chosen by the first request type it matches; a
        // response matching none only closes the loading dialog.
        if(CaptchaRequest.matches(response))
        {
            if(response.isSuccessful()) {
                try {
                    // Decoding the bitmap can throw, so a failed decode offers the same retry as a
                    // failed request.
                    captchaImage.setImageBitmap(response.getBitmap());
                } catch (Exception e) {
                    e.printStackTrace();
                    messageDialog.showConfirm("验证码加载失败", "重试", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            messageDialog.dismiss();
                            loadingDialog.show();
                            // The retry runs the request that produced this response again,
                            // through the same event path.
                            response.getRequest().execute();
                        }
                    });
                }
            }
            else
            {
                messageDialog.showConfirm("验证码加载失败", "重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        messageDialog.dismiss();
                        loadingDialog.show();
                        response.getRequest().execute();
                    }
                });
            }
        }

        else if(SendAuthCodeRequest.matches(response))
        {
            if(response.isSuccessful()) {
                JsonData jsonData = response.parseBody();
                // Only success, validator errors and controller errors give feedback; a body in
                // any other state shows no dialog.
                if(jsonData.isSuccess())
                {
                    messageDialog.showMessage("发送成功");
                }
                else if(jsonData.isValidatorError())
                {
                    messageDialog.showMessage(jsonData.getFirstErrorTip());
                }
                else if(jsonData.isControllerError())
                {
                    messageDialog.showMessage(jsonData.getMsg());
                }
            }
            else
            {
                // A failed SMS request can be retried from here, but the countdown started by the
                // click keeps running and the button stays disabled.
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

        else if(RegisterRequest.matches(response))
        {
            if(response.isSuccessful()) {
                JsonData jsonData = response.parseBody();
                if(jsonData.isSuccess())
                {
                    // Pressing the login button closes this screen and returns to whatever started
                    // it.
                    messageDialog.showConfirm("注册成功，请登录", "登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                }
                else if(jsonData.isValidatorError())
                {
                    messageDialog.showMessage(jsonData.getFirstErrorTip());
                }
                else if(jsonData.isControllerError())
                {
                    messageDialog.showMessage(jsonData.getMsg());
                }
            }
            else
            {
                messageDialog.showConfirm("网络异常，请检查网络后重试", "重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        messageDialog.dismiss();
                        // The retry restores the registering tip because the loading dialog was
                        // dismissed when this response arrived.
                        loadingDialog.showTip("注册中...");
                        response.getRequest().execute();
                    }
                });
            }
        }

    }

    /**
     * Lets callers open the screen without building the intent themselves.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, RegisterActivity.class);
        context.startActivity(starter);
    }
}
