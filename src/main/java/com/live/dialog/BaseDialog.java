/*
 * Positions a dialog against one screen edge or in the center by mapping an integer style to a
 * window theme, a gravity and an offset. The constructor fixes the theme and measures the screen
 * once. setMargin turns a margin into an offset and an inset width or height. show writes those
 * values into the window attributes just before displaying, so subclasses set their content, may
 * call setMargin, and then show.
 */
package com.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.live.flycadclient.R;

public class BaseDialog extends Dialog {

    /**
     * Read by setMargin and show to choose the edge; changing it after construction moves the
     * dialog but cannot change the theme picked in the constructor.
     */
    public int style = BOTTOM_STYLE;
    public Context context;
    private int yOffset = 0;
    private int xOffset = 0;
    private int dialogWidth = 0;
    private int dialogHeight = 0;
    /**
     * Measured once in the constructor, so later display changes such as rotation are not
     * reflected in sizes computed by setMargin.
     */
    private int screenWidth, screenHeight;
    private Window window;
    private WindowManager windowManager;

    public BaseDialog(Context context, int style) {
        super(context, getThemeStyle(style));
        this.style = style;
        this.context = context;
        window = getWindow();
        windowManager = window.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * Must be called before show, which only reads the stored values. Top and bottom styles inset
     * the width, left and right inset the height, and any other style insets both; e.g.
     * screenWidth 1080 with margin 30 gives an offset of 30 and a width of 1020.
     */
    public void setMargin(int margin) {
        switch (style) {
            case TOP_STYLE:
                yOffset = margin;
                dialogWidth = screenWidth - margin * 2;
                break;
            case LEFT_STYLE:
                xOffset = margin;
                dialogHeight = screenHeight - margin * 2;
                break;
            case RIGHT_STYLE:
                xOffset = margin;
                dialogHeight = screenHeight - margin * 2;
                break;
            case BOTTOM_STYLE:
                yOffset = margin;
                dialogWidth = screenWidth - margin * 2;
                break;
            default:
                dialogWidth = screenWidth - margin * 2;
                dialogHeight = screenHeight - margin * 2;
        }
    }

    @Override
    public void show() {
        WindowManager.LayoutParams lp = window.getAttributes();
        // A zero or negative size leaves the window's own size untouched; that happens when
        // setMargin was never called or the margin is at least half the screen.
        if (dialogWidth > 0) {
            lp.width = dialogWidth;
        }
        if (dialogHeight > 0) {
            lp.height = dialogHeight;
        }
        switch (style) {
            case TOP_STYLE:
                window.setGravity(Gravity.TOP);
                lp.y = yOffset;
                break;
            case BOTTOM_STYLE:
                window.setGravity(Gravity.BOTTOM);
                lp.y = yOffset;
                break;
            case LEFT_STYLE:
                window.setGravity(Gravity.LEFT);
                lp.x = xOffset;
                break;
            case RIGHT_STYLE:
                window.setGravity(Gravity.RIGHT);
                lp.x = xOffset;
                break;
            default:
                // Center and any unknown style set gravity on the params directly and use no
                // offset.
                lp.gravity = Gravity.CENTER;
        }
        window.setAttributes(lp);
        // Applied on every show so the dialog window hides the status bar and keeps the soft
        // keyboard hidden.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.show();
    }

    public static final int TOP_STYLE = 1;
    public static final int BOTTOM_STYLE = 3;
    public static final int CENTER_STYLE = 2;
    public static final int LEFT_STYLE = 4;
    public static final int RIGHT_STYLE = 5;
    /**
     * Only top and center have their own themes; bottom, left, right and any other value fall back
     * to the bottom theme.
     */
    public static int getThemeStyle(int style) {
        int themeStyle = R.style.BottomDialogStyle;
        switch (style) {
            case TOP_STYLE:
                themeStyle = R.style.TopDialogStyle;
                break;
            case CENTER_STYLE:
                themeStyle = R.style.centerDialogStyle;
                break;
        }
        return themeStyle;
    }
}
