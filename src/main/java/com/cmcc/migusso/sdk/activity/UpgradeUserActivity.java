/*
 * Runs the screen where a signed-in account sets a new password, then offers to log in again with
 * it. onCreate binds the layout views and wires the listeners. The two text watchers enable the
 * submit button only while both password fields hold text. The submit click validates the input
 * and calls AuthnHelper.upgradeUser; the result is turned into a Message for the main-looper
 * handler. The handler shows the outcome, reports it through upgradeCallback, and on success can
 * chain a login whose token is parsed on a worker thread. handleResult feeds the same 22/23
 * messages, and every 22 or 23 path ends with finish().
 */
package com.cmcc.migusso.sdk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.common.BoolCallBack;
import com.cmcc.migusso.sdk.common.ICallBack;
import com.cmcc.migusso.sdk.common.MiguUI;
import com.cmcc.migusso.sdk.common.TokenProcess;
import com.cmcc.migusso.sdk.dialog.SimpleErrorDialog;
import com.cmcc.migusso.sdk.dialog.UpgradeFailDialog;
import com.cmcc.migusso.sdk.dialog.UpgradeSuccessDialog;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.PasswordEditText;
import com.cmcc.migusso.sdk.view.TitleBar;
import com.cmcc.util.PhoneUtil;
import com.cmcc.util.ResourceUtil;

import org.json.JSONObject;

public class UpgradeUserActivity extends SsoBaseActivity {

    /**
     * Created in initData; the submit click and the success-dialog login both skip their network
     * call while it is null.
     */
    AuthnHelper authnHelper;

    TokenProcess tokenProcess;

    /**
     * Set from MiguUI in initData; the handler calls it with false for message 20 and true for
     * message 21, and skips it when null.
     */
    private BoolCallBack upgradeCallback;

    private TitleBar titleBar;

    private TextView userNameView;

    TextView newPwdErrorView;

    TextView repeatPwdErrorView;

    PasswordEditText newPwdEdit;

    PasswordEditText repeatPwdEdit;

    CircleButton submitButton;

    /**
     * Captured from the edit fields on each submit click; the success-dialog callback reuses
     * newPassword to log in.
     */
    String newPassword, repeatPassword;

    /**
     * Read from the "USER_NAME" intent extra in initData; submit does nothing but log unless it is
     * non-empty and is a phone number or email.
     */
    String userName;

    /**
     * These two flags mirror whether each password field is non-empty; submit stays enabled only
     * while both are true.
     */
    boolean newPwdFilled = false;

    boolean repeatPwdFilled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "sso_activity_upgradeuser"));
        titleBar = (TitleBar)findViewById(ResourceUtil.getId(this, "sso_upgrade_title_bar"));
        userNameView = (TextView)findViewById(ResourceUtil.getId(this, "sso_upgrade_user_tv"));
        newPwdEdit = (PasswordEditText)findViewById(ResourceUtil.getId(this, "sso_upgrade_newpwd_edt"));
        repeatPwdEdit = (PasswordEditText)findViewById(ResourceUtil.getId(this, "sso_upgrade_repwd_edt"));
        newPwdErrorView = (TextView)findViewById(ResourceUtil.getId(this, "sso_upgrade_newpwd_errtv"));
        repeatPwdErrorView = (TextView)findViewById(ResourceUtil.getId(this, "sso_upgrade_repwd_errtv"));
        submitButton = (CircleButton)findViewById(ResourceUtil.getId(this, "sso_upgrade_btn"));
        // The name label is filled only if initData has already set userName by this point;
        // otherwise the layout's own text stays.
        if (!TextUtils.isEmpty(userName)) {
            userNameView.setText(userName);
        }
        // Starts disabled because both fill flags start false; only the text watchers enable it.
        submitButton.setEnabled(false);
        titleBar.setBackClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpgradeUserActivity.this.finish();
            }
        });
        submitButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: account present, account format, new password present
                // and valid, repeat present and equal. The first failing check sets an inline
                // error and stops.
                newPassword = newPwdEdit.getText().toString();
                repeatPassword = repeatPwdEdit.getText().toString();
                if (TextUtils.isEmpty(userName)) {
                    Log.w("EXAMPLE_AUTH_PAY_SDK", "\u8d26\u53f7\u4e3a\u7a7a");
                } else {
                    if (PhoneUtil.isPhoneNumber(userName) || PhoneUtil.isEmail(userName)) {
                        if (TextUtils.isEmpty(newPassword)) {
                            showError(newPwdErrorView, "\u8bf7\u8f93\u51656-16\u4f4d\u6570\u5b57\u3001\u5b57\u6bcd\u548c\u7279\u6b8a\u5b57\u7b26");
                            newPwdEdit.requestFocus();
                        } else if (!PhoneUtil.isValidPassword(newPassword)) {
                            showError(newPwdErrorView, "\u8bf7\u8f93\u51656-16\u4f4d\u6570\u5b57\u3001\u5b57\u6bcd\u548c\u7279\u6b8a\u5b57\u7b26");
                            newPwdEdit.requestFocus();
                        } else if (TextUtils.isEmpty(repeatPassword)) {
                            showError(repeatPwdErrorView, "\u60a8\u4e24\u6b21\u8f93\u5165\u7684\u5bc6\u7801\u4e0d\u4e00\u81f4");
                            repeatPwdEdit.requestFocus();
                        } else if (!newPassword.equals(repeatPassword)) {
                            showError(repeatPwdErrorView, "\u60a8\u4e24\u6b21\u8f93\u5165\u7684\u5bc6\u7801\u4e0d\u4e00\u81f4");
                            // On a mismatch, focus goes back to the new-password field, not the
                            // repeat field, so the user retypes from the first entry.
                            newPwdEdit.requestFocus();
                        } else {
                            // Passing null clears both error labels before the request starts.
                            showError(null, "");

                            if (authnHelper != null) {
                                showLoadingDialog();
                                // The listener may be called off the main thread, so it touches no
                                // views and only posts what 20 (failure) or 21 (success) to
                                // handler.
                                authnHelper.upgradeUser(appId, appKey, userName,
                                        newPassword, new TokenListener() {
                                    @Override
                                    public void onGetTokenComplete(
                                            JSONObject json) {
                                        if (json == null) {
                                            Message message = Message
                                                    .obtain();
                                            // A null response is treated as failure; arg1 stays 0,
                                            // so the handler shows the generic fail dialog rather
                                            // than an inline error.
                                            message.what = 20;
                                            message.obj = new String(
                                                    "\u5347\u7ea7\u5931\u8d25");
                                            handler.sendMessage(message);
                                        } else {
                                            // A missing resultCode defaults to -1, which falls
                                            // through to the failure branch; 102000 is the only
                                            // code treated as success.
                                            int resultCode = json
                                                    .optInt(
                                                            "resultCode",
                                                            -1);
                                            if (resultCode == 102000) {
                                                Message message = Message
                                                        .obtain();
                                                message.what = 21;
                                                handler.sendMessage(message);
                                            } else {
                                                Message message = Message
                                                        .obtain();
                                                message.what = 20;
                                                // arg1 carries the raw code so the handler can
                                                // choose inline error versus dialog. For example,
                                                // 103131 sets arg1 = 103131, and the handler writes
                                                // the text under the new-password field.
                                                message.arg1 = resultCode;
                                                String tipMessage = "";
                                                switch (resultCode) {
                                                case 103103:
                                                    tipMessage = "\u624b\u673a\u53f7\u7801\u672a\u6ce8\u518c";
                                                    break;
                                                case 103131:
                                                    tipMessage = "\u60a8\u7684\u5bc6\u7801\u8fc7\u4e8e\u7b80\u5355";
                                                    break;
                                                case 103106:
                                                    tipMessage = "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801";
                                                    break;
                                                case 103266:
                                                    tipMessage = "\u8bf7\u8f93\u51656-16\u4f4d\u6570\u5b57\u3001\u5b57\u6bcd\u548c\u7279\u6b8a\u5b57\u7b26";
                                                    break;
                                                }
                                                // The four listed codes get fixed local text; any
                                                // other code shows the server's resultString, which
                                                // optString turns into "" when the key is absent.
                                                if (!TextUtils
                                                        .isEmpty(tipMessage)) {
                                                    message.obj = tipMessage;
                                                } else {
                                                    message.obj = json
                                                            .optString("resultString");
                                                }
                                                handler.sendMessage(message);
                                            }
                                        }
                                    }
                                });
                            }

                        }
                    } else {
                        Log.w("EXAMPLE_AUTH_PAY_SDK", "\u8d26\u53f7\u683c\u5f0f\u4e0d\u6b63\u786e");
                    }
                }
            }
        });
        newPwdEdit.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void afterTextChanged(android.text.Editable s) {
                // Recomputes only this field's flag and reads the other from the field, so the
                // button state is right whichever field changed last.
                newPwdFilled = !TextUtils.isEmpty(s.toString());
                if (newPwdFilled && repeatPwdFilled) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
                // Below 6 characters the label is cleared and set red, ready for showError. From 6
                // characters it shows a black strength label for strength 0, 1 or 2; any other
                // value leaves the previous text.
                if (s.toString().length() < 6) {
                    newPwdErrorView.setText("");
                    newPwdErrorView.setTextColor(android.graphics.Color.RED);
                } else {
                    int passwordStrength = PhoneUtil.getPasswordStrength(s.toString());
                    if (passwordStrength == 0) {
                        newPwdErrorView.setText("\u5bc6\u7801\u5f3a\u5ea6\uff1a\u5f31");
                        newPwdErrorView.setTextColor(android.graphics.Color.BLACK);
                    } else if (passwordStrength == 1) {
                        newPwdErrorView.setText("\u5bc6\u7801\u5f3a\u5ea6\uff1a\u4e2d");
                        newPwdErrorView.setTextColor(android.graphics.Color.BLACK);
                    } else if (passwordStrength == 2) {
                        newPwdErrorView.setText("\u5bc6\u7801\u5f3a\u5ea6\uff1a\u5f3a");
                        newPwdErrorView.setTextColor(android.graphics.Color.BLACK);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        repeatPwdEdit.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void afterTextChanged(android.text.Editable s) {
                // Same gating as the new-password watcher, without any strength display.
                repeatPwdFilled = !TextUtils.isEmpty(s.toString());
                if (newPwdFilled && repeatPwdFilled) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        repeatPwdEdit.setOnTouchListener(new android.view.View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On every touch the repeat field is overwritten with the current new password, or
                // emptied when that is empty, and the cursor moves to the end. This fires the
                // repeat watcher and updates the button.
                String password = "";
                if (!TextUtils.isEmpty(newPwdEdit.getText().toString())) {
                    password = newPwdEdit.getText().toString();
                }
                repeatPwdEdit.setText(password);
                repeatPwdEdit.requestFocus();
                repeatPwdEdit.setSelection(repeatPwdEdit.length());
                // Returning false lets the normal touch handling (focus, cursor placement) go on
                // after the copy.
                return false;
            }
        });
    }

    @Override
    protected final void initData() {
        // appId and appKey are inherited fields; both later network calls pass them along with
        // userName.
        appId = MiguUI.getInstance().getAppid();
        appKey = MiguUI.getInstance().getAppkey();
        authnHelper = new AuthnHelper(this);
        tokenProcess = MiguUI.getInstance().getTokenProcess();
        upgradeCallback = MiguUI.getInstance().getUpgradeCallBack();
        userName = getIntent().getStringExtra("USER_NAME");
    }

    // 20: upgrade failed, 21: upgrade succeeded, 22: login failed, 23: login succeeded
    Handler handler = new Handler(Looper.getMainLooper()) {

        // Runs on the main looper, so it is the single place where request results reach the UI.
        // Codes 20 and 21 are upgrade failure and success; 22 and 23 are login failure and
        // success. Every 22 or 23 path ends with finish().
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
            case 20:
                dismissLoadingDialog();
                // A 20 message always carries a non-null obj as posted here, so the inner switch
                // runs. The two password codes show inline errors; any other code, including arg1
                // 0 from a null response, shows UpgradeFailDialog.
                if (msg.obj != null) {
                    switch (msg.arg1) {
                    case 103131://您的密码过于简单
                        showError(newPwdErrorView, msg.obj.toString());
                        break;
                    case 103266://密码产生校验错误
                        showError(newPwdErrorView, msg.obj.toString());
                        break;
                    default:
                        new UpgradeFailDialog(context).show();
                        break;
                    }
                }
                if (upgradeCallback != null) {
                    upgradeCallback.callback(false);
                }
                break;
            case 21: {
                dismissLoadingDialog();
                showError(null, "");
                // The login is chained from the dialog's callback, so it only starts when the
                // dialog invokes it. upgradeCallback(true) is sent right after show(), without
                // waiting for the dialog.
                UpgradeSuccessDialog dialog = new UpgradeSuccessDialog(
                        context);
                dialog.setCallBack(new ICallBack() {
                    @Override
                    public void callback() {
                        // newPassword still holds the value submitted with the upgrade; this guard
                        // covers the case where it is empty.
                        if (TextUtils.isEmpty(newPassword)) {
                            showError(newPwdErrorView, "\u8bf7\u8f93\u5165\u767b\u5f55\u5bc6\u7801");
                        } else {

                            if (authnHelper != null) {
                                showLoadingDialog();
                                // Logs in with the account and the new password; the listener
                                // posts 22 for a null response, an empty token or a non-success
                                // resultCode.
                                authnHelper.getAccessTokenByCondition(
                                        appId, appKey,
                                        2,
                                        userName, newPassword,
                                        new TokenListener() {

                                    @Override
                                    public void onGetTokenComplete(
                                            JSONObject json) {
                                        if (json == null) {
                                            Message message = Message
                                                    .obtain();
                                            message.what = 22;
                                            message.obj = new String(
                                                    "\u767b\u5f55\u5931\u8d25");
                                            handler.sendMessage(message);
                                            return;
                                        }
                                        int resultCode = json
                                                .optInt(
                                                        "resultCode",
                                                        -1);
                                        if (resultCode == 102000) {
                                            final String token = json
                                                    .optString(
                                                            "token",
                                                            null);
                                            if (TextUtils
                                                    .isEmpty(token)) {
                                                Message message = Message
                                                        .obtain();
                                                message.what = 22;
                                                message.obj = new String(
                                                        "token\u4e3a\u7a7a");
                                                handler
                                                        .sendMessage(message);
                                                return;
                                            }

                                            // parseToken runs on a new background thread, and
                                            // results come back only through handler messages.
                                            // sendEmptyMessage(22) has a null obj, so that path
                                            // finishes without an error dialog.
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    if (tokenProcess == null) {
                                                        handler
                                                                .sendEmptyMessage(22);
                                                    } else {
                                                        JSONObject json = tokenProcess
                                                                .parseToken(token);
                                                        if (json == null) {
                                                            handler
                                                                    .sendEmptyMessage(22);
                                                            return;
                                                        }
                                                        json.toString();
                                                        boolean result = json
                                                                .optBoolean("result");
                                                        int errorCode = json
                                                                .optInt("errorCode");
                                                        String errorString = json
                                                                .optString("errorString");
                                                        // Success calls afterLogin, then posts 23. Failure
                                                        // posts 22 first, with errorString or a fallback
                                                        // message, and still calls afterLogin with the
                                                        // failed result.
                                                        if (result) {
                                                            tokenProcess
                                                                    .afterLogin(json);
                                                            handler
                                                                    .sendEmptyMessage(23);
                                                        } else {
                                                            Message msg = Message
                                                                    .obtain();
                                                            msg.what = 22;
                                                            if (!TextUtils
                                                                    .isEmpty(errorString)) {
                                                                msg.obj = errorString;
                                                            } else {
                                                                msg.obj = new String(
                                                                        "\u767b\u5f55\u5931\u8d25");
                                                            }
                                                            handler
                                                                    .sendMessage(msg);
                                                            tokenProcess
                                                                    .afterLogin(json);
                                                        }
                                                    }

                                                };

                                            }.start();
                                        } else {
                                            Message message = Message
                                                    .obtain();
                                            message.what = 22;
                                            message.obj = json
                                                    .optString("resultString");
                                            handler
                                                    .sendMessage(message);
                                        }
                                    }

                                });

                            }

                        }
                    }
                });
                dialog.show();
                if (upgradeCallback != null) {
                    upgradeCallback.callback(true);
                }
            }
                break;
            case 22:
                dismissLoadingDialog();
                // An error dialog appears only if obj is set, and finish() runs right after either
                // way.
                if (msg.obj != null) {
                    new SimpleErrorDialog(context, msg.obj.toString())
                            .show();
                }
                finish();
                break;
            case 23:
                dismissLoadingDialog();
                finish();
                break;
            }
        }

    };

    @Override
    public void onClick(View v) {
    }

    /**
     * Clears and reds both error labels, then writes message into errorView alone. Passing null
     * clears every error, so at most one inline error is ever visible.
     */
    final void showError(TextView errorView, String message) {
        newPwdErrorView.setText("");
        newPwdErrorView.setTextColor(android.graphics.Color.RED);
        repeatPwdErrorView.setText("");
        repeatPwdErrorView.setTextColor(android.graphics.Color.RED);
        if (errorView != null) {
            errorView.setText(message);
        }
    }

    @Override
    protected final void handleResult(JSONObject json) {
        if (json == null) {
            Message msg = Message.obtain();
            msg.what = 22;
            msg.obj = new String("\u767b\u5f55\u51fa\u9519");
            handler.sendMessage(msg);
        } else {
            json.toString();
            boolean result = json.optBoolean("result");
            int errorCode = json.optInt("errorCode");
            String errorString = json.optString("errorString");
            if (result) {
                if (tokenProcess != null) {
                    tokenProcess.afterLogin(json);
                }
                handler.sendEmptyMessage(23);
            } else {
                Message message = Message.obtain();
                message.what = 22;
                if (!TextUtils.isEmpty(errorString)) {
                    message.obj = errorString;
                } else {
                    message.obj = new String("\u767b\u5f55\u5931\u8d25");
                }
                handler.sendMessage(message);
                if (tokenProcess != null) {
                    tokenProcess.afterLogin(json);
                }
            }
        }
    }

}
