/*
 * Acts as the launch gate: it checks runtime permissions, then either registers the terminal or
 * goes straight to a version check, and moves on to the main or login screen. Each request's
 * result arrives later as a sticky ApiResponse on EventBus. onMessageEvent routes it by request
 * type and chains registration into the version check. When a newer build exists, the update
 * dialog either installs a matching APK already at apkPath or starts DownloadService. A bound
 * connection plus a one-second polling Runnable then drive the progress bar. onStart and onStop
 * pair the EventBus registration and service binding, and that pairing relies on serviceIntent
 * staying null until the first download.
 */
package com.live.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.view.View;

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
import com.live.util.LogUtil;
import com.live.util.PermissionUtils;
import com.live.util.StorageUtils;
import com.live.vo.AppVersion;
import com.live.vo.JsonData;
import com.live.vo.TerminalRegisterVo;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WelcomeActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "WelcomeActivity";

    private UpdateDialog updateDialog;
    private MessageDialog messageDialog;
    private LoadingDialog loadingDialog;

    /**
     * Both are set only when a newer version is found, and are read later by the update callbacks
     * and the service connection.
     */
    private String apkPath;
    private String downloadUrl;
    /**
     * All of these are checked as one group, and if any one is missing the whole array is
     * requested again.
     */
    private String[] requiredPermissions = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE};
    /**
     * Compared in onRequestPermissionsResult to pick out this activity's own request.
     */
    private int permissionRequestCode = 1;
    /**
     * Created while the activity is constructed on the main thread, so progressUpdater posts run
     * on the UI thread and may touch the dialog.
     */
    private Handler handler = new Handler();

    /**
     * Stays null until the first download starts, so onStart and onStop bind and unbind only once
     * a binding has actually been made.
     */
    private Intent serviceIntent;
    private DownloadService downloadService;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A download asked for before the binding finished starts here once, and the flag is
            // cleared so later rebinds from onStart do not start it again. If the service is
            // already downloading, nothing is restarted.
            downloadService = ((DownloadService.DownloadBinder) service).getService();
            if (pendingDownload) {
                pendingDownload = false;

                if (!downloadService.isDownloading()) {
                    downloadService.startDownload(downloadUrl, apkPath);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With no service, progressUpdater falls back to showing 0 of 100 and keeps polling.
            downloadService = null;
        }
    };
    private boolean pendingDownload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.setFullScreen(this);
        setContentView(R.layout.activity_welcome);

        updateDialog = new UpdateDialog(this);
        messageDialog = new MessageDialog(this);
        loadingDialog = new LoadingDialog(this);

        LogUtil.error(TAG, "onCreate...");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.error(TAG, "onRestart...");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering for sticky events means a response posted while the activity was stopped is
        // still delivered here.
        EventBus.getDefault().register(this);

        if (serviceIntent != null) {
            bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        }

        // An open dialog means the flow is already waiting on the user, so it is not restarted.
        // Returning from app settings has no dialog showing, because it was dismissed before
        // leaving, so permissions are checked again.
        if (!updateDialog.isShowing() && !loadingDialog.isShowing() && !messageDialog.isShowing()) {
            checkPermissions();
        }
        LogUtil.error(TAG, "onStart...");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.error(TAG, "onResume...");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.error(TAG, "onPause...");
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (serviceIntent != null) {
            // Runs only when onStart or startDownloadService has bound, which keeps bind and
            // unbind calls paired.
            unbindService(serviceConnection);
        }
        EventBus.getDefault().unregister(this);
        LogUtil.error(TAG, "onStop...");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.error(TAG, "onDestroy...");
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(ApiResponse event) {
        // Removing the sticky copy stops the same response from being delivered again on the next
        // register in onStart.
        EventBus.getDefault().removeStickyEvent(event);

        // Any response, successful or not, ends the loading state shown by a retry.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (TerminalRegisterRequest.matches(event)) {
            if (event.isSuccessful()) {
                JsonData<TerminalRegisterVo> data = event.parseBody();
                if (data.isSuccess()) {
                    TerminalRegisterVo terminalInfo = data.getData();
                    // The registration result is stored before the version check, so the check
                    // runs with the new terminal session.
                    SessionStore.saveUserInfo(terminalInfo.getTid(), terminalInfo.getPk());

                    new CheckVersionRequest().execute();
                } else {
                    messageDialog.showMessage("服务器未知异常，请稍后再试或者提交反馈");
                }
            } else {
                // Retry runs the very request object carried by the event again, and the new
                // response comes back through this same method.
                messageDialog.showConfirm("网络异常，请检查网络后重试", "重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        messageDialog.dismiss();

                        loadingDialog.show();
                        event.getRequest().execute();
                    }
                });
            }
        } else if (CheckVersionRequest.matches(event)) {
            if (event.isSuccessful()) {
                JsonData<AppVersion> data = event.parseBody();
                if (data.isSuccess()) {
                    final AppVersion latestVersion = data.getData();
                    // An update is offered only when the server's version_code is strictly greater
                    // than the installed one. For example, server 12 against installed 12 skips
                    // straight to the next screen, as does a null version.
                    if (latestVersion != null && latestVersion.getVersion_code() > ApkUtils.getVersionCode(this)) {
                        // The target file is named by the server's file_name inside the download
                        // directory, and the URL is built from the version uid.
                        apkPath = StorageUtils.getDownloadDir() + File.separator + latestVersion.getFile_name();
                        downloadUrl = String.format("https://app.example/api/download/%s", latestVersion.getUid());

                        updateDialog.showUpdate(latestVersion.getNotes(), new UpdateDialog.OnUpdateActionListener() {
                            @Override
                            public void onUpdateConfirmed(UpdateDialog updateDialog) {
                                // If a file already at apkPath parses as an APK with this app's
                                // package name, it is installed without downloading. Otherwise a
                                // fresh download starts and polling begins.
                                PackageInfo packageInfo = ApkUtils.getApkPackageInfo(apkPath, WelcomeActivity.this);
                                if (isOwnPackage(packageInfo)) {
                                    WelcomeActivity.this.updateDialog.showInstall();
                                    ApkUtils.installApk(apkPath, WelcomeActivity.this);
                                } else {
                                    startDownloadService();
                                    handler.post(progressUpdater);
                                }
                            }

                            @Override
                            public void onUpdateIgnored(UpdateDialog updateDialog) {
                                updateDialog.dismiss();
                                // A force_update value of 1 closes the app when the update is
                                // declined. Any other value lets the user continue.
                                if (latestVersion.getForce_update() == 1) {
                                    WelcomeActivity.this.finish();
                                } else {
                                    navigateToNextScreen();
                                }
                            }

                            @Override
                            public void onUpdateInstall(UpdateDialog updateDialog) {
                                // The downloaded file is checked again before install. If it does
                                // not parse or belongs to another package, the user can delete it
                                // and download again.
                                PackageInfo packageInfo = ApkUtils.getApkPackageInfo(apkPath, WelcomeActivity.this);
                                if (isOwnPackage(packageInfo)) {
                                    ApkUtils.installApk(apkPath, WelcomeActivity.this);
                                } else {
                                    messageDialog.showConfirm("安装失败，程序包异常", "重新下载", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            messageDialog.dismiss();
                                            new File(apkPath).delete();

                                            startDownloadService();
                                            handler.post(progressUpdater);
                                        }
                                    });
                                }
                            }
                        });
                        updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling the dialog stops the polling loop so it does not keep
                                // updating a dismissed dialog.
                                handler.removeCallbacks(progressUpdater);
                            }
                        });
                    } else {
                        this.navigateToNextScreen();
                    }
                } else if (data.isSignError()) {
                    //签名验证失败
                    messageDialog.showMessage("签名验证失败");
                } else if (data.isControllerError()) {
                    messageDialog.showMessage("服务器未知异常，请稍后再试或者提交反馈");
                }
            } else {
                messageDialog.showConfirm("网络异常，请检查网络后重试", "重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        messageDialog.dismiss();

                        loadingDialog.show();
                        event.getRequest().execute();
                    }
                });
            }
        }
    }

    /**
     * False when the file is missing or cannot be parsed (null info), or when it is a different
     * app.
     */
    private boolean isOwnPackage(PackageInfo packageInfo) {
        return packageInfo != null && getPackageName().equals(packageInfo.packageName);
    }

    private void checkRegistration() {
        // An existing registration is reused only when a user id is stored and both the OS release
        // and the app version name match the last recorded values. For example, an OS upgrade
        // alone forces a new registration.
        if (SessionStore.hasUserId()
                && Build.VERSION.RELEASE.equals(SessionStore.getLastSysVersion())
                && ApkUtils.getVersionName(this).equals(SessionStore.getLastAppVersion())) {
            new CheckVersionRequest().execute();
        } else {
            new TerminalRegisterRequest().execute();
        }
    }

    private void checkPermissions() {
        if (PermissionUtils.hasPermissions(this, requiredPermissions)) {
            checkRegistration();
        } else {
            // Runtime requests exist only from M onward. On older systems permissions are fixed at
            // install, so a missing one can only be fixed in settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, requiredPermissions, permissionRequestCode);
            } else {
                showPermissionDenied();
            }
        }
    }

    private void showPermissionDenied() {
        // The settings button leaves the app, and onStart re-checks permissions on return. The
        // other button closes the activity.
        messageDialog.showTwoButtons("应用缺少必要权限，否则程序无法运行。", "去设置", "拒绝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    case R.id.enter:
                        PermissionUtils.openAppSettings(WelcomeActivity.this);
                        break;
                    case R.id.cancel:
                        WelcomeActivity.this.finish();
                        break;
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // Re-checks every permission that was requested rather than reading grantResults, so
            // any single denial leads to the denial dialog.
            if (PermissionUtils.hasPermissions(this, permissions)) {
                checkRegistration();
            } else {
                showPermissionDenied();
            }
        }
    }

    /**
     * Starting the service keeps the download alive apart from this binding, and binding gives
     * access to progress. The flag is set after bindService but still in time, because the
     * connection callback arrives later on the main thread.
     */
    private void startDownloadService() {
        serviceIntent = DownloadService.createIntent(this);
        startService(serviceIntent);
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        pendingDownload = true;
    }

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Polls once a second. At 40 of 100 it updates the bar and reschedules. At 100 of 100
            // it stops and switches the dialog to install. While unbound it shows 0 of 100 and
            // keeps waiting.
            boolean done = true;
            int max = 100, progress = 0;
            if (downloadService != null) {
                max = downloadService.getMax();
                progress = downloadService.getProgress();
            }
            updateDialog.updateProgress(max, progress);
            if (progress < max) {
                done = false;
                handler.postDelayed(this, 1000);
            }

            if (done) {
                updateDialog.showInstall();
            }
        }
    };

    private void navigateToNextScreen() {
        // Finishing first keeps this screen out of the back stack of the next one.
        this.finish();
        if (SessionStore.isLoggedIn()) {
            MainActivity.start(this);
        } else {
            LoginActivity.start(this);
            // The fade transition applies only on the login path.
            this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
