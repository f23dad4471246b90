/*
 * Collects fixed values shared across the SDK's screens. These include keys for session results
 * and for data passed between screens, current and older per-channel source IDs, per-channel theme
 * colours and logo names, icon names, third-party login event codes and prompt strings. Every
 * member is public static final, so the class has no state to set up. The colours are ARGB ints
 * whose top byte 0xff makes them fully opaque, suitable as the int given to MiguUI.setThemeColor.
 * The EVENT_ codes 1 to 4 are the eventCode values that MiguUI.setThirdAuthn uses as map keys.
 */
package com.cmcc.migusso.sdk.common;

/**
 * 
 * Sdk内置样式资源 <br/>
 */
public final class MiguUIConstants {

    // session key
    /**返回结果*/
    public static final String KEY_RESULT = "result";
    /**错误码*/
    public static final String KEY_ERROR_CODE = "errorCode";
    /**错误码描述*/
    public static final String KEY_ERROR_STRING = "errorString";
    /**用户登录账号*/
    public static final String KEY_LOGIN_ACCOUNT = "loginAccount";
    
    // sourceID
    /**
     * 互联网渠道
     * <p>
     * 咪咕游戏sourceID
     */
    public static final String SOURCEID_MIGU_GAME = "";

    /**
     * 咪咕动漫sourceID
     */
    public static final String SOURCEID_MIGU_ANIME  = "";

    /**
     * 咪咕音乐sourceID
     */
    public static final String SOURCEID_MIGU_MUSIC = "";

    /**
     * 咪咕视频sourceID
     */
    public static final String SOURCEID_MIGU_VIDEO= "";

    /**
     * 咪咕阅读sourceID
     */
    public static final String SOURCEID_MIGU_READ = "";

    /**
     * Like its neighbours this is a compile-time constant, so code compiled against it copies the
     * value in and must be recompiled if the value changes.
     */
    public static final String SOURCEID_UNION_DEMO = "";

    /**
     * 老互联渠道
     * <p>
     * 咪咕游戏老渠道sourceID
     */
    public static final String PRE_SOURCEID_MIGU_GAME = "";

    /**
     * 咪咕动漫老渠道sourceID
     */
    public static final String PRE_SOURCEID_MIGU_ANIME = "";

    /**
     * 咪咕音乐老渠道sourceID
     */
    public static final String PRE_SOURCEID_MIGU_MUSIC = "";

    /**
     * 咪咕视频老渠道sourceID
     */
    public static final String PRE_SOURCEID_MIGU_VIDEO = "";

    /**
     * 咪咕阅读老渠道sourceID
     */
    public static final String PRE_SOURCEID_MIGU_READ = "";

    // theme color
    /** 游戏theme color */
    public static final int COLOR_MIGU_GAME = 0xff6cb730;

    /** 动漫theme color */
    public static final int COLOR_MIGU_ANIME = 0xff770266;

    /** 音乐theme color */
    public static final int COLOR_MIGU_MUSIC = 0xfff8235a;

    /** 视频theme color */
    public static final int COLOR_MIGU_VIDEO = 0xffee9617;

    /** 阅读theme color */
    public static final int COLOR_MIGU_READ= 0xff10bec2;

    // logo
    /** 游戏LOGO */
    public static final String LOGO_MIGU_GAME = "logo_game";

    /** 动漫LOGO */
    public static final String LOGO_MIGU_ANIME = "logo_anime";

    /** 音乐LOGO */
    public static final String LOGO_MIGU_MUSIC = "logo_music";

    /** 视频LOGO */
    public static final String LOGO_MIGU_VIDEO = "logo_video";

    /** 阅读LOGO */
    public static final String LOGO_MIGU_READ = "logo_read";


    // icon
    /** 返回按钮icon */
    public static final String ICON_BACK = "icon_back";

    /**
     * These icon constants, like the logo ones, hold names as Strings rather than int resource IDs
     * such as MiguUI.getLogo returns. They match the EVENT_QQ, EVENT_WEIBO, EVENT_WECHAT and
     * EVENT_TAOBAO codes by name only.
     */
    public final static String ICON_QQ = "icon_qq";
    public final static String ICON_WEIBO = "icon_weibo";
    public final static String ICON_WECHAT = "icon_wechat";
    public final static String ICON_TAOBAO = "";

    // 第三方登录事件类型编号
    /** QQ登录*/
    public static final int EVENT_QQ = 1;
    /** 微信登录*/
    public static final int EVENT_WECHAT = 2;
    /** 淘宝登录*/
    public static final int EVENT_TAOBAO = 3;
    /** 微博登录*/
    public static final int EVENT_WEIBO = 4;

    // 常量

    /** 手机号码格式错误提示*/
    public static final String ERR_INPUT_USERNAME = "请输入正确的手机号码";
    /** 验证码错误提示*/
    public static final String ERR_INPUT_VALIDCODE ="";
    /** 密码输入框提示*/
    public static final String HINT_ENTER_PWD = "";
    /** 新密码输入框提示*/
    public static final String HINT_NEW_PWD = "";
    /** 旧密码输入框提示*/
    public static final String HINT_OLD_PWD = "";
    /** 确认密码输入框提示*/
    public static final String HINT_RE_PWD = "";

    /** 密码错误提示标语*/
    public static final String ERR_HINT_ENTER_PWD = "";
    /**  密码错误提示标语*/
    public static final String ERR_HINT_ENTER_PWD_2 = "";

    /** 用户名或密码错误提示*/
    public static final String ERR_INPUT_USER_OR_PWD = "";

    // 界面间传递
    /**用户名key*/
    public static final String KEY_USERNAME = "userName";
    /**新手机号key*/
    public static final String KEY_NEWBINDPHONE = "newbindphone";
    /**已设密码key*/
    public static final String KEY_SETTEDPWD = "settedPwd";
    
    // usercenter
    /**手机号key*/
    public static final String KEY_MSISDN = "";
    /**昵称key*/
    public static final String KEY_NICKNAME = "nickName";
    /**旧手机号key*/
    public static final String KEY_OLDMSISDN = "";
    
    /**网络未开启*/
    public static final String ERROR_NO_NETWORK = "网络不可用，请稍后重试~";
    /**网络繁忙提示*/
    public static final String ERROR_BUSY_NETWORK = "";
}
