/*
 * Treats the activity's dj_progress view as a panel with no child views and adds setState to set
 * its visibility directly.
 */
package com.dorrevik.fragment.panel;

import android.view.View;

import com.dorrevik.fragment.FragmentContainer;

/**
 * 页面的进度指示
 */
public final class ProgressPanel extends BaseFragment {

    public ProgressPanel(FragmentContainer container, View progressView) {
        super(container, progressView);
    }

    @Override
    protected void bindViews() {
    }

    /**
     * 设置进度的显示状态
     * @param state View.VISIBLE, View.INVISIBLE 或 View.GONE
     */
    public void setState(int state) {
        // Unlike show and hide, this can also set INVISIBLE, which keeps the view's space in the
        // layout.
        rootView.setVisibility(state);
    }
}
