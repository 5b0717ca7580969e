/*
 * Starts SdkActivity with the game and integrator package names as extras; with no KEY_POSITION
 * set, the page shows its account panel.
 */
package com.dorrevik.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorrevik.activity.SdkActivity;

/**
 * 打开SDK内的页面
 */
public final class FragmentLauncher {
    /**
     * 打开SDK页面
     * @param context 上下文
     * @param pkgName 游戏包名
     * @param packageName 接入方包名
     */
    public static void show(Context context, String pkgName, String packageName) {
        final Intent intent = new Intent(context, SdkActivity.class);
        intent.putExtra(SdkActivity.KEY_PKG_NAME, pkgName);
        intent.putExtra(SdkActivity.KEY_PACKAGE_NAME, packageName);
        // A non-activity context, such as the Application, has no task to start into, so Android
        // requires FLAG_ACTIVITY_NEW_TASK there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
