/*
 * Drives GameCenterLauncher under Robolectric against a local HTTP server that serves a fixed APK
 * body at /dl.apk and 404 elsewhere, counting requests. Each test places its settings in default
 * SharedPreferences and its connectivity in the shadow ConnectivityManager before calling the
 * launcher. Downloads run asynchronously and are awaited by idling the main looper and polling for
 * a started activity or toast. Cases cover an installed game center, download with MD5 check and
 * reuse of the checked file, download and checksum failures, a missing URL, and the offline
 * install dialog.
 */
package com.dorrevik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.util.download.DownloadTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicInteger;

/** Deep links into the game-center app, its download, install and install confirmation. */
@RunWith(RobolectricTestRunner.class)
public class GameCenterLauncherTest {
    /**
     * The body served at /dl.apk; the passing cases store its MD5 as the expected checksum.
     */
    private static final byte[] APK = "an apk's bytes".getBytes();
    private static final String LINK = "dlapp://com.diguayouxi/gamedetail?resId=1";

    private Application app;
    private HttpServer server;
    /**
     * Incremented on the server's handler thread, so tests can show a download happened once or
     * not at all.
     */
    private final AtomicInteger requests = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port, which configure reads back through
        // getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            boolean found = exchange.getRequestURI().getPath().equals("/dl.apk");
            // A length of -1 sends the 404 with no body; a 200 declares the exact APK length.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? APK.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(APK);
                }
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void installGameCenter(int versionCode) {
        PackageInfo info = new PackageInfo();
        // Registers the package under the name the launcher looks for, with the given versionCode:
        // 820 marks it current and 819 outdated.
        info.packageName = GameCenterLauncher.GAME_CENTER_PACKAGE;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void configure(String path, String md5, boolean networkUp) {
        // These keys hold the download URL, the expected MD5 and the file size the launcher reads;
        // 5242880 bytes is 5 × 1024 × 1024, which the install button shows as 5MB.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("dj_key_game_center_url",
                        "http://127.0.0.1:" + server.getAddress().getPort() + path)
                .putString("dj_KEY_GAME_CENTER_MD5", md5)
                .putString("dj_KEY_GAME_CENTER_FILESIZE", "5242880")
                .commit();
        // A connected Wi-Fi network means online; null leaves no active network, which the offline
        // test uses to make the launcher ask before installing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(networkUp ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            // Uppercase hex of the digest, stored as the MD5 setting.
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /** Waits for the download thread: the next started activity, or the given toast. */
    private Intent awaitStarted(String toast) throws InterruptedException {
        // Polls up to 500 times with 20 ms sleeps, about 10 seconds, idling the main looper on
        // each pass so work posted from the download thread runs.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            // Returns the intent if one was started, or null once the expected toast appears; a
            // null result therefore means the toast came and no activity started.
            if (started != null || (toast != null && toast.equals(ShadowToast.getTextOfLatestToast()))) {
                return started;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing happened");
    }

    private void assertInstaller(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("file://" + downloadedApk().getPath(), intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    private File downloadedApk() {
        // The same path the launcher downloads to: getDownloadDir plus APK_FILE_NAME.
        return new File(DownloadTask.getDownloadDir(app) + GameCenterLauncher.APK_FILE_NAME);
    }

    @Test
    public void deepLinkStartsInstalledGameCenter() throws Exception {
        installGameCenter(820);
        // An installed, current game center receives the link as an ACTION_VIEW intent.
        assertTrue(GameCenterLauncher.openDeepLink(app, LINK));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(LINK, intent.getDataString());

        assertTrue(GameCenterLauncher.openWebPage(app, "http://example.com/a b?x=1"));
        assertEquals(GameCenterLauncher.BASE_URI + "webpage?url="
                + URLEncoder.encode("http://example.com/a b?x=1", "UTF-8"),
                shadowOf(app).getNextStartedActivity().getDataString());

        assertFalse(GameCenterLauncher.openDeepLink(app, "http://example.com/"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void missingGameCenterIsDownloadedCheckedAndInstalled() throws Exception {
        // No game center is installed here; the network is up and the checksum matches the served
        // body.
        configure("/dl.apk", md5(APK), true);
        assertTrue(GameCenterLauncher.openDeepLink(app, LINK));
        // The not-installed toast appears at once, before the background download starts the
        // installer.
        assertEquals(app.getString(R.string.dj_game_center_not_installed), ShadowToast.getTextOfLatestToast());
        assertInstaller(awaitStarted(null));
        assertEquals(1, requests.get());

        // the APK is there with the right MD5: straight to the installer, no download
        GameCenterLauncher.openDeepLink(app, LINK);
        // The file is reused and the installer starts synchronously, so no waiting is needed.
        assertInstaller(shadowOf(app).getNextStartedActivity());
        assertEquals(1, requests.get());
    }

    @Test
    public void outdatedGameCenterDownloadFailuresToastAndInstallNothing() throws Exception {
        // 819 is below the accepted version, so the launcher treats the game center as outdated.
        installGameCenter(819);
        String otherMd5 = md5("other bytes".getBytes());
        configure("/dl.apk", otherMd5, true);
        GameCenterLauncher.openDeepLink(app, LINK);
        assertEquals(app.getString(R.string.dj_game_center_outdated), ShadowToast.getTextOfLatestToast());
        // The served bytes do not match otherMd5, so the check fails with its toast and no
        // installer starts.
        assertNull(awaitStarted("下载文件校验失败"));

        // The server answers this path with 404, so the download itself fails.
        configure("/missing.apk", otherMd5, true);
        GameCenterLauncher.openDeepLink(app, LINK);
        assertNull(awaitStarted("下载失败"));
    }

    @Test
    public void withoutDownloadUrlNothingHappens() {
        // No URL is stored in preferences, so the launcher returns false and shows neither an
        // activity nor a toast.
        assertFalse(GameCenterLauncher.tryLaunchGameCenter(app, LINK, true, true));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }

    private SdkActivity openInstallDialog(String link) {
        GameCenterLauncher.openDeepLink(app, link);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Offline, the launcher starts SdkActivity for its install dialog instead of downloading;
        // the intent is replayed to build that dialog.
        assertEquals(SdkActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SdkActivity.class, intent).setup().get();
    }

    @Test
    public void offlineDeepLinkAsksBeforeInstalling() throws Exception {
        configure("/dl.apk", md5(APK), false);
        // A giftdetail link gets gift-specific dialog text, while a gamedetail link gets the
        // generic text checked below.
        SdkActivity gift = openInstallDialog("dlapp://com.diguayouxi/giftdetail?id=7");
        assertEquals("该礼包仅限在星游APP中领取，是否安装？",
                ((TextView) gift.findViewById(R.id.dj_dialog_content)).getText().toString());
        // Button 1 reports state 0: it closes the dialog with no download request and no started
        // activity.
        Button cancel = gift.findViewById(R.id.dj_dialog_button1);
        assertEquals("取消", cancel.getText().toString());
        cancel.performClick();
        assertTrue(gift.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, requests.get());

        SdkActivity dialog = openInstallDialog(LINK);
        assertEquals("当前操作需在星游APP中完成，是否安装？",
                ((TextView) dialog.findViewById(R.id.dj_dialog_content)).getText().toString());
        Button install = dialog.findViewById(R.id.dj_dialog_button2);
        // The stored size of 5242880 bytes is shown as 5MB.
        assertEquals("安装(5MB)", install.getText().toString());
        install.performClick();
        // Confirming starts the download while still offline, shows a progress toast and then
        // starts the installer.
        assertEquals("正在下载，稍后将启动安装", ShadowToast.getTextOfLatestToast());
        assertInstaller(awaitStarted(null));
    }
}
