/*
 * Runs a screen where the user replaces the bound phone number: they request an SMS code for a new
 * number, then submit the number and code together with the old number taken from the launching
 * Intent. createContentView builds the views in code, initListeners attaches handlers to those
 * view fields, and onClick validates input and calls AuthnHelper. Each AuthnHelper reply is turned
 * into a numbered Message and sent to the main-looper handler, which updates the UI. The handler
 * also drives a 60-second resend countdown, fed by a Timer thread and shared through
 * countdownRemaining and timer.
 */
package com.cmcc.migusso.sdk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.common.MiguUI;
import com.cmcc.migusso.sdk.dialog.CommonReminderDialog;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.ClearEditText;
import com.cmcc.migusso.sdk.view.StrokeCircleButton;
import com.cmcc.migusso.sdk.view.TitleBar;
import com.cmcc.migusso.sdk.view.ToastView;
import com.cmcc.util.PhoneUtil;
import com.cmcc.util.ViewUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The screen's layout and listeners are plain Java; onClick tells its two buttons apart only by
 * the ids given in createContentView.
 */
public class BindNewPhoneActivity extends BaseActivity {

    private TitleBar titleBar;
    private TextView phoneErrorView;
    private TextView codeErrorView;
    private TextView generalErrorView;
    private ClearEditText phoneEdit;
    private ClearEditText codeEdit;
    private StrokeCircleButton getCodeButton;
    private CircleButton submitButton;
    /**
     * Set only by the phone field's TextWatcher; together with hasCodeInput it decides whether
     * submit is enabled.
     */
    private boolean hasPhoneInput = false;
    private boolean hasCodeInput = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown thread so it does not keep posting ticks to the handler after the
        // screen is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Length of the resend countdown, in one-second ticks.
     */
    private int countdownTotal = 60;
    /**
     * Read on the Timer thread and decremented or reset on the main thread by the handler; it
     * equals countdownTotal only before the first tick of a run.
     */
    int countdownRemaining = countdownTotal;
    /**
     * Non-null while a countdown is running; cancelled and cleared when the countdown ends or the
     * activity is destroyed.
     */
    Timer timer;
    private String miguUiAppId;
    private String miguUiAppKey;
    /**
     * Filled from the phone field on each button click, so the success message and result extra
     * carry the number last submitted.
     */
    private String newPhone;
    /**
     * Comes from the "oldmsisdn" Intent extra; it is null if the caller did not supply it.
     */
    private String oldPhone;
    private AuthnHelper authnHelper;

    @Override
    protected final void initViews() {
    }

    @Override
    protected final void initListeners() {
        // Every view field used here is assigned in createContentView, so that method must run
        // before this one or these calls throw NullPointerException.
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
                // An empty field clears the flag; any character, even one not yet valid, sets it.
                if ((TextUtils.isEmpty(s.toString()))) {
                    hasPhoneInput = false;
                } else {
                    hasPhoneInput = true;
                }
                // Submit stays enabled only while both fields hold text; the code watcher below
                // repeats this check, so editing either field updates the button.
                if (hasPhoneInput && hasCodeInput) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
                if ((TextUtils.isEmpty(s.toString()))) {
                    hasCodeInput = false;
                } else {
                    hasCodeInput = true;
                }

                if (hasPhoneInput && hasCodeInput) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

        // The activity is the click listener for both buttons, and onClick dispatches on their
        // view ids.
        getCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected final View createContentView() {
        /** create root view **/
        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setBackgroundColor(Color.WHITE);
        ViewGroup.LayoutParams rootLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootLayoutParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        // The bar is 40dp high, scaled to pixels by ViewUtil.dpToPx for the device density.
        titleBar = new TitleBar(context);
        LinearLayout.LayoutParams titleBarParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(context, 40));
        titleBar.setLayoutParams(titleBarParams);
        titleBar.setTitle("更改绑定手机");
        titleBar.setTitleSize();
        titleBar.showDivider();

        TextView informationTextView = new TextView(context);
        LinearLayout.LayoutParams informationTextViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        informationTextViewParams.setMargins(ViewUtil.dpToPx(context, 17), ViewUtil.dpToPx(context, 15), 0, 0);
        informationTextView.setLayoutParams(informationTextViewParams);
        informationTextView.setText("更换手机后，下次登录请使用新手机号码登录");
        informationTextView.setTextSize(14);
        informationTextView.setPadding(0, 0, 0, 0);
        informationTextView.setTextColor(0xff727272);


        // logoColor must already be set when this runs, because the edit fields and buttons take
        // it in their constructors.
        phoneEdit = new ClearEditText(context, logoColor);
        LinearLayout.LayoutParams phoneEditParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        phoneEditParams.setMargins(ViewUtil.dpToPx(context, 17), ViewUtil.dpToPx(context, 25),
                ViewUtil.dpToPx(context, 17), 0);
        phoneEdit.setLayoutParams(phoneEditParams);
        phoneEdit.setHint("请先输入手机号码，再点击获取验证码");
        // Caps input at 11 digits. PhoneUtil.isPhoneNumber still decides validity on click.
        phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneEdit.setHintTextColor(Color.parseColor("#a4a4a4"));
        phoneEdit.setTextSize(15);

        // Starts empty; showError writes into it, and it shows text only when a phone check fails.
        phoneErrorView = new TextView(context);
        LinearLayout.LayoutParams phoneErrorViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        phoneErrorViewParams.setMargins(ViewUtil.dpToPx(context, 17), 0, 0, 0);
        phoneErrorView.setLayoutParams(phoneErrorViewParams);
        phoneErrorView.setTextSize(12);
        phoneErrorView.setTextColor(Color.RED);
        phoneErrorView.setVisibility(View.VISIBLE);

        // A fixed 33dp row that holds the code field on the left and the get-code button on the
        // right.
        RelativeLayout phoneAndCodeLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams phoneAndCodeLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(context, 33));
        phoneAndCodeLayoutParams.setMargins(ViewUtil.dpToPx(context, 17),
                ViewUtil.dpToPx(context, 10),
                ViewUtil.dpToPx(context, 17),
                0);
        phoneAndCodeLayout.setLayoutParams(phoneAndCodeLayoutParams);

        codeEdit = new ClearEditText(context, logoColor);
        RelativeLayout.LayoutParams codeEditParams = new RelativeLayout.LayoutParams(ViewUtil.dpToPx(context, 150),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        codeEditParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        codeEdit.setLayoutParams(codeEditParams);
        codeEdit.setHint("请输入验证码");
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Allows at most 6 characters; onClick rejects codes shorter than 6, so only exactly 6
        // digits reach the bind request.
        codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        codeEdit.setHintTextColor(Color.parseColor("#a4a4a4"));
        codeEdit.setTextSize(15);
        phoneAndCodeLayout.addView(codeEdit);

        getCodeButton = new StrokeCircleButton(context, logoColor);
        // onClick matches on this value to recognize the get-code button, so the two must stay
        // equal.
        getCodeButton.setId(2131296294);
        RelativeLayout.LayoutParams getCodeButtonParams = new RelativeLayout.LayoutParams(
                ViewUtil.dpToPx(context, 150),
                ViewUtil.dpToPx(context, 33));
        getCodeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        getCodeButton.setLayoutParams(getCodeButtonParams);
        getCodeButton.setText("获取验证码");
        getCodeButton.setGravity(Gravity.CENTER);
        getCodeButton.setTextSize(15);
        phoneAndCodeLayout.addView(getCodeButton);

        codeErrorView = new TextView(context);
        LinearLayout.LayoutParams codeErrorViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        codeErrorViewParams.setMargins(ViewUtil.dpToPx(context, 17), 0, 0, 0);
        codeErrorView.setLayoutParams(codeErrorViewParams);
        codeErrorView.setTextSize(12);
        codeErrorView.setTextColor(Color.RED);
        codeErrorView.setVisibility(View.VISIBLE);

        //最大的报错
        generalErrorView = new TextView(context);
        LinearLayout.LayoutParams informationTextParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        informationTextParams.setMargins(ViewUtil.dpToPx(context, 17), ViewUtil.dpToPx(context, 30), ViewUtil.dpToPx(context, 17), 0);
        generalErrorView.setLayoutParams(informationTextParams);
        generalErrorView.setTextSize(12);
        generalErrorView.setTextColor(Color.RED);
        generalErrorView.setGravity(Gravity.CENTER);

        submitButton = new CircleButton(context, logoColor);
        // onClick matches on this value to recognize the submit button, so the two must stay
        // equal.
        submitButton.setId(2131296295);
        LinearLayout.LayoutParams submitButtonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(context, 45));
        submitButtonParams.setMargins(ViewUtil.dpToPx(context, 17), 0, ViewUtil.dpToPx(context, 17), 0);
        submitButton.setLayoutParams(submitButtonParams);
        submitButton.setTextSize(18);

        // Starts disabled because both fields start empty; the TextWatchers enable it.
        submitButton.setEnabled(false);
        submitButton.setText("确定");

        // The order of these addView calls is the top-to-bottom order on screen, with each error
        // line placed right under the field it reports on.
        rootLayout.addView(titleBar);
        rootLayout.addView(informationTextView);
        rootLayout.addView(phoneEdit);
        rootLayout.addView(phoneErrorView);
        rootLayout.addView(phoneAndCodeLayout);
        rootLayout.addView(codeErrorView);
        rootLayout.addView(generalErrorView);
        rootLayout.addView(submitButton);
        // Letting the root take focus avoids starting with the keyboard on the phone field.
        rootLayout.setFocusable(true);
        rootLayout.setFocusableInTouchMode(true);
        return rootLayout;
    }

    @Override
    protected final void initVariables() {
        // The app id and key read here are passed to every AuthnHelper request this screen makes.
        miguUiAppId = MiguUI.getInstance().getAppid();
        // 应用logo样式
        applyLogoStyle(miguUiAppId);
        miguUiAppKey = MiguUI.getInstance().getAppkey();
        authnHelper = new AuthnHelper(BindNewPhoneActivity.this);

        // When logoHidden is set, the theme color replaces logoColor, and the views built later
        // are tinted with it.
        if (logoHidden) {
            logoColor = MiguUI.getInstance().getThemeColor();
        }
        oldPhone = getIntent().getStringExtra("oldmsisdn");
    }

    @Override
    public void onClick(View v) {
        // The ids match those set in createContentView; clicks from any other view fall through
        // and do nothing.
        switch (v.getId()) {
            // get verification code button
            case 2131296294:
                // Passing a null view clears all three error lines and shows nothing new.
                showError(null, "");
                newPhone = phoneEdit.getText().toString();
                // Both checks show the same message; for example, an empty field fails the first
                // check and "123" fails the second.
                if (PhoneUtil.isEmpty(newPhone)) {
                    showError(phoneErrorView, "请输入正确的手机号码");
                    return;
                } else if (!PhoneUtil.isPhoneNumber(newPhone)) {
                    showError(phoneErrorView, "请输入正确的手机号码");
                    return;
                }

                // 6为绑定手机获取验证码
                if (authnHelper != null) {
                    // The "6" is the request type that tells AuthnHelper the code is for binding a
                    // phone. The reply may come on another thread, so it only builds a Message for
                    // the handler.
                    authnHelper.getSmsCode(miguUiAppId, miguUiAppKey, newPhone, "6", new TokenListener() {
                        @Override
                        public final void onGetTokenComplete(JSONObject jsonObj) {
                            // A null reply leaves arg1 at its cleared value of 0. The handler then
                            // reaches its default branch and shows the fixed failure text in the
                            // general error line.
                            if (jsonObj == null) {
                                // 操作失败
                                Message msg = Message.obtain();
                                msg.what = 19;
                                msg.obj = new String("获取短信验证码失败");
                                handler.sendMessage(msg);
                                return;
                            }
                            // A missing resultCode becomes -1, so it is treated as a failure, and
                            // getErrorMessage falls back to the reply's resultString.
                            int resultCode = jsonObj.optInt("resultCode", -1);
                            if (resultCode != 102000) {
                                Message msg = Message.obtain();
                                msg.what = 19;
                                msg.arg1 = resultCode;
                                msg.obj = getErrorMessage(resultCode, jsonObj);
                                handler.sendMessage(msg);
                            } else {
                                // 操作成功
                                if (isFinishing()) {
                                    return;
                                }
                                // Cancelling an earlier timer keeps two countdowns from
                                // decrementing the shared counter at once.
                                if (timer != null) {
                                    timer.cancel();
                                }
                                // A daemon timer whose task runs right away and then every 1000
                                // ms. Starting at 60, ticks show 60 down to 1, and the 61st tick,
                                // at 60 seconds, sends the finish message.
                                timer = new Timer(true);
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public final void run() {
                                        // This only posts a message; the count changes on the main
                                        // thread in the handler.
                                        if (countdownRemaining > 0) {
                                            handler.sendEmptyMessage(17);
                                        } else {
                                            handler.sendEmptyMessage(18);
                                        }
                                    }
                                }, 0, 1000);
                            }
                        }
                    });
                }
                break;
            // confirm button
            case 2131296295:
                showError(null, "");
                newPhone = phoneEdit.getText().toString();
                // The code is read as text; only its length is checked here, and the server checks
                // its value.
                String random = codeEdit.getText().toString();
                if (PhoneUtil.isEmpty(newPhone)) {
                    showError(phoneErrorView, "请输入正确的手机号码");
                    return;
                } else if (!PhoneUtil.isPhoneNumber(newPhone)) {
                    showError(phoneErrorView, "请输入正确的手机号码");
                    return;
                } else if (TextUtils.isEmpty(random)) {
                    showError(codeErrorView, "请输入正确的短信验证码");
                    return;
                } else if (!TextUtils.isEmpty(random) && random.length() < 6) {
                    showError(codeErrorView, "请输入正确的短信验证码");
                    codeEdit.requestFocus();
                    return;
                }

                if (authnHelper != null) {
                    // The loading state stays up until the handler gets message 20, 21 or 22, and
                    // every path in the callback below sends one of them.
                    showLoading();
                    authnHelper.bindNewPhone(miguUiAppId, miguUiAppKey, oldPhone, newPhone, random,
                            new TokenListener() {
                                @Override
                                public final void onGetTokenComplete(JSONObject jsonObj) {
                                    // A null reply is reported as a general failure with no obj,
                                    // so the handler shows only the failure dialog.
                                    if (jsonObj == null) {
                                        // 操作失败
                                        Message msg = Message.obtain();
                                        msg.what = 22;
                                        handler.sendMessage(msg);
                                        return;
                                    }
                                    int resultCode = jsonObj.optInt("resultCode", -1);
                                    // These four codes go down the failure path (22) and not the
                                    // error-line path (21). Since getErrorMessage has no text of
                                    // its own for them, their message is the reply's resultString.
                                    if (resultCode == 102220 || resultCode == 102221
                                            || resultCode == 102222 || resultCode == 102102) {
                                        Message msg = Message.obtain();
                                        msg.what = 22;
                                        msg.obj = getErrorMessage(resultCode, jsonObj);
                                        handler.sendMessage(msg);
                                        return;
                                    }
                                    // For example, 103108 becomes message 21 with arg1 103108, and
                                    // the handler shows the SMS-code error under the code field.
                                    if (resultCode != 102000) {
                                        Message msg = Message.obtain();
                                        msg.what = 21;
                                        msg.arg1 = resultCode;
                                        msg.obj = getErrorMessage(resultCode, jsonObj);
                                        handler.sendMessage(msg);
                                    } else {
                                        // 操作成功
                                        Message msg = Message.obtain();
                                        msg.what = 20;
                                        handler.sendMessage(msg);
                                    }
                                }
                            });
                }

                break;
        }
    }

    /**
     * Bound to the main looper, so UI changes asked for from AuthnHelper callbacks or the Timer
     * thread happen on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(android.os.Message msg) {
            int what = msg.what;
            // Only the bind replies (20, 21, 22) end the loading state from the submit click.
            if (what == 20 || what == 21 || what == 22) {
                hideLoading();
            }
            switch (what) {
                // countdown tick
                case 17:
                    // Only the first tick of a run sees the full count, so the sent toast appears
                    // once, placed at the top of the phone error line.
                    if (countdownRemaining == countdownTotal) {
                        ToastView toast = new ToastView(context, "验证码已发送至您的手机，请注意查收");
                        toast.show(phoneErrorView.getTop());
                    }
                    getCodeButton.setText(countdownRemaining + "秒后重新获取");
                    // The label shows the value before this decrement, and the next Timer tick
                    // reads the new value to pick between a tick and the finish message.
                    countdownRemaining--;
                    getCodeButton.setEnabled(false);
                    break;
                // countdown finished
                case 18:
                    // Clearing the field lets a later code request and onDestroy see that no
                    // countdown is running.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    // Resetting to the full count lets the next run show its toast again.
                    countdownRemaining = countdownTotal;
                    getCodeButton.setText("获取验证码");
                    getCodeButton.setEnabled(true);
                    break;
                // requesting the SMS code failed
                case 19:
                    // With a null obj nothing is shown, and the error lines stay cleared from the
                    // click.
                    if (msg.obj != null) {
                        String error = msg.obj.toString();
                        // Phone-related codes go under the phone field, code-related ones under
                        // the code field, and any other, including 0 from a null reply, to the
                        // general line.
                        switch (msg.arg1) {
                            case 103103:
                                showError(phoneErrorView, error);
                                break;
                            case 103106:
                                showError(phoneErrorView, error);
                                break;
                            case 103108:
                            case 103109:
                                showError(codeErrorView, error);
                                break;
                            case 103142:
                            case 103265:
                                showError(phoneErrorView, error);
                                break;
                            default:
                                showError(generalErrorView, error);
                                break;
                        }
                    }

                    break;
                // binding succeeded
                case 20:
                    // The new number goes back to the caller under "newbindphone"; the screen
                    // stays open behind the dialog.
                    Intent intent = new Intent();
                    intent.putExtra("newbindphone", newPhone);
                    setResult(RESULT_OK, intent);
                    new CommonReminderDialog(context, "手机绑定成功", "手机号"
                            + newPhone + "已绑定您的咪咕账号，今后请使用该手机号登录。").show();
                    break;
                // binding rejected with an error code
                case 21:
                    // Uses the same code-to-error-line routing as the SMS-code failure case above.
                    if (msg.obj != null) {
                        String error = msg.obj.toString();
                        switch (msg.arg1) {
                            case 103103:
                                showError(phoneErrorView, error);
                                break;
                            case 103106:
                                showError(phoneErrorView, error);
                                break;
                            case 103108:
                            case 103109:
                                showError(codeErrorView, error);
                                break;
                            case 103142:
                            case 103265:
                                showError(phoneErrorView, error);
                                break;
                            default:
                                showError(generalErrorView, error);
                                break;
                        }
                    }

                    break;
                // binding failed
                case 22:
                    // Shows the failure dialog every time, and also shows the error text when the
                    // reply carried one of the four special codes.
                    setResult(RESULT_CANCELED);
                    new CommonReminderDialog(context, "手机绑定失败", "网络忙，请稍后再试~").show();
                    if (msg.obj != null) {
                        showError(generalErrorView, msg.obj.toString());
                    }
                    break;
            }
        }
    };

    /**
     * Turns a server result code into the text the handler shows; it is static and reads no
     * activity state.
     */
    static String getErrorMessage(int resultCode, JSONObject jsonObj) {
        String error = null;
        switch (resultCode) {
            // Codes 103103 to 103265 get fixed messages, and the handler's routing picks the error
            // line for each of the same codes.
            case 103103:
                error = "手机号码未注册";
                break;
            case 103106:
                error = "请输入正确的手机号码";
                break;
            case 103108:
            case 103109:
                error = "请输入正确的短信验证码";
                break;
            case 103142:
                error = "该手机号码已被其他用户绑定";
                break;
            case 103265:
                error = "该手机号码已被其他用户绑定";
                break;
            // Any other code uses the reply's resultString, and returns null only when jsonObj is
            // null.
            default:
                if (jsonObj != null) {
                    error = jsonObj.optString("resultString");
                }
                break;
        }
        return error;
    }

    /**
     * Clears all three error lines before writing, so at most one error message is visible at a
     * time.
     */
    private void showError(TextView textView, String error) {
        generalErrorView.setText("");
        phoneErrorView.setText("");
        codeErrorView.setText("");
        if (textView != null) {
            textView.setText(error);
        }
    }
}
