/*
 * Shows one of a fixed set of bundled HTML help pages in a WebView, chosen by an integer type
 * passed in the fragment arguments. newInstance stores the type and onCreateView reads it back.
 * initView, run by LazyFragment once the activity exists, creates the loading dialog and
 * configures the WebView. lazyLoad runs later, once the message queue is idle; it maps the type to
 * an asset URL and a title, sets the host's action bar title and loads the page. The loading
 * dialog is shown whenever a page starts loading and dismissed when it finishes, including for
 * links followed inside the view.
 */
package com.live.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.live.activity.CalculationActivity;
import com.live.activity.MainActivity;
import com.live.dialog.LoadingDialog;
import com.live.flycadclient.R;

/**
 * 帮助文档
 */
public class HelpFragment extends LazyFragment {

    private Activity hostActivity;
    private WebView webView;
    private LoadingDialog loadingDialog;
    /**
     * Stays 0 when there are no arguments, and 0 falls to the default branch of lazyLoad, which
     * loads the EII1 example page.
     */
    private int type = 0;

    /**
     * Builds the fragment with the help page number in its arguments, so the choice is kept when
     * the system recreates the fragment and is read back in onCreateView.
     */
    public static HelpFragment newInstance(int type) {
        HelpFragment fragment = new HelpFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt yields 0 if the key is absent, which again selects the default page.
            type = bundle.getInt("type");
        }
        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Captured here because showTitle and the dialog need it; LazyFragment calls initView
        // before lazyLoad, so the host is set before any title or page is loaded.
        hostActivity = getActivity();
        showTitle("帮助文档");
        loadingDialog = new LoadingDialog(hostActivity);
        // getView is available here because onCreateView returned the inflated layout before
        // onActivityCreated runs.
        webView = (WebView) getView().findViewById(R.id.webview);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this same view and returning true keeps navigation inside
                // the fragment, and each new load fires onPageStarted again, so the loading dialog
                // reappears for followed links.
                view.loadUrl(url);//使用当前webview处理跳转
                return true;//true表示由当前WebView处理
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {   //页面内容开始加载时执行该方法
                super.onPageStarted(view, url, favicon);
                loadingDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {  //页面内容完全加载执行该方法
                super.onPageFinished(view, url);
                // Checks isShowing first, so a finish callback that arrives when the dialog is
                // already closed does nothing.
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }

        });

        // With scripts off, the asset pages are shown only as static HTML.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Together with the wide viewport below, the page is first shown zoomed out to fit the
        // screen width, and the built-in controls then let the user zoom in.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
    }

    private void showTitle(String title) {
        // Only these two host types get a title; under any other activity the call does nothing.
        if (hostActivity instanceof MainActivity) {
            ((MainActivity) hostActivity).setActionBarTitle(title);
        } else if (hostActivity instanceof CalculationActivity) {
            ((CalculationActivity) hostActivity).setActionBarTitle(title);
        }
    }

    @Override
    public void lazyLoad(boolean isFirst) {
        String fileName = "";
        String title = "";
        // Maps the type to an asset file and a shorter display title. For example, type 6 loads
        // the steel pipe induction furnace page with its own title. Any value outside 1 to 25,
        // including 0 or a negative number, falls to the default and shows the EII1 example page.
        switch (type) {
            case 1:
                fileName = "file:///android_asset/EII1文件应用举例.htm";
                title = "EII1文件应用举例";
                break;
            case 2:
                fileName = "file:///android_asset/EII2文件应用举例.htm";
                title = "EII2文件应用举例";
                break;
            case 3:
                fileName = "file:///android_asset/EII3文件应用说明.htm";
                title = "EII3文件应用说明";
                break;
            case 4:
                fileName = "file:///android_asset/EII4文件应用举例.htm";
                title = "EII4文件应用举例";
                break;
            case 5:
                fileName = "file:///android_asset/EII5文件应用举例.htm";
                title = "EII5文件应用举例";
                break;
            case 6:
                fileName = "file:///android_asset/工件为钢管的感应透热炉的设计计算.htm";
                title = "钢管的感应透热炉计算";
                break;
            case 7:
                fileName = "file:///android_asset/工件截面为正方形的坯料透热用感应器的计算.htm";
                title = "正方形截面坯料透热炉计算";
                break;
            case 8:
                fileName = "file:///android_asset/工件最小加热总长度L2选择.htm";
                title = "工件最小加热总长度L2选择";
                break;
            case 9:
                fileName = "file:///android_asset/工件表面终温的选择.htm";
                title = "工件表面终温的选择";
                break;
            case 10:
                fileName = "file:///android_asset/感应器电压U的选择.htm";
                title = "感应器电压U的选择";
                break;
            case 11:
                fileName = "file:///android_asset/感应器线圈设计时分布电感对设计参数的影响.htm";
                title = "分布电感对设计参数的影响";
                break;
            case 12:
                fileName = "file:///android_asset/感应器线圈长度L1的选择.htm";
                title = "感应器线圈长度L1的选择";
                break;
            case 13:
                fileName = "file:///android_asset/最大径向温差T6的选择.htm";
                title = "最大径向温差T6的选择";
                break;
            case 14:
                fileName = "file:///android_asset/步进式与周期式的选择.htm";
                title = "步进式与周期式的选择";
                break;
            case 15:
                fileName = "file:///android_asset/生产率G的选择.htm";
                title = "生产率G的选择";
                break;
            case 16:
                fileName = "file:///android_asset/线圈内径D1的选择.htm";
                title = "线圈内径D1的选择";
                break;
            case 17:
                fileName = "file:///android_asset/线圈层数N的选择.htm";
                title = "线圈层数N的选择";
                break;
            case 18:
                fileName = "file:///android_asset/绝缘修正系数A0的选择.htm";
                title = "绝缘修正系数A0的选择";
                break;
            case 19:
                fileName = "file:///android_asset/计算结果分析.htm";
                title = "计算结果分析";
                break;
            case 20:
                fileName = "file:///android_asset/计算频率F的选择.htm";
                title = "计算频率F的选择";
                break;
            case 21:
                fileName = "file:///android_asset/透热用感应器设计计算软件有关参数选择说明.htm";
                title = "计算软件有关参数选择说明";
                break;
            case 22:
                fileName = "file:///android_asset/铜管壁厚B2的选择.htm";
                title = "铜管壁厚B2的选择";
                break;
            case 23:
                fileName = "file:///android_asset/铜管等效厚度B3的计算.htm";
                title = "铜管等效厚度B3的计算";
                break;
            case 24:
                fileName = "file:///android_asset/附录1.htm";
                title = "附录1";
                break;
            case 25:
                fileName = "file:///android_asset/附录2.htm";
                title = "附录2";
                break;
            default:
                fileName = "file:///android_asset/EII1文件应用举例.htm";
                title = "EII1文件应用举例";
                break;
        }
        // Runs on every lazyLoad, including later ones with isFirst false, so the action bar shows
        // this page's title again when the fragment returns.
        showTitle(title);
        // Starting this load triggers onPageStarted, which shows the loading dialog until
        // onPageFinished dismisses it.
        webView.loadUrl(fileName);
    }

}
