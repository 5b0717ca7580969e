package com.dorrevik;

/**
 * SDK回调
 */
public interface CallbackListener {
    /**
     * 回调
     * @param state 状态
     * @param data 数据
     */
    void callback(int state, Object data);
}
