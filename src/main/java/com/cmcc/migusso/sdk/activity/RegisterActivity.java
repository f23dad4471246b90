/*
 * Runs a phone-number sign-up screen: the user asks for an SMS code, enters it with a password,
 * and after registration succeeds the screen logs in with the same number and password, then
 * finishes. The AuthnHelper callbacks shown here post numbered messages to a main-thread handler
 * instead of touching views, and the handler updates the UI and starts the next step. A text
 * watcher enables the two buttons, and a timer drives a 60-second resend countdown through the
 * same handler. Login success returns RESULT_OK; for an already-registered valid number, result
 * code 37 carries that number.
 */
package com.cmcc.migusso.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.cmcc.migusso.sdk.view.PasswordEditText;
import com.cmcc.migusso.sdk.view.TitleBar;
import com.cmcc.util.DoubleClickUtil;
import com.cmcc.util.PhoneUtil;
import com.cmcc.util.ResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Serves as the text watcher and touch listener for all three input fields, and as the click
 * listener for the SMS button, the register button and the protocol link.
 */
public class RegisterActivity extends SsoBaseActivity implements TextWatcher, View.OnTouchListener {
  private TitleBar titleBar;
  ClearEditText usernameEdit;
  private ClearEditText smsCodeEdit;
  private PasswordEditText passwordEdit;
  private CircleButton getSmsButton;
  private CircleButton registerButton;
  private TextView usernameErrorText;
  private TextView smsCodeErrorText;
  private TextView passwordErrorText;
  private TextView protocolText;

  private String phoneNumber;
  private String smsCode;
  private String password;
  /**
   * Each flag is true when its field is non-empty. afterTextChanged recomputes all three on every
   * edit, and the handler reads hasUsername when a countdown ends.
   */
  private boolean hasUsername = false;
  private boolean hasSmsCode = false;
  private boolean hasPassword = false;
  /**
   * Resend countdown length in timer ticks; with the one-second period this is 60 seconds.
   */
  private int maxCountdown = 60;
  /**
   * Equals maxCountdown only while no countdown is running; afterTextChanged relies on this to
   * decide whether the SMS button may be enabled.
   */
  int countdown = maxCountdown;
  /**
   * Holds the running resend timer so the handler (message 18) and onDestroy can cancel it; null
   * when idle.
   */
  Timer countdownTimer;
  private AuthnHelper authnHelper;
  TokenProcess tokenProcess;

  /**
   * Main-looper handler. Message 17 is a countdown tick and 18 ends the countdown; 19 and 20
   * report SMS-request and registration errors; 21 means registration succeeded; 22 and 23 are
   * login failure and success.
   */
  Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public final void handleMessage(Message msg) {
      // Drops any message that arrives while the activity is finishing, so no dialogs or view
      // updates happen on a closing screen.
      if (isFinishing()) return;
      switch (msg.what) {
        // The label shows the value before the decrement: the first tick shows 60, and the 60th
        // tick shows 1 and leaves countdown at 0, so the timer's next tick sends 18.
        case 17:
          getSmsButton.setText((countdown) + "秒后重新获取");
          countdown--;
          getSmsButton.setEnabled(false);
          break;
        // Resets the countdown to maxCountdown so afterTextChanged can enable the button again.
        // The button is re-enabled only if a phone number is still entered.
        case 18:
          if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
          }
          countdown = maxCountdown;
          getSmsButton.setText("获取验证码");
          if (hasUsername) {
            getSmsButton.setEnabled(true);
          }
          break;
        // SMS-request errors. arg1 holds the server result code; it stays 0 when the callback got
        // no JSON and falls to the default dialog. Field-specific codes show inline text, and
        // network codes get a fixed dialog text.
        case 19:
          // Every sender of message 19 sets obj, so this check only guards against a bare empty
          // message.
          if (msg.obj != null) {
            switch (msg.arg1) {
              case 102101:
                new SimpleErrorDialog(RegisterActivity.this.context, "网络不可用，请稍后重试~").show();
                break;
              case 102102:
              case 102220:
              case 102221:
              case 102222:
                new SimpleErrorDialog(RegisterActivity.this.context, "网络忙，请稍后重试~").show();
                break;
              case 103106:
                showError(usernameErrorText, msg.obj.toString());
                break;
              case 103108:
                new SimpleErrorDialog(RegisterActivity.this.context, msg.obj.toString()).show();
                break;
              case 103109:
                showError(smsCodeErrorText, msg.obj.toString());
                break;
              case 103131:
                showError(passwordErrorText, msg.obj.toString());
                break;
              // Already-registered number: besides the inline error, this stores result 37 with
              // the number so the caller receives it once this screen finishes.
              case 103265:
                showError(usernameErrorText, msg.obj.toString());
                if (phoneNumber != null && PhoneUtil.isPhoneNumber(phoneNumber)) {
                  Intent resultData = new Intent();
                  resultData.putExtra("ALREADY_REGISTER_USER", phoneNumber);
                  setResult(37, resultData);
                }
                break;
              case 103266:
                showError(passwordErrorText, msg.obj.toString());
                break;
              default:
                new SimpleErrorDialog(RegisterActivity.this.context, msg.obj.toString()).show();
                break;
            }
          }
          break;
        // Registration errors, mapped exactly like the SMS errors of message 19, except that the
        // loading dialog shown on the register click is dismissed first.
        case 20:
          dismissLoadingDialog();
          if (msg.obj != null) {
            switch (msg.arg1) {
              case 102101:
                new SimpleErrorDialog(RegisterActivity.this.context, "网络不可用，请稍后重试~").show();
                break;
              case 102102:
              case 102220:
              case 102221:
              case 102222:
                new SimpleErrorDialog(RegisterActivity.this.context, "网络忙，请稍后重试~").show();
                break;
              case 103106:
                showError(usernameErrorText, msg.obj.toString());
                break;
              case 103108:
                new SimpleErrorDialog(RegisterActivity.this.context, msg.obj.toString()).show();
                break;
              case 103109:
                showError(smsCodeErrorText, msg.obj.toString());
                break;
              case 103131:
                showError(passwordErrorText, msg.obj.toString());
                break;
              case 103265:
                showError(usernameErrorText, msg.obj.toString());
                if (phoneNumber != null && PhoneUtil.isPhoneNumber(phoneNumber)) {
                  Intent resultData = new Intent();
                  resultData.putExtra("ALREADY_REGISTER_USER", phoneNumber);
                  setResult(37, resultData);
                }
                break;
              case 103266:
                showError(passwordErrorText, msg.obj.toString());
                break;
              default:
                new SimpleErrorDialog(RegisterActivity.this.context, msg.obj.toString()).show();
                break;
            }
          }
          break;
        case 21:
          // Registration succeeded: log in with the new account
          showError(null, "");
          // Re-checks the phone number and password captured on the register click before using
          // them as login credentials; on failure the loading dialog is never shown.
          if (TextUtils.isEmpty(phoneNumber)) {
            showError(usernameErrorText, "请输入正确的手机号码");
            return;
          } else if (!PhoneUtil.isPhoneNumber(phoneNumber)) {
            showError(usernameErrorText, "请输入正确的手机号码");
            return;
          }
          if (TextUtils.isEmpty(password)) {
            showError(passwordErrorText, "请输入登录密码");
            return;
          }
          if (authnHelper != null) {
            showLoadingDialog();
            // Logs in with the new account. The listener only posts 22 on failure; the token is
            // parsed and afterLogin runs on a worker thread, which then posts 22 or 23.
            authnHelper.getAccessTokenByCondition(appId,
                appKey, 2, phoneNumber, password, new TokenListener() {

                  @Override
                  public void onGetTokenComplete(JSONObject json) {
                    // Every failure path below ends in message 22, which shows its text in a
                    // dialog and then finishes the screen.
                    if (json == null) {
                      Message msg = Message.obtain();
                      msg.what = 22;
                      msg.obj = new String("登录失败");
                      handler.sendMessage(msg);
                      return;
                    }
                    new StringBuilder("json : ").append(json.toString());
                    int resultCode = json.optInt("resultCode", -1);
                    // 102000 is the success code here, as in the SMS and registration callbacks.
                    if (resultCode != 102000) {
                      Message msg = Message.obtain();
                      msg.what = 22;
                      msg.obj = json.optString("resultString");
                      handler.sendMessage(msg);
                    } else {
                      // optString with a null fallback makes a missing token empty, which the
                      // check below turns into a failure.
                      final String token = json.optString("token", null);
                      if (TextUtils.isEmpty(token)) {
                        Message msg = Message.obtain();
                        msg.what = 22;
                        msg.obj = new String("token为空");
                        handler.sendMessage(msg);
                      } else new Thread() {
                        public void run() {
                          // Without a TokenProcess, an empty message 22 finishes the screen
                          // without a dialog, because obj is null.
                          if (tokenProcess == null) {
                            handler.sendEmptyMessage(22);
                            return;
                          }
                          JSONObject json = tokenProcess.parseToken(token);
                          if (json == null) {
                            handler.sendEmptyMessage(22);
                            return;
                          }
                          json.toString();
                          boolean result = json.optBoolean("result");
                          int errorCode = json.optInt("errorCode");
                          String resultString = json.optString("errorString");
                          // afterLogin receives the parsed JSON on both the success and the
                          // failure branch, and the message to post is chosen by the result flag.
                          if (result) {
                            tokenProcess.afterLogin(json);
                            handler.sendEmptyMessage(23);
                          } else {
                            Message msg = Message.obtain();
                            msg.what = 22;
                            if (!TextUtils.isEmpty(resultString)) {
                              msg.obj = resultString;
                            } else {
                              msg.obj = new String("登录失败");
                            }
                            handler.sendMessage(msg);
                            tokenProcess.afterLogin(json);
                          }
                        }
                      }.start();
                    }
                  }
                });
          }
          break;
        // Login failure: any text is shown in a dialog, and the screen finishes either way, even
        // after registration succeeded.
        case 22:
          dismissLoadingDialog();
          if (msg.obj != null) {
            new SimpleErrorDialog(RegisterActivity.this.context, msg.obj.toString()).show();
          }
          finish();
          break;
        // Login success: reports RESULT_OK to the caller and closes the screen.
        case 23:
          dismissLoadingDialog();
          setResult(Activity.RESULT_OK);
          finish();
          break;
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(ResourceUtil.getLayoutId(this, "sso_activity_register"));
    // Keeps the soft keyboard shown while this screen is displayed.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    titleBar = (TitleBar) findViewById(ResourceUtil.getId(this, "sso_register_title_bar"));
    usernameEdit = (ClearEditText) findViewById(ResourceUtil.getId(this, "sso_register_username_edt"));
    usernameErrorText = (TextView) findViewById(ResourceUtil.getId(this, "sso_register_username_errtv"));
    smsCodeEdit = (ClearEditText) findViewById(ResourceUtil.getId(this, "sso_register_smscode_edt"));
    getSmsButton = (CircleButton) findViewById(ResourceUtil.getId(this, "sso_register_getsms_btn"));
    smsCodeErrorText = (TextView) findViewById(ResourceUtil.getId(this, "sso_register_smscode_errtv"));
    passwordEdit = (PasswordEditText) findViewById(ResourceUtil.getId(this, "sso_register_pwd_edt"));
    passwordErrorText = (TextView) findViewById(ResourceUtil.getId(this, "sso_register_pwd_errtv"));
    registerButton = (CircleButton) findViewById(ResourceUtil.getId(this, "sso_register_btn"));
    protocolText = (TextView) findViewById(ResourceUtil.getId(this, "sso_regiter_protocal_tv"));
    // Both buttons start disabled; afterTextChanged enables them once the fields hold text.
    getSmsButton.setEnabled(false);
    registerButton.setEnabled(false);
    titleBar.setBackClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        InputMethodManager closeSoftInputMethod =
            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard, using the username field's window token, before leaving the screen.
        if (closeSoftInputMethod.isActive()) {
          closeSoftInputMethod.hideSoftInputFromWindow(usernameEdit.getWindowToken(),
              0);
        }
        finish();
      }
    });
    // onClick tells these three views apart by resource id.
    getSmsButton.setOnClickListener(RegisterActivity.this);
    registerButton.setOnClickListener(RegisterActivity.this);
    protocolText.setOnClickListener(RegisterActivity.this);
    usernameEdit.setOnTouchListener(RegisterActivity.this);
    smsCodeEdit.setOnTouchListener(RegisterActivity.this);
    passwordEdit.setOnTouchListener(RegisterActivity.this);
    usernameEdit.addTextChangedListener(RegisterActivity.this);
    smsCodeEdit.addTextChangedListener(RegisterActivity.this);
    passwordEdit.addTextChangedListener(RegisterActivity.this);
  }

  @Override
  protected void onResume() {
    // Clears inline errors each time the screen comes back into view.
    showError(null, "");
    super.onResume();
  }

  @Override
  protected final void initData() {
    // Fills appId and appKey, which every AuthnHelper call below passes along, and the helper
    // whose null state also stops the countdown timer.
    appId = MiguUI.getInstance().getAppid();
    appKey = MiguUI.getInstance().getAppkey();
    authnHelper = new AuthnHelper(this);
    tokenProcess = MiguUI.getInstance().getTokenProcess();
  }

  @Override
  protected void onDestroy() {
    // Clearing the helper first makes any later timer tick cancel its own timer, and blocks
    // callbacks from starting new requests.
    authnHelper = null;
    // Drops queued countdown and result messages so none run after destruction.
    handler.removeCallbacksAndMessages(null);
    super.onDestroy();
    if (countdownTimer != null) {
      countdownTimer.cancel();
      countdownTimer = null;
    }
  }

  /**
   * Handles clicks for the SMS button, the register button and the protocol link, resolving each
   * id by resource name.
   */
  @Override
  public void onClick(View v) {
    showError(null, "");
    if (v.getId() == ResourceUtil.getId(this, "sso_register_getsms_btn")) {
      // Requests made through fast repeated taps are ignored, so one press sends at most one SMS
      // request.
      if (!DoubleClickUtil.isFastClick()) {
        phoneNumber = usernameEdit.getText().toString();
        // Validation failures show an inline error and move focus to the username field; no
        // request is sent.
        if (PhoneUtil.isEmpty(phoneNumber)) {
          showError(usernameErrorText, "请输入正确的手机号码");
          usernameEdit.requestFocus();
          return;
        } else if (!PhoneUtil.isPhoneNumber(phoneNumber)) {
          showError(usernameErrorText, "请输入正确的手机号码");
          usernameEdit.requestFocus();
          return;
        }
        showError(null, "");
        if (authnHelper != null) {
          authnHelper.getSmsCode(appId, appKey, phoneNumber, "1",
              new TokenListener() {

                @Override
                public void onGetTokenComplete(JSONObject json) {
                  if (json == null) {
                    Message msg = Message.obtain();
                    msg.what = 19;
                    msg.obj = new String("获取短信验证码失败");
                    handler.sendMessage(msg);
                  } else {
                    int resultCode = json.optInt("resultCode", -1);
                    // The text chosen here travels as obj and the code as arg1, so message 19 can
                    // pick the error field. Codes with no local text fall back to the server's
                    // resultString.
                    if (resultCode != 102000) {
                      Message msg = Message.obtain();
                      msg.what = 19;
                      msg.arg1 = resultCode;
                      String message = "";
                      switch (resultCode) {
                        case 103106:
                          message = "请输入正确的手机号码";
                          break;
                        case 103108:
                        case 103109:
                          message = "短信验证码输入有误";
                          break;
                        case 103131:
                          message = "您的密码过于简单";
                          break;
                        case 103265:
                          message = "该手机号码已注册";
                          break;
                        case 103266:
                          message = "密码格式有误，请输入6至16位的数字、字母或字符";
                          break;
                        default:
                          break;
                      }
                      if (TextUtils.isEmpty(message)) {
                        msg.obj = json.optString("resultString");
                      } else {
                        msg.obj = message;
                      }
                      handler.sendMessage(msg);
                    } else {
                      // Daemon timer ticking every 1000 ms from the start; ticks are only posted
                      // to the handler, which changes the countdown and the UI on the main thread.
                      final Timer timer = new Timer(true);
                      countdownTimer = timer;
                      timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                          // Set to null in onDestroy, so a tick after destruction cancels the
                          // timer instead of posting messages.
                          if (authnHelper == null) {
                            timer.cancel();
                            return;
                          }
                          // Ticks while countdown is above 0; after the 60 ticks shown, the next
                          // one posts 18, which cancels this timer and resets the button.
                          if (countdown > 0) {
                            handler.sendEmptyMessage(17);
                          } else {
                            handler.sendEmptyMessage(18);
                          }
                        }
                      }, 0, 1000);
                    }
                  }
                }
              });
        }
      }
    } else if (v.getId() == ResourceUtil.getId(this, "sso_register_btn")) {
      // Stores the three inputs in fields because message 21 later reuses phoneNumber and password
      // to log in.
      phoneNumber = usernameEdit.getText().toString();
      smsCode = smsCodeEdit.getText().toString();
      password = passwordEdit.getText().toString();
      if (TextUtils.isEmpty(phoneNumber)) {
        showError(usernameErrorText, "请输入正确的手机号码");
        usernameEdit.requestFocus();
        return;
      } else if (!PhoneUtil.isPhoneNumber(phoneNumber)) {
        showError(usernameErrorText, "请输入正确的手机号码");
        usernameEdit.requestFocus();
        return;
      }
      if (TextUtils.isEmpty(smsCode)) {
        showError(smsCodeErrorText, "短信验证码输入有误");
        smsCodeEdit.requestFocus();
        return;
      } else if (!TextUtils.isEmpty(smsCode)) {
        // The SMS code must have at least 6 characters; no upper limit is checked here. For
        // example, 12345 is rejected, and 123456 or 1234567 pass this step.
        if (smsCode.length() < 6) {
          showError(smsCodeErrorText, "短信验证码输入有误");
          smsCodeEdit.requestFocus();
          return;
        }
      }
      if (TextUtils.isEmpty(password)) {
        showError(passwordErrorText, "密码格式有误，请输入6至16位的数字、字母或字符");
        passwordEdit.requestFocus();
        return;
      } else if (!PhoneUtil.isValidPassword(password)) {
        showError(passwordErrorText, "密码格式有误，请输入6至16位的数字、字母或字符");
        passwordEdit.requestFocus();
        return;
      }
      showError(null, "");
      if (authnHelper != null) {
        showLoadingDialog();
        // The loading dialog stays up until message 20 reports an error or the login started by 21
        // posts 22 or 23.
        authnHelper.registerUser(appId, appKey,
            phoneNumber, password, smsCode,
            new TokenListener() {

              @Override
              public void onGetTokenComplete(JSONObject json) {
                if (json == null) {
                  Message msg = Message.obtain();
                  msg.what = 20;
                  msg.obj = new String("抱歉，注册失败");
                  handler.sendMessage(msg);
                } else {
                  int resultCode = json.optInt("resultCode", -1);
                  // Uses the same code-to-text mapping as the SMS request; the result code travels
                  // in arg1 so message 20 can place the error.
                  if (resultCode != 102000) {
                    Message msg = Message.obtain();
                    msg.what = 20;
                    msg.arg1 = resultCode;
                    String message = "";
                    switch (resultCode) {
                      case 103106:
                        message = "请输入正确的手机号码";
                        break;
                      case 103108:
                      case 103109:
                        message = "短信验证码输入有误";
                        break;
                      case 103131:
                        message = "您的密码过于简单";
                        break;
                      case 103265:
                        message = "该手机号码已注册";
                        break;
                      case 103266:
                        message = "密码格式有误，请输入6至16位的数字、字母或字符";
                        break;
                      default:
                        break;
                    }
                    if (TextUtils.isEmpty(message)) {
                      msg.obj = json.optString("resultString");
                    } else {
                      msg.obj = message;
                    }
                    handler.sendMessage(msg);
                  } else {
                    // Success carries no payload; the handler reads the stored phoneNumber and
                    // password to log in.
                    handler.sendEmptyMessage(21);
                  }
                }
              }
            });
      }
    } else if (v.getId() == ResourceUtil.getId(this, "sso_regiter_protocal_tv")) {
      // Opens the user protocol screen on top of this one; the entered data is left as it is.
      startActivity(new Intent(this, UserProtocolActivity.class));
    }
  }

  /**
   * Empties all three inline error texts, then, if a view is given, sets the message on that one
   * and makes it visible. Passing null only clears them, and no view is ever hidden.
   */
  private void showError(TextView textView, String message) {
    usernameErrorText.setText("");
    smsCodeErrorText.setText("");
    passwordErrorText.setText("");
    if (textView != null) {
      textView.setText(message);
      textView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected final void handleResult(JSONObject json) {
    if (json == null) {
      Message msg = Message.obtain();
      msg.what = 22;
      msg.obj = new String("登录出错");
      handler.sendMessage(msg);
      return;
    }
    json.toString();
    boolean result = json.optBoolean("result");
    int errorCode = json.optInt("errorCode");
    String resultString = json.optString("errorString");
    // This check uses the result flag; errorCode is read but not used to pick the branch.
    if (result) {
      if (tokenProcess != null) {
        tokenProcess.afterLogin(json);
      }
      handler.sendEmptyMessage(23);
    } else {
      Message msg = Message.obtain();
      msg.what = 22;
      if (!TextUtils.isEmpty(resultString)) {
        msg.obj = resultString;
      } else {
        msg.obj = new String("登录失败");
      }
      handler.sendMessage(msg);
      if (tokenProcess != null) {
        tokenProcess.afterLogin(json);
      }
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    showError(null, "");
    // Returning false leaves the touch to the field, so focus and cursor handling still work.
    return false;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    showError(null, "");
    // Reads all three fields on each edit, because the same watcher is attached to every field and
    // s doesn't say which field changed.
    hasUsername = !TextUtils.isEmpty(usernameEdit.getText());
    hasSmsCode = !TextUtils.isEmpty(smsCodeEdit.getText());
    hasPassword = !TextUtils.isEmpty(passwordEdit.getText());
    // The SMS button needs a phone number and an idle countdown. For example, typing while
    // countdown is 42 keeps the button disabled until message 18 resets it to 60.
    if (hasUsername && countdown == maxCountdown) {
      getSmsButton.setEnabled(true);
    } else {
      getSmsButton.setEnabled(false);
    }
    // Registration is only enabled when all three fields are non-empty; format checks wait for the
    // click.
    if (hasUsername && hasSmsCode && hasPassword) {
      registerButton.setEnabled(true);
    } else {
      registerButton.setEnabled(false);
    }
  }

}
