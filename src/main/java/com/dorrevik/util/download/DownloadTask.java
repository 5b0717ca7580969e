/*
 * Fetches one URL over HTTP on a new thread and writes the body to a named file in the app's
 * external downloads directory. It then reports RESULT_SUCCESS or RESULT_FAILED to the listener on
 * that same thread. A response other than 200, or any IOException, gives RESULT_FAILED.
 * getDownloadDir also gives other code the path where the file lands, ending in a separator so a
 * file name can be appended.
 */
package com.dorrevik.util.download;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载一个文件到下载目录
 */
public final class DownloadTask {
    /** 下载成功 */
    public static final int RESULT_SUCCESS = 1;
    /** 下载失败：无法连接、HTTP错误或读写错误 */
    public static final int RESULT_FAILED = 0;

    /** 下载结果的监听，在下载线程中回调 */
    public interface DownloadListener {
        /**
         * code is RESULT_SUCCESS (1) or RESULT_FAILED (0); because this runs on the download
         * thread, any view updates have to be posted to the main thread.
         */
        void onResult(int code);
    }

    private final Context context;
    private final String fileName;
    private final String url;
    private final DownloadListener listener;

    public DownloadTask(Context context, String fileName, String url, DownloadListener listener) {
        this.context = context;
        this.fileName = fileName;
        this.url = url;
        this.listener = listener;
    }

    /**
     * 下载目录，安装程序可以读取，不存在时创建
     * @param context 上下文
     * @return 以分隔符结尾的路径
     */
    public static String getDownloadDir(Context context) {
        final File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // mkdirs returns false when the directory already exists, so its result is not checked.
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * 开始后台下载
     */
    public void start() {
        // Each call starts a new thread, so calling start twice downloads the file twice into the
        // same file.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The listener always gets exactly one result per start, whichever way download
                // returns.
                listener.onResult(download());
            }
        }, "DownloadTask").start();
    }

    private int download() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // getResponseCode sends the request; anything other than 200, such as the tests' 404,
            // returns failure before the output file is opened.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return RESULT_FAILED;
            }
            try (InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(getDownloadDir(context) + fileName)) {
                final byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            // Reached only after both streams have closed without error, because an exception from
            // close is also an IOException.
            return RESULT_SUCCESS;
        } catch (IOException e) {
            e.printStackTrace();
            return RESULT_FAILED;
        } finally {
            if (connection != null) {
                // Runs on success, on HTTP failure and on IOException alike.
                connection.disconnect();
            }
        }
    }
}
