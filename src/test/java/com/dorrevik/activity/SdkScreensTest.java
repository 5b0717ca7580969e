/*
 * Exercises SdkActivity under Robolectric. A web link given to GameCenterLauncher.openPage ends in
 * the account panel titled with the game package. The account panel's last-login line, action
 * button and dismissal are checked against its views. ActivityStack is shown to drop destroyed
 * pages and finish the rest. ActivityStack is static, so the last test clears it before starting.
 */
package com.dorrevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.fragment.FragmentContainer;
import com.dorrevik.fragment.panel.AccountPanel;
import com.dorrevik.util.ActivityStack;
import com.dorrevik.util.GameCenterLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The SDK page, its account panel, and closing the SDK's activities. */
@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads a TextView's text as a String so it can be compared with a plain value.
     */
    private static String text(SdkActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pageThatIsNoDeepLinkOpensAccountPanel() {
        // openPage records its started intent in the shadow application; replaying that intent
        // builds the page exactly as the launcher requested it.
        GameCenterLauncher.openPage(app, "com.example.game", "http://example.com/news");
        Intent intent = shadowOf(app).getNextStartedActivity();
        SdkActivity page = Robolectric.buildActivity(SdkActivity.class, intent).setup().get();
        // KEY_PKG_NAME becomes the panel title, so the game package is expected there.
        assertEquals("com.example.game", text(page, R.id.dj_account_title));
        assertTrue(page.findViewById(R.id.dj_account_title).isShown());
    }

    @Test
    public void accountPanelShowsLastLoginActsAndDismisses() {
        // Built with no extras, so KEY_POSITION is 0 and the activity already has its own panel;
        // the test adds a second panel to the same layout and drives that one directly.
        SdkActivity activity = Robolectric.buildActivity(SdkActivity.class).setup().get();
        FragmentContainer container = new FragmentContainer(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dj_account_panel, container.contentView, false);
        container.contentView.addView(view);
        AccountPanel panel = new AccountPanel(container, view);
        container.switchTo(panel);

        TextView lastLogin = view.findViewById(R.id.dj_account_last_login);
        // An empty time hides the line as INVISIBLE; a non-empty one shows it after the 最近登录
        // label.
        panel.setLastLogin("");
        assertEquals(View.INVISIBLE, lastLogin.getVisibility());
        panel.setLastLogin("2026-12-01 10:00");
        assertEquals(View.VISIBLE, lastLogin.getVisibility());
        assertEquals("最近登录: 2026-12-01 10:00", lastLogin.getText().toString());

        View action = view.findViewById(R.id.dj_account_action);
        // The action button starts out INVISIBLE; after a click the panel stays current and
        // visible and reports isDone.
        assertEquals(View.INVISIBLE, action.getVisibility());
        panel.setButtonVisibility(View.VISIBLE);
        assertTrue(action.performClick());
        assertSame(panel, container.current);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(panel.isDone());

        // Dismissing must leave the progress view INVISIBLE, the content area GONE and the
        // activity finishing.
        panel.dismissView();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.dj_progress).getVisibility());
        assertEquals(View.GONE, container.contentView.getVisibility());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finishAllClosesOpenScreensOnly() {
        // Clears any pages that earlier tests left in ActivityStack's static map.
        ActivityStack.finishAll();
        ActivityController<SdkActivity> closed = Robolectric.buildActivity(SdkActivity.class).setup();
        SdkActivity open = Robolectric.buildActivity(SdkActivity.class).setup().get();
        // Destroying one of the two pages must leave only the open one in the list kept under the
        // class name.
        closed.pause().stop().destroy();
        List<?> held = ActivityStack.activitiesByName.get(SdkActivity.class.getName());
        assertEquals(1, held.size());
        assertSame(open, held.get(0));

        // finishAll must finish the remaining page and leave the map empty.
        ActivityStack.finishAll();
        assertTrue(open.isFinishing());
        assertTrue(ActivityStack.activitiesByName.isEmpty());
    }
}
