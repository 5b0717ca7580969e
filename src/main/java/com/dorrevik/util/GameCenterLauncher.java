/*
 * Routes page requests either to an external app through deep links or to SDK-internal pages, and
 * fetches that app when it is missing or too old. openDeepLink decides by URI scheme and asks
 * tryLaunchGameCenter whether the installed package reaches MIN_VERSION_CODE; only then does it
 * fire an ACTION_VIEW intent. Otherwise downloadAndInstall checks a cached APK against an MD5,
 * downloads one in the background, or, when offline, opens a confirmation screen whose callback
 * restarts the download. The download URL, MD5 and file size are all read from shared preferences
 * and are never written here.
 */
package com.dorrevik.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorrevik.CallbackListener;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.fragment.FragmentLauncher;
import com.dorrevik.util.download.DownloadTask;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 游戏中心相关的工具
 */
public final class GameCenterLauncher {

    /** DeepLink的Scheme */
    public static final String SCHEME = "dlapp://";

    /** 游戏中心的包名 */
    public static final String GAME_CENTER_PACKAGE = "com.diguayouxi";
    /** 游戏中心的APK文件名称 */
    public static final String APK_FILE_NAME = "dl.apk";

    /** 游戏中心最小的版本号，用于唤起，仅在此版本及之后使用*/
    public static final int MIN_VERSION_CODE = 820;
    
    /**
     * 游戏中心首页
     */
    public static final String BASE_URI = "dlapp://com.diguayouxi/";

    /**
     * deeplink 打开游戏中心，游戏中心不可用时尝试下载安装
     * 
     * @param context 上下文
     * @param webPageUri 页面地址
     * @return 是否为Deeplink
     */
    public static boolean openDeepLink(final Context context, final String webPageUri) {
        // The return value reports only whether the URI uses SCHEME, not whether anything opened.
        // A deep link that could not be launched still returns true, so launchOrShowPage will not
        // fall back to the in-SDK page.
        boolean isDeeplink = false;
        if (webPageUri == null) {
            return isDeeplink;
        }

        isDeeplink = webPageUri.startsWith(SCHEME);
        if (isDeeplink) {
            // When the app is missing or outdated, this call may already have started a download;
            // the link itself is then dropped.
            if (!tryLaunchGameCenter(context, webPageUri, true, true)) {
                return isDeeplink;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webPageUri));
            // A non-Activity context has no task to launch into, so NEW_TASK is needed for
            // startActivity to succeed.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        return isDeeplink;
    }

    /**
     * 尝试启动游戏中心
     * 
     * @param context 上下文
     * @param uri 跳转页面
     * @param tryInstall 下载完成后是否安装
     * @param fromDeepLink 是否是点击deep dlapp://
     * @return 成功唤起，则为true，不成功，则false
     */
    public static synchronized boolean tryLaunchGameCenter(final Context context, final String uri,
            final boolean tryInstall, final boolean fromDeepLink) {
        boolean isSuccessLaunch = false;
        // Network state is read here only to decide on the toast; whether to download is decided
        // later in downloadAndInstall.
        final boolean networkValid = NetworkUtil.isNetworkAvailable(context);

        PackageInfo installedGameCenter = null;
        boolean isGameServiceAvailable = false;
        boolean isGameCenterInstalled = false;
        try {
            installedGameCenter = context.getPackageManager().getPackageInfo(
                    GAME_CENTER_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is an expected outcome: the exception only leaves
            // installedGameCenter null.
            e.printStackTrace();
        }

        if (installedGameCenter != null) {
            isGameCenterInstalled = true;
            // For example, versionCode 820 passes and counts as a successful launch, while 819
            // counts as installed but outdated.
            if (installedGameCenter.versionCode >= MIN_VERSION_CODE) {
                isGameServiceAvailable = true;
            }
        }

        if (isGameCenterInstalled) { // 已经安装游戏中心，判断是否可用
            if (isGameServiceAvailable) { // 与最低唤起要求一致或超过
                isSuccessLaunch = true;
            } else { // 已安装游戏中心，但版本过低
                // Without a stored download URL nothing is done, and the method returns false
                // silently.
                if (!TextUtils.isEmpty(Util.getFromSharedPreferences(
                        "dj_key_game_center_url", context))) {
                    // The toast appears only for deep-link requests with network. An offline deep
                    // link instead reaches the install screen, because showEntry is passed as
                    // true.
                    if (fromDeepLink && networkValid){
                        Toast.makeText(context, DjResources.StringRes.gameCenterOutdated, Toast.LENGTH_LONG)
                                .show();
                    }
                    downloadAndInstall(context, uri, tryInstall, true, fromDeepLink);
                }
            }
        } else { // 没有安装游戏中心
            if (!TextUtils.isEmpty(Util.getFromSharedPreferences(
                    "dj_key_game_center_url", context))) {
                if (fromDeepLink && networkValid){
                    Toast.makeText(context, DjResources.StringRes.gameCenterNotInstalled, Toast.LENGTH_LONG)
                            .show();
                }
                downloadAndInstall(context, uri, tryInstall, true, fromDeepLink);
            }
        }

        // True only for the installed-and-new-enough case; every download path returns false.
        return isSuccessLaunch;
    }
    
    private static boolean needsGameCenterInstall(final Context context) {
        PackageInfo installedGameCenter = null;
        boolean isGameServiceAvailable = false;
        boolean isGameCenterInstalled = false;
        try {
            installedGameCenter = context.getPackageManager().getPackageInfo(
                    GAME_CENTER_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (installedGameCenter != null) {
            isGameCenterInstalled = true;
            if (installedGameCenter.versionCode >= MIN_VERSION_CODE) {
                isGameServiceAvailable = true;
            }
        }
        // True when the package is absent or below MIN_VERSION_CODE. This repeats
        // tryLaunchGameCenter's test so that downloadAndInstall also checks it when entered from
        // the dialog callback.
        return !isGameCenterInstalled || !isGameServiceAvailable;
    }

    private static void openGameCenterDefault(final Context context) {
        // An empty uri with both flags false means no toasts, no install screen, and no
        // installation after a download.
        tryLaunchGameCenter(context, "", false, false);
    }
    
    /**
     * 下载并安装游戏中心
     * @param context 上下文
     * @param uri 触发下载的页面地址
     * @param tryInstall 是否下载成功后主动安装
     * @param showEntry 无网络时是否需要弹出确认窗口。
     * @param fromDeepLink 是否是点击deep dlapp://
     */
    static synchronized void downloadAndInstall(final Context context, final String uri,
            final boolean tryInstall, final boolean showEntry, final boolean fromDeepLink) {
        // The URL and MD5 are read once, up front; the download callback compares against this
        // captured MD5.
        final String downloadUrl = Util.getFromSharedPreferences("dj_key_game_center_url",
                context);
        final String md5 = Util.getFromSharedPreferences("dj_KEY_GAME_CENTER_MD5", context);
        final String targetFilePath = DownloadTask.getDownloadDir(context) + APK_FILE_NAME;
        // Installation is checked again, so a request that arrives after the app was installed or
        // updated does nothing.
        if (needsGameCenterInstall(context)) {
            final File apkFile = new File(targetFilePath);

            boolean fileAvailable = false;
            if (apkFile.exists()) {
                String checkMd5 = FileMd5Util.getMd5(apkFile);
                // The comparison ignores case, so upper- and lower-case hex digests match. A null
                // stored MD5 never matches, which forces a new download.
                if (checkMd5.equalsIgnoreCase(md5)) {
                    // 文件可用
                    fileAvailable = true;
                }
            }

            if (fileAvailable) { // if file is available, just install immediately.
                if (tryInstall) {
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The package installer is opened on a file URI of the APK. NEW_TASK is set
                    // because the context need not be an Activity.
                    it.setDataAndType(Uri.parse("file://" + targetFilePath),
                            "application/vnd.android.package-archive");
                    context.startActivity(it);
                }
            } else {
                final boolean networkValid = NetworkUtil.isNetworkAvailable(context);
                // Downloads whenever there is network. Without network it still downloads when
                // showEntry is false, which is how the confirm path of the install screen forces
                // an attempt.
                if (networkValid || !showEntry) {
                    new DownloadTask(context, APK_FILE_NAME, downloadUrl,
                            new DownloadTask.DownloadListener() {
                                @Override
                                public void onResult(int code) {

                                    // The downloaded file is verified again before installing, so
                                    // a file whose digest differs never reaches the installer and
                                    // a toast is shown instead.
                                    if (code == DownloadTask.RESULT_SUCCESS) {

                                        File targetFile = new File(targetFilePath);
                                        boolean success = false;
                                        if (targetFile.exists()) {
                                            String targetFileMd5 = FileMd5Util.getMd5(targetFile);
                                            if (targetFileMd5.equalsIgnoreCase(md5)) {
                                                // 文件可用
                                                success = true;
                                            }
                                        }
                                        if (success) {
                                            if (tryInstall) {
                                                Intent it = new Intent(Intent.ACTION_VIEW);
                                                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                it.setDataAndType(Uri.parse("file://"
                                                        + targetFilePath),
                                                        "application/vnd.android.package-archive");
                                                context.startActivity(it);
                                            }
                                        } else {
                                            // Posting to the main looper shows the toast there,
                                            // whatever thread calls onResult.
                                            new Handler(context.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(context.getApplicationContext(),
                                                            "下载文件校验失败", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    } else {
                                        new Handler(context.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context.getApplicationContext(),
                                                        "下载失败", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            }).start();// 后台下载
                } else {
                    // Offline with showEntry set, only deep-link requests get the confirmation
                    // screen; all other requests end silently.
                    if (fromDeepLink) {
                        showInstallDialog(context, uri, tryInstall);
                    }
                }
            }
        }
    }
    
    /**
     * 显示安装游戏中心的确认页面
     * @param context 上下文
     * @param uri 跳转到的网页
     * @param tryInstall 下载完成后是否安装
     */
    private static void showInstallDialog(final Context context, final String uri,
            final boolean tryInstall) {
        Intent it = new Intent();
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra("KEY_POSITION", SdkActivity.POSITION_INSTALL_DIALOG);
        String content = "当前操作需在星游APP中完成，是否安装？";
        // URIs containing giftdetail get a more specific prompt; a null or empty uri keeps the
        // generic text.
        if (!TextUtils.isEmpty(uri) && uri.contains("giftdetail")) {
            content = "该礼包仅限在星游APP中领取，是否安装？";
        }
        it.putExtra("KEY_CONTENT", content);
        it.putExtra("KEY_TEXT_BUTTON1", "取消");
        // The stored size is in bytes and is divided down to whole megabytes with integer
        // division: 15728640 becomes 15. Anything under 1048576 gives 0 and a button label without
        // a size.
        int fileSize = Integer.parseInt(Util.getFromSharedPreferences(
                "dj_KEY_GAME_CENTER_FILESIZE", context)) / 1024 / 1024;
        if (fileSize != 0) {
            it.putExtra("KEY_TEXT_BUTTON2", "安装(" + fileSize + "MB)");
        } else {
            it.putExtra("KEY_TEXT_BUTTON2", "安装");
        }
        it.setClass(context, SdkActivity.class);
        context.startActivity(it);
        // This is a single static slot, so a later screen replaces this callback. Only state 1
        // (the install button) acts; any other state is ignored.
        CallbackHolder.dialogCallback = new CallbackListener() {
            @Override
            public void callback(int state, Object data) {
                if (state == 1) { // 安装
                    Toast.makeText(context, "正在下载，稍后将启动安装", Toast.LENGTH_LONG).show();
                    // showEntry false forces the download even without network, and fromDeepLink
                    // false keeps this path from opening the screen again.
                    downloadAndInstall(context, uri, tryInstall, false, false);
                }
            }
        };
    }
    
    /**
     * 打开指定页面
     * @param context 上下文
     * @param pkgName 包名
     * @param uri 页面地址
     */
    public static void openPage(final Context context, final String pkgName, final String uri) {
        launchOrShowPage(context, pkgName, "", uri);
    }
    
    /**
     * 通过deeplink打开页面，不是deeplink时由SDK内页面处理
     * @param context 上下文
     * @param pkgName 游戏包名
     * @param packageName 接入方包名
     * @param uri 页面地址
     */
    public static void launchOrShowPage(final Context context, final String pkgName, final String packageName, final String uri) {
        // Falls back to the SDK page only when uri is null or lacks SCHEME.
        if (!openDeepLink(context, uri)) {
            showFragment(context, pkgName, packageName);
        }
    }
    
    /**
     * 在SDK内显示页面
     * @param context 上下文
     * @param pkgName 包名
     * @param packageName 游戏包名
     */
    private static void showFragment(final Context context, final String pkgName, final String packageName) {
        FragmentLauncher.show(context, pkgName, packageName);
    }

    private static boolean openGameCenter(final Context context) {
        // BASE_URI starts with SCHEME, so this always returns true.
        return openDeepLink(context, GameCenterLauncher.BASE_URI);
    }

    private static boolean openGameDetail(final Context context, final String gameId) {
        // The host app's own package name goes into pkgName, and gameId is inserted without
        // encoding.
        return openDeepLink(
                context,
                GameCenterLauncher.BASE_URI + "gamedetail?pkgName=" + context.getPackageName()
                        + "&resType=5&resId=" + gameId);
    }

    /**
     * 跳转指定网页
     * @param context 上下文
     * @param url 链接
     * @return 是否成功
     */
    public static boolean openWebPage(final Context context, String url) {
        try {
            // The whole URL is percent-encoded so that its own ?, & and / stay inside one query
            // value; "a=1&b=2" becomes "a%3D1%26b%3D2". If encoding throws, the raw URL is used.
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return openDeepLink(context, BASE_URI + "webpage?url=" + url);
    }
}
