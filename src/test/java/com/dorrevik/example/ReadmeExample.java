package com.dorrevik.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.activity.SdkActivity;
import com.dorrevik.util.GameCenterLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's example: a game's part, with Robolectric standing in for Android. */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {
    @Test
    public void run() {
        Application game = RuntimeEnvironment.getApplication();
        PackageInfo gameCenter = new PackageInfo();
        gameCenter.packageName = "com.diguayouxi";
        // 820 is the version the launcher tests treat as installed and current; 819 is reported as
        // outdated there.
        gameCenter.versionCode = 820;
        shadowOf(game.getPackageManager()).installPackage(gameCenter);

        GameCenterLauncher.openPage(game, "com.example.game", "dlapp://com.diguayouxi/gamedetail?resId=1");
        Intent deepLink = shadowOf(game).getNextStartedActivity();
        System.out.println("dlapp:// link: started " + deepLink.getAction() + " " + deepLink.getDataString());

        GameCenterLauncher.openPage(game, "com.example.game", "http://example.com/news");
        Intent page = shadowOf(game).getNextStartedActivity();
        System.out.println("web link: started " + page.getComponent().getClassName());
        // Replaying the recorded intent gives the page its package-name extras, so the printed
        // title is the game package.
        SdkActivity activity = Robolectric.buildActivity(SdkActivity.class, page).setup().get();
        System.out.println("the SDK page opened with its account panel titled "
                + ((TextView) activity.findViewById(R.id.dj_account_title)).getText());
    }
}
