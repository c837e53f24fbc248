/*
 * Guides the user through binding a phone number by SMS. onCreate shows the phone, code and
 * destination number passed in the Intent and closes if any of them is missing. The send button
 * opens a messaging app with the code filled in, and the next button shows a loading dialog and
 * sends a CheckBindRequest for the phone. The reply comes back as a sticky ApiResponse on the
 * EventBus, received only between onStart and onStop. A data value of "0" leads to a confirmation
 * that closes the screen.
 */
package com.live.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.live.api.request.CheckBindRequest;
import com.live.dialog.LoadingDialog;
import com.live.dialog.MessageDialog;
import com.live.event.ApiResponse;
import com.live.flycadclient.R;
import com.live.util.PermissionUtils;
import com.live.vo.JsonData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VerificationActivity extends AppCompatActivity implements View.OnClickListener {


    private TextView phoneText;
    private TextView smsCodeText;
    private TextView smsCenterText;
    private Button nextButton;
    private Button sendSmsButton;

    private MessageDialog messageDialog;
    private LoadingDialog loadingDialog;

    private String title,phone,smsCode,smsCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.send_sms_verfication);
        }

        phoneText = (TextView) findViewById(R.id.phone);
        smsCodeText = (TextView) findViewById(R.id.sms_code);
        smsCenterText = (TextView) findViewById(R.id.sms_center);
        sendSmsButton = (Button) findViewById(R.id.send_sms_btn);
        nextButton = (Button) findViewById(R.id.verification_next);
        sendSmsButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        messageDialog = new MessageDialog(this);
        loadingDialog = new LoadingDialog(this);

        // These keys must match the sender's strings exactly; an absent key gives null, and for
        // the three SMS fields that closes the screen below.
        if(getIntent()!=null){
            title = getIntent().getStringExtra("TITLE");
            phone = getIntent().getStringExtra("SMS_PHONE");
            smsCode = getIntent().getStringExtra("SMS_CODE");
            smsCenter = getIntent().getStringExtra("SMS_CNETER");
        }


        // A title extra replaces the resource title set above.
        if(actionBar!=null && title!=null){
            actionBar.setTitle(title);
        }

        if(phone==null||smsCode==null||smsCenter==null){
            Toast.makeText(this,"数据不完整",Toast.LENGTH_SHORT).show();
            finish();
        }else {
            phoneText.setText(phone);
            smsCodeText.setText(smsCode);
            smsCenterText.setText(smsCenter);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits delivery to the started
        // screen; because the subscriber is sticky, a reply posted while stopped is delivered at
        // the next registration.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.verification_next:
                loadingDialog.show();
                new CheckBindRequest(phone).execute();
                break;
            case R.id.send_sms_btn:
                sendSms();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(final ApiResponse event){
        // The sticky event is removed first so it is not delivered again at the next onStart. The
        // loading dialog closes for every ApiResponse, but only CheckBindRequest replies are acted
        // on.
        EventBus.getDefault().removeStickyEvent(event);
        if(loadingDialog.isShowing()) loadingDialog.dismiss();
        if(CheckBindRequest.matches(event)){
            if(event.isSuccessful()){
                JsonData data = event.parseBody();

                if(data.isSuccess()){
                    // Only a data value of "0" counts as success and leads to the login prompt;
                    // any other value shows the not-received message so the user can try again.
                    if("0".equals(data.getData())){
                        messageDialog.showConfirm("操作成功，请登录", "去登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                VerificationActivity.this.finish();
                            }
                        });
                    }else {
                        messageDialog.showMessage("验证失败，系统未收到短信，请稍后再试");
                    }


                }else if(data.isValidatorError()){
                    // A validator error shows its first tip and a controller error shows the
                    // server message; a failure matching neither shows nothing.
                    messageDialog.showMessage(data.getFirstErrorTip());
                }else if(data.isControllerError()){
                    messageDialog.showMessage(data.getMsg());
                }
            }else{
                messageDialog.showConfirm("网络异常，请检查网络后重试", "重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        messageDialog.dismiss();
                        // Retry runs the same request object carried by the event again, so its
                        // reply comes back through this handler.
                        event.getRequest().execute();
                    }
                });
            }
        }
    }


    private void sendSms(){
        // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to smsCenter, with the
        // code filled in through the sms_body extra; the user sends the message from there.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+smsCenter));
        intent.putExtra("sms_body", smsCode);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled here. When SEND_SMS is granted the message is composed as
        // usual; otherwise the user is told to send it by hand.
        if (requestCode == 1){
            if(PermissionUtils.hasPermission(this,Manifest.permission.SEND_SMS)){
                sendSms();
            }else{
                messageDialog.showMessage("发送短信权限被拒绝，请手动发送");
            }
        }
    }
}
