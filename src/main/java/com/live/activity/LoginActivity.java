/*
 * Provides the sign-in screen: it checks the phone number, the password and, when shown, the SMS
 * code, then sends a LoginRequest and waits for its ApiResponse on the EventBus. The activity is
 * registered from onStart to onStop, and because the subscriber is sticky, a response posted while
 * the screen was stopped is still delivered when it returns. The server result either stores the
 * session through SessionStore and opens MainActivity, or reveals the SMS code row so the next
 * attempt must include a code. Other screens open it through start or startWithMessage, and
 * startWithMessage's text is shown in a dialog on creation.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.live.api.SessionStore;
import com.live.api.request.LoginRequest;
import com.live.dialog.LoadingDialog;
import com.live.dialog.MessageDialog;
import com.live.event.ApiResponse;
import com.live.flycadclient.Application;
import com.live.flycadclient.R;
import com.live.util.CommonUtil;
import com.live.vo.JsonData;
import com.live.vo.UserLoginVo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener{

    private EditText nameEdit;
    private EditText pwdEdit;
    private EditText smsCodeEdit;
    private ImageView pwdToggleView;
    /**
     * Tracks whether the password is shown in plain text; it starts false to match the masked
     * field and is flipped by each tap on the eye icon.
     */
    private boolean pwdVisible=false;
    private Button loginButton;

    private TextView registerText;
    private TextView forgotPwdText;

    /**
     * The divider and row for the SMS code start hidden and are made visible only by login results
     * 2 and 3. Nothing hides them again, so from then on onClick reads and requires a code.
     */
    private View authCodeSplit;
    private LinearLayout authCodeLine;

    private LoadingDialog loadingDialog;
    private MessageDialog messageDialog;

    private Handler uiHandler=new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }
        setContentView(R.layout.activity_login);
        initViews();
        // Prefills the account field with the name stored by SessionStore.saveLogin after the last
        // successful login.
        nameEdit.setText(SessionStore.getLoginName());
        // startWithMessage puts this extra; a non-empty value is shown in a message dialog as soon
        // as the screen opens.
        if(getIntent()!=null&& !CommonUtil.isEmpty(getIntent().getStringExtra("INTENT_DATA_SHOW_MSG"))){
            messageDialog.showMessage(getIntent().getStringExtra("INTENT_DATA_SHOW_MSG"));
        }
    }

    private void initViews(){
        nameEdit=(EditText)findViewById(R.id.login_name_edt);
        pwdEdit=(EditText)findViewById(R.id.login_pwd_edt);
        smsCodeEdit=(EditText)findViewById(R.id.login_sms_code);
        pwdToggleView=(ImageView)findViewById(R.id.pwd_show);
        pwdToggleView.setOnClickListener(this);

        loginButton=(Button)findViewById(R.id.login_btn);
        loginButton.setOnClickListener(this);

        registerText=(TextView)findViewById(R.id.login_goto_register);
        registerText.setOnClickListener(this);

        forgotPwdText=(TextView)findViewById(R.id.login_forgot_pwd);
        forgotPwdText.setOnClickListener(this);

        authCodeSplit=findViewById(R.id.login_authcode_split);

        authCodeLine=(LinearLayout)findViewById(R.id.login_authcode_line);

        loadingDialog=new LoadingDialog(this);
        messageDialog=new MessageDialog(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // These are read on every click, including the eye icon and the register link, because
        // login and forgot-password both need them. smsCode stays null while the code row is
        // hidden, and that null is what LoginRequest then receives.
        final String account=nameEdit.getText().toString();
        final String password=pwdEdit.getText().toString();
        String smsCode=null;
        if(authCodeLine.getVisibility()==View.VISIBLE){
            smsCode=smsCodeEdit.getText().toString();
        }
        switch (view.getId()){
            case R.id.login_btn:
                // The account must be exactly 11 characters long. For example, 10 or 12 characters
                // both stop here with the phone-number prompt before any request is sent.
                if(CommonUtil.isEmpty(account)||account.length()!=11){
                    messageDialog.showMessage("请输入正确的手机号");
                    return;
                }
                if(CommonUtil.isEmpty(password)){
                    messageDialog.showMessage("请输入登陆密码");
                    return;
                }
                if(authCodeLine.getVisibility()==View.VISIBLE&& CommonUtil.isEmpty(smsCode)){
                    messageDialog.showMessage("请输入短信验证码");
                    return;
                }
                // The keyboard is hidden and the loading dialog shown before the request starts;
                // onMessageEvent dismisses the dialog when any response arrives.
                Application.hideSoftInput(this);
                loadingDialog.showTip("登陆中...");
                new LoginRequest(account, password,smsCode).execute();
                break;
            case R.id.login_goto_register:
                RegisterActivity.start(this);
                break;
            case R.id.login_forgot_pwd:
                // This is the same 11-character check as for login, because the account is passed
                // on to ForgotPwdActivity.
                if(CommonUtil.isEmpty(account)||account.length()!=11){
                    messageDialog.showMessage("请输入正确的手机号");
                    return;
                }
                ForgotPwdActivity.start(this,account);
                break;
            case R.id.pwd_show:
                pwdVisible=!pwdVisible;
                // The caret position is saved before the transformation is swapped and restored
                // after it. For example, a caret at 4 in a 6-character password stays at 4 when
                // the password is shown or hidden.
                int selection=pwdEdit.getSelectionEnd();
                if(pwdVisible){
                    pwdToggleView.setImageResource(R.mipmap.pwd_show);
                    pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    pwdToggleView.setImageResource(R.mipmap.pwd_close);
                    pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                pwdEdit.setSelection(selection);
                break;
            default:
                break;
        }
    }


    /**
     * Sticky delivery means a response posted while this activity was stopped arrives at the next
     * onStart. Removing it first stops it from being delivered again at a later registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(final ApiResponse response){
        EventBus.getDefault().removeStickyEvent(response);
        // Any response closes the loading dialog, even one for another request.
        if(loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        if(LoginRequest.matches(response)){
            if(response.isSuccessful()){
                JsonData jsonData=response.parseBody();
                if(jsonData.isSuccess()){
                    // Results 0 and 1 both count as signed in. Results 2 and 3 both reveal the
                    // code row and differ only in the text shown. Any other value does nothing
                    // beyond closing the loading dialog.
                    switch (((UserLoginVo)jsonData.getData()).getResult()){
                        case 0://登陆成功
                        case 1:
                            // This stores the name the request was sent with, not the current text
                            // field, together with the sid from the reply. The next LoginActivity
                            // reads this name back in onCreate.
                            SessionStore.saveLogin(((LoginRequest)response.getRequest()).getLoginName(),((UserLoginVo)jsonData.getData()).getSid());
                            MainActivity.start(this);
                            // Finishing here takes the login screen off the task once MainActivity
                            // is opened.
                            this.finish();
                            break;
                        case 2://未在绑定设备登陆
                            authCodeSplit.setVisibility(View.VISIBLE);
                            authCodeLine.setVisibility(View.VISIBLE);
                            messageDialog.showConfirm("当前未在绑定设备登录，请输入验证码后继续登录。", "确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    smsCodeEdit.requestFocus();
                                }
                            });
                            break;
                        case 3://账号已在其他设备登陆
                            authCodeSplit.setVisibility(View.VISIBLE);
                            authCodeLine.setVisibility(View.VISIBLE);
                            messageDialog.showConfirm("账户已在其他设备登录，请输入验证码后继续登录。\r\n如不是本人操作请及时修改密码。", "确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    smsCodeEdit.requestFocus();
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }else{
                    // Validation errors show their first tip and controller errors show the server
                    // message; a failure of neither kind shows nothing.
                    if(jsonData.isValidatorError()){
                        messageDialog.showMessage(jsonData.getFirstErrorTip());
                    }else if(jsonData.isControllerError()){
                        messageDialog.showMessage(jsonData.getMsg());
                    }
                }
            }else{
                // On a transport failure, the retry resends the same request object. It carries
                // the account, password and code captured when the request was built, not the
                // current field values.
                messageDialog.showConfirm("网络异常，请检查网络后重试", "重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        messageDialog.dismiss();
                        loadingDialog.showTip("登陆中...");
                        response.getRequest().execute();
                    }
                });
            }
        }

    }

    public static void start(Context context){
        context.startActivity(new Intent(context,LoginActivity.class));
    }

    /**
     * onCreate reads the message back under the same extra key.
     */
    public static void startWithMessage(Context context,String message){
        Intent intent=new Intent(context,LoginActivity.class);
        intent.putExtra("INTENT_DATA_SHOW_MSG",message);
        context.startActivity(intent);
    }
}
