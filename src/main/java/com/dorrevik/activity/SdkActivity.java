/*
 * Shows one of two screens, chosen by the KEY_POSITION extra. With 18 it shows a two-button
 * install confirmation: each button reports its state through CallbackHolder.dialogCallback and
 * then closes the page. Any other value, including 0 when the extra is absent, inflates the
 * account panel into a FragmentContainer and shows it. Every instance registers with ActivityStack
 * on create, marks itself current on resume and unregisters on destroy.
 */
package com.dorrevik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.fragment.FragmentContainer;
import com.dorrevik.fragment.panel.AccountPanel;
import com.dorrevik.util.ActivityStack;
import com.dorrevik.util.CallbackHolder;

/**
 * SDK的页面：安装确认(KEY_POSITION 18)，其他位置显示账号面板
 */
public class SdkActivity extends Activity {
    /** 安装确认页面的位置 */
    public static final int POSITION_INSTALL_DIALOG = 18;
    /** 游戏包名 */
    public static final String KEY_PKG_NAME = "KEY_PKG_NAME";
    /** 接入方包名 */
    public static final String KEY_PACKAGE_NAME = "KEY_PACKAGE_NAME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before either branch, so ActivityStack tracks this page whichever screen it
        // shows.
        ActivityStack.register(this);
        final Intent intent = getIntent();
        // A missing KEY_POSITION reads as 0, so a plain launch such as FragmentLauncher.show falls
        // through to the account panel.
        if (intent.getIntExtra("KEY_POSITION", 0) == POSITION_INSTALL_DIALOG) {
            setContentView(R.layout.dj_install_dialog);
            ((TextView) findViewById(R.id.dj_dialog_content)).setText(intent.getStringExtra("KEY_CONTENT"));
            // The first button reports state 0 and the second reports state 1; the tests treat
            // these as cancel and install.
            bindButton(R.id.dj_dialog_button1, intent.getStringExtra("KEY_TEXT_BUTTON1"), 0);
            bindButton(R.id.dj_dialog_button2, intent.getStringExtra("KEY_TEXT_BUTTON2"), 1);
        } else {
            setContentView(R.layout.dj_sdk_page);
            // The container must be built after setContentView, because its constructor looks up
            // dj_content and dj_progress in this layout.
            final FragmentContainer container = new FragmentContainer(this);
            // The parent is passed only so layout params apply; attachToRoot is false and the view
            // is attached on the next line.
            final View panelView = getLayoutInflater().inflate(R.layout.dj_account_panel,
                    container.contentView, false);
            container.contentView.addView(panelView);
            final AccountPanel panel = new AccountPanel(container, panelView);
            panel.setTitle(intent.getStringExtra(KEY_PKG_NAME));
            panel.setMessage(intent.getStringExtra(KEY_PACKAGE_NAME));
            // switchTo makes the panel visible and records it as the container's current panel.
            container.switchTo(panel);
        }
    }

    /**
     * 设置按钮文字，点击时回调CallbackHolder.dialogCallback并关闭页面
     */
    private void bindButton(int id, String text, final int state) {
        final Button button = (Button) findViewById(id);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is optional; with none set, the button only closes the page.
                if (CallbackHolder.dialogCallback != null) {
                    CallbackHolder.dialogCallback.callback(state, null);
                }
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the page returns to the foreground, not only after creation, so
        // ActivityStack's current page follows what the user sees.
        ActivityStack.setCurrent(this);
    }

    @Override
    protected void onDestroy() {
        // Removes this page from ActivityStack so a destroyed activity is no longer held; the
        // tests check that only open pages remain.
        ActivityStack.unregister(this);
        super.onDestroy();
    }
}
