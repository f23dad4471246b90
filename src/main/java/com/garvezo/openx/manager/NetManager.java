/*
 * Sends the app's HTTP requests and turns some of the responses into entity objects. Plain GET,
 * POST and stream downloads make at most two attempts and turn a second IOException into a
 * CodeException. request and requestWithRawResult make sure a session key is held in sHttpKey,
 * fetching it through retrieveKey if needed, and then call baseRequest. baseRequest builds headers
 * from device, user and static page fields, signs the headers and the body with hashArgs (which
 * appends the key), posts them and returns the UTF-8 text. init should run first, since it binds
 * the application context to HttpConnectionManager and replaces the default client version.
 */
package com.garvezo.openx.manager;

import android.content.Context;
import android.text.TextUtils;

import cn.emagsoftware.net.http.HttpConnectionManager;
import cn.emagsoftware.net.http.HttpResponseResult;
import cn.emagsoftware.net.http.HttpResponseResultStream;
import cn.emagsoftware.util.Base64;
import cn.emagsoftware.util.CodeException;
import cn.emagsoftware.util.LogManager;

import android.util.Log;
import com.garvezo.openx.loader.DataloaderException;
import com.garvezo.openx.ui.entity.ClientInfo;
import com.garvezo.openx.ui.entity.ExtraHeaderInfo;
import com.garvezo.openx.ui.entity.ExtraPackageInfo;
import com.garvezo.openx.ui.entity.QuitRecommed;
import com.garvezo.openx.ui.entity.QuitRecommendInfo;
import com.garvezo.openx.util.CatchLogUtil;
import com.garvezo.openx.util.DataStore;
import com.garvezo.openx.util.DomManager;
import com.garvezo.openx.util.Element;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.OpenUtil;
import com.garvezo.openx.util.SHA1;
import com.garvezo.openx.util.TelephonyMgr;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：网络请求公用类
 */
public final class NetManager{
    
	/**
	 * Prefix for the request, parameter and response lines that baseRequest logs.
	 */
	public static final String TAG = "AppYuLe-NetManager";
	
    /**
     * Sent as the platformId and apiVersion headers on every baseRequest, so these values are also
     * part of the header signature.
     */
    private static final String PLATFORM = "1";
    private static final String API_VERSION = "1.0";
	
    /**
     * Code and description pair used in every CodeException thrown here for an IOException; these
     * fields are not final, so other code can reassign them.
     */
    public static String CODE_DESC_IOEXCEPTION = "";
	public static String CODE_IOEXCEPTION = "-101";
	
	/**
	 * Stays "1.0" until init replaces it with the installed app version; baseRequest sends it as
	 * the clientVersion header.
	 */
	private static String CLIENT_VERSION = "1.0";//用来请求网络的客户端版本
    /**
     * Decoded session key set by retrieveKey; null or empty means no key is held. hashArgs appends
     * it to every signature, and init, clearKey and the start of retrieveKey reset it to null.
     */
    private static String sHttpKey;
    /**
     * Every URL_SERVICE and URL_MIGU endpoint below is concatenated from this host when the class
     * is initialised, so changing it moves all of them together.
     */
    public static final String HOST = "203.0.113.10:8081";
    /**
     * Host for the H5 token, share and SSO addresses, kept apart from HOST.
     */
    public static final String HOST_SSO = "share.portal.example/h5";
    public static final String WEP_APP_SERVICE = "/service";
    public static final String WEP_APP_SERVICE_MIGU = "/app";
    /**
     * The two API prefixes differ only in their last path segment, /service or /app.
     */
    public static final String URL_SERVICE = "http://" + HOST + "/appInterface/api" + WEP_APP_SERVICE;
    public static final String URL_MIGU = "http://" + HOST + "/appInterface/api" + WEP_APP_SERVICE_MIGU;
    /**
     * baseRequest signs this request without a key, because retrieveKey clears sHttpKey before
     * calling it.
     */
    public static final String URL_FETCH_KEY = URL_SERVICE + "/fetchKey"; // 公钥秘钥获取接口
    public static final String URL_FETCHCONFIG = URL_SERVICE + "/fetchConfig"; // 客户端配置接口
    public static final String URL_CHECK_VERSION = URL_SERVICE + "/checkVersion"; // 版本检测
    public static final String URL_FETCH_PAGE = URL_SERVICE + "/fetchPage"; // 页面数据
    public static final String URL_FETCH_DATASOURCE = URL_SERVICE + "/fetchCusPageDatasource"; //分区换取数据
    /**
     * Both recommendation methods below post to this address; URL_GET_RECOMMEND resolves to the
     * same string.
     */
    public static final String URL_RECOMMENDATION = URL_SERVICE + "/recommendation"; //退屏推荐
    public static final String URL_DETAIL_COLLECTION = URL_SERVICE + "/collection"; // 游戏收藏
    public static final String URL_DETAIL_COLLECTION_LIST = URL_SERVICE + "/listCollection"; // 游戏收藏列表
    public static final String URL_UPLOAD_LOG = URL_SERVICE + "/customBehaviorLog"; //日志上传接口
    public static final String URL_UN_SUBSCRIBE = URL_MIGU + "/unsubscribe";// 退订
    public static final String URL_SUBSCRIBE = URL_MIGU + "/subscribe";// 订购
    public static final String URL_CHECK_TOKEN = URL_MIGU + "/checkToken";//token校验
    public static final String URL_CHECK_SUBSCRIBE_STATE = URL_MIGU + "/checkSubscribe";// 订购状态查询
    public static final String URL_CHECK_USER_ICON = URL_MIGU + "/fetchHeadAndNickName";// 昵称回显接口
    public static final String URL_SET_USER_ICON = URL_MIGU + "/uploadHeadAndNickName";// 昵称上传接口
    public static final String URL_FETCH_USERINFO = URL_MIGU + "/fetchUserInfo";// 查询会员等级
    public static final String URL_USER_UPGRADE = URL_MIGU + "/userUpgrade";// 会员等级提升
    public static final String URL_VERSION_INFO = URL_MIGU + "/fetchIntroduction";// 新功能介绍页
    public static final String URL_REQUEST_SINGLE_BOOK = URL_MIGU + "/dianbo";// 点播订购
    public static final String URL_FETCH_ORDER_LIST = URL_MIGU + "/querySubscribeList";// 会员请求订购列表
    public static final String URL_FETCH_ORDER_INFO = URL_MIGU + "/querySubscribeInfo";// 查询订购详情
    public static final String URL_SUGGESTION = URL_MIGU + "/receiveSuggestion";// 意见反馈
    public static final String URL_SEARCH = URL_SERVICE + "/search";// 游戏搜索接口
    public static final String URL_KEYWORD = URL_SERVICE + "/associativeWords";// 关键字联想查询接口
    public static final String URL_GET_SIGN = URL_MIGU + "/fetchPayPar";// 获取支付参数
    public static final String URL_PAY_RETURN = URL_MIGU + "/getBackXml";// 支付回调接口
    public static final String URL_FETCH_URL = URL_MIGU + "/fetchUrl";
    public static final String VIDEO_DOWNLOAD_URL = URL_MIGU + "/videoDownload";// 录播视频下载
    public static final String URL_PUSH_MESSAGE = URL_SERVICE + "/pushMessage";// 消息推送
    public static final String URL_USER_UP_GRADE = URL_MIGU + "/userUpgrade";// 会员等级升级
    public static final String URL_FETCH_DIALOG = URL_MIGU + "/fetchPopWindow";// 登录弹窗
    public static final String URL_FETCH_DETAIL = URL_MIGU + "/fetchDetail";// 游戏详情
    /**
     * Sits outside the /api path, unlike the service and app endpoints.
     */
    public static final String URL_REQEUEST_VERIFYCODE = "http://" + HOST + "/appInterface/vdimg.jpg"; //验证码图片
    public static final String URL_ACHIEVE_TIME = URL_MIGU + "/fetchServerInfo";
    public static final String URL_H5_HELPCENTER = "http://" + HOST + "/appInterface/helpcenter/helpcenter.jsp"; // 帮助H5页面
    public static final String URL_H5_REGISTERPROTOCOL = "http://" + HOST + "/appInterface/jsp/h5/login/registerProtocol.html"; // 服务条款H5页面
    public static final String URL_GAME_GIFTS = URL_MIGU + "/fetchGifPromotion";// 获取礼包
    public static final String URL_QUERY_GIFTS = URL_MIGU + "/checkGifPromotion";// 查询礼包
    public static final String URL_RECEIEVE_GIFTS = URL_MIGU + "/getGifPromotion";// 领取礼包
    public static final String URL_GET_QUEST = URL_SERVICE + "/getQuestion";// 获取问题
    public static final String URL_SUB_QUEST = URL_SERVICE + "/subQuestion";// 提交问题
    public static final String URL_GET_RECOMMEND = URL_SERVICE + "/recommendation";// 推荐
    public static final String URL_NOTIFY = URL_MIGU + "/notify";// 通知
    public static final String URL_PLATFORMSEARCH = URL_SERVICE + "/platformSearch";// 平台搜索
    public static final String URL_REPORT = URL_MIGU + "/executeCampaign";// 活动上报
    /**
     * Built on HOST_SSO rather than HOST.
     */
    public static final String URL_FETCH_H5_KEY = "http://" + HOST_SSO + "/api/app/getToken";// 获取h5密钥接口
    public static final String URL_NPS = "http://plaza.games.example/gamecms/questionnaireH5/researchPage";
	
	/**客户端请求域名*/
	public static final String SHARE_CLIENT_URL = "http://"+ HOST_SSO + "/api/h5/";
	/**提供给客户端的 免密登录地址*/
	public static final String SSO_LOGIN_URL = "http://" + HOST_SSO + "/api/service/ssoLogin?";
	/**提供给客户端的 免密登录地址 ，免密登入不跳转到首页*/
	public static final String SSO_NO_LOGIN_URL = "http://" + HOST_SSO + "/api/service/ssoNoLogin?";
	
	/**
	 * SHARE_CLIENT_URL already ends with a slash and this ends with "?", so callers can append a
	 * query string directly.
	 */
	public static final String URL_SHARE_URL = SHARE_CLIENT_URL + "fetchDetail?";
	
	
	/**
	 * key不可用错误
	 */
	public static String CODE_KEY_UNAVAIL = "<code>40303</code>";

	/**需要包月套餐*/
	public static final String CODE_NEED_PACKAGE_ORDER = "20001";
	/**无变长资费提示*/
	public static final String CODE_CONTENT_ISVARIABLE = "6666666";
	/**付费号码错误*/
	public static final String CODE_WRONG_NUMBER = "20002";
	/**需要登录*/
	public static final String CODE_NEED_LOGIN = "19999";
	/**需要点播订购*/
	public static final String CODE_NEED_DIANBO_ORDER = "500004";
	/**OK*/
	public static final String CODE_OK = "20000";
	
    /**
     * Private constructor, so the class is only used through its static members.
     */
    private NetManager() {
    }

    /**
     * Clearing the key means the next signed request fetches a new one through retrieveKey.
     */
    public static void init(Context context) {
    	sHttpKey = null;
        HttpConnectionManager.bindApplicationContext(context);
        // Sets a library flag that only applies when the current network is CMWAP.
        HttpConnectionManager.setUseConcatURLModeWhenCMWap(true);
        CLIENT_VERSION = OpenUtil.getAppVersion(context);
    }

    /**
     * Each IOException increments i. The first one is logged and the loop tries again; the second
     * becomes a CodeException with CODE_IOEXCEPTION. Exceptions other than IOException are not
     * caught and propagate after a single attempt.
     */
    public static HttpResponseResult requestGetGenerally(String url) throws CodeException {
	   int i = 0;
	   while (true) {
	       try {
	            return HttpConnectionManager.doGet(url, true, REQUEST_TIMEOUT, null);
	       } catch (IOException e) {
	            i++;
	            if (i < 2)
	                LogManager.logW(NetManager.class, "IOException occurred,would try again...", e);
	            else
	                throw new CodeException(CODE_IOEXCEPTION, CODE_DESC_IOEXCEPTION, e);
	       }
	   }
    }
    

    /**
     * Trims the URL. When openConn is false, one IOException fails at once. When it is true, the
     * request is retried exactly once, and the retry's exception is the one wrapped.
     */
    public static HttpResponseResultStream requestUpdate(String url, boolean openConn) throws CodeException {
       url = url.trim();
       try {
           return HttpConnectionManager.doGetForStream(url, true, REQUEST_TIMEOUT, null);
       } catch(IOException e){
           if (!openConn) {
               throw new CodeException(CODE_IOEXCEPTION, CODE_DESC_IOEXCEPTION, e);
           } else {
               LogManager.logE(NetManager.class, "Client Update IOException occurred,would try again...", e);
               try {
                   return HttpConnectionManager.doGetForStream(url, true, REQUEST_TIMEOUT, null);
               } catch (IOException e1) {
                   throw new CodeException(CODE_IOEXCEPTION, CODE_DESC_IOEXCEPTION, e1);
               }
           }
       }
    }


    /**
     * Opens a stream from offset start, with length either the total size or -1 for unknown; any
     * other negative value throws IllegalArgumentException. On success, prams[0] tells the caller
     * whether the requested range runs to the end of the resource, so prams needs at least one
     * element.
     */
    public static HttpResponseResultStream requestEntity(Context context, String url, long start, long length,
                    boolean[] prams) throws CodeException {
       if (start < 0 || (length < 0 && length != -1)) throw new IllegalArgumentException();
       String range = "";
       boolean isRequestAll = true;
       Map<String, List<String>> requestProperties = new HashMap<String, List<String>>();
       String net = cn.emagsoftware.net.NetManager.getCurNetworkDetailType(context);
       // The network is recognised as WAP only by these three type names; every other type takes
       // the single open-ended request path.
       if ("CMWAP".equals(net) || "CTWAP".equals(net) || "UNIWAP".equals(net)) {
           // Wap网络下分段请求
           if (length == -1) {
               // With an unknown length, WAP requests ask for start to start+102400. For start=0
               // the header is "bytes=0-102400" and prams[0] becomes false.
               isRequestAll = false;
               long end = start + 1024 * 100;
               range = String.valueOf(end);
           } else {
               // With a known length the chunk grows to 1 MiB. For start=0 and length=5000000,
               // end=1048576 ≤ length, so the range is closed and partial. For start=4500000,
               // end=5548576 > length, range stays empty and "bytes=4500000-" asks for the rest
               // with isRequestAll true.
               long end = start + 1024 * 1024;
               if (end <= length) {
                   isRequestAll = false;
                   range = String.valueOf(end);
               }
           }
           List<String> valueList = new ArrayList<String>();
           valueList.add("bytes=" + start + "-" + range);
           requestProperties.put("Range", valueList);
       } else {
           // Off WAP, a Range header is sent only when resuming (start > 0); start 0 downloads the
           // whole resource without one.
           if (start > 0) {
               List<String> valueList = new ArrayList<String>();
               valueList.add("bytes=" + start + "-");
               requestProperties.put("Range", valueList);
           }
       }
       List<String> valueList = new ArrayList<String>();
       valueList.add("identity");
       // Asks for an uncompressed body so the stream's bytes line up with the Range offsets
       // counted above.
       requestProperties.put("Accept-Encoding", valueList);

       // Uses the same two-attempt loop as requestGetGenerally; the same requestProperties map is
       // resent on the retry.
       int i = 0;
       while (true) {
           try {
               HttpResponseResultStream response = HttpConnectionManager.doGetForStream(url, true, REQUEST_TIMEOUT,
                               requestProperties);
               // prams is written only after a successful open, so on a CodeException the caller's
               // flag keeps its previous value.
               prams[0] = isRequestAll;
               return response;
           } catch (IOException e) {
               i++;
               if (i < 2)
                   LogManager.logW(NetManager.class, "IOException occurred,would try again...", e);
               else
                   throw new CodeException(CODE_IOEXCEPTION, CODE_DESC_IOEXCEPTION, e);
           }
       }
    }

    /**
     * A new ByteArrayInputStream is created inside the loop, so the retry sends postBody from its
     * first byte again. A null postBody throws NullPointerException before any request is made.
     */
    public static HttpResponseResult requestPostGenerally(String url, byte[] postBody) throws CodeException {
	   int i = 0;
	   while (true) {
	       try {
	          return HttpConnectionManager.doPost(url, true, REQUEST_TIMEOUT, null, new ByteArrayInputStream(postBody));
	       } catch (IOException e) {
	           i++;
	           if (i < 2)
	               LogManager.logW(NetManager.class, "IOException occurred,would try again...", e);
	           else
	               throw new CodeException(CODE_IOEXCEPTION, CODE_DESC_IOEXCEPTION, e);
	       }
	   }
    }
	
	/**
     * 获取秘钥
     * 
     * @param context
     * @return
     */
    public static String retrieveKey(Context context) {
        // Clearing the key first has two effects: baseRequest signs the fetch without a key, and a
        // failed fetch leaves sHttpKey null, which request and requestWithRawResult treat as
        // having no key.
        String code = null;
        sHttpKey = null;
        
        Map<String, String> requestArgs = new HashMap<String, String>();
        // baseRequest returns "" on a transport failure; if no root is parsed, this method returns
        // null and sHttpKey stays null.
        String rawResult = baseRequest(context, URL_FETCH_KEY, requestArgs);
        Element root = DomManager.parseData(rawResult);
        if (root != null) {
            code = root.get("code");
            // "20000" is the same value as CODE_OK; any other code leaves the key unset and is
            // only returned.
            if ("20000".equals(code)) {
				String tmpKey = root.get("key");
            	// The key arrives Base64-encoded and is decoded into a String with the platform
            	// default charset.
            	sHttpKey = new String(Base64.decode(tmpKey));
            	
            	// The flag defaults to "0" when the element is absent, and is stored in the static
            	// ExtraHeaderInfo.isNeedSidebar for other code to read.
            	String isNeedSidebar = "0";//隐藏
            	if(root.get("isNeedSidebar") == null){
            		isNeedSidebar = "0";//隐藏
            	}else{
            		isNeedSidebar = root.get("isNeedSidebar");
            	}
            	
            	Log.d("loginRegister", "---"+isNeedSidebar);
            	ExtraHeaderInfo.isNeedSidebar = isNeedSidebar;
            }
        }
        // Returns the server code or null. request and requestWithRawResult ignore this value and
        // check sHttpKey instead.
        return code;
    }
    
    public static String getClientVersion(){
    	return CLIENT_VERSION;
    }

    /**
     * Fetches a key only when none is held, and returns null if there is still none. Unlike
     * request, it does not retry when the reply carries CODE_KEY_UNAVAIL; that reply is returned
     * as it is.
     */
    public static String requestWithRawResult(Context context, String requestUrl, Map<String, String> hashArgs) {
        if (TextUtils.isEmpty(sHttpKey)) {
            retrieveKey(context);
        }
        String rawResult;
        if (TextUtils.isEmpty(sHttpKey)) {
            rawResult = null;
        } else {
            rawResult = baseRequest(context, requestUrl, hashArgs);
        }
        return rawResult;
    }
    
    /**
     * Returns null when no key can be obtained and "" when baseRequest hits an IOException;
     * otherwise it returns the response text.
     */
    public static String request(Context context, String requestUrl, Map<String, String> hashArgs) {
        if (TextUtils.isEmpty(sHttpKey)) {
            retrieveKey(context);
        }
        String rawResult;
        if (TextUtils.isEmpty(sHttpKey)) {
            rawResult = null;
        } else {
            rawResult = baseRequest(context, requestUrl, hashArgs);
            // key失效时重新获取key并重试一次
            if (!TextUtils.isEmpty(rawResult) && rawResult.contains(CODE_KEY_UNAVAIL)) {
                retrieveKey(context);
                if (!TextUtils.isEmpty(sHttpKey)) {
                    rawResult = baseRequest(context, requestUrl, hashArgs);
                }
            }
        }
        return rawResult;
    }

    /**
     * Timeout in milliseconds, 20000, passed to every HttpConnectionManager call in this class.
     */
    private static final int REQUEST_TIMEOUT = 20 * 1000;

    /**
     * 请求数据，带签名的请求头和请求体以POST方式发送
     * 
     * @param context
     * @param requestUrl
     *            请求地址
     * @param args
     *            请求参数
     * @return 服务器返回的文本，请求失败时返回空串
     */
    public static String baseRequest(Context context, String requestUrl, Map<String, String> args) {

        String platformId = PLATFORM;// 平台编号
        String apiVersion = API_VERSION;// 版本编号
        String clientVersion = CLIENT_VERSION;// 客户端版本号
        // IMSI and IMEI go into the signed headers, so the server has to receive the same values
        // to verify headEncryption.
        String imsi = TelephonyMgr.getIMSI(context);// 国际移动用户识别码
        String imei = TelephonyMgr.getIMEI(context); // 国际移动设备标识
        // A 14-digit local timestamp at second resolution; because it is signed, two identical
        // calls in different seconds get different headEncryption values.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String reqTime = format.format(Long.valueOf(new Date().getTime()));//请求时间

        String passId = LoginRegisterUtil.getPassId();// 用户ID
        String msisdn = LoginRegisterUtil.getMsisdn();//手机号
        String encryptionType = "";// 报文加密方式
        String responseType = "";// 响应类型
        String networkType = "" + TelephonyMgr.getNetworkType(context);
        // A missing or empty stored value defaults to "1".
        String isRelease = DataStore.getInternalData(context, "isRelease");
        if(isRelease == null || TextUtils.isEmpty(isRelease)){
        	isRelease = "1";
        }
        
        
        // 请求头
        Map<String, String> requestHeads = new HashMap<String, String>();
        // Most header values come from static fields of other classes. Any that are null or empty
        // are left out of the signature, because hashArgs skips empty values.
        requestHeads.put("appId", LoginRegisterUtil.sAppId);
        requestHeads.put("sourceId", LoginRegisterUtil.APP_SOURCEID);
        requestHeads.put("usessionid", LoginRegisterUtil.usessionId);
        
        requestHeads.put("channelId", LoginRegisterUtil.sChannelId);
        requestHeads.put("packageId", ExtraPackageInfo.packageId);
        requestHeads.put("platformId", platformId);
        requestHeads.put("apiVersion", apiVersion);
        requestHeads.put("clientVersion", clientVersion);
        requestHeads.put("imei", imei);
        requestHeads.put("imsi", imsi);
        requestHeads.put("reqTime", reqTime);
        requestHeads.put("passId", passId);
        requestHeads.put("msisdn", msisdn);
        requestHeads.put("encryptionType", encryptionType);
        requestHeads.put("responseType", responseType);

        requestHeads.put("sourcePageId", ExtraHeaderInfo.sourcePageId);
        requestHeads.put("phoneBrand", ExtraHeaderInfo.phoneBrand);
        requestHeads.put("phoneModel", ExtraHeaderInfo.phoneModel);
        requestHeads.put("phoneScreen", ExtraHeaderInfo.phoneScreen);
        requestHeads.put("phoneOS", ExtraHeaderInfo.phoneOS);

        requestHeads.put("sourcePageName", ExtraHeaderInfo.sourcePageName);

        requestHeads.put("sourceViewId", ExtraHeaderInfo.sourceViewId);
        requestHeads.put("sourceViewName", ExtraHeaderInfo.sourceViewName);
        requestHeads.put("sourceViewIndex", ExtraHeaderInfo.sourceViewIndex);
        requestHeads.put("sourcePageVersion", ExtraHeaderInfo.sourcePageVersion);
        requestHeads.put("uuid", CatchLogUtil.getUUID(context));

        requestHeads.put("pCpsChannel", LoginRegisterUtil.pCpsChannel);
        requestHeads.put("cpsChannel", LoginRegisterUtil.cpsChannel);
        
        requestHeads.put("isRelease", isRelease);
        
        requestHeads.put("extend1", networkType);//网络类型
        requestHeads.put("extend2", ExtraHeaderInfo.sessionId);//sessionId
        // extend3 to extend5 are sent empty, so hashArgs leaves them out of headEncryption.
        requestHeads.put("extend3", "");//扩展字段3
        requestHeads.put("extend4", "");//扩展字段4
        requestHeads.put("extend5", "");//扩展字段5

        
        
        // The signature is computed before headEncryption is added, so it covers every other
        // header but not itself.
        String head = hashArgs(requestHeads);
        requestHeads.put("headEncryption", head);// 报头加密字段

        byte[] result = null;
        String returnValues = "";
        try {
        	
            // Each header is wrapped in a single-element list, the multi-valued shape that
            // HttpConnectionManager.doPost takes.
            Map<String, List<String>> Heads = new HashMap<String, List<String>>();
            for(String key:requestHeads.keySet()){
            	String value = requestHeads.get(key);

            	List<String> valueList = new ArrayList<String>();
                valueList.add(value);
                Heads.put(key, valueList);
            }
        	
            // A null args becomes a new map. A non-null args is changed in place, so the caller's
            // map keeps the postEncryption entry afterwards.
            if (args == null) {
                args = new HashMap<String, String>();
            }
            
            // request passes the same map to baseRequest again on its key retry. Removing the old
            // postEncryption first keeps the previous signature out of the new one.
            args.remove("postEncryption");
            // Both signatures use whatever sHttpKey holds at this moment, so a key change between
            // two calls changes both signatures.
            String postEncryption = hashArgs(args);
            args.put("postEncryption", postEncryption);// 报文体加密字段
            
            HttpResponseResult responseResult = HttpConnectionManager.doPost(requestUrl, true, REQUEST_TIMEOUT,
                            Heads, args, "UTF-8");
            result = responseResult.getData();
            
            // A null or empty body leaves returnValues as "".
            if (result != null && result.length > 0) {
                returnValues = new String(result, "UTF-8");
            }
            
            OpenUtil.log(TAG + "-requestUrl=" + requestUrl);
            // Logs the body parameters, postEncryption included, in sorted key order as key&value;
            // pairs, skipping empty values the same way hashArgs does.
            if(args != null && args.size() > 0){
            	List<String> paramsKeys = new ArrayList<String>(args.keySet());
                Collections.sort(paramsKeys);
                StringBuffer hashArgsStr = new StringBuffer();
                for (String key : paramsKeys) {
                    String value = args.get(key);
                    if (!TextUtils.isEmpty(value)) {
                    	hashArgsStr.append(key).append("&").append(value).append(";");
                    }
                }
            	OpenUtil.log(TAG + "-hashArgs=" + hashArgsStr);
            }else{
            	OpenUtil.log(TAG + "-hashArgs=" + "");
            }
            OpenUtil.log(TAG + "-response:", returnValues);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return returnValues;
    }
    
    /**
     * Makes a single GET attempt, with no retry, and returns the response data as given by the
     * library, which may be null.
     */
    public static byte[] requestImage(String requestUrl) throws CodeException{
    	byte[] result = null;
    	try {
            HttpResponseResult responseResult = HttpConnectionManager.doGet(requestUrl, true, REQUEST_TIMEOUT, null);
            result = responseResult.getData();
		} catch (IOException e) {
			throw new CodeException(CODE_IOEXCEPTION, CODE_DESC_IOEXCEPTION, e);
		}
    	return result;
    }
    

    /**
     * 使用SHA-1算法对<tt>paramValues</tt>进行签名。签名步骤如下：
     * <ol>
     * <li>按照key的字典顺序从小到大拼接非空的value，无分隔符</li>
     * <li>若已获取秘钥，在末尾拼接秘钥</li>
     * <li>对上一步所得字符串进行SHA-1数据摘要计算，转为小写</li>
     * <li>对上一步结果使用Base64编码</li>
     * </ol>
     * 
     * @param paramValues 原参数
     * @return 签名结果
     */
    public static String hashArgs(Map<String, String> paramValues) {

        // Sorting the keys makes the signature independent of the map's iteration order, so client
        // and server can compute the same string.
        List<String> paramsKeys = new ArrayList<String>(paramValues.keySet());
        Collections.sort(paramsKeys);// 按照key的字典顺序从小到大

        StringBuffer paramsJoin = new StringBuffer();
        
        StringBuffer hashArgsStr = new StringBuffer();
        for (String key : paramsKeys) {
            String value = paramValues.get(key);
            // Empty values are skipped together with their keys, so an empty parameter and an
            // absent one give the same signature. For {b:"2", a:"1", c:""} with key K, the joined
            // string is "12K".
            if (!TextUtils.isEmpty(value)) {
                paramsJoin.append(value);
            	hashArgsStr.append(key).append("&").append(value).append(";");
            }
        }
        // With no key held, as during retrieveKey, only the values are hashed.
        if (!TextUtils.isEmpty(sHttpKey)) {
            paramsJoin.append(sHttpKey);
        }
        // The lowercased SHA-1 text of the joined bytes (platform default charset) is itself
        // converted to bytes and Base64-encoded; the raw digest bytes are never encoded directly.
        String paramsEncryption = SHA1.exChangeLowerCase(new SHA1().getDigestOfString(paramsJoin.toString().getBytes()));
        return Base64.encode(paramsEncryption.getBytes());
    }
    
    /**
     * After this, the next request or requestWithRawResult fetches a new key before sending.
     */
    public static void clearKey(){
    	sHttpKey = null;
    }

    /**
     * 功能描述:获取客户端最新版本信息
     * 
     * @param context
     * @return
     */
    public static ClientInfo getLastestClientInfo(Context context) throws CodeException{
    	ClientInfo clientInfo = null;
    	
        String url = NetManager.URL_CHECK_VERSION;
        Map<String, String> paramValues = null;
        // request is given null arguments, so baseRequest makes a new map that holds only
        // postEncryption. A key-unavailable reply is retried once inside request.
        String response = request(context, url, paramValues);
        Element root = DomManager.parseData(response);
        // A missing root or any code other than "20000" returns null rather than throwing.
        if (root != null) {
            String code = root.get("code");
            if ("20000".equals(code)) {
            	clientInfo = new ClientInfo();
            	
                String version = root.get("version");
                String updateType = root.get("updateType");

                clientInfo.setVersion(version);
                clientInfo.setUpdateType(root.get("updateType"));
                // An updateType of "0" means no update and returns null. A missing updateType, or
                // any other value, is treated as an update and fills in the download fields.
                if (root.get("updateType") == null || !"0".equals(updateType)) {
                	clientInfo.setUpdateUrl(root.get("updateUrl"));
                	clientInfo.setIsForced(root.get("isForced"));
                	clientInfo.setId(root.get("id"));
                	// Missing package time and introduction URL become "" rather than null.
                	clientInfo.setAndroidPkgTime(root.get("androidPkgTime") == null? "":root.get("androidPkgTime"));
                	clientInfo.setVersionIntroductionUrl(root.get("versionIntroductionUrl") == null? "":root.get("versionIntroductionUrl"));

                	Element childContent = root.find("IntroductionList");

                	List<String> contentList = new ArrayList<String>();
	                // The introduction list is set only when IntroductionList has children. Each
	                // child contributes the content of its Introduction element, or "" when that
	                // content is missing.
	                if (null != childContent && !childContent.isLeaf()) {
	                	for(Element child:childContent.getChildren()){
	                		child = child.find("Introduction");
	                		if (null != child && !child.isLeaf()) {
	                			contentList.add(child.get("content") == null? "":child.get("content"));
	                		}
	                	}
	                	clientInfo.setIntroductionList(contentList);
	                }
                } else {
                    // 不需要升级
                    clientInfo = null;
                }

            }
        }

       return clientInfo;
    }
    
    /**
     * 功能描述:获取退屏推荐游戏
     * @param context
     * @return
     */
    public static QuitRecommendInfo getQuitRecommendInfo(Context context) throws DataloaderException{
    	QuitRecommendInfo quitRecommendInfo = null;
    	
        String url = NetManager.URL_RECOMMENDATION;
        Map<String, String> paramValues = null;
        // Uses requestWithRawResult, so a key-unavailable reply is not retried here; it reaches
        // the code check below.
        String response = requestWithRawResult(context, url, paramValues);
        Element root = DomManager.parseData(response);
        if (root != null) {
            String code = root.get("code");
            // Code "20000" without a tSysAppRecommend element returns null. A missing root also
            // returns null. Any other code throws DataloaderException with the server's code and
            // msg.
            if ("20000".equals(code)) {
            	quitRecommendInfo = new QuitRecommendInfo();
            	
            	Element infoElement = root.find("tSysAppRecommend");
            	if (infoElement == null) {
            		return null;
            	}
            	// Every field is copied as a string straight from the element; absent fields are
            	// whatever Element.get returns for them.
            	quitRecommendInfo.setId(infoElement.get("id"));
            	quitRecommendInfo.setAppId(infoElement.get("appId"));
            	quitRecommendInfo.setSort(infoElement.get("sort"));
            	quitRecommendInfo.setCreateUserId(infoElement.get("createUserId"));
            	quitRecommendInfo.setCreateTime(infoElement.get("createTime"));
            	quitRecommendInfo.setDataImage(infoElement.get("dataImage"));
            	quitRecommendInfo.setJumpType(infoElement.get("jumpType"));
            	quitRecommendInfo.setWapUrl(infoElement.get("wapUrl"));
            	quitRecommendInfo.setOnclickXml(infoElement.get("onclickXml"));
            	quitRecommendInfo.setContentId(infoElement.get("contentId"));
            	quitRecommendInfo.setFunctionUrl(infoElement.get("functionUrl"));
            	quitRecommendInfo.setPageId(infoElement.get("pageId"));
            	quitRecommendInfo.setPkgId(infoElement.get("pkgId"));
            }else{
                String msg = root.get("msg");
            	throw new DataloaderException(code, msg);
            }

        }

       return quitRecommendInfo;
    }
    
    
    /**
     * 功能描述:获取退出推荐游戏列表
     * 
     * @param context
     * @return
     */
    public static ArrayList<QuitRecommed> getQuitRecommeds(Context context) throws CodeException{
    	ArrayList<QuitRecommed> quitRecommeds = null;
    	
        String url = NetManager.URL_RECOMMENDATION;
        Map<String, String> paramValues = null;
        // Same address and request path as getQuitRecommendInfo, but this reads the gameList
        // section of the reply.
        String response = requestWithRawResult(context, url, paramValues);
        Element root = DomManager.parseData(response);
        // Returns null when there is no root or the code is not "20000". With "20000" and no
        // gameList children, it returns an empty list.
        if (root != null) {
            String code = root.get("code");
            if ("20000".equals(code)) {

            	quitRecommeds = new ArrayList<QuitRecommed>();
            	
	            Element childQuitRecommends = root.find("gameList");

	            if (childQuitRecommends != null && !childQuitRecommends.isLeaf()) {
	            	for(Element child:childQuitRecommends.getChildren()){
	            		// Each child's gameInfo element gives gameId, gamePicture and gameName,
	            		// which map to contentId, icon and name.
	            		Element gameInfo = child.find("gameInfo");
	            		QuitRecommed quitRecommed = new QuitRecommed();
	            		quitRecommed.setContentId(gameInfo.get("gameId"));
	            		quitRecommed.setIcon(gameInfo.get("gamePicture"));
	            		quitRecommed.setName(gameInfo.get("gameName"));
	            		quitRecommeds.add(quitRecommed);
	            	}
	            }
            }

        }

       return quitRecommeds;
    }

}
