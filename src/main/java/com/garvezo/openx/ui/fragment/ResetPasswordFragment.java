/*
 * Lets a user reset a password on one screen. The code button asks the auth helper to text a
 * verification code to the typed phone number and starts a 60-second countdown on the button when
 * the request succeeds. The submit button checks both password fields locally before sending the
 * phone number, password and code through the same helper. Results arrive through TokenListener
 * callbacks, and messages are routed through mHandler, which shows a toast and closes the progress
 * dialog. Both requests share mProgressDialog, so showProgressDialog must run before each call for
 * the later dismissal to have something to close.
 */
package com.garvezo.openx.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.emagsoftware.ui.dialog.DialogManager;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import cn.emagsoftware.ui.ToastManager;
import com.garvezo.openx.ui.activity.LoginActivity;
import com.garvezo.openx.util.LoginRegisterUtil;
import com.garvezo.openx.util.ResourcesUtil;
import com.garvezo.openx.util.TimeCountUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ResetPasswordFragment extends BaseFragment {

    /**
     * Accepts 8 to 16 characters drawn from letters, digits and _~@#$^, with $ and ^ taken
     * literally inside the brackets. For example "abc12345" matches, while "abc1234" (7
     * characters) and "abc 12345" (contains a space) do not. The anchors make find() behave as a
     * whole-string match.
     */
    private static Pattern mPasswordPattern = Pattern.compile("^[a-zA-Z\\d_~@#$^]{8,16}$");

    private EditText mEdtpassword;
    private EditText mEdtpasswordAgain;
    private EditText phoneEdt;
    private EditText mEditTextCode;
    private Button mResetPasswordSubmit;
    private Button mButtonGetCode;
    private LinearLayout mRegisterAccept;

    private ImageView mClearIv;

    private TextView mRegisterTip;

    /**
     * These are filled from the inputs at click time and are not kept in sync with the fields.
     */
    private String phoneNo, vaildCode, password, passwordAgain;
    private Activity activity;

    private AuthnHelper mAuthnHelper;
    /**
     * Built on each code-button click and started only from the SMS callback once success is
     * reported.
     */
    TimeCountUtil timeCountUtil;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Pan mode keeps the focused field visible by shifting the window rather than resizing the
        // layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        View wholeView = inflater.inflate(ResourcesUtil.getLayout("fragment_find_pwd"), null);
        // Uses the activity stored in onAttach, which the lifecycle calls before onCreateView.
        mAuthnHelper = LoginRegisterUtil.getAuthnHelper(activity);
        mResetPasswordSubmit = (Button) wholeView.findViewById(ResourcesUtil.getId("register_submit"));
        mEditTextCode = (EditText) wholeView.findViewById(ResourcesUtil.getId("edittext_vaild_code"));
        mResetPasswordSubmit.setText(ResourcesUtil.getString("sure"));
        mEdtpassword = (EditText) wholeView.findViewById(ResourcesUtil.getId("edittext_password"));
        mEdtpasswordAgain = (EditText) wholeView.findViewById(ResourcesUtil.getId("edittext_password_again"));
        mClearIv = (ImageView) wholeView.findViewById(ResourcesUtil.getId("iv_clear"));
        mResetPasswordSubmit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The checks run in order and stop at the first failure: empty password, empty
                // confirmation, mismatch, then the pattern. Only a pair that passes all four
                // reaches the server.
                password = mEdtpassword.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    showToast("请输入密码");
                    return;
                } else {
                    passwordAgain = mEdtpasswordAgain.getText().toString();
                    if (TextUtils.isEmpty(passwordAgain)) {
                        showToast("请输入确认密码");
                        return;
                    } else if (!password.equals(passwordAgain)) {
                        showToast("两次输入密码不一致");
                        return;
                    }
                    Matcher matcher = mPasswordPattern.matcher(password);
                    if (!matcher.find()) {
                        showToast("密码由8-16位英文字母数字以及_~@#$^等特殊字符组成");
                        return;
                    }
                }
                showProgressDialog();
                // phoneEdt is assigned further down in this method, which happens before any click
                // can arrive.
                phoneNo = phoneEdt.getText().toString();
                vaildCode = mEditTextCode.getText().toString();
                mAuthnHelper.resetPassword(LoginRegisterUtil.APP_ID, LoginRegisterUtil.APP_KEY, phoneNo, password, vaildCode, new TokenListener() {
                    @Override public void onGetTokenComplete(JSONObject json) {
                        Log.d("", "---------->json : " + json);
                        // The dialog is closed first whatever the outcome, so a null response just
                        // leaves the screen as it is.
                        dismisProgressDialog();
                        if (json != null) {
                            // A missing resultCode falls back to -1 and so takes the error branch.
                            int resultCode = json.optInt("resultCode", -1);
                            String resultString = json.optString("resultString");
                            Log.i("TAG", resultString);
                            // 102000 is the only value treated as success. The hosting activity is
                            // finished and LoginActivity is launched from it, and the success text
                            // is shown both through mHandler and directly.
                            if (resultCode == 102000) {
                                noticeMessage(1, "密码重置成功");
                                getActivity().finish();
                                Intent  login = new Intent(getActivity(), LoginActivity.class);
                                getActivity().startActivityForResult(login, 0);
                                Toast.makeText(getActivity(), "密码重置成功", Toast.LENGTH_LONG).show();
                            } else {
                                String message = json.optString("resultString");
                                Log.d("TAG", "---------->json : message:" + message);
                                noticeMessage(1, message);
                            }
                        }
                    }
                });

            }
        });

        mButtonGetCode = (Button) wholeView.findViewById(ResourcesUtil.getId("btn_go_login"));
        phoneEdt = (EditText) wholeView.findViewById(ResourcesUtil.getId("edittext_user"));
        mClearIv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Clears the phone field only when it already holds text.
                if (!TextUtils.isEmpty(phoneEdt.getText().toString())) {
                    phoneEdt.setText("");
                }
            }
        });

        ((TextView) getActivity().findViewById(ResourcesUtil.getId("title"))).setText(ResourcesUtil.getString("forget_password"));

        mButtonGetCode.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View arg0) {
                // getSmsCode returns without a request when the phone field is empty. The
                // countdown object is assigned right after the request is issued, and the callback
                // reads it later to start the timer.
                getSmsCode("2");
                timeCountUtil = new TimeCountUtil(getActivity(), 60000L, 1000L, mButtonGetCode);
            }
        });
        return wholeView;
    }

    /**
     * busiType is not read; the literal "2" is sent instead. The method validates the phone
     * number, opens the dialog and hands a non-null response to parseJson. A null response is
     * reported through mHandler.
     */
    private void getSmsCode(String busiType) {
        phoneNo = phoneEdt.getText().toString();
        if (TextUtils.isEmpty(phoneNo)) {
            ToastManager.showShort(getActivity(), "请输入手机号码");
            return;
        }

        showProgressDialog();
        mAuthnHelper.getSmsCode(LoginRegisterUtil.APP_ID, LoginRegisterUtil.APP_KEY, phoneNo, "2", new TokenListener() {
            @Override public void onGetTokenComplete(JSONObject json) {
                Log.d("", "---->" + json);
                if (json != null) {
                    parseJson(json);
                    // The countdown starts only when the response carries the success code.
                    if (json.optInt("resultCode", -1) == 102000) {
                        timeCountUtil.start();
                    }
                } else {
                    noticeMessage(1, "获取验证码失败");
                }
            }
        });

    }

    /**
     * On success it closes the dialog and hides the keyboard. Otherwise it passes resultString, or
     * null when that is absent, to mHandler, which also closes the dialog.
     */
    private void parseJson(JSONObject json) {
        int resultCode = json.optInt("resultCode", -1);
        if (resultCode == 102000) {
            dismisProgressDialog();
            LoginRegisterUtil.hideInputMethod(activity, phoneEdt);
        } else {
            String resultStr = json.optString("resultString", null);
            noticeMessage(1, resultStr);
        }
    }

    private void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * fragment. Toasts and dialog dismissal queued by noticeMessage therefore run there, whatever
     * thread invokes the SDK callback. Only what == 1 is acted on.
     */
    Handler mHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String message = (String) msg.obj;
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    dismisProgressDialog();
                    break;

            }
        }
    };

    private void noticeMessage(int what, String message) {
        // Message.obtain takes a message from the shared pool instead of allocating a new one.
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = message;
        mHandler.sendMessage(msg);
    }

    private Dialog mProgressDialog = null;

    private void showProgressDialog() {
        mProgressDialog = DialogManager.showProgressDialog(getActivity(), "提示", "正在提交...", null, null, false, true);
    }

    /**
     * Clearing the field after cancel makes repeated calls harmless, since the callback and the
     * handler may both dismiss.
     */
    private void dismisProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

}
