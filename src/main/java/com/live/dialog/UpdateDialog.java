/*
 * Drives an update prompt through three stages. showUpdate displays the log with confirm and
 * ignore buttons, updateProgress swaps those for a progress bar during the download, and
 * showInstall leaves only the install button. The dialog cannot be cancelled by back or outside
 * taps, and no button dismisses it, so the listener must.
 */
package com.live.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.live.flycadclient.R;

public class UpdateDialog extends BaseDialog implements View.OnClickListener {

    private Button enterButton;
    private Button ignoreButton;
    private Button installButton;
    private TextView logView;
    private ProgressBar progressBar;
    private OnUpdateActionListener listener;

    public UpdateDialog(Context context) {
        super(context, BOTTOM_STYLE);
        setContentView(R.layout.dialog_update);
        setMargin((int) context.getResources().getDimension(R.dimen.dp_5));
        setCancelable(false);
        logView = findViewById(R.id.update_log);
        enterButton = findViewById(R.id.update_enter);
        ignoreButton = findViewById(R.id.update_ignore);
        installButton = findViewById(R.id.update_install);
        progressBar = findViewById(R.id.update_progress);
        enterButton.setOnClickListener(this);
        ignoreButton.setOnClickListener(this);
        installButton.setOnClickListener(this);
    }

    /**
     * Only sets visibility and values, so it can be called repeatedly as data arrives; e.g. max
     * 200 and progress 50 shows the bar a quarter full.
     */
    public void updateProgress(int max, int progress) {
        progressBar.setVisibility(View.VISIBLE);
        enterButton.setVisibility(View.INVISIBLE);
        ignoreButton.setVisibility(View.INVISIBLE);
        progressBar.setMax(max);
        progressBar.setProgress(progress);
    }

    public void showInstall() {
        progressBar.setVisibility(View.INVISIBLE);
        enterButton.setVisibility(View.INVISIBLE);
        ignoreButton.setVisibility(View.INVISIBLE);
        installButton.setVisibility(View.VISIBLE);
    }

    /**
     * Only sets text and listener; the button state left by earlier updateProgress or showInstall
     * calls is kept.
     */
    public void showUpdate(String log, OnUpdateActionListener listener) {
        this.listener = listener;
        logView.setText(log);
        super.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_enter:
                // Each action reaches the listener with this dialog so it can move to the next
                // stage or dismiss; without a listener taps do nothing.
                if (listener != null) {
                    listener.onUpdateConfirmed(this);
                }
                break;
            case R.id.update_ignore:
                if (listener != null) {
                    listener.onUpdateIgnored(this);
                }
                break;
            case R.id.update_install:
                if (listener != null) {
                    listener.onUpdateInstall(this);
                }
                break;
        }
    }

    public interface OnUpdateActionListener {
        void onUpdateConfirmed(UpdateDialog dialog);

        void onUpdateIgnored(UpdateDialog dialog);

        void onUpdateInstall(UpdateDialog dialog);
    }
}
