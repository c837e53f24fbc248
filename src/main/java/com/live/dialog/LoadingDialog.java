/*
 * Shows a non-cancelable centered loading dialog, with or without a line of tip text.
 */
package com.live.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.live.flycadclient.R;

public class LoadingDialog extends BaseDialog {

    private TextView tipView;

    public LoadingDialog(Context context) {
        super(context, CENTER_STYLE);
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
        tipView = findViewById(R.id.dialog_tip);
    }

    public void showTip(String tip) {
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(tip);
        // Calls the base show directly, so this class's own show override does not hide the tip
        // again.
        super.show();
    }

    @Override
    public void show() {
        tipView.setVisibility(View.GONE);
        super.show();
    }
}
