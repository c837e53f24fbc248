/*
 * Shows a bottom message dialog with one or two buttons and forwards button taps to a standard
 * DialogInterface click listener. Each show method resets button visibility, text and listener
 * before displaying, so one instance can be reused for different prompts.
 */
package com.live.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.live.flycadclient.R;

public class MessageDialog extends BaseDialog implements View.OnClickListener {

    private Button enterButton;
    private Button cancelButton;
    private TextView messageView;
    private DialogInterface.OnClickListener listener;

    public MessageDialog(Context context) {
        super(context, BOTTOM_STYLE);
        setContentView(R.layout.dialog_alert);
        setMargin((int) context.getResources().getDimension(R.dimen.dp_5));
        messageView = findViewById(R.id.msg);
        enterButton = findViewById(R.id.enter);
        cancelButton = findViewById(R.id.cancel);
        enterButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void showConfirm(String msg, String enter, DialogInterface.OnClickListener clickListener) {
        cancelButton.setVisibility(View.GONE);
        enterButton.setVisibility(View.VISIBLE);
        this.listener = clickListener;
        enterButton.setText(enter);
        messageView.setText(msg);
        super.show();
    }

    public void showMessage(String msg) {
        // A null listener makes the enter button simply dismiss the dialog.
        showConfirm(msg, context.getResources().getString(R.string.enter), null);
    }

    public void showTwoButtons(String msg, String enter, String cancel, DialogInterface.OnClickListener clickListener) {
        cancelButton.setVisibility(View.VISIBLE);
        enterButton.setVisibility(View.VISIBLE);
        this.listener = clickListener;
        enterButton.setText(enter);
        cancelButton.setText(cancel);
        messageView.setText(msg);
        super.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.enter:
                if(listener!=null) {
                    // The which argument is the button's view id, not a DialogInterface button
                    // constant, and the dialog stays open until the listener dismisses it.
                    listener.onClick(this, view.getId());
                }else {
                    dismiss();
                }
                break;
            case R.id.cancel:
                if(listener!=null) {
                    listener.onClick(this, view.getId());
                }else {
                    dismiss();
                }
                break;
        }
    }
}
