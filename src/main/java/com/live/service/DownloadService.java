/*
 * A bound service that downloads one file on a background thread and exposes its state to bound
 * clients. Clients get the service through DownloadBinder, call startDownload, then poll
 * isDownloading, getMax and getProgress. download streams the body to disk and updates max and
 * progress as it goes. progress equals max only once the transfer has ended, whether it succeeded
 * or failed. The service stops itself after each run.
 */
package com.live.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.live.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 后台下载安装包：在线程里把 url 下载到 path，通过 getMax/getProgress 报告进度
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";

    private final DownloadBinder binder = new DownloadBinder();
    /**
     * These fields are volatile because the download thread writes them while clients read them
     * from other threads.
     */
    private volatile boolean downloading = false;
    private volatile int max = 100;
    private volatile int progress = 0;

    public static Intent createIntent(Context context) {
        return new Intent(context, DownloadService.class);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public void startDownload(final String url, final String path) {
        // The state is reset before the thread starts, so a poll right after this call reads 0 of
        // 100 and not the end state of an earlier run.
        downloading = true;
        max = 100;
        progress = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                try {
                    download(url, file);
                } catch (IOException e) {
                    LogUtil.error(TAG, "下载失败：" + e.getMessage());
                    // Removes any partly written file, so whatever checks the file afterwards does
                    // not find a truncated one.
                    file.delete();
                    // 结束进度，让界面进入安装步骤，由安装前的检查提示重新下载
                    progress = max;
                } finally {
                    // Runs on success and failure alike; stopSelf ends the started state, but the
                    // service stays up while clients are still bound.
                    downloading = false;
                    stopSelf();
                }
            }
        }).start();
    }

    private void download(String url, File file) throws IOException {
        // execute blocks, which is why it runs only on the worker thread; a non-2xx status still
        // gives a response, checked below.
        Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // contentLength is -1 when unknown, and max then stays 100; a 5000-byte body announced
            // as such sets max to 5000.
            if (body.contentLength() > 0) {
                max = (int) body.contentLength();
            }
            // Creates the target's parent directories so that FileOutputStream can open the file.
            file.getParentFile().mkdirs();
            int done = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // progress stays below max while bytes still arrive, so progress equal to max
                    // means finished; with an unknown length, progress stays at 0 after a first
                    // read of 100 bytes or more.
                    if (done < max) {
                        progress = done;
                    }
                }
            }
            // If more bytes arrived than max, max grows to the byte count; for an unknown length
            // of 5000 bytes, max and progress both become 5000.
            max = Math.max(max, done);
            progress = max;
        }
    }

    /**
     * Returned by onBind so that a client in the same process can reach this service object
     * directly.
     */
    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }
}
