/*
 * Wraps the dj_content area and the dj_progress indicator of an activity's current layout and
 * keeps one panel visible at a time. switchTo hides the previous panel and records the new one in
 * current. refresh closes the activity once the content area is no longer visible.
 */
package com.dorrevik.fragment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dorrevik.R;
import com.dorrevik.fragment.panel.BaseFragment;
import com.dorrevik.fragment.panel.ProgressPanel;

/**
 * SDK页面中面板的容器
 */
public final class FragmentContainer {
    /** 所在的Activity */
    private final Activity activity;
    /** 当前显示的面板 */
    public BaseFragment current;
    /** 放置面板的View */
    public final ViewGroup contentView;
    /** 进度指示 */
    public final ProgressPanel progress;

    /**
     * 在Activity已设置的页面布局上创建容器
     * @param activity Activity
     */
    public FragmentContainer(Activity activity) {
        this.activity = activity;
        // Resolved once here, so the activity's content view must already be set when the
        // container is created.
        this.contentView = (ViewGroup) activity.findViewById(R.id.dj_content);
        this.progress = new ProgressPanel(this, activity.findViewById(R.id.dj_progress));
    }

    /**
     * 切换到指定面板，隐藏之前的面板
     * @param fragment 面板
     */
    public void switchTo(BaseFragment fragment) {
        // current is null before the first switch, so nothing is hidden then.
        if (current != null) {
            current.hide();
        }
        fragment.show();
        current = fragment;
    }

    /**
     * 内容已不显示时关闭页面
     */
    public void refresh() {
        // Both INVISIBLE and GONE count as not visible, so either state finishes the activity.
        if (contentView.getVisibility() != View.VISIBLE) {
            activity.finish();
        }
    }
}
