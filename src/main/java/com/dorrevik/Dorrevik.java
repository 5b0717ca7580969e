/*
 * Holds the integrator's settings in one shared instance, created lazily; getInstance is
 * synchronized so concurrent first calls still create only one object.
 */
package com.dorrevik;

/**
 * SDK入口，保存接入方的配置
 */
public final class Dorrevik {
    /** 唯一实例 */
    private static Dorrevik instance;

    /** 接入方R类的完整类名，为空时使用"包名.R" */
    public String rFilePath;

    private Dorrevik() {
    }

    /**
     * 返回唯一实例，首次调用时创建
     * @return 实例
     */
    public static synchronized Dorrevik getInstance() {
        if (instance == null) {
            instance = new Dorrevik();
        }
        return instance;
    }
}
