/*
 * Base class for panels that wrap a view. Subclasses bind their child views once in bindViews, and
 * show, hide and dismissView switch the root view between VISIBLE and GONE.
 */
package com.dorrevik.fragment.panel;

import android.view.View;

import com.dorrevik.fragment.FragmentContainer;

/**
 * SDK页面内面板的基类
 */
public abstract class BaseFragment {
    /** 所在的容器 */
    protected final FragmentContainer container;
    /** 面板的根View */
    protected final View rootView;

    public BaseFragment(FragmentContainer container, View rootView) {
        this.container = container;
        this.rootView = rootView;
        // Called from this constructor, so a subclass's bindViews runs before the subclass's own
        // field initializers and constructor body; it can rely only on rootView and container.
        bindViews();
    }

    /**
     * 从rootView中查找并绑定控件
     */
    protected abstract void bindViews();

    /**
     * 显示面板
     */
    public void show() {
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏面板
     */
    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    /**
     * 关闭面板
     */
    public void dismissView() {
        hide();
    }
}
