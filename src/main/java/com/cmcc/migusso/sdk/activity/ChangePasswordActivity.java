/*
 * Shows the change-password form and reports the server's verdict. Its click, text and touch
 * listeners live in separate package-private classes that read and write this activity's fields
 * directly. The watchers set hasOldPassword and hasNewPassword to enable the OK button.
 * ChangePasswordClickListener validates both fields, calls AuthnHelper.changePassword and posts a
 * Message to the main-looper handler here. The handler uses showError to place field-specific
 * errors under the matching input, and uses dialogs for success, network and other failures. Links
 * lead to FindPasswordActivity for phone-number accounts or, for some other accounts, to a
 * safe-password callback from MiguUI.
 */
package com.cmcc.migusso.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.common.ICallBack;
import com.cmcc.migusso.sdk.common.MiguUI;
import com.cmcc.migusso.sdk.dialog.CommonReminderDialog;
import com.cmcc.migusso.sdk.dialog.SimpleErrorDialog;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.PasswordEditText;
import com.cmcc.migusso.sdk.view.TitleBar;
import com.cmcc.util.PhoneUtil;
import com.cmcc.util.ResourceUtil;

import org.json.JSONObject;

public class ChangePasswordActivity extends SsoBaseActivity {

    /**
     * Request code 0x33 (51), used when starting FindPasswordActivity; onActivityResult finishes
     * this screen when that flow returns RESULT_OK.
     */
    public static final int REQUEST_CODE_CHANGEPHONE = 0x33;
    private TitleBar titleBar;

    /**
     * Package-private so the listener classes in this package can reach them. okButton stays
     * disabled until both hasOldPassword and hasNewPassword are true.
     */
    PasswordEditText oldPasswordEdit, newPasswordEdit;
    CircleButton okButton;
    TextView oldPasswordError, newPasswordError;
    private TextView forgotPasswordLink, safePasswordLink;

    /**
     * Set by the text watchers OldPasswordWatcher and NewPasswordWatcher; OK is enabled only when both are true.
     */
    boolean hasOldPassword = false;
    boolean hasNewPassword = false;
    /**
     * The click listener copies oldPassword and newPassword from the fields just before
     * validation; userName comes from the launching Intent.
     */
    String oldPassword, newPassword, userName;
    AuthnHelper authnHelper;
    // 安全密码回调
    ICallBack pwdSafeCallBack;

    /**
     * Main-looper handler shared with ChangePasswordClickListener. what 17 is success, 18 a
     * failure with the code in arg1 and the text in obj, and 19 a network-busy failure. Each
     * message first dismisses the loading dialog shown before the request.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public final void handleMessage(Message msg) {
        	// 隐藏加载中布局
        	dismissLoadingDialog();
            switch (msg.what) {
                // 修改密码成功
                case 17:
                    // Success only shows a dialog; the screen stays open and the fields keep their
                    // text.
                    new CommonReminderDialog(context, "密码修改成功","下次请使用新密码登录").show();
                    break;
                // 修改密码失败
                case 18:
                    if (msg.obj != null) {
                        String errorMsg = msg.obj.toString();
                        // Codes tied to one field show their text under it: 103212 under the old
                        // password, 103131 and 103266 under the new one. Any other code gets a
                        // SimpleErrorDialog. Example: code 103212 shows "您输入的原密码错误" below the old
                        // field.
                        switch (msg.arg1) {
                            case 103212:
                                showError(oldPasswordError, errorMsg);
                                break;
                            case 103131:
                                showError(newPasswordError, errorMsg);
                                break;
                            case 103266:
                            	showError(newPasswordError, errorMsg);
                            	break;
                            default:
                                new SimpleErrorDialog(ChangePasswordActivity.this, errorMsg).show();
                                break;
                        }
                    }
                    break;
                case 19:
                    new CommonReminderDialog(context, "密码修改失败", "网络忙，请稍后再试~").show();
                    
                    break;
                default:
                    break;

            }
        }

    };

    /**
     * Package-private and static so ChangePasswordClickListener can map codes. Unlisted codes use "resultString", and a
     * null json gives null.
     */
    static String errorMessage(int resultCode, JSONObject json) {
        // These fixed texts pair with the field routing in the handler, so adding a code here does
        // not by itself place its message under a field.
        String error = null;
        switch (resultCode) {
            case 103212:
                error = "您输入的原密码错误";
                break;
            case 103131:
                // 密码太简单
                error = "您的密码过于简单";
                break;
            case 103103:
                // 手机号码未注册
                error = "手机号码未注册";
                break;
            case 103266:
            	error = "请输入6-16位数字、字母和特殊字符";
            	break;
            default:
        		if(null != json){
        			error = json.optString("resultString");
        		}
                break;
        }
        return error;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ResourceUtil resolves the layout and view ids by name, so these names must match the
        // packaged resources.
        setContentView(ResourceUtil.getLayoutId(this, "sso_activity_changepassword"));
        // Keeps the soft keyboard open whenever the window gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        titleBar = (TitleBar) findViewById(ResourceUtil.getId(this, "sso_changepwd_title_bar"));
        oldPasswordEdit = (PasswordEditText) findViewById(ResourceUtil.getId(this, "sso_changepwd_oldpwd_edt"));
        newPasswordEdit = (PasswordEditText) findViewById(ResourceUtil.getId(this, "sso_changepwd_newpwd_edt"));
        okButton = (CircleButton) findViewById(ResourceUtil.getId(this, "sso_changepwd_okbtn"));
        oldPasswordError = (TextView) findViewById(ResourceUtil.getId(this, "sso_changepwd_oldpwd_errtv"));
        newPasswordError = (TextView) findViewById(ResourceUtil.getId(this, "sso_changepwd_newpwd_errtv"));
        forgotPasswordLink = (TextView) findViewById(ResourceUtil.getId(this, "sso_changepwd_gofindpwd_tv"));
        safePasswordLink = (TextView) findViewById(ResourceUtil.getId(this, "sso_changepwd_gosafepwd_tv"));

        // The button starts disabled; only the two text watchers enable it, once both fields hold
        // text.
        okButton.setEnabled(false);
        // A phone-number userName shows the forgot-password link. Otherwise the safe-password link
        // appears only when userName is non-null and appId contains "204001" or "210003". At most
        // one of the two links is made visible here.
        if (PhoneUtil.isPhoneNumber(userName)) {
            forgotPasswordLink.setVisibility(View.VISIBLE);
        } else if (userName != null && (appId.contains("204001") || appId.contains("210003"))) {
        	safePasswordLink.setVisibility(View.VISIBLE);
        }

        titleBar.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        oldPasswordEdit.addTextChangedListener(new OldPasswordWatcher(this));
        newPasswordEdit.addTextChangedListener(new NewPasswordWatcher(this));
        okButton.setOnClickListener(new ChangePasswordClickListener(this));

        forgotPasswordLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens password recovery pre-filled with this userName and with FLAG_NEED_LOGIN
                // false. The result comes back through onActivityResult under
                // REQUEST_CODE_CHANGEPHONE.
                Intent intent = new Intent(ChangePasswordActivity.this, FindPasswordActivity.class);
                intent.putExtra("INPUT_PHONENUMBER", userName);
                intent.putExtra("FLAG_NEED_LOGIN", false);
                startActivityForResult(intent, REQUEST_CODE_CHANGEPHONE);
            }
        });
        // Touching either field clears both error labels. The touch listeners return false, so the
        // fields still handle the touch.
        newPasswordEdit.setOnTouchListener(new NewPasswordTouchListener(this));
        oldPasswordEdit.setOnTouchListener(new OldPasswordTouchListener(this));
        if (safePasswordLink != null) {
        	safePasswordLink.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			// The callback comes from MiguUI in initData; when none is set, the tap only
        			// logs an error.
        			if (pwdSafeCallBack != null) {
        				pwdSafeCallBack.callback();
        			} else {
        				Log.e("MiguSSO_SDK", "还未设置安全密码回调回注册安全密码验证界面");
        			}
        		}
        	});
        }

    }

    @Override
    protected final void initData() {
        // Fills the inherited appId and appKey used by the request. onCreate also reads userName
        // and appId from here to decide which link to show.
        appId = MiguUI.getInstance().getAppid();
        appKey = MiguUI.getInstance().getAppkey();
        authnHelper = new AuthnHelper(this);
        userName = getIntent().getStringExtra("userName");
        // 获取安全密码回调
        pwdSafeCallBack = MiguUI.getInstance().getPwdSafeCallBack();
    }

    @Override
    public void onClick(View v) {
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CHANGEPHONE:
                // A successful recovery in FindPasswordActivity closes this screen as well; other
                // results leave it open.
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears both labels and resets the new-password label to red before writing the text. This
     * matters because the strength hints in NewPasswordWatcher turn it black. A null target just clears both
     * labels.
     */
    void showError(TextView textView, String text) {
        oldPasswordError.setText("");
        newPasswordError.setText("");
        newPasswordError.setTextColor(0xffff0000);
        if (textView != null) {
            textView.setText(text);
        }
    }

}
