/*
 * Groups the SDK's own R ids for strings, the notification icon and the account panel's views
 * under constants named by purpose; the tests use DrawableRes.notificationIcon as a notification's
 * small icon.
 */
package com.dorrevik.util;

import com.dorrevik.R;

/**
 * SDK使用的资源id
 */
public final class DjResources {
    /** 字符串 */
    public static final class StringRes {
        /**
         * The two game-center strings are the toasts the tests expect when that app is outdated or
         * not installed.
         */
        public static final int gameCenterOutdated = R.string.dj_game_center_outdated;
        public static final int gameCenterNotInstalled = R.string.dj_game_center_not_installed;
        public static final int notificationTicker = R.string.dj_notification_ticker;
        public static final int notificationTitle = R.string.dj_notification_title;
        public static final int notificationText = R.string.dj_notification_text;
    }

    /** 图片 */
    public static final class DrawableRes {
        /**
         * Used as the small icon when the tests build a notification.
         */
        public static final int notificationIcon = R.drawable.dj_notification_icon;
    }

    /** 控件id */
    public static final class IdRes {
        /**
         * These ids belong to views in the dj_account_panel layout, which SdkActivity inflates
         * into its container.
         */
        public static final int accountTitle = R.id.dj_account_title;
        public static final int accountMessage = R.id.dj_account_message;
        public static final int accountLastLogin = R.id.dj_account_last_login;
        public static final int accountAction = R.id.dj_account_action;
    }
}
