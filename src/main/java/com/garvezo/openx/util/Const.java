/*
 * Shared string constants: the APK MIME type, the library package name, the default charset, share
 * app IDs, fallback identifiers and service type codes.
 */
package com.garvezo.openx.util;

public class Const {

    public static final String MIME_APK = "application/vnd.android.package-archive";
    public static final String SDK_PKG_NAME = "com.garvezo.openx";

    public static final String DEFAULT_CHAR_CODE = "UTF-8";

    public static final String APP_SHARE_QQ_ID = "222222";

    public static final String APP_SHARE_WB_ID = "YOUR_WEIBO_APP_ID";

    public static final String APP_SHARE_WX_ID = "YOUR_WECHAT_APP_ID";

    public static final String SERVICE_TYPE_FIELD = "content_type";

    public static final String DEFAULT_ID = "0";
    public static final String DEFAULT_IMEI = "0";
    public static final String DEFAULT_DEVICE_ID = "@@@@@@@@@";

    /**
     * Codes are two-digit strings whose first digit groups a category, such as 20 to 22 for music.
     */
    public static final class ServiceType {

        public static final String GAME = "10"; // 游戏
        public static final String MUSIC = "20"; // 音乐
        public static final String ALBUM = "21"; // 音乐专辑
        public static final String SONGSHEET = "22"; // 音乐歌单
        public static final String VIDEO = "30"; // 影视
        public static final String VARIETY = "31";// 综艺
        public static final String COMIC = "40"; // 动漫
        public static final String CARTOON = "41"; // 动画
        public static final String READ = "50"; // 阅读
        public static final String ATLAS = "60"; // 图集
        public static final String CARDPACKAGE = "70"; // 卡券
        public static final String INFORMATION = "80"; // 汽车资讯:车闻
        /**
         * Shares "80" with INFORMATION, so a comparison against either value matches both.
         */
        public static final String BOOKSEECAR = "80"; // 汽车预约看车
        public static final String BOOKDRIVE = "81"; // 汽车到店试驾
        public static final String BOOKASKPRICE = "82"; // 汽车预约询价
    };

}
