/*
 * Collects the payment SDK's shared codes in one interface whose fields are implicitly public
 * static final. It holds integer entrance, account and password-management types; payment-type
 * names and their numeric-string codes; relative server paths; key names; result codes with
 * matching Chinese messages; and display labels. Nothing here computes anything. Callers compare
 * against these values, so the string codes must be compared with equals.
 */
package com.cmcc.migupaysdk.bean;

public interface Constants {
    /**
     * Entrance types run from 0 to 6 with no gaps, so each value is distinct; a new entrance needs
     * a value outside that range.
     */
    int ENTRANCE_MYMIGU = 0;
    int ENTRANCE_PAY = 1;
    int ENTRANCE_FORGET_PASSWORD = 2;
    int ENTRANCE_SET_PASSWORD = 3;
    int ENTRANCE_OUT_APP = 4;
    int ENTRANCE_MIGU_CHARGE = 5;
    int ENTRANCE_PAY_AGAIN = 6;

    /**
     * Account types start at 1, not 0.
     */
    int ACCOUNT_TYPE_PHONE = 1;
    int ACCOUNT_TYPE_AGENT = 2;
    int ACCOUNT_TYPE_EMAIL = 3;
    int ACCOUNT_TYPE_THIRD_LOGIN = 4;

    /**
     * Password handling modes, numbered 1 to 3.
     */
    int PASSWORD_SET = 1;
    int PASSWORD_MODIFY = 2;
    int PASSWORD_RESET = 3;

    String MIGU_COMPANY_ID = "06";

    String ENTRANCE_TYPE = "entrance_type";

    /**
     * These are readable payment-type names. The OTHER_PAYTYPE_ constants below hold a separate
     * numeric-string code for the same five methods, so mapping one set to the other means pairing
     * them by name.
     */
    String PAYTYPE_WECHAT = "wechatpay";
    String PAYTYPE_CMCC = "cmpay";
    String PAYTYPE_ALIPAY = "alipay";
    String PAYTYPE_MIGUMOENY = "migumoney";
    String PAYTYPE_PHONE = "phone";

    /**
     * The codes are 0, 1, 2, 4 and 6; no constant here uses 3 or 5.
     */
    String OTHER_PAYTYPE_PHONEPAY = "0";
    String OTHER_PAYTYPE_CMCCPAY = "1";
    String OTHER_PAYTYPE_ALIPAY = "2";
    String OTHER_PAYTYPE_WECHATPAY = "4";
    String OTHER_PAYTYPE_MIGUMONEY = "6";

    String ASKPAY_XML = "askPayXml";

    /**
     * 请求支付
     */
    String URL_ASK_PAY = "/pay/ask-for.html";
    /**
     * 充值请求支付
     */
    String URL_ASK_CHARGE = "/pay/ask-for.html";
    /**
     * 等待结果(三方）
     */
    String URL_CONFIRM_PAY = "/pay/confirm/other.html";
    /**
     * 等待结果（哼哈）
     */
    String URL_MIGU_CONFIRM_PAY = "/pay/confirm/migu.html";
    /**
     * 微信支付结果查询
     */
    String URL_QUERY_WXPAY = "/pay/wxsafe/query_result.xml";
    /**
     * 查询用户是否是哼哈用户、支付类型
     */
    String URL_GET_MIGU = "/query/queryBalanceAvailableNew.do";
    /**
     * 查询用户支付方式
     */
    String URL_GET_USER_PAY_INFO = "/query/queryNewPayInfo.do";
    /**
     * 验证哼哈密码
     */
    String URL_VERIFY_PASSWORD = "/user/verifyNewPasswd.do";
    /**
     * 重置密码
     */
    String URL_RESET_PAYTYPE = "/usercenter/resetPayTypeNew.do";
    /**
     * 设置密码
     */
    String URL_SET_PAYTYPE = "/usercenter/setPayTypeNew.do";
    /**
     * 查询免密支付限额
     */
    String URL_QUERY_FREE_LIMIT = "/query/queryFreeLimit.do";
    /**
     * 设置免密支付限额
     */
    String URL_SET_FREE_LIMIT = "/query/setFreeLimit.do";
    /**
     * 根据TOKEN设置密码
     */
    String URL_SET_PASSWORD = "/usercenter/userSetPwdNew.do";
    /**
     * 发送验证码短信
     */
    String URL_SEND_SMS = "/user/sendNewSMS.do";
    /**
     * 短信验证码验证
     */
    String URL_VALIDATE_SMS = "/user/validateNewSMS.do";
    /**
     * 充值结果返回
     */
    String URL_CONFIRM_CHARGE = "/recharge/confirm.html";
    /**
     * 第三方账户充值成功页面
     */
    String URL_CMCC_PAY_SUCCESS = "/recharge/success.html";

    /**
     * This is the token check path; like every path here, it starts with a slash and carries no
     * host.
     */
    String URL_TOKEN_VALIDATE = "/user/checkToken.do";

    /**
     * 支出记录
     */
    String URL_SPEND_RECORDER = "/query/queryRecord.do";

    /**
     * 赠送记录
     */
    String URL_GIVE_RECORDER = "/query/queryPresentRecordDevelop.do";

    /**
     * Key names for an error code, an error message and a parameters payload.
     */
    String ERR_CODE = "errcode";

    String ERR_MSG = "errmsg";

    String PARAMS = "params";

    /**
     * USERNAME_EXTRA holds the key phoneNo, not a key named after a user name.
     */
    String PASSWORD_MANAGE_TYPE = "passwordManageType";
    String PASSID_EXTRA = "passId";
    String USERNAME_EXTRA = "phoneNo";

    /**
     * Payment status values 0 to 3 are kept as strings, so they must be compared with equals, not
     * ==.
     */
    String PAYMENT_STATUS_FAILURE = "0";

    String PAYMENT_STATUS_SUCCESS = "1";

    String PAYMENT_STATUS_CANCEL = "2";

    String PAYMENT_STATUS_PHONE = "3";

    /**
     * These two numeric error codes sit far above the small codes that follow, so they cannot
     * collide with them.
     */
    int NETERROR = 9999;

    int SYSTEM_ERROR = 9998;

    /**
     * The codes from here through RESULT_INNEER_SIGN_ERROR run consecutively from 1 to 11 and are
     * all distinct.
     */
    int SHOWDIALOG_WECHATPAY = 1;

    int SUCCESS_WECHATPAY = 2;

    int FAILD_WECHATPAY = 3;

    int GOTO_RESULT_WECHATPAY = 4;

    int SHOWTOAST_WECHATPAY = 5;

    int SEND_CLIENT_ERROR = 6;

    int SEND_SERVER_ERROR = 7;

    int RESULT_VERIFY_NORMAL = 8;

    int RESULT_VERIFY_SERVER_SIGNERROR = 9;

    int RESULT_ERROR = 10;

    int RESULT_INNEER_SIGN_ERROR = 11;

    /**********************************支付结果的状态码和信息*******************************************/

    /**
     * 支付成功
     */
    String CODE_SUCCESS = "200";
    /**
     * 支付发生转移(话费支付）
     */
    String CODE_TEMPORARILY_MOVED = "302";
    /**
     * 验证支付信息失败
     */
    String CODE_SIGNERROR = "9104";
    /**
     * 系统内部错误
     */
    String CODE_INTERNALERROR = "9000";
    /**
     * 订单处理中
     */
    String CODE_ORDERPROCESSING = "8000";
    /**
     * 网络连接错误
     */
    String CODE_NETERROR = "7002";
    /**
     * 用户取消支付
     */
    String CODE_PAY_CANCEL = "6001";
    /**
     * 网络连接错误(支付宝）
     */
    String CODE_NETERROR_ALI = "6002";
    /**
     * 消息格式错误
     */
    String CODE_MESSAGEERROR_ALI = "7001";
    /**
     * 支付发生错误
     */
    String CODE_PAY_ERROR = "4000";
    /**
     * 用户不存在
     */
    String CODE_USER_NOT_EXIST = "5000";
    /**
     * 解析XML错误
     */
    String CODE_PARSEXML_ERROR = "9007";

    //支付结果的提示信息
    /**
     * 支付成功
     */
    String MESSAGE_SUCCESS = "支付成功";
    /**
     * 支付发生转移(话费支付),
     */
    String MESSAGE_TEMPORARILY_MOVED = "支付发生转移(话费支付)";
    /**
     * 验证支付信息失败
     */
    String MESSAGE_SIGNERROR = "验证支付信息失败";
    /**
     * 订单处理中
     */
    String MESSAGE_ORDERPROCESSING = "订单处理中";
    /**
     * 系统内部错误
     */
    String MESSAGE_INTERNALERROR = "系统内部错误";
    /**
     * 网络连接出错
     */
    String MESSAGE_NETERROR = "网络连接出错";

    /**
     * 网络连接出错(支付宝)
     */
    String MESSAGE_NETERROR_ALI = "网络连接出错(支付宝)";
    /**
     * 信息无效
     */
    String MESSAGE_MESSAGEERROR_ALI = "信息无效";
    /**
     * 用户中途取消
     */
    String MESSAGE_PAY_CANCEL = "用户中途取消";
    /**
     * 订单处理失败
     */
    String MESSAGE_PAY_ERROR = "订单处理失败";
    /**
     * 用户不存在
     */
    String MESSAGE_USER_NOT_EXIST = "用户不存在";
    /**
     * 解析XML错误
     */
    String MESSAGE_PARSEXML_ERROR = "解析XML错误";
    /**
     * 充值成功
     */
    String MESSAGE_RECHARGE_SUCCESS = "充值成功";
    /**
     * 充值失败
     */
    String MESSAGE_RECHARGE_FAIL = "充值失败";
    /**
     * 支付成功
     */
    String MESSAGE_RECORD_SUCCESS = "支付成功";
    /**
     * 支付失败
     */
    String MESSAGE_RECORD_FAIL = "支付失败";
    /**
     * 支付中
     */
    String MESSAGE_RECORD_PAYING = "支付中";
    /**
     * 充值中
     */
    String MESSAGE_RECORD_CHARGING = "充值中";
    /**
     * 订单关闭
     */
    String MESSAGE_RECORD_CLOSE = "订单关闭";

    /**
     * Display labels for gift sources, followed by labels for today and for each top-up method.
     */
    String MIGU_MUSIC = "示例音乐赠送";
    String MIGU_VEDIO = "示例视讯赠送";
    String MIGU_READING = "示例数媒赠送";
    String MIGU_GAME = "示例互娱赠送";
    String MIGU_ANIM = "示例动漫赠送";
    String MIGU_COMPANY = "示例文化赠送";
    String MIGU_ADD = "示例+赠送";
    String TODAY = "今日";
    String RECHARGE_NO_SELECT = "未选择";
    String RECHARGE_HEBAO_CHONGZHI = "和包充值";
    String RECHARGE_ZHIFUBAO_CHOGNZHI = "支付宝充值";
    String RECHARGE_CAIFUTONG_CHONGZHI = "财付通充值";
    String RECHARGE_WEIXIN_CHOGNZHI = "微信充值";
    String RECHARGE_YINLIANG_CHOGNZHI = "银联充值";
    String RECHARGE_BANK_CHONGZHI = "银行充值";
    String RECHARGE_ZONGHE_CHOGNZHI = "综合充值";
    String RECHARGE_MIGUBI_CHOGNZHI = "示例币充值";
    String RECHARGE_HUAFEI_CHONGZHI = "话费充值";
    String RECHARGE_DIANZIZHIFUKA_CHONGZHI = "电子支付卡充值";
    String RECHARGE_SHITICHONGZHIKA_CHONGZHI = "实体充值卡充值";
    String RECHARGE_NO_SELECT_PAY = "未选择支付方式";
    /**
     * START_TIME is a 14-digit yyyyMMddHHmmss timestamp. The two day bounds are six-digit HHmmss
     * tails: an eight-digit day followed by DAY_START_TIME or DAY_END_TIME gives the first or last
     * second of that day.
     */
    String START_TIME = "20151201000000";
    String DAY_START_TIME = "000000";
    String DAY_END_TIME = "235959";

    /**
     * The base address has no trailing slash, so a path constant that starts with a slash can be
     * appended to it directly.
     */
    String MIGU_URL = "http://passport.example";
}
