/*
 * Holds only string constants and cannot be instantiated: TYPE_ values name a kind of refresh or
 * broadcast, and EXTRA_ values name keys for the data sent with one. Every value except
 * TYPE_GIFT_GET_REFRESH equals its field name. That one's value is TYPE_GIFT_CODE_GET_REFRESH, so
 * code that compares raw strings must use the value. No two values are equal, and any new constant
 * must keep that so receivers can tell the types apart.
 */
package com.garvezo.openx.manager;

public final class RefreshTypes {

    private RefreshTypes() {
    }

    /**
     * 用户信息有所变更时，更新界面的类型
     */
    public static final String TYPE_USER_INFO_CHANGED = "TYPE_USER_INFO_CHANGED";
    /**
     * 搜索联想结果返回
     */
    public static final String TYPE_SEARCH_THINK_RESULT = "TYPE_SEARCH_THINK_RESULT";
    /**
     * 下载时下载状态变化的广播类型
     */
    public static final String TYPE_DOWNLOAD_STATE_CHANGED = "TYPE_DOWNLOAD_STATE_CHANGED";
    /**
     * 下载时下载进度变化的广播类型
     */
    public static final String TYPE_DOWNLOAD_PROGRESS_CHANGED = "TYPE_DOWNLOAD_PROGRESS_CHANGED";
    /**
     * 下载时下载进度变化的广播类型
     */
    public static final String TYPE_DOWNLOAD_PROGRESS_CHANGED_DETAIL = "TYPE_DOWNLOAD_PROGRESS_CHANGED_DETAIL";
    /**
     * 下载的游戏变化的广播类型
     */
    public static final String TYPE_DOWNLOAD_DOWNLOADED_CHANGED = "TYPE_DOWNLOAD_DOWNLOADED_CHANGED";
    /**
     * 游戏评论状态变化的广播类型，比如刚刚点击发表、发表成功、发表失败
     */
    public static final String TYPE_GAMEDETAIL_COMMENTS_STATUS_CHANGED = "TYPE_GAMEDETAIL_COMMENTS_STATUS_CHANGED";
    /**
     * 游戏评论成功后需要更新评论列表
     */
    public static final String TYPE_GAMEDETAIL_COMMENTS_CHANGED = "TYPE_GAMEDETAIL_COMMENTS_CHANGED";
    /**
     * 礼包获取状态改变
     */
    public static final String TYPE_GIFT_LIST_CHANGED = "TYPE_GIFT_LIST_CHANGED";
    /**
     * 通过礼包列表--》选择某个礼包--》选择代金券获取状态改变
     */
    public static final String TYPE_GIFT_GET_REFRESH = "TYPE_GIFT_CODE_GET_REFRESH";

    /**
     * 登录用户变更广播类型
     */
    public static final String EXTRA_USER_INFO_LOGINUSER = "EXTRA_USER_INFO_LOGINUSER";
    /**
     * 用户昵称变更
     */
    public static final String EXTRA_USER_INFO_NICKNAME = "EXTRA_USER_INFO_NICKNAME";
    /**
     * 用户性别变更
     */
    public static final String EXTRA_USER_INFO_SEX = "EXTRA_USER_INFO_SEX";
    /**
     * 用户头像变更
     */
    public static final String EXTRA_USER_INFO_AVATAR = "EXTRA_USER_INFO_AVATAR";
    /**
     * 用户头衔变更
     */
    public static final String EXTRA_USER_INFO_TITLES = "EXTRA_USER_INFO_TITLES";
    /**
     * 游戏从不推荐列表中移除
     */
    public static final String EXTRA_DOWNLOAD_DOWNLOADED_DOWNLOADEDABLE = "EXTRA_DOWNLOAD_DOWNLOADED_DOWNLOADEDABLE";
    /**
     * 游戏从不推荐列表中移除，成功还是失败
     */

    public static final String EXTRA_DOWNLOAD_DOWNLOADED_ADD_OR_DELETE = "EXTRA_DOWNLOAD_DOWNLOADED_ADD_OR_DELETE";
    /**
     * 游戏下载进度变化游戏的id
     */
    public static final String EXTRA_DOWNLOAD_PROGRESS_ID = "EXTRA_DOWNLOAD_PROGRESS_ID";
    /**
     * 游戏下载状态变化游戏的id
     */
    public static final String EXTRA_DOWNLOAD_STATE_ID = "EXTRA_DOWNLOAD_STATE_ID";

    /**
     * 有云点登录成功然后去绑定信鸽的类型
     */
    public static final String TYPE_MEMBER_INTEGRATION_RESULT = "TYPE_MEMBER_INTEGRATION_RESULT";
    /**
     * 游戏云点变化的广播类型
     */
    public static final String TYPE_GPOINT_BRANDSCORE_STATUS_CHANGED = "TYPE_GPOINT_BRANDSCORE_STATUS_CHANGED";

    /**
     * 游戏云点兑换请求返回的广播类型
     */
    public static final String TYPE_GPOINT_CARD_STATUS_CHANGED = "TYPE_GPOINT_CARD_STATUS_CHANGED";
    /**
     * Like the card constant above, this and the next two are GPOINT status types, here for phone,
     * then cash and SMS. Each value equals its field name.
     */
    public static final String TYPE_GPOINT_PHONE_STATUS_CHANGED = "TYPE_GPOINT_PHONE_STATUS_CHANGED";
    /**
     * Its value differs from the phone and SMS types, so a receiver matching one of those strings
     * ignores this one.
     */
    public static final String TYPE_GPOINT_CASH_STATUS_CHANGED = "TYPE_GPOINT_CASH_STATUS_CHANGED";
    public static final String TYPE_GPOINT_SMS_STATUS_CHANGED = "TYPE_GPOINT_SMS_STATUS_CHANGED";

    /**
     * 云点兑换成功发通知
     */
    public static final String TYPE_GPOINT_CARD_STATUS_SUCCESS = "TYPE_GPOINT_CARD_STATUS_SUCCESS";

    /**
     * 关于推送管理界面，设置接收推送的广播
     */
    public static final String TYPE_NOTIFICATION_POINT_STATUS_CHANGED = "TYPE_NOTIFICATION_POINT_STATUS_CHANGED";

    //游戏中心消息

    /**
     * 游戏中心消息列表点击某一条
     */
    public static final String TYPE_NOTIFICATION_UNREAD_SINGLE_STATUS_CHANGED = "TYPE_NOTIFICATION_UNREAD_SINGLE_STATUS_CHANGED";
    /**
     * 游戏中心消息列表删除某一条
     */
    public static final String TYPE_NOTIFICATION_DEL_SINGEL_STATUS_CHANGED = "TYPE_NOTIFICATION_DEL_SINGEL_STATUS_CHANGED";
    /**
     * 游戏中心消息列表删除全部
     */
    public static final String TYPE_NOTIFICATION_DEL_ALL_STATUS_CHANGED = "TYPE_NOTIFICATION_DEL_ALL_STATUS_CHANGED";
    /**
     * 游戏中心消息列表一键已读
     */
    public static final String TYPE_NOTIFICATION_UNREAD_STATUS_CHANGED = "TYPE_NOTIFICATION_UNREAD_STATUS_CHANGED";

    /**
     * 好友列表添加好友，删除好友的刷新
     */
    public static final String TYPE_PLAYER_DEL_STATUS_CHANGED = "TYPE_PLAYER_DEL_STATUS_CHANGED";

    /**
     * Add counterpart of TYPE_PLAYER_DEL_STATUS_CHANGED; the Javadoc above that constant covers
     * both adding and deleting friends.
     */
    public static final String TYPE_PLAYER_ADD_STATUS_CHANGED = "TYPE_PLAYER_ADD_STATUS_CHANGED";

    /**
     * Its value differs from the plain add type, so a receiver that matches only that string does
     * not react to this one.
     */
    public static final String TYPE_PLAYER_ADD_VERIFY_STATUS_CHANGED = "TYPE_PLAYER_ADD_VERIFY_STATUS_CHANGED";

    /**
     * Order-cancel type for the amusement pack, kept separate from the member order-cancel type
     * below.
     */
    public static final String TYPE_AMUSEMENTPACK_ORDER_CANCEL_CHANGED = "TYPE_AMUSEMENTPACK_ORDER_CANCEL_CHANGED";

    /**
     * Member order-cancel type; like the others, its value equals its name.
     */
    public static final String TYPE_MEMBER_ORDER_CANCEL_CHANGED = "TYPE_MEMBER_ORDER_CANCEL_CHANGED";
}
