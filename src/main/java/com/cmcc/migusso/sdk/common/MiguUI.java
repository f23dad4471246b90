/*
 * Holds one shared set of UI settings and host callbacks for the account screens: theme colour,
 * logo resource ID, app id and key, user protocol, third-party login handlers, and the password
 * recovery, upgrade, visitor, password safety and cancel callbacks. getInstance creates the object
 * on first use and returns that same object afterwards, so values set by the host app stay visible
 * to every screen until changed. notifyCurrentActivity routes asynchronous results to the tracked
 * activity in front. unregisterCallBacks clears the callbacks and third-party handlers but keeps
 * the colour, logo, ids and protocol.
 */
package com.cmcc.migusso.sdk.common;

import android.app.Activity;

import com.cmcc.migusso.sdk.activity.ActivityCollector;
import com.cmcc.migusso.sdk.activity.BaseActivity;
import com.cmcc.migusso.sdk.activity.SsoBaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 账号系统UI配置管理<br/>
 */
public class MiguUI {
    /**
     * Zero until setThemeColor is called; no default colour is supplied here.
     */
    private  int themeColor;

    /**
     * 获取自定义的主题色
     */
    public  int getThemeColor() {
        return themeColor;
    }
    /**
     * 设置主题色
     */
    public  void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    private  int logo;
    /**
     * 获取自定义的logo资源ID
     */
    public  int getLogo() {
        return logo;
    }
    /**
     * 设置logo资源ID
     */
    public  void setLogo(int logo) {
        this.logo = logo;
    }


    private  BoolCallBack findPwdCallBack;
    /**
     * 获取用户找回密码回调
     */
    public  BoolCallBack getFindPwdCallBack() {
        return findPwdCallBack;
    }
    /**
     * 设置用户找回密码回调
     */
    public  void setFindPwdCallBack(BoolCallBack findPwdCallBack) {
        this.findPwdCallBack = findPwdCallBack;
    }
    private  BoolCallBack upgradeCallBack;
    public  BoolCallBack getUpgradeCallBack() {
        return upgradeCallBack;
    }
    public  void setUpgradeCallBack(BoolCallBack upgradeCallBack) {
        this.upgradeCallBack = upgradeCallBack;
    }
    
    /**
     * Static, so this instance and every callback it holds stay reachable for the life of the
     * process unless cleared.
     */
    private static MiguUI instance;
    public static MiguUI getInstance() {
        if(instance == null) {
            instance = new MiguUI();
        }
        return instance;
    }
    /**
     * 各版块的appkey 和 appid */
    private String appId;
    private String appKey;
    public String getAppid() {
        return appId;
    }
    public void setAppid(String appid) {
        this.appId = appid;
    }
    public String getAppkey() {
        return appKey;
    }
    public void setAppkey(String appkey) {
        this.appKey = appkey;
    }

    /**
     * 用户业务协议*/
    private int userProtocol;
    public int getUserProtocol() {
        return userProtocol;
    }
    public void setUserProtocol(int userProtocol) {
        this.userProtocol = userProtocol;
    }

    /**
     * 第三方登录处理方法*/
    private Map<Integer, ThirdAuthEvent> thirdEventProcesses;
    /**获取自定义的event集合*/
    public Map<Integer, ThirdAuthEvent> getThirdEventProcessesMap() {
        // Returns null until the first setThirdAuthn call and again after unregisterCallBacks, so
        // callers must null-check before looking up an event code.
        return thirdEventProcesses;
    }

    private TokenProcess tokenProcess;
    /**
     * 设置第三方登录后返回数据处理方法
     * @param tokenProcess 实现parseToken()方法。用于解析并返回account和token。
     */
    public void setTokenProcess(TokenProcess tokenProcess) {
        this.tokenProcess = tokenProcess;
    }
    public TokenProcess getTokenProcess() {
        return tokenProcess;
    }
    /**
     * 设置自定义第三方认证事件
     * @param eventCode 事件类型编号
     * @param eventListener 事件处理接口
     */
    public void setThirdAuthn(int eventCode, ThirdEventListener eventListener) {
        // The map is built on first registration. Registering the same eventCode again, for
        // example MiguUIConstants.EVENT_QQ (1), replaces the earlier ThirdAuthEvent, so each code
        // has one handler.
        if(thirdEventProcesses == null) {
            thirdEventProcesses = new HashMap<Integer, ThirdAuthEvent>();
        }
        ThirdAuthEvent event = new ThirdAuthEvent(eventCode, eventListener);
        thirdEventProcesses.put(eventCode, event);
    }

    /**
     * 将返回通知给当前Activity处理
     */
    public void notifyCurrentActivity(JSONObject data) {
        // A null or non-SDK current activity fails both instanceof tests and the data is dropped.
        // SsoBaseActivity is tested first, so an activity matching both types goes through that
        // cast.
        Activity activity = ActivityCollector.getInstance().getCurrentActivity();
        if (activity instanceof SsoBaseActivity) {
            ((SsoBaseActivity) activity).handleAsyncResult(data);
        } else if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).handleAsyncResult(data);
        }
    }

    /** 游客登录回调*/
    private JSONCallBack visitorCallBack;
    /**
     * 设置游客登录回调
     */
    public  void setVisitorCallBack(JSONCallBack visitorCallBack) {
        this.visitorCallBack = visitorCallBack;
    }
    public  JSONCallBack getVisitorCallBack() {
        return visitorCallBack;
    }
    private ICallBack pwdSafeCallBack;
    public ICallBack getPwdSafeCallBack() {
        return pwdSafeCallBack;
    }
    public void setPwdSafeCallBack(ICallBack pwdSafeCallBack) {
        this.pwdSafeCallBack = pwdSafeCallBack;
    }
    
    /**注销所有回调*/
    public void unregisterCallBacks() {
        // After this, every callback getter and getThirdEventProcessesMap return null until new
        // ones are registered.
        setFindPwdCallBack(null);
        setTokenProcess(null);
        setPwdSafeCallBack(null);
        setVisitorCallBack(null);
        setUpgradeCallBack(null);
        setTokenProcess(null);
        setCancelBack(null);
        thirdEventProcesses = null;
    }
    private ICallBack cancelBack;
    
    public void setCancelBack(ICallBack cancelBack) {
        this.cancelBack = cancelBack;
    }
    public ICallBack getCancelBack() {
        return cancelBack;
    }

}
