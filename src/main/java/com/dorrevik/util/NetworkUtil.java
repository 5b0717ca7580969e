/*
 * Reports whether the device currently has an active network that is connected, using
 * ConnectivityManager's active network info.
 */
package com.dorrevik.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具
 */
public final class NetworkUtil {
    /**
     * 当前网络是否已连接
     * @param context 上下文
     * @return 是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        final ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as unavailable; the launcher tests
        // simulate being offline this way.
        return info != null && info.isConnected();
    }
}
