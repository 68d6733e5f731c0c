// Stand-in for the ad network library's APK downloader: downloads a URL (file:, http:) into
// ApkUtils.getApkFile on a background thread and reports progress, completion or failure from it.
package com.qapp.appunion.sdk.newapi;

import android.content.Context;

import com.qapp.appunion.sdk.ApkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApkDownloadManager {

    private static final ApkDownloadManager INSTANCE = new ApkDownloadManager();

    private final Map<String, DownloadTask> tasks = new HashMap<>();

    public interface ProgressListener {
        /** 0 to 99 while the file downloads, 100 once it is in place. */
        void onProgress(int progress);
    }

    public interface DownloadListener extends ProgressListener {
        /** The APK was already on disk; nothing was downloaded. */
        void onDownloaded(String path);

        void onCompleted(String path, DownloadTask task);

        void onStart(String url);

        void onFailed(String message);
    }

    public static class DownloadTask {
        public final String url;
        public final File file;
        final List<ProgressListener> progressListeners = new CopyOnWriteArrayList<>();
        final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();

        DownloadTask(String url, File file) {
            this.url = url;
            this.file = file;
        }
    }

    public static ApkDownloadManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isDownloading(String url) {
        return tasks.containsKey(url);
    }

    public synchronized void addProgressListener(String url, ProgressListener listener) {
        DownloadTask task = tasks.get(url);
        if (task != null) {
            task.progressListeners.add(listener);
        }
    }

    /** Joins a running download of the same url rather than starting a second one. */
    public void download(Context context, String url, int type, DownloadListener listener) {
        File file = ApkUtils.getApkFile(context, url);
        if (file == null) {
            listener.onFailed("No download url");
            return;
        }
        if (file.exists() && ApkUtils.isApkValid(context, file.getPath())) {
            listener.onDownloaded(file.getPath());
            return;
        }
        final DownloadTask task;
        synchronized (this) {
            DownloadTask running = tasks.get(url);
            task = running != null ? running : new DownloadTask(url, file);
            task.listeners.add(listener);
            task.progressListeners.add(listener);
            if (running != null) {
                return;
            }
            tasks.put(url, task);
        }
        Thread thread = new Thread(() -> run(task), "ApkDownload");
        thread.setDaemon(true);
        thread.start();
    }

    private void run(DownloadTask task) {
        for (DownloadListener listener : task.listeners) {
            listener.onStart(task.url);
        }
        File part = new File(task.file.getPath() + ".part");
        try {
            task.file.getParentFile().mkdirs();
            URLConnection connection = new URL(task.url).openConnection();
            long total = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int last = -1;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    int progress = total > 0 ? (int) (done * 99 / total) : 0;
                    if (progress != last) {
                        last = progress;
                        for (ProgressListener listener : task.progressListeners) {
                            listener.onProgress(progress);
                        }
                    }
                }
            }
            if (!part.renameTo(task.file)) {
                throw new IOException("Can't move " + part + " to " + task.file);
            }
        } catch (IOException e) {
            part.delete();
            finish(task);
            for (DownloadListener listener : task.listeners) {
                listener.onFailed(e.toString());
            }
            return;
        }
        finish(task);
        for (ProgressListener listener : task.progressListeners) {
            listener.onProgress(100);
        }
        for (DownloadListener listener : task.listeners) {
            listener.onCompleted(task.file.getPath(), task);
        }
    }

    private synchronized void finish(DownloadTask task) {
        tasks.remove(task.url);
    }
}
