/*
 * Shows the installed version and, when tapped, asks the server for the latest one. Results arrive
 * as sticky ApiResponse events on the main thread. A newer version code opens an update dialog
 * whose confirm action either installs an APK already present at the target path, or starts and
 * binds DownloadService and polls its progress every second until install can be offered. The
 * service binding follows the fragment: once a download has been started it is bound again in
 * onStart and released in onStop. A terminal registration response saves the returned ids and then
 * repeats the version check.
 */
package com.live.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.live.activity.MainActivity;
import com.live.api.SessionStore;
import com.live.api.request.CheckVersionRequest;
import com.live.api.request.TerminalRegisterRequest;
import com.live.dialog.LoadingDialog;
import com.live.dialog.MessageDialog;
import com.live.dialog.UpdateDialog;
import com.live.event.ApiResponse;
import com.live.flycadclient.Application;
import com.live.flycadclient.R;
import com.live.service.DownloadService;
import com.live.util.ApkUtils;
import com.live.util.StorageUtils;
import com.live.vo.AppVersion;
import com.live.vo.JsonData;
import com.live.vo.TerminalRegisterVo;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AboutFragment extends AFragment implements View.OnClickListener {

    private LinearLayout checkUpdateLine;
    private TextView versionText;
    private MainActivity mainActivity;
    private UpdateDialog updateDialog;
    private MessageDialog messageDialog;
    private Intent downloadIntent;
    private DownloadService downloadService;
    /**
     * Set only by startDownload, so only the first connection after starting a download begins it;
     * a rebind from onStart leaves it false and restarts nothing.
     */
    private boolean waitingForBind = false;
    private Handler handler = new Handler();
    private LoadingDialog loadingDialog;
    private String apkPath;
    private String downloadUrl;

    // Polls the download progress once a second until it is complete
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Until the service is bound the dialog shows 0 of 100 and polling continues; once
            // progress reaches the maximum, e.g. 2048 of 2048, polling stops and the install step
            // is shown.
            int total = 100;
            int done = 0;
            if (downloadService != null) {
                total = downloadService.getMax();
                done = downloadService.getProgress();
            }
            updateDialog.updateProgress(total, done);
            if (done < total) {
                handler.postDelayed(this, 1000);
            } else {
                updateDialog.showInstall();
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Connection callbacks are delivered on the main thread after bindService returns, so
            // waitingForBind, set just after that call, is already true when this runs.
            downloadService = ((DownloadService.DownloadBinder) service).getService();
            if (waitingForBind) {
                waitingForBind = false;
                // A download already running in the service, such as one left from an earlier
                // bind, is not started a second time.
                if (!downloadService.isDownloading()) {
                    downloadService.startDownload(downloadUrl, apkPath);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so the progress poll falls back to its 0 of 100 defaults instead of reading
            // a disconnected service.
            downloadService = null;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mainActivity = (MainActivity) getActivity();
        mainActivity.setActionBarTitle("关于");

        checkUpdateLine = findView(R.id.about_check_update_line);
        versionText = findView(R.id.about_app_version);
        versionText.setText(String.format("v%s", Application.getVersionName()));

        // Dialogs are built once per activity creation and reused for every response.
        updateDialog = new UpdateDialog(activity);
        messageDialog = new MessageDialog(activity);
        loadingDialog = new LoadingDialog(activity);

        checkUpdateLine.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.about_check_update_line) {
            // The answer is handled asynchronously in onMessageEvent.
            new CheckVersionRequest().execute();
        }
    }

    private static boolean isPlainFileName(String name) {
        // Accepts only a bare file name. File.getName keeps the last path segment, so "app.apk"
        // passes, while "../app.apk" yields "app.apk", differs from the input and is rejected.
        // Null, empty, "." and ".." are rejected up front.
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && new File(name).getName().equals(name);
    }

    private void startDownload() {
        // Starting the service before binding keeps it running after onStop unbinds, and the
        // stored intent is what onStart and onStop use to rebind and unbind.
        downloadIntent = DownloadService.createIntent(activity);
        activity.startService(downloadIntent);
        activity.bindService(downloadIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        waitingForBind = true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Because the subscriber is sticky, registering immediately delivers the most recent
        // sticky ApiResponse, including one posted while this fragment was stopped.
        EventBus.getDefault().register(this);

        // Rebinds only if a download was started earlier, which restores progress reporting after
        // the fragment returns.
        if (downloadIntent != null) {
            activity.bindService(downloadIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Uses the same condition as onStart, so each bind made there is paired with this unbind.
        if (downloadIntent != null) {
            activity.unbindService(serviceConnection);
        }

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(ApiResponse response) {
        // Other requests' responses are left to their own screens.
        if (!TerminalRegisterRequest.matches(response) && !CheckVersionRequest.matches(response)) {
            return;
        }
        // Removing the sticky copy keeps the same response from being handled again at the next
        // onStart.
        EventBus.getDefault().removeStickyEvent(response);

        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (TerminalRegisterRequest.matches(response)) {
            if (response.isSuccessful()) {
                JsonData jsonData = response.parseBody();
                if (jsonData.isSuccess()) {
                    TerminalRegisterVo terminal = (TerminalRegisterVo) jsonData.getData();
                    // Stores the returned tid and pk before the version check is issued again.
                    SessionStore.saveUserInfo(terminal.getTid(), terminal.getPk());
                    new CheckVersionRequest().execute();
                } else {
                    messageDialog.showMessage("服务器未知异常，请稍后再试或者提交反馈");
                }
            } else {
                // Retry re-executes the same request object and shows the loading dialog, which
                // the next matching response dismisses.
                messageDialog.showConfirm("网络异常，请检查网络后重试", "重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        messageDialog.dismiss();
                        loadingDialog.show();
                        response.getRequest().execute();
                    }
                });
            }
        } else if (CheckVersionRequest.matches(response)) {
            if (response.isSuccessful()) {
                JsonData jsonData = response.parseBody();
                if (jsonData.isSuccess()) {
                    final AppVersion version = (AppVersion) jsonData.getData();
                    // Only a strictly greater server version code counts as an update. A null
                    // version, or an equal code such as 12 against an installed 12, shows the
                    // up-to-date message instead.
                    if (version != null && version.getVersion_code() > ApkUtils.getVersionCode(activity)) {
                        // The file name is joined onto the download directory below, so anything
                        // other than a bare name is refused before any path is built.
                        if (!isPlainFileName(version.getFile_name())) {
                            messageDialog.showMessage("服务器未知异常，请稍后再试或者提交反馈");
                            return;
                        }
                        apkPath = StorageUtils.getDownloadDir() + File.separator + version.getFile_name();
                        downloadUrl = String.format("https://downloads.example/api/download/%s", version.getUid());
                        updateDialog.showUpdate(version.getNotes(), new UpdateDialog.OnUpdateActionListener() {
                            @Override
                            public void onUpdateConfirmed(UpdateDialog dialog) {
                                // An APK that already parses at the target path is installed
                                // directly instead of being downloaded again.
                                if (ApkUtils.getApkPackageInfo(apkPath, activity) != null) {
                                    updateDialog.showInstall();
                                    ApkUtils.installApk(apkPath, activity);
                                } else {
                                    startDownload();
                                    // Polling starts right away; until onServiceConnected runs,
                                    // each tick reports the 0 of 100 defaults.
                                    handler.post(progressRunnable);
                                }
                            }

                            @Override
                            public void onUpdateIgnored(UpdateDialog dialog) {
                                dialog.dismiss();
                                // When the server marks the update as forced with the value 1,
                                // declining it closes the main activity.
                                if (version.getForce_update() == 1) {
                                    getMainActivity().finish();
                                }
                            }

                            @Override
                            public void onUpdateInstall(UpdateDialog dialog) {
                                ApkUtils.installApk(apkPath, activity);
                            }
                        });

                        updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling only stops the progress poll; nothing here stops or
                                // unbinds the service.
                                handler.removeCallbacks(progressRunnable);
                            }
                        });
                    } else {
                        messageDialog.showMessage("已经是最新版本");
                    }
                } else {
                    // Failures other than sign and controller errors show no message.
                    if (jsonData.isSignError()) {
                        messageDialog.showMessage("签名验证失败");
                    } else if (jsonData.isControllerError()) {
                        messageDialog.showMessage("服务器未知异常，请稍后再试或者提交反馈");
                    }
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
}
