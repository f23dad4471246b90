/*
 * Hosts the phone-number plus SMS-code login screen. Text watchers enable the two buttons, and
 * onClick validates the input before calling AuthnHelper for either an SMS code or an access
 * token. Every result that touches the UI is posted to a main-looper Handler as a numbered
 * message: 17 and 18 drive the resend countdown, 19 reports code-request errors and 20 reports
 * login errors. On a non-empty token, a worker thread passes it to the shared TokenProcess. On
 * success it finishes the screen with RESULT_OK. handleResult, called through the base class,
 * applies the same success and failure rules to an asynchronously delivered result.
 */
package com.cmcc.migusso.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.common.MiguUI;
import com.cmcc.migusso.sdk.common.TokenProcess;
import com.cmcc.migusso.sdk.dialog.SimpleErrorDialog;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.ClearEditText;
import com.cmcc.migusso.sdk.view.TitleBar;
import com.cmcc.util.DoubleClickUtil;
import com.cmcc.util.PhoneUtil;
import com.cmcc.util.ResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SmsLoginActivity extends SsoBaseActivity implements View.OnTouchListener {
    private ClearEditText usernameEdit;
    private ClearEditText smsCodeEdit;
    private CircleButton getSmsButton;
    private CircleButton loginButton;
    private TextView usernameErrorView;
    private TextView smsCodeErrorView;
    private TitleBar titleBar;

    /**
     * These flags track whether each field currently holds any text. Both text watchers read them,
     * so the login button can be enabled only when both are true.
     */
    private boolean hasUsername = false;
    private boolean hasSmsCode = false;

    private String phonenum;

    private String smscode;// 验证码
    private AuthnHelper authnHelper;
    /**
     * This comes from MiguUI in initData. Both the token-parsing thread and handleResult
     * null-check it before passing the user info to afterLogin.
     */
    TokenProcess mTokenProcess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "sso_activity_smslogin"));
        // The keyboard is shown as soon as the screen opens, so the user can type the number
        // straight away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        titleBar = (TitleBar) findViewById(ResourceUtil.getId(this, "sso_smslogin_title_bar"));
        usernameEdit = (ClearEditText) findViewById(ResourceUtil.getId(this, "sso_smslogin_username_edt"));
        smsCodeEdit = (ClearEditText) findViewById(ResourceUtil.getId(this, "sso_smslogin_smscode_edt"));
        getSmsButton = (CircleButton) findViewById(ResourceUtil.getId(this, "sso_smsmlogin_getsms_btn"));
        loginButton = (CircleButton) findViewById(ResourceUtil.getId(this, "sso_smsmlogin_login_btn"));
        usernameErrorView = (TextView) findViewById(ResourceUtil.getId(this, "sso_smslogin_username_errtv"));
        smsCodeErrorView = (TextView) findViewById(ResourceUtil.getId(this, "sso_smslogin_smscode_errtv"));
        // Both buttons start disabled. Only the text watchers and the countdown handler turn them
        // back on.
        getSmsButton.setEnabled(false);
        loginButton.setEnabled(false);

        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//获取系统的输入法服务
                if (imm.isActive()) {//若输入法存活
                    imm.hideSoftInputFromWindow(usernameEdit.getWindowToken(), 0);//隐藏输入法
                }
                finish();

            }
        });
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears both inline error messages, because showError with a null view
                // only resets the two error views.
                showError(null, "");
                hasUsername = !TextUtils.isEmpty(s.toString());
                // The code button is enabled only when a number is present and no countdown is
                // running (countdown back at its maximum). For example, typing while countdown is
                // 42 keeps the button disabled.
                if (hasUsername && (countdown == maxCountdown)) {
                    getSmsButton.setEnabled(true);
                } else {
                    getSmsButton.setEnabled(false);
                }
                if (hasUsername && hasSmsCode) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }

            }
        });

        smsCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showError(null, "");
                // This watcher never touches the code button, because that button depends only on
                // the username and the countdown.
                hasSmsCode = !TextUtils.isEmpty(s.toString());
                if (hasUsername && hasSmsCode) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }

            }
        });
        // The activity itself is the click listener for both buttons, and onClick tells them apart
        // by resource id.
        getSmsButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        // Touching either field clears the error text, the same as editing it does.
        usernameEdit.setOnTouchListener(this);
        smsCodeEdit.setOnTouchListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the helper makes a late SMS callback stop at its null check, so it does not
        // start a new countdown after the screen is gone.
        authnHelper = null;
        // Pending countdown and result messages are dropped, and the timer is cancelled so its
        // thread stops posting.
        handler.removeCallbacksAndMessages(null);
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * The countdown is shared by the timer thread, which only reads it, and the handler, which
     * displays it, decrements it and resets it.
     */
    int maxCountdown = 60;
    int countdown = maxCountdown;
    Timer countdownTimer;

    /**
     * The handler is bound to the main looper, so the button text, error views and dialogs are
     * changed only on the UI thread, even though messages come from the Timer and from network
     * callbacks.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            // Messages that arrive after finish() are ignored, so no dialog is built for a closing
            // activity.
            if (isFinishing()) {
                return;
            }
            String msgString = "";
            switch (msg.what) {
                // Each tick shows the current value and then decrements it. Starting at 60, the
                // button reads 60, 59, … 1, and the next tick sees 0 and posts 18.
                case 17:// 倒计时更新
                    getSmsButton.setText(countdown + "秒后重新获取");
                    countdown--;
                    getSmsButton.setEnabled(false);
                    break;
                // Message 18 cancels the timer and resets the countdown to 60, which restores the
                // condition the username watcher checks before enabling the button.
                case 18:// 倒计时结束
                    if (null != countdownTimer) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    countdown = maxCountdown;
                    getSmsButton.setText("获取验证码");
                    // The button comes back only if a number is still entered, matching the rule
                    // in the username watcher.
                    if (hasUsername) {
                        getSmsButton.setEnabled(true);
                    }
                    break;
                case 19:// 获取验证码
                    if (null != msg.obj) {
                        // arg1 is 0 when the sender did not set it, as for the null-JSON failure.
                        // That value matches no case, so the text is shown in a generic dialog.
                        int resultCode = msg.arg1;
                        msgString = msg.obj.toString();
                        switch (resultCode) {
                            case 103106:
                                showError(usernameErrorView, msgString);
                                break;
                            case 102101:
                                new SimpleErrorDialog(context, "网络不可用，请稍后重试~").show();
                                break;
                            case 103108:
                            case 103109:
                                new SimpleErrorDialog(context, msgString).show();
                                break;
                            case 103103:
                                showError(usernameErrorView, msgString);
                                break;
                            case 102102:
                            case 102220:
                            case 102221:
                            case 102222:
                                new SimpleErrorDialog(context, "网络忙，请稍后重试~").show();
                                break;
                            default:
                                new SimpleErrorDialog(SmsLoginActivity.this, msgString).show();
                                break;
                        }
                        // The SMS request never shows the loading dialog, so this branch returns
                        // without dismissing one.
                        return;
                    }
                    break;
                case 20:// 登录
                    if (null != msg.obj) {
                        int resultCode = msg.arg1;
                        msgString = msg.obj.toString();
                        switch (resultCode) {
                            case 103106:
                                showError(usernameErrorView, msgString);
                                break;
                            case 102101:
                                new SimpleErrorDialog(context, "网络不可用，请稍后重试~").show();
                                break;
                            case 103108:
                            case 103109:
                                new SimpleErrorDialog(context, msgString).show();
                                break;
                            case 103103:
                                showError(usernameErrorView, msgString);
                                break;
                            case 102102:
                            case 102220:
                            case 102221:
                            case 102222:
                                new SimpleErrorDialog(context, "网络忙，请稍后重试~").show();
                                break;
                            default:
                                new SimpleErrorDialog(
                                        SmsLoginActivity.this, msgString).show();
                                break;
                        }
                    }
                    // Every login message, including one with no text, dismisses the loading
                    // dialog shown when the login request starts.
                    dismissLoadingDialog();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected final void initData() {
        appId = MiguUI.getInstance().getAppid();
        appKey = MiguUI.getInstance().getAppkey();
        authnHelper = new AuthnHelper(this);
        mTokenProcess = MiguUI.getInstance().getTokenProcess();
    }

    // 触摸输入框时清除错误提示
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        showError(null, "");
        // Returning false leaves the event unconsumed, so the field still gets focus and the
        // cursor as usual.
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(this, "sso_smsmlogin_getsms_btn")) {
            // Rapid repeat taps are ignored, so one tap does not send several SMS requests.
            if (DoubleClickUtil.isFastClick()) {
                return;
            }
            showError(null, "");
            phonenum = usernameEdit.getText().toString();
            // Both the empty and the badly formatted cases show the same username error, and both
            // stop before any request is made.
            if (PhoneUtil.isEmpty(phonenum)) {
                showError(usernameErrorView, "请输入正确的手机号码");
                return;
            }
            if (!PhoneUtil.isPhoneNumber(phonenum)) {
                showError(usernameErrorView, "请输入正确的手机号码");
                return;
            }
            if (authnHelper != null) {
                authnHelper.getSmsCode(appId, appKey, phonenum, "3",
                        new TokenListener() {
                            @Override
                            public void onGetTokenComplete(JSONObject jsonObj) {
                                // The callback may run off the UI thread, so failures are only
                                // packed into message 19 for the handler to show.
                                if (jsonObj == null) {
                                    Message msg = Message.obtain();
                                    msg.what = 19;
                                    msg.obj = new String("获取短信验证码失败");
                                    handler.sendMessage(msg);
                                    return;
                                }
                                // A missing resultCode becomes -1, and anything other than 102000
                                // is treated as a failure.
                                int resultCode = jsonObj.optInt("resultCode", -1);
                                if (resultCode != 102000) {
                                    Message msg = Message.obtain();
                                    msg.what = 19;
                                    msg.arg1 = resultCode;
                                    // A local text for the code is preferred. When getErrorMessage
                                    // returns an empty string, the server's resultString is used
                                    // instead.
                                    String code = getErrorMessage(resultCode);
                                    if (TextUtils.isEmpty(code)) {
                                        msg.obj = jsonObj.optString("resultString");
                                    } else {
                                        msg.obj = code;
                                    }
                                    handler.sendMessage(msg);
                                    return;
                                }
                                // This check stops the countdown from starting if onDestroy has
                                // already run.
                                if (authnHelper == null) {
                                    return;
                                }
                                // Any running timer is cancelled before a new one replaces it, so
                                // only one thread posts ticks.
                                if (countdownTimer != null) {
                                    countdownTimer.cancel();
                                }
                                // 启动60s倒计时
                                countdownTimer = new Timer(true);
                                // The first tick fires immediately and then once every 1000 ms, so
                                // the button switches to countdown text at once.
                                countdownTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        if (countdown > 0) {
                                            handler.sendEmptyMessage(17);
                                        } else {
                                            handler.sendEmptyMessage(18);
                                        }

                                    }
                                }, 0, 1000);
                            }
                        });
            }

        } else if (v.getId() == ResourceUtil.getId(this, "sso_smsmlogin_login_btn")) {
            // The login checks run in order: number present, number valid, code present, then code
            // length. The first one that fails shows its error and stops.
            showError(null, "");
            phonenum = usernameEdit.getText().toString();
            smscode = smsCodeEdit.getText().toString();
            if (PhoneUtil.isEmpty(phonenum)) {
                showError(usernameErrorView, "请输入正确的手机号码");
                return;
            }
            if (!PhoneUtil.isPhoneNumber(phonenum)) {
                showError(usernameErrorView, "请输入正确的手机号码");
                return;
            }
            if (TextUtils.isEmpty(smscode)) {
                showError(smsCodeErrorView, "短信验证码错误");
                return;
            }
            // Codes shorter than 6 characters are rejected before any request. For example,
            // "12345" shows the code error and moves focus back to the code field.
            if (!TextUtils.isEmpty(smscode) && smscode.length() < 6) {
                showError(smsCodeErrorView, "短信验证码错误");
                smsCodeEdit.requestFocus();
                return;
            }
            if (authnHelper != null) {
                // The loading dialog stays up until a message 20 reaches the handler, or until the
                // parsing thread succeeds.
                showLoadingDialogWithMessage("登录中");
                authnHelper.getAccessTokenByCondition(appId, appKey, 3,
                        phonenum, smscode, new TokenListener() {
                            @Override
                            public void onGetTokenComplete(JSONObject jsonObj) {
                                if (jsonObj == null) {
                                    Message msg = Message.obtain();
                                    msg.what = 20;
                                    msg.obj = new String("登录失败");
                                    handler.sendMessage(msg);
                                    return;
                                }
                                new StringBuilder("json : ").append(jsonObj.toString());
                                // These failure rules match the SMS request, but errors go through
                                // message 20, so the handler also dismisses the loading dialog.
                                int resultCode = jsonObj.optInt("resultCode", -1);
                                if (resultCode != 102000) {
                                    Message msg = Message.obtain();
                                    msg.what = 20;
                                    msg.arg1 = resultCode;
                                    String code = getErrorMessage(resultCode);
                                    if (TextUtils.isEmpty(code)) {
                                        msg.obj = jsonObj.optString("resultString");
                                    } else {
                                        msg.obj = code;
                                    }
                                    handler.sendMessage(msg);
                                    return;
                                }

                                // With null as the fallback, a missing token also counts as empty
                                // in the isEmpty check below.
                                final String token = jsonObj.optString("token", null);
                                if (TextUtils.isEmpty(token)) {
                                    Message msg = Message.obtain();
                                    msg.what = 20;
                                    msg.obj = new String("token为空");
                                    handler.sendMessage(msg);
                                } else {
                                    // The token is parsed on a separate thread. If mTokenProcess
                                    // or the parsed result is null, the thread posts a login
                                    // failure message.
                                    new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (mTokenProcess == null) {
                                                handler.sendMessage(handler.obtainMessage(20, "登录失败"));
                                                return;
                                            }
                                            // parseToken runs on this worker thread rather than on
                                            // the UI thread. Its result is read the same way as in
                                            // handleResult.
                                            JSONObject userInfoJson = mTokenProcess.parseToken(token);
                                            if (userInfoJson == null) {
                                                handler.sendMessage(handler.obtainMessage(20, "登录失败"));
                                                return;
                                            }
                                            userInfoJson.toString();
                                            // 拿到数据，处理业务逻辑
                                            boolean result = userInfoJson
                                                    .optBoolean("result");
                                            int errorCode = userInfoJson
                                                    .optInt("errorCode");
                                            String errorString = userInfoJson
                                                    .optString("errorString");
                                            // When result is true, the screen closes with
                                            // RESULT_OK after afterLogin has received the parsed
                                            // user info.
                                            if (result) {
                                                dismissLoadingDialog();
                                                mTokenProcess.afterLogin(userInfoJson);
                                                setResult(Activity.RESULT_OK);
                                                finish();
                                            } else {
                                                Message msg = Message.obtain();
                                                msg.what = 20;
                                                if (!TextUtils.isEmpty(errorString)) {
                                                    msg.obj = errorString;
                                                } else {
                                                    msg.obj = new String("登录失败");
                                                }
                                                handler.sendMessage(msg);
                                                // afterLogin is called even on failure, after the
                                                // error message has been posted.
                                                mTokenProcess.afterLogin(userInfoJson);
                                            }
                                        }
                                    }).start();
                                }
                            }
                        });
            }
        }
    }

    // 根据错误码返回提示文字，无对应提示时返回空串
    private static String getErrorMessage(int code) {
        // For example, 103103 maps to its local text, while an unmapped code such as 102102
        // returns the empty string, so callers fall back to the server text.
        String message = "";
        switch (code) {
            case 103106:
                message = "请输入正确的手机号码";
                break;
            case 103108:
            case 103109:
                message = "短信验证码错误";
                break;
            case 103103:
                message = "手机号码未注册";
                break;
            default:
                break;
        }
        return message;
    }

    /**
     * Both error views are always cleared first, so at most one error shows at a time, and a null
     * view just clears them.
     */
    final void showError(TextView view, String errorMsg) {
        usernameErrorView.setText("");
        smsCodeErrorView.setText("");
        if (view != null) {
            view.setText(errorMsg);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.cmcc.migusso.sdk.activity.SsoBaseActivity#handleResult (org.json.JSONObject)
     */
    @Override
    protected final void handleResult(JSONObject jsonobj) {
        // A null result is turned into message 20, so the handler dismisses the loading dialog and
        // shows the text.
        if (jsonobj == null) {
            Message msg = Message.obtain();
            msg.what = 20;
            msg.obj = new String("登录出错");
            handler.sendMessage(msg);
            return;
        }
        jsonobj.toString();
        boolean result = jsonobj.optBoolean("result");
        int errorCode = jsonobj.optInt("errorCode");
        String errorString = jsonobj.optString("errorString");
        // The success and failure paths mirror the token-parsing thread, except that TokenProcess
        // is null-checked before each afterLogin call.
        if (result) {
            dismissLoadingDialog();
            if (mTokenProcess != null) {
                mTokenProcess.afterLogin(jsonobj);
            }
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            Message msg = Message.obtain();
            msg.what = 20;
            if (!TextUtils.isEmpty(errorString)) {
                msg.obj = errorString;
            } else {
                msg.obj = new String("登录失败");
            }
            handler.sendMessage(msg);
            if (mTokenProcess != null) {
                mTokenProcess.afterLogin(jsonobj);
            }
        }
    }
}
