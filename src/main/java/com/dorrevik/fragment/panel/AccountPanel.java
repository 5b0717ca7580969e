/*
 * Displays account details (title, message and last-login time) inside a FragmentContainer, with
 * one action button. bindViews looks up the views once from rootView; after that the setters only
 * change text or visibility. A click on the button sends the container back through its current
 * fragment and raises the done flag, which callers poll with isDone and reset with clearDone. The
 * pending flag is plain state kept for callers. dismissView hides the container's progress and
 * content, then asks the container to refresh.
 */
package com.dorrevik.fragment.panel;

import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrevik.fragment.FragmentContainer;
import com.dorrevik.util.DjResources;

/**
 * 账号显示面板
 */
public final class AccountPanel extends BaseFragment {
    /** 标题的TextView */
    private TextView titleView;
    /** 消息的TextView */
    private TextView messageView;
    /** 动作的Button */
    private Button actionButton;
    /** 最后一次登录 */
    private TextView lastLoginView;
    /** 是否进行中 */
    private boolean pending;
    /** 动画 */
    private ValueAnimator animator;
    /** 动作按钮是否已点击 */
    private boolean done = false;
    
    public AccountPanel(FragmentContainer container, View contentView) {
        super(container, contentView);
    }

    @Override
    protected final void bindViews() {
        titleView = (TextView) rootView.findViewById(DjResources.IdRes.accountTitle);
        messageView = (TextView) rootView.findViewById(DjResources.IdRes.accountMessage);
        lastLoginView = (TextView) rootView.findViewById(DjResources.IdRes.accountLastLogin);
        
        actionButton = (Button) rootView.findViewById(DjResources.IdRes.accountAction);
        // The handler hides container.current and then passes that same object to switchTo. done
        // is set only after both calls return, so an exception in either one leaves it false.
        actionButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public final void onClick(View v) {
                container.current.hide();
                container.switchTo(container.current);
                done = true;
            }
        });
        // The button starts hidden, so callers must reveal it through setButtonVisibility.
        actionButton.setVisibility(View.INVISIBLE);
    }
    
    public final boolean isDone() {
        // Stays true after a click until clearDone is called; further clicks just set it again.
        return done;
    }
    
    public final void clearDone() {
        done = false;
    }
    
    /**
     * 设置标题
     * @param title 标题
     */
    public final void setTitle(String title) {
        titleView.setText(title);
    }
    
    /**
     * 设置消息
     * @param message 消息
     */
    public final void setMessage(String message) {
        messageView.setText(message);
    }
    
    /**
     * 设置动作按钮的显示状态
     * @param visibility 是否显示
     */
    public final void setButtonVisibility(int visibility) {
        actionButton.setVisibility(visibility);
    }
    
    /**
     * 设置最后登陆时间
     * @param lastLogin 登陆时间
     */
    public final void setLastLogin(String lastLogin) {
        // Null and empty strings both hide the label. INVISIBLE keeps its layout space, so
        // neighbouring views do not shift when the time disappears.
        if (TextUtils.isEmpty(lastLogin)) {
            lastLoginView.setVisibility(View.INVISIBLE);
        } else {
            // The prefix is fixed and the input is inserted unchanged after it.
            lastLoginView.setText(String.format("最近登录: %s", lastLogin));
            lastLoginView.setVisibility(View.VISIBLE);
        }
    }
    
    public final void setPending(boolean pending) {
        this.pending = pending;
    }
    
    public final boolean isPending() {
        return this.pending;
    }
    
    /**
     * 隐藏进度和内容
     */
    private void hideProgress() {
        container.progress.setState(View.INVISIBLE);
        // Progress becomes INVISIBLE but content becomes GONE, so the content gives up its layout
        // space while the progress keeps its own.
        container.contentView.setVisibility(View.GONE);
    }
    
    public final void cancelAnimation() {
        // The null check lets this be called before any animator has been assigned.
        if (this.animator != null) {
            this.animator.cancel();
        }
    }
    
    /**
     * 隐藏面板并刷新容器
     */
    @Override
    public final void dismissView() {
        // Hiding runs before container.refresh(), so the refresh sees both views already hidden.
        hideProgress();
        container.refresh();
    }
}
