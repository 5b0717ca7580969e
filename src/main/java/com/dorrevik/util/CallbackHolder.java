package com.dorrevik.util;

import com.dorrevik.CallbackListener;

/**
 * 保存页面之间传递的回调
 */
public final class CallbackHolder {
    /** 确认页面按钮的回调，state 1:确定，0:取消 */
    public static CallbackListener dialogCallback;
}
