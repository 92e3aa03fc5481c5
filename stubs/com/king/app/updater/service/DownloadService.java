// Stand-in for the app updater library's DownloadService (com.king.app.updater, not served):
// started with the config (d.f.a.a.b) under "app_update_config", it downloads the file at the
// config's URL into the app's files (or the config's folder) under the URL's last path segment.
// Installing the downloaded package is the device's part and is left out.
package com.king.app.updater.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import d.f.a.a.b;

public class DownloadService extends IntentService {
    public DownloadService() {
        super("DownloadService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        b config = intent == null ? null : (b) intent.getSerializableExtra("app_update_config");
        if (config == null || TextUtils.isEmpty(config.b)) {
            Log.w("AppUpdater", "No download address.");
            return;
        }
        try {
            File folder = TextUtils.isEmpty(config.c) ? getFilesDir() : new File(config.c);
            File file = download(config.b, folder);
            // Only a notice of the finished file is posted in this stub; the library's service
            // shows download progress in its notification while the download runs.
            if (config.e) {
                notifyDone(file.getName());
            }
        } catch (IOException e) {
            Log.w("AppUpdater", "Download of " + config.b + " failed", e);
        }
    }

    /** Fetches the address into folder/<last path segment>; the file appears only when complete. */
    static File download(String address, File folder) throws IOException {
        URL url = new URL(address);
        String path = url.getPath();
        File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
        File part = new File(folder, file.getName() + ".part");
        folder.mkdirs();
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + address);
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            connection.disconnect();
        }
        if (!part.renameTo(file)) {
            throw new IOException("Cannot write " + file);
        }
        return file;
    }

    private void notifyDone(String name) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("app_update", "App update", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, "app_update");
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done).setContentTitle(name);
        manager.notify(1, builder.build());
    }
}
