/*
 * Runs the app update. onCreate fills in the screen from the intent extras and starts a background
 * thread that downloads the APK into the download directory. Each buffer written posts a progress
 * and size update to the UI thread. When the copy ends, the installer is opened through the
 * FileProvider and the activity finishes with result 2; any exception finishes it with result 3
 * instead.
 */
package com.cw.sdk.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.cw.sdk.R;
import com.cw.sdk.update.storage.FileManager;
import com.cw.sdk.update.storage.Logger;
import com.cw.sdk.update.ui.MyProgressBar;
import com.cw.sdk.update.ui.SplashImgLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * The update screen (started by the launch gate with key_apk_url, key_file_provider, key_update_info and
 * key_background_list): shows the update text over the background image, downloads the APK with its
 * progress, hands it to the installer through the FileProvider and returns 2 (3 when the download fails).
 */
public class UptActivity extends Activity {

    private MyProgressBar progressBar;
    private TextView sizeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upt);
        progressBar = findViewById(R.id.upt_progress);
        sizeText = findViewById(R.id.upt_size);
        Intent intent = getIntent();
        String info = intent.getStringExtra("key_update_info");
        // The update text is optional; without it, the layout's own text stays.
        if (info != null) {
            ((TextView) findViewById(R.id.upt_info)).setText(info);
        }
        List<String> backgrounds = intent.getStringArrayListExtra("key_background_list");
        // Only the first background entry is shown; an empty or absent list leaves the default
        // image.
        if (backgrounds != null && !backgrounds.isEmpty()) {
            new SplashImgLoader().displayImage(this, backgrounds.get(0), (ImageView) findViewById(R.id.upt_background));
        }
        final String apkUrl = intent.getStringExtra("key_apk_url");
        final String fileProvider = intent.getStringExtra("key_file_provider");
        // The download runs off the main thread, since Android does not allow network I/O there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(apkUrl, fileProvider);
            }
        }).start();
    }

    private void download(String apkUrl, final String fileProvider) {
        // The file is named after the URL's last path segment, so a URL ending in /game-2.apk is
        // saved as game-2.apk. Any earlier file of that name is overwritten.
        final File file = new File(FileManager.Companion.downloadDir(this), Uri.parse(apkUrl).getLastPathSegment());
        try {
            file.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(apkUrl).openConnection();
            // The length is -1 when the server does not send one, and the progress then stays at
            // 0.
            final long total = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // A final copy of the running count for the runnable, since done keeps
                    // changing.
                    final long current = done;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // For example, 512 KB done of 2048 KB gives 524288 * 100 / 2097152 =
                            // 25. The multiplication comes first so that small fractions do not
                            // truncate to 0, and it runs in long, which keeps it from overflowing.
                            progressBar.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
                            sizeText.setText(FileManager.Companion.formatSize(current) + " / " + FileManager.Companion.formatSize(total));
                        }
                    });
                }
            } finally {
                // Disconnects whether the copy succeeded or threw; an exception still reaches the
                // catch below.
                connection.disconnect();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    // The fileProvider extra names the FileProvider authority, and the download
                    // directory must be among the paths that provider exposes.
                    install.setDataAndType(FileProvider.getUriForFile(UptActivity.this, fileProvider, file),
                            "application/vnd.android.package-archive");
                    // The read grant lets the installer open the content URI, and NEW_TASK starts
                    // it in a task of its own.
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(install);
                    // Result 2 is set as soon as the installer has been started, not when
                    // installation completes.
                    setResult(2);
                    finish();
                }
            });
        } catch (Exception e) {
            // Any failure, including a bad URL or a directory that cannot be created, is logged
            // and ends the screen with result 3.
            Logger.logError("download failed, url=" + apkUrl + ": " + e);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setResult(3);
                    finish();
                }
            });
        }
    }
}
