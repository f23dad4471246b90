/*
 * Lets a signed-in user change their nickname and hands the new value back to the caller. The
 * screen is built in code. A text watcher keeps the trimmed input in nickName, and the Save action
 * sends it with the app id, app key and userName through AuthnHelper. The reply becomes a Message
 * posted to a main-looper Handler. The handler hides the loading view, then either returns the
 * nickname as a result and finishes, or shows a reminder dialog. logoColor, replaced by the theme
 * colour when the logo is hidden, tints both the edit field and the active Save text.
 */
package com.cmcc.migusso.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.common.MiguUI;
import com.cmcc.migusso.sdk.dialog.CommonReminderDialog;
import com.cmcc.migusso.sdk.view.ClearEditText;
import com.cmcc.migusso.sdk.view.TitleBar;
import com.cmcc.util.ViewUtil;

import org.json.JSONObject;

/**
 * 修改昵称
 */
public class ChangeNickNameActivity extends BaseActivity {

    private AuthnHelper authnHelper;

    /**
     * nickName holds the trimmed text of the edit field and is written only by the text watcher.
     * userName comes from the launching Intent and stays null if the extra is absent, which makes
     * Save do nothing.
     */
    private String nickName, userName;

    /**
     * App credentials read from MiguUI; both are sent with the nickname change request.
     */
    private String miguUiAppId, miguUiAppKey;
    private TitleBar titleBar;
    private ClearEditText nickNameEdit;

    @Override
    protected final void initVariables() {
        miguUiAppId = MiguUI.getInstance().getAppid();
        applyLogoStyle(miguUiAppId);
        
        miguUiAppKey = MiguUI.getInstance().getAppkey();
        authnHelper = new AuthnHelper(this);
        // When the logo is hidden, the MiguUI theme colour replaces logoColor, which later tints
        // the edit field and the active Save text.
        if(logoHidden){
        	logoColor = MiguUI.getInstance().getThemeColor();
        }

        // Account to update; the Save handler skips the request while this is null.
        userName = getIntent().getStringExtra("userName");
    }

    @Override
    protected final void initViews() {


    }

    /**
     * Bound to the main looper so the network callback, whichever thread it arrives on, updates
     * views and dialogs on the UI thread. Every message first hides the loading view that Save
     * showed.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public final void handleMessage(Message msg) {
            ChangeNickNameActivity.this.hideLoading();
            switch (msg.what) {
                // 修改昵称成功
                case 17:
                    // Returns the saved nickname under the "nickName" extra with RESULT_OK. The
                    // isFinishing check skips finish when the screen is already closing.
                    Intent intent = new Intent();
                    intent.putExtra("nickName", nickName);
                    setResult(Activity.RESULT_OK, intent);
                    if (!ChangeNickNameActivity.this.isFinishing()) {
                        finish();
                    }
                    break;
                // 修改失败
                case 18:
                    // The dialog body is the errorMessage text. For a reply without resultString
                    // this is an empty string, since optString returns an empty string for a
                    // missing key.
                    if (msg.obj != null) {
                        new CommonReminderDialog(context, "昵称设置失败", msg.obj.toString()).show();
                    }
                    break;
                // Network-busy case, used for a null reply and for the listed 102xxx codes. The
                // dialog text is fixed, and RESULT_CANCELED is set while the screen stays open.
                case 19:
                    new CommonReminderDialog(context, "昵称设置失败", "网络忙，请稍后再试~").show();
                    setResult(Activity.RESULT_CANCELED);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
    }

    /**
     * Maps a result code to user-facing text: 103143 gives "昵称格式非法" and 103140 gives "昵称设置失败". Any
     * other code, for example 102101, falls to the default and returns the reply's resultString,
     * or null when json is null.
     */
    private static String errorMessage(int resultCode, JSONObject json) {
        String error = null;
        switch (resultCode) {
            case 103143:
                // 输入的昵称格式非法
                error = "昵称格式非法";
                break;
            case 103140:
                error = "昵称设置失败";
                break;
            default:
                if (null != json) {
                    error = json.optString("resultString");
                }
                break;
        }
        return error;

    }

    @Override
    protected final View createContentView() {
    	// The root is a vertical LinearLayout that fills the parent on a white background and
    	// stacks the title bar, edit field and hint text in that order.
    	LinearLayout relativeLayout = new LinearLayout(context);
        relativeLayout.setBackgroundColor(0xffffffff);
        ViewGroup.LayoutParams paramsRe = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        relativeLayout.setLayoutParams(paramsRe);
        relativeLayout.setOrientation(LinearLayout.VERTICAL);
        // 标题栏
        titleBar = new TitleBar(context);
        LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewUtil.dpToPx(context, 40));

        titleBar.setLayoutParams(titleParam);
        titleBar.setTitle("修改昵称");
        titleBar.setTitleSize();
        titleBar.setRightText("保存");
        titleBar.showDivider();

        // ClearEditText receives logoColor at construction, so the value set in initVariables is
        // used here.
        nickNameEdit = new ClearEditText(context, logoColor);

        LinearLayout.LayoutParams et_params = new LinearLayout.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT,
        		ViewGroup.LayoutParams.WRAP_CONTENT);
        et_params.setMargins(
                ViewUtil.dpToPx(context, 17),
                ViewUtil.dpToPx(context, 32),
                ViewUtil.dpToPx(context, 17), 0);
        nickNameEdit.setLayoutParams(et_params);
        nickNameEdit.setHint("请在此输入昵称");
        // LengthFilter caps the raw input at 16 characters. Trimming happens later in the watcher,
        // so leading or trailing spaces count toward the limit.
        nickNameEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
        nickNameEdit.setHintTextColor(Color.parseColor("#a4a4a4"));
        nickNameEdit.setTextSize(15);

        // Static helper text under the field, aligned with the field's 17 dp side margins.
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams tv_params = new LinearLayout.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT,
        		ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_params.setMargins(
                ViewUtil.dpToPx(context, 17),
                ViewUtil.dpToPx(context, 5),
                ViewUtil.dpToPx(context, 17), 0);
        tv.setLayoutParams(tv_params);
        tv.setTextSize(12);
        tv.setPadding(0, 0, 0, 0);
        tv.setText("设置后，其他人将看到您的昵称");
        tv.setTextColor(0xff3a3a3a);
        tv.setGravity(Gravity.LEFT);

        relativeLayout.addView(titleBar);
        relativeLayout.addView(nickNameEdit);
        relativeLayout.addView(tv);

        // Making the root focusable in touch mode lets the container itself hold focus.
        relativeLayout.setFocusable(true);
        relativeLayout.setFocusableInTouchMode(true);
        return relativeLayout;
    }

    @Override
    protected final void initListeners() {
        // Back only finishes, without setting a result, so the caller receives the default
        // cancelled result.
        titleBar.setBackClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        titleBar.setRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// nickName stays empty until the watcher has seen non-blank text. Whitespace-only
            	// input trims to "" and is ignored here, so no request is sent.
            	if(TextUtils.isEmpty(nickName)){
                    return;
                }
                // Without userName there is nothing to update, so the tap is ignored and no
                // loading view appears.
                if (userName != null && authnHelper != null) {
                    showLoading();
                    // The listener below turns the reply into a handler message: what 19 for a
                    // null reply or for codes 102220, 102221, 102222, 102102 and 102101, what 17
                    // for 102000, and what 18 for everything else.
                    authnHelper.changeNickName(miguUiAppId, miguUiAppKey, userName, nickName, new TokenListener() {

                        @Override
                        public void onGetTokenComplete(JSONObject json) {
                            if (null == json) {
                                // 网络异常，请稍后再试
                                Message msg = Message.obtain();
                                msg.what = 19;
                                handler.sendMessage(msg);
                                return;
                            }
                            // A reply without resultCode gives -1, which falls to the default
                            // branch and is reported through resultString.
                            int resultCode = json.optInt("resultCode", -1);
                            switch (resultCode) {
                                case 102220:
                                case 102221:
                                case 102222:
                                case 102102:
                                case 102101:
                                    // 昵称设置失败
                                    Message msg = Message.obtain();
                                    msg.what = 19;
                                    msg.obj = errorMessage(resultCode, json);
                                    handler.sendMessage(msg);
                                    break;
                                case 102000:
                                    // 修改昵称成功
                                    Message msg2 = Message.obtain();
                                    msg2.what = 17;
                                    handler.sendMessage(msg2);
                                    break;
                                default:
                                    // 修改昵称失败
                                    Message msg3 = Message.obtain();
                                    msg3.what = 18;
                                    // arg1 keeps the raw code on the failure message; the handler
                                    // in this class shows only obj.
                                    msg3.arg1 = resultCode;
                                    msg3.obj = errorMessage(resultCode, json);
                                    handler.sendMessage(msg3);
                                    break;
                            }
                        }

                    });
                }
            }


        });

        nickNameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int startIndex,
                                      int beforeCount, int afterCount) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int startIndex,
                                          int afterCount, int beforeCount) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Both branches store the trimmed text; only the Save colour differs, grey
                // 0xff3a3a3a when the trimmed text is empty and logoColor otherwise. Example: "
                // Tom " stores "Tom" and colours Save with logoColor.
                if (TextUtils.isEmpty(editable.toString().trim())) {
                    titleBar.setRightTextColor(0xff3a3a3a);
                    nickName = editable.toString().trim();
                } else{
                	titleBar.setRightTextColor(logoColor);
                	nickName = editable.toString().trim();
                }
            }

        });
    }

}
