/*
 * Runs the account login screen: password login, one-tap login, third-party login icons, and two
 * popups under the username field, one suggesting mail domains and one listing saved usernames.
 * initData copies the app id, key, token processor, third-party event map and callbacks from the
 * MiguUI singleton, and the icon layout in onCreate reads fields that only initData sets. Both
 * login buttons ask AuthnHelper for a token, then hand it to TokenProcess.parseToken on a new
 * thread. On success the username is saved to history, afterLogin runs and the screen closes. Each
 * failure path posts a text to the main-looper handler, which shows a dialog and hides the loading
 * dialog.
 */
package com.cmcc.migusso.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.common.ICallBack;
import com.cmcc.migusso.sdk.common.JSONCallBack;
import com.cmcc.migusso.sdk.common.MiguUI;
import com.cmcc.migusso.sdk.common.ThirdAuthEvent;
import com.cmcc.migusso.sdk.common.TokenProcess;
import com.cmcc.migusso.sdk.dialog.LoginRemindDialog;
import com.cmcc.migusso.sdk.dialog.SimpleErrorDialog;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.ClearEditText;
import com.cmcc.migusso.sdk.view.PasswordEditText;
import com.cmcc.migusso.sdk.view.TitleBar;
import com.cmcc.util.DoubleClickUtil;
import com.cmcc.util.LoginCapability;
import com.cmcc.util.LoginHistoryUtil;
import com.cmcc.util.LogUtil;
import com.cmcc.util.PhoneUtil;
import com.cmcc.util.PreferenceUtil;
import com.cmcc.util.ResourceUtil;
import com.cmcc.util.ViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Login screen activity. Every registered click goes through onClick, which dispatches on view id,
 * and root layout changes feed the keyboard detection in onLayoutChange.
 */
public class LoginActivity extends SsoBaseActivity implements View.OnLayoutChangeListener {
    private TitleBar titleBar;
    /**
     * Enabled only while both input fields hold text; the two text watchers recompute this on
     * every edit.
     */
    CircleButton loginButton;
    private CircleButton autoLoginButton;
    private ImageView logoImage;
    private View rootView;
    ClearEditText usernameEdit;
    ImageView usernameArrow;
    private PasswordEditText passwordEdit;
    private TextView smsLoginText;
    private TextView forgetPwdText;
    /**
     * Taken from MiguUI in initData; may be null, which the login threads turn into a generic
     * failure message.
     */
    TokenProcess tokenProcess;
    private AuthnHelper authnHelper;
    private JSONCallBack visitorCallBack;
    /**
     * Invoked before the screen closes from either the title bar back arrow or the system back
     * key; null means nothing is notified.
     */
    ICallBack cancelCallBack;

    /**
     * Kept in step with the username field by its text watcher, and also set directly when a
     * history user is prefilled.
     */
    boolean usernameFilled = false;
    boolean passwordFilled = false;
    /**
     * Set from the field on a password login click and cleared to empty on one-tap login, so only
     * password logins are added to history when they succeed.
     */
    String username;
    private String password;
    private RelativeLayout usernameLayout;
    private RelativeLayout otherLoginLayout;

    private ImageView loginIcon1;
    private ImageView loginIcon2;
    private ImageView loginIcon3;
    private ImageView loginIcon4;
    private String firstIconName;
    private String secondIconName;
    private String thirdIconName;
    private String fourthIconName;
    /**
     * Third-party login handlers keyed by event id. Null hides the whole third-party row, and its
     * size picks one of four icon layouts in onCreate.
     */
    private Map<Integer, ThirdAuthEvent> thirdEventProcesses;

    /**
     * Keys of thirdEventProcesses, sorted ascending so icon slots follow id order.
     */
    private ArrayList<Integer> eventIds = new ArrayList<>();
    /**
     * Event ids bound to the four icon slots; slots past the map size keep the int default 0, for
     * which getIconName returns null.
     */
    private int firstEventId;
    private int secondEventId;
    private int thirdEventId;
    private int fourthEventId;
    /**
     * Reloaded from LoginHistoryUtil each time the history popup opens; the history adapter is
     * built over this same list object.
     */
    private List<String> historyUsers = null;

    // popups for mail suggestions and login history
    GradientDrawable popupBackground;
    /**
     * Created on the first '@' typed and reused afterwards; it is refilled in place by
     * resetSuggestions and filterSuggestions.
     */
    MailSuggestionAdapter suggestionAdapter;
    ListView suggestionListView;
    PopupWindow suggestionPopup;
    MailSuggestionAdapter historyAdapter;
    ListView historyListView;
    /**
     * Rebuilt each time the arrow opens the history list; its dismiss listener sets it back to
     * null.
     */
    PopupWindow historyPopup;
    /**
     * Flipped by each arrow click and cleared when the username field loses focus or the history
     * popup is dismissed through dismissHistoryPopup.
     */
    boolean historyShowing = false;
    /**
     * One-shot flag set just before a popup row writes its text into the username field, so the
     * text watcher skips opening suggestions for that write.
     */
    boolean suppressSuggestion = false;
    private final int maxHistoryItems = 3;

    /**
     * Bound to the main looper so background login threads can show dialogs. msg.obj carries the
     * error text; a null obj only hides the loading dialog.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            if (msg.obj != null) {
                String errString = msg.obj.toString();
                // The account-or-password-wrong text gets a LoginRemindDialog built with the
                // trimmed username. Every other text gets a SimpleErrorDialog.
                if (errString.equals("账号或密码错误")) {
                    new LoginRemindDialog(LoginActivity.this.context,
                            LoginActivity.this.usernameEdit.getText().toString().trim(), msg.obj.toString()).show();
                    LoginActivity.this.dismissLoadingDialog();
                    return;
                }
                new SimpleErrorDialog(LoginActivity.this.context, msg.obj.toString()).show();
            }
            LoginActivity.this.dismissLoadingDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Pans the window instead of resizing it when the keyboard opens, and keeps the keyboard
        // hidden when the screen first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Must come before setContentView; Android throws if a window feature is requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Layout and view ids are looked up by resource name at runtime through ResourceUtil, not
        // through generated R constants.
        setContentView(ResourceUtil.getLayoutId(this, "sso_activity_login"));

        rootView = (LinearLayout) findViewById(ResourceUtil.getId(this, "sso_login_root"));
        titleBar = findViewById(ResourceUtil.getId(this, "sso_login_title_bar"));
        logoImage = findViewById(ResourceUtil.getId(this, "sso_login_logoImgvId"));
        usernameLayout = findViewById(ResourceUtil.getId(this, "sso_login_username_layout"));
        otherLoginLayout = findViewById(ResourceUtil.getId(this, "sso_other_login_way_rl"));
        usernameEdit = findViewById(ResourceUtil.getId(this, "sso_login_username_edt"));
        usernameArrow = findViewById(ResourceUtil.getId(this, "sso_login_username_imgR"));
        passwordEdit = findViewById(ResourceUtil.getId(this, "sso_login_password_edt"));
        loginButton = findViewById(ResourceUtil.getId(this, "sso_login_btn"));
        autoLoginButton = findViewById(ResourceUtil.getId(this, "sso_login_autologin_btn"));
        smsLoginText = findViewById(ResourceUtil.getId(this, "sso_login_smslogin_tv"));
        forgetPwdText = findViewById(ResourceUtil.getId(this, "sso_login_forgetpwd_tv"));

        titleBar.setRightText(getResources().getString(ResourceUtil.getStringId(this, "sso_str_register")));
        titleBar.setRightTextColor(
                getResources().getColor(ResourceUtil.getColorId(this, "sso_color_maintheme")));
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 52 is matched in onActivityResult, where RESULT_OK closes this
                // screen and result 37 can prefill the username.
                startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), 52);
            }
        });

        String name_image;
        // Picks a bundled logo asset by the first id fragment that appId contains, checked in the
        // order listed. An empty appId, or one with no match, leaves name_image null.
        if (TextUtils.isEmpty(appId)) {
            name_image = null;
        } else if (appId.contains("206004")) {
            name_image = "logo_game";
        } else if (appId.contains("205004")) {
            name_image = "logo_anime";
        } else if (appId.contains("220006")) {
            name_image = "logo_music";
        } else if (appId.contains("203005")) {
            name_image = "logo_video";
        } else if (appId.contains("204001")) {
            name_image = "logo_read";
        } else {
            name_image = null;
        }
        // Read in every case but used only when no asset logo was chosen.
        int logo = MiguUI.getInstance().getLogo();

        // An asset logo becomes the view background. Otherwise the view is switched to
        // wrap-content and center-crop and shows the logo resource from MiguUI.
        if (!TextUtils.isEmpty(name_image)) {
            logoImage.setBackgroundDrawable(ViewUtil.loadAssetDrawable(context, name_image));
        } else {
            ViewGroup.LayoutParams linearParams = logoImage.getLayoutParams();
            linearParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            linearParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            logoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            logoImage.setLayoutParams(linearParams);
            logoImage.setImageResource(logo);
        }

        loginIcon1 = (ImageView) this.findViewById(ResourceUtil.getId(this, "sso_login_thirdlogin_iv_1"));
        loginIcon2 = (ImageView) this.findViewById(ResourceUtil.getId(this, "sso_login_thirdlogin_iv_2"));
        loginIcon3 = (ImageView) this.findViewById(ResourceUtil.getId(this, "sso_login_thirdlogin_iv_3"));
        loginIcon4 = (ImageView) this.findViewById(ResourceUtil.getId(this, "sso_login_thirdlogin_iv_4"));

        // All four icons are forced to 32dp square before being positioned; the spacing math below
        // depends on that width.
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) this.loginIcon1.getLayoutParams();
        layoutParams1.width = ViewUtil.dpToPx(this.context, 32);
        layoutParams1.height = ViewUtil.dpToPx(this.context, 32);

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) this.loginIcon2.getLayoutParams();
        layoutParams2.width = ViewUtil.dpToPx(this.context, 32);
        layoutParams2.height = ViewUtil.dpToPx(this.context, 32);

        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) this.loginIcon3.getLayoutParams();
        layoutParams3.width = ViewUtil.dpToPx(this.context, 32);
        layoutParams3.height = ViewUtil.dpToPx(this.context, 32);

        RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) this.loginIcon4.getLayoutParams();
        layoutParams4.width = ViewUtil.dpToPx(this.context, 32);
        layoutParams4.height = ViewUtil.dpToPx(this.context, 32);


        StringBuilder stringBuilder = new StringBuilder("oneIconStr: ").append(this.firstIconName).append(" twoIconStr: ").append(this.secondIconName);
        stringBuilder.append(" , threeIconStr : ").append(this.thirdIconName).append(" , fourIconStr : ").append(this.fourthIconName);
        // A null map hides the row. For a map whose size is not 1 to 4, the row stays visible and
        // none of the icons is positioned or given an image here.
        if (this.thirdEventProcesses == null) {
            this.otherLoginLayout.setVisibility(View.GONE);
        } else {
            this.otherLoginLayout.setVisibility(View.VISIBLE);
            int screenWidth;
            // With one handler, icon 1 is centered and icons 2 to 4 keep their layout defaults
            // with no image set.
            if (this.thirdEventProcesses.size() == 1) {
                layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
                this.loginIcon1.setLayoutParams(layoutParams1);
                this.loginIcon1.setImageDrawable(ViewUtil.loadAssetDrawable(this.context, firstIconName));
            } else if (this.thirdEventProcesses.size() == 2) {
                // Two icons leave a 35dp gap between them and split the rest of the width evenly
                // on the sides. Example at density 3 on a 1080px screen: (1080 - 192 - 105) / 2 =
                // 391px each side, so the icons sit at 391 to 487 and 593 to 689.
                screenWidth = (getResources().getDisplayMetrics().widthPixels - 2 * ViewUtil.dpToPx(this.context, 32) - ViewUtil.dpToPx(this.context, 35)) / 2;
                layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams1.leftMargin = screenWidth;
                this.loginIcon1.setLayoutParams(layoutParams1);
                this.loginIcon1.setImageDrawable(ViewUtil.loadAssetDrawable(this.context, firstIconName));
                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams2.rightMargin = screenWidth;
                this.loginIcon2.setLayoutParams(layoutParams2);
                this.loginIcon2.setImageDrawable(ViewUtil.loadAssetDrawable(this.context, secondIconName));
            } else if (this.thirdEventProcesses.size() == 3) {
                // Three icons: the outer two sit 50dp in from each edge and the middle one is
                // centered.
                screenWidth = ViewUtil.dpToPx(this.context, 50);
                layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams1.leftMargin = screenWidth;
                this.loginIcon1.setLayoutParams(layoutParams1);
                this.loginIcon1.setImageDrawable(ViewUtil.loadAssetDrawable(this.context, firstIconName));
                layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
                this.loginIcon2.setLayoutParams(layoutParams2);
                this.loginIcon2.setImageDrawable(ViewUtil.loadAssetDrawable(this.context, secondIconName));
                layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams3.rightMargin = screenWidth;
                this.loginIcon3.setLayoutParams(layoutParams3);
                this.loginIcon3.setImageDrawable(ViewUtil.loadAssetDrawable(this.context, thirdIconName));
            } else if (this.thirdEventProcesses.size() == 4) {
                int displayWidth = ViewUtil.dpToPx(this.context, 32);
                // Four icons share five equal gaps. Example at density 3 on a 1080px screen: (1080
                // - 4*96) / 5 = 139px. Icons 1 and 4 are anchored to the edges, and icons 2 and 3
                // are chained to them with one gap each, so the middle gap takes the leftover:
                // 1080 - 384 - 4*139 = 140px.
                int leftMargin = (getResources().getDisplayMetrics().widthPixels - 4 * displayWidth) / 5;

                layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams1.leftMargin = leftMargin;
                this.loginIcon1.setLayoutParams(layoutParams1);
                this.loginIcon1.setImageDrawable(ViewUtil.loadAssetDrawable(this.context, firstIconName));

                layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams4.rightMargin = leftMargin;
                this.loginIcon4.setLayoutParams(layoutParams4);
                this.loginIcon4.setImageDrawable(ViewUtil.loadAssetDrawable(this.context, fourthIconName));

                // RIGHT_OF and LEFT_OF need icons 1 and 4 to have view ids from the layout. Icons
                // 2 and 3 depend on the positions set above for 1 and 4.
                layoutParams2.addRule(RelativeLayout.RIGHT_OF, this.loginIcon1.getId());
                layoutParams2.leftMargin = leftMargin;
                this.loginIcon2.setLayoutParams(layoutParams2);
                this.loginIcon2.setImageDrawable(ViewUtil.loadAssetDrawable(this.context, secondIconName));

                layoutParams3.addRule(RelativeLayout.LEFT_OF, this.loginIcon4.getId());
                layoutParams3.rightMargin = leftMargin;
                this.loginIcon3.setLayoutParams(layoutParams3);
                this.loginIcon3.setImageDrawable(ViewUtil.loadAssetDrawable(this.context, thirdIconName));
            }
        }

        // prefill the most recent user
        List<String> historyUserList =
                LoginHistoryUtil.getHistoryUsers(this.context);
        // A null or empty history leaves the field blank. setText also fires the username watcher
        // registered further down only if it were already attached, so the flag is set here
        // directly.
        if (historyUserList != null && historyUserList.size() > 0) {
            this.usernameEdit.setText(historyUserList.get(0));
            usernameFilled = true;
        }

        // Starts disabled, because at this point the password field is always empty even when a
        // username was prefilled.
        loginButton.setEnabled(false);
        LoginCapability loginCapability = new LoginCapability(this.context);
        // The one-tap login button is shown only when LoginCapability's SIM check passes.
        if (!loginCapability.isCmccSimCard()) {
            autoLoginButton.setVisibility(View.GONE);
        }

        // Hands ActivityCollector a task that finishes this screen, so other code holding the
        // collector can close it.
        ActivityCollector.register(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
        titleBar.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title bar back arrow notifies the cancel callback before closing, matching
                // onBackPressed.
                if (cancelCallBack != null) {
                    cancelCallBack.callback();
                }
                finish();
            }
        });

        usernameEdit.addTextChangedListener(new TextWatcher() {
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The dropdown arrow is hidden while the field is focusable and has text, and
                // shown otherwise.
                if (LoginActivity.this.usernameEdit.isFocusable() && charSequence.length() > 0) {
                    LoginActivity.this.usernameArrow.setVisibility(View.GONE);
                } else {
                    LoginActivity.this.usernameArrow.setVisibility(View.VISIBLE);
                }
            }

            public final void afterTextChanged(Editable editable) {
                // Recomputes the username flag on every edit; the login button needs both flags
                // true.
                usernameFilled = !TextUtils.isEmpty(editable.toString());
                if (usernameFilled && passwordFilled) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }

                // Consumes the one-shot flag: it goes back to false, the arrow is shown, and the
                // suggestion popup is left as it is for this edit only.
                if (suppressSuggestion) {
                    suppressSuggestion = !suppressSuggestion;
                    usernameArrow.setVisibility(View.VISIBLE);
                    return;
                }

                // begin to show email suggestions
                if (editable.length() > 0
                        && editable.toString().contains("@")) {
                    // Index of the first '@'; everything after it is the domain fragment used for
                    // filtering.
                    int i = editable.toString().indexOf("@");

                    // The adapter, list and popup are each created once; later edits only refill
                    // the adapter and resize or reposition the popup.
                    if (suggestionAdapter == null) {
                        suggestionAdapter = new MailSuggestionAdapter();
                    }

                    if (suggestionListView == null) {
                        suggestionListView = new ListView(context);
                        suggestionListView.setDivider(null);
                        suggestionListView.setVerticalScrollBarEnabled(false);
                        suggestionListView.setAdapter(suggestionAdapter);
                    }

                    if (suggestionPopup == null) {
                        // The popup width is fixed to the username field's width at the moment it
                        // is first created.
                        suggestionPopup = new PopupWindow(suggestionListView,
                                usernameEdit.getWidth(),
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        suggestionPopup.setBackgroundDrawable(popupBackground);
                        suggestionPopup.setOutsideTouchable(true);
                        // Not focusable, so keystrokes keep going to the username field.
                        // INPUT_METHOD_NEEDED lets the popup sit alongside the keyboard.
                        suggestionPopup.setFocusable(false);
                        suggestionPopup.setInputMethodMode(
                                PopupWindow.INPUT_METHOD_NEEDED);
                    }

                    // Fewer than five rows wrap to their content; five or more are capped at five
                    // 32dp rows, for example 5 * 96 = 480px at density 3.
                    if (suggestionAdapter.getCount() < 5) {
                        suggestionPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        suggestionPopup.setHeight(5 * ViewUtil.dpToPx(context, 32));
                    }

                    // When '@' is the last character, all ten domains are restored, and since ten
                    // is at least five the height is capped.
                    if ((i + 1) == editable.length()) {
                        // nothing typed after '@' yet: offer all domains
                        suggestionAdapter.resetSuggestions();
                        suggestionPopup.setHeight(5 * ViewUtil.dpToPx(context, 32));
                    } else {
                        // filter domains by the text after '@'
                        String buffer = editable.toString()
                                .substring(editable.toString().indexOf("@") + 1);

                        suggestionAdapter.filterSuggestions(buffer);
                        if (suggestionAdapter.getCount() < 5) {
                            suggestionPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                        } else {
                            suggestionPopup.setHeight(5 * ViewUtil.dpToPx(context, 32));
                        }
                        // No matching domain closes the popup and skips the show step below.
                        if (suggestionAdapter.getCount() == 0) {
                            dismissSuggestions();
                            return;
                        }
                    }

                    // A hidden popup is shown under the field; a visible one is updated in place.
                    // The width passed is -1, which PopupWindow.update treats as keeping the
                    // current width.
                    if (suggestionPopup != null) {
                        if (!suggestionPopup.isShowing()) {
                            suggestionPopup.showAsDropDown(usernameEdit);
                        } else {
                            suggestionPopup.update(usernameEdit,
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    suggestionPopup.getHeight());
                        }
                    }
                    return;
                }
                // Text without '@' (including empty text) closes any open suggestion popup.
                dismissSuggestions();
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            public final void afterTextChanged(Editable editable) {
                // Mirrors the username watcher: the login button is enabled only when both fields
                // have text.
                passwordFilled = !TextUtils.isEmpty(editable.toString());
                if (usernameFilled && passwordFilled) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });

        usernameEdit.setFocusListener(new ClearEditText.FocusListener() {

            @Override
            public void onFocusChanged(boolean hasFocus) {
                // Losing focus resets the arrow to its down image, clears historyShowing and
                // closes the history popup.
                if (!hasFocus) {
                    LoginActivity.this.usernameArrow.setVisibility(View.VISIBLE);
                    LoginActivity.this.historyShowing = false;
                    LoginActivity.this.usernameArrow.setImageDrawable(getResources()
                            .getDrawable(ResourceUtil.getDrawableId(context, "sso_down")));
                    dismissHistoryPopup();
                    return;
                }
                // Gaining focus on a non-empty field hides the arrow, matching the text watcher's
                // rule.
                if (hasFocus && LoginActivity.this.usernameFilled) {
                    LoginActivity.this.usernameArrow.setVisibility(View.GONE);
                }
            }
        });
        loginButton.setOnClickListener(this);
        autoLoginButton.setOnClickListener(this);
        smsLoginText.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
        usernameArrow.setOnClickListener(this);
        loginIcon1.setOnClickListener(this);
        loginIcon2.setOnClickListener(this);
        loginIcon3.setOnClickListener(this);
        loginIcon4.setOnClickListener(this);
        // Every relayout of the root view rechecks whether the keyboard is open.
        rootView.addOnLayoutChangeListener(this);

    }

    @Override
    protected void onResume() {
        // The popup background is recreated on each resume: white, 5px corners, 1px light gray
        // border. Popups created afterwards use the new instance.
        popupBackground = new GradientDrawable();
        popupBackground.setColor(Color.WHITE);
        popupBackground.setCornerRadius(5);
        popupBackground.setStroke(1, 0xFFE6E6E6);
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Both popups are closed when the screen stops, so none stay attached to a window that is
        // no longer visible.
        dismissSuggestions();
        dismissHistoryPopup();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // With authnHelper null, a later login click does nothing. Removing queued messages stops
        // error dialogs from being shown after destroy.
        this.authnHelper = null;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The system back key notifies the cancel callback before the default close.
        if (cancelCallBack != null) {
            cancelCallBack.callback();
        }
        super.onBackPressed();
    }

    @Override
    protected final void initData() {
        // Pulls all configuration from the MiguUI singleton; onCreate's logo and icon layout read
        // these fields.
        this.appId = MiguUI.getInstance().getAppid();
        this.appKey = MiguUI.getInstance().getAppkey();
        this.authnHelper = new AuthnHelper(this);
        this.tokenProcess = MiguUI.getInstance().getTokenProcess();
        this.thirdEventProcesses = MiguUI.getInstance().getThirdEventProcessesMap();
        if (this.thirdEventProcesses != null) {
            // Collects and sorts the handler ids. Example: keys {4, 1, 3} become [1, 3, 4], giving
            // first = 1, second = 3, third = 4, with fourth left at 0.
            for (Map.Entry<Integer, ThirdAuthEvent> entry : this.thirdEventProcesses.entrySet()) {
                this.eventIds.add(entry.getKey());
            }
            Collections.sort(this.eventIds);
            StringBuilder stringBuilder = new StringBuilder("mEventIds ").append(this.eventIds.toString());

            if (this.eventIds.size() == 4) {
                this.firstEventId = this.eventIds.get(0);
                this.secondEventId = this.eventIds.get(1);
                this.thirdEventId = this.eventIds.get(2);
                this.fourthEventId = this.eventIds.get(3);
            } else if (this.eventIds.size() == 3) {
                this.firstEventId = this.eventIds.get(0);
                this.secondEventId = this.eventIds.get(1);
                this.thirdEventId = this.eventIds.get(2);
            } else if (this.eventIds.size() == 2) {
                this.firstEventId = this.eventIds.get(0);
                this.secondEventId = this.eventIds.get(1);
            } else if (this.eventIds.size() == 1) {
                this.firstEventId = this.eventIds.get(0);
            }

            // Unassigned slots have id 0, so their icon name comes back null.
            this.firstIconName = getIconName(firstEventId);
            this.secondIconName = getIconName(this.secondEventId);
            this.thirdIconName = getIconName(this.thirdEventId);
            this.fourthIconName = getIconName(this.fourthEventId);
        }
        this.visitorCallBack = MiguUI.getInstance().getVisitorCallBack();
        this.cancelCallBack = MiguUI.getInstance().getCancelBack();
    }

    /**
     * Maps event ids 1 to 4 to bundled icon asset names; any other id, including the default 0,
     * gives null.
     */
    private static String getIconName(int eventId) {
        return  eventId == 1? "icon_qq": eventId == 2? "icon_wechat":
                eventId == 3? "icon_taobao": eventId == 4? "icon_weibo": null;
    }


    /**
     * Starts a third-party login for the given event id. For id 2 it first shows a toast when
     * DoubleClickUtil's install check fails, and the network check below still runs either way.
     */
    private void startThirdPartyLogin(int eventId) {
        if (eventId == 2) {
            StringBuilder stringBuilder = new StringBuilder("wechat install ? ").append(DoubleClickUtil.isWeChatInstalled(this));
            if (!DoubleClickUtil.isWeChatInstalled(this)) {
                showToast("请先安装微信客户端");
            }
        }

        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, which shows a toast and stops here.
        boolean available = networkInfo != null && networkInfo.isAvailable();
        if (!available) {
            showToast("网络不可用");
            return;
        }
        // The registered callback gets the event id and this activity. Nothing happens if the map,
        // the entry or its callback is null.
        if (this.thirdEventProcesses != null && this.thirdEventProcesses.get(eventId) != null && this.thirdEventProcesses.get(eventId).getCallBack() != null) {
            this.thirdEventProcesses.get(eventId).getCallBack().onCallBack(eventId, this);
        }
    }

    @Override
    public void onClick(View view) {

        // Hides the keyboard before validating. Either field being empty shows the
        // wrong-credentials toast and stops; the button is normally disabled in that state anyway.
        if (view.getId() == ResourceUtil.getId(this, "sso_login_btn")) {
            InputMethodManager imm =
                    (InputMethodManager) context.getSystemService(
                            INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            username = usernameEdit.getText().toString();
            password = passwordEdit.getText().toString();
            if (TextUtils.isEmpty(username)) {
                showToast("账号或密码错误");
                return;
            } else if (TextUtils.isEmpty(password)) {
                showToast("账号或密码错误");
                return;
            }
            // After onDestroy, authnHelper is null, so the click neither shows a loading dialog
            // nor sends a request.
            if (authnHelper != null) {
                String title = "登录中";
                showLoadingDialogWithMessage(title);
                // Password login through AuthnHelper with mode 2 and the raw field values. The
                // listener's result is handled in the steps below.
                authnHelper.getAccessTokenByCondition(this.appId, this.appKey, 2, this.username, this.password, new TokenListener() {
                    public void onGetTokenComplete(JSONObject json) {
                        // No response at all is reported as a generic login failure.
                        if (json == null) {
                            Message msg = Message.obtain();
                            msg.obj = "登录失败";
                            LoginActivity.this.handler.sendMessage(msg);
                            return;
                        }
                        StringBuilder stringBuilder = new StringBuilder("json : ").append(json.toString());
                        // A missing resultCode reads as -1 and counts as a failure like any code
                        // other than 102000. Example: 103105 maps to the wrong-credentials text,
                        // which the handler shows in a LoginRemindDialog. Codes without a mapping
                        // show the server's resultString.
                        int resultCode = json.optInt("resultCode", -1);
                        String errorString = "";
                        if (resultCode != 102000) {
                            Message msg = Message.obtain();
                            switch (resultCode) {
                                case 102201:
                                    errorString = "自动登录失败";
                                    break;
                                case 103103:
                                case 103105:
                                case 103106:
                                    errorString = "账号或密码错误";
                                    break;
                                default:
                                    break;
                            }
                            if (TextUtils.isEmpty(errorString)) {
                                msg.obj = json.optString("resultString");
                            } else {
                                msg.obj = errorString;
                            }
                            LoginActivity.this.handler.sendMessage(msg);
                            return;
                        }
                        // The fallback of null makes a missing token read as null, which
                        // TextUtils.isEmpty treats the same as an empty string.
                        final String token = json.optString("token", null);
                        if (TextUtils.isEmpty(token)) {
                            Message msg = Message.obtain();
                            String title = new String("token为空");
                            msg.obj = title;
                            LoginActivity.this.handler.sendMessage(msg);
                            return;
                        }
                        // parseToken runs on a new thread, and every failure is reported back
                        // through the main-looper handler.
                        Thread thread = new Thread() {
                            public void run() {
                                if (LoginActivity.this.tokenProcess == null) {
                                    Message msg = Message.obtain();
                                    msg.obj = "登录失败";
                                    LoginActivity.this.handler.sendMessage(msg);
                                    return;
                                }
                                JSONObject json = LoginActivity.this.tokenProcess.parseToken(token);
                                if (json == null) {
                                    Message msg = Message.obtain();
                                    msg.obj = "登录失败";
                                    LoginActivity.this.handler.sendMessage(msg);
                                    return;
                                }
                                String jsonStr = json.toString();
                                boolean result = json.optBoolean("result");
                                int errorCode = json.optInt("errorCode");
                                String errorString = json.optString("errorString");
                                // Success saves the username to history, hides the loading dialog,
                                // hands the parsed JSON to afterLogin and closes the screen.
                                // Failure shows errorString, or a generic text if it is empty, and
                                // still passes the JSON to afterLogin.
                                if (result) {
                                    if (!TextUtils.isEmpty(username)) {
                                        LoginHistoryUtil.addHistoryUser(context, username);
                                    }
                                    LoginActivity.this.dismissLoadingDialog();
                                    LoginActivity.this.tokenProcess.afterLogin(json);
                                    LoginActivity.this.finish();
                                } else {
                                    Message msg = Message.obtain();
                                    if (!TextUtils.isEmpty(errorString)) {
                                        msg.obj = errorString;
                                    } else {
                                        msg.obj = new String("登录失败");
                                    }
                                    LoginActivity.this.handler.sendMessage(msg);
                                    LoginActivity.this.tokenProcess.afterLogin(json);
                                }
                            }
                        };
                        thread.start();
                    }
                });
            }
            return;
        } else if (view.getId() == ResourceUtil.getId(this, "sso_login_autologin_btn")) {
            // Clearing username means a successful one-tap login adds nothing to the login
            // history.
            username = "";
            if (authnHelper != null) {
                String title = "登录中";
                showLoadingDialogWithMessage(title);
                // One-tap login with no username and the "default" argument. The result is handled
                // the same way as a password login.
                this.authnHelper.getAccessToken(this.appId, this.appKey, null, "default", new TokenListener() {
                    public void onGetTokenComplete(JSONObject json) {
                        if (json == null) {
                            Message msg = Message.obtain();
                            msg.obj = "登录失败";
                            LoginActivity.this.handler.sendMessage(msg);
                            return;
                        }
                        StringBuilder stringBuilder = new StringBuilder("json : ").append(json.toString());
                        int resultCode = json.optInt("resultCode", -1);
                        String errorString = "";
                        if (resultCode != 102000) {
                            Message msg = Message.obtain();
                            switch (resultCode) {
                                case 102201:
                                    errorString = "自动登录失败";
                                    break;
                                case 103103:
                                case 103105:
                                case 103106:
                                    errorString = "账号或密码错误";
                                    break;
                                default:

                                    break;
                            }

                            if (TextUtils.isEmpty(errorString)) {
                                msg.obj = json.optString("resultString");
                            } else {
                                msg.obj = errorString;
                            }
                            LoginActivity.this.handler.sendMessage(msg);
                            return;
                        }

                        final String token = json.optString("token", null);
                        if (TextUtils.isEmpty(token)) {
                            Message msg = Message.obtain();
                            String title = new String("token为空");
                            msg.obj = title;
                            LoginActivity.this.handler.sendMessage(msg);
                            return;
                        }
                        Thread thread = new Thread() {
                            public void run() {
                                if (LoginActivity.this.tokenProcess == null) {
                                    Message msg = Message.obtain();
                                    msg.obj = "登录失败";
                                    LoginActivity.this.handler.sendMessage(msg);
                                    return;
                                }
                                JSONObject json = LoginActivity.this.tokenProcess.parseToken(token);
                                if (json == null) {
                                    Message msg = Message.obtain();
                                    msg.obj = "登录失败";
                                    LoginActivity.this.handler.sendMessage(msg);
                                    return;
                                }

                                String jsonStr = json.toString();
                                boolean result = json.optBoolean("result");
                                int errorCode = json.optInt("errorCode");
                                String errorString = json.optString("errorString");
                                if (result) {
                                    if (!TextUtils.isEmpty(username)) {
                                        LoginHistoryUtil.addHistoryUser(context, username);
                                    }
                                    LoginActivity.this.dismissLoadingDialog();
                                    LoginActivity.this.tokenProcess.afterLogin(json);
                                    LoginActivity.this.finish();
                                } else {
                                    Message msg = Message.obtain();
                                    if (!TextUtils.isEmpty(errorString)) {
                                        msg.obj = errorString;
                                    } else {
                                        msg.obj = new String("登录失败");
                                    }
                                    LoginActivity.this.handler.sendMessage(msg);
                                    LoginActivity.this.tokenProcess.afterLogin(json);
                                }
                            }
                        };
                        thread.start();
                    }
                });
            }
            return;
        } else if (view.getId() == ResourceUtil.getId(this, "sso_login_smslogin_tv")) {
            // Request codes 50 and 51 are matched in onActivityResult, where RESULT_OK closes this
            // screen.
            startActivityForResult(new Intent(this, SmsLoginActivity.class), 50);
            return;
        } else if (view.getId() == ResourceUtil.getId(this, "sso_login_forgetpwd_tv")) {
            Intent intent = new Intent(this, FindPasswordActivity.class);
            String phoneNumBuffer = usernameEdit.getText().toString().trim();
            // The trimmed username is passed on only when PhoneUtil accepts it as a phone number.
            // The origin flag is always sent.
            if (PhoneUtil.isPhoneNumber(phoneNumBuffer)) {
                intent.putExtra("INPUT_PHONENUMBER", usernameEdit.getText().toString().trim());
            }
            intent.putExtra("FROM_DEFAULT_LOGINACTIVITY", true);
            startActivityForResult(intent, 51);
            return;
        } else if (view.getId() == ResourceUtil.getId(this, "sso_login_thirdlogin_iv_1")) {
            // Clicks that isFastClick reports are ignored, so one tap starts at most one
            // third-party login.
            if (!DoubleClickUtil.isFastClick()) {
                startThirdPartyLogin(this.firstEventId);
            }
            return;

        } else if (view.getId() == ResourceUtil.getId(this, "sso_login_thirdlogin_iv_2")) {
            if (!DoubleClickUtil.isFastClick()) {
                startThirdPartyLogin(this.secondEventId);
            }
            return;
        } else if (view.getId() == ResourceUtil.getId(this, "sso_login_thirdlogin_iv_3")) {
            if (!DoubleClickUtil.isFastClick()) {
                startThirdPartyLogin(this.thirdEventId);
            }
            return;
        } else if (view.getId() == ResourceUtil.getId(this, "sso_login_thirdlogin_iv_4")) {
            if (!DoubleClickUtil.isFastClick()) {
                startThirdPartyLogin(this.fourthEventId);
            }
            return;
        } else if (view.getId() == ResourceUtil.getId(this, "sso_login_username_imgR")) {
            // Each arrow click toggles the history list. Opening shows the up arrow, and closing
            // restores the down arrow and dismisses the popup.
            historyShowing = !historyShowing;
            if (historyShowing) {
                usernameArrow.setImageDrawable(this.getResources().getDrawable(ResourceUtil.getDrawableId(context, "sso_up")));
                historyUsers = LoginHistoryUtil.getHistoryUsers(context);
                // With no saved users, no popup is created, the arrow stays up and historyShowing
                // stays true until the next click turns it off.
                if (historyUsers != null && historyUsers.size() != 0) {
                    StringBuilder stringBuilder = new StringBuilder("cmcc sso local historyUserList ").append(historyUsers.toString());
                    // The adapter is built over the historyUsers list itself, so deleting a row
                    // also removes it from that field's list.
                    historyAdapter = new MailSuggestionAdapter(historyUsers);
                    historyListView = new ListView(context);
                    historyListView.setVerticalScrollBarEnabled(false);
                    historyListView.setDivider(null);
                    historyListView.setAdapter(historyAdapter);
                    // Up to three rows wrap their content; more are capped at three 32dp rows.
                    if (historyAdapter.getCount() <= 3) {
                        historyPopup =
                                new PopupWindow(historyListView,
                                        usernameEdit.getWidth(),
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        historyPopup =
                                new PopupWindow(historyListView,
                                        usernameEdit.getWidth(),
                                        3 * ViewUtil.dpToPx(context, 32));
                    }
                    historyPopup.setBackgroundDrawable(popupBackground);
                    historyPopup.setOutsideTouchable(true);
                    historyPopup.setFocusable(false);
                    historyPopup.showAsDropDown(usernameEdit);
                    // Any dismissal, including a touch outside, drops the popup references and
                    // restores the down arrow. Only dismissHistoryPopup also resets
                    // historyShowing.
                    historyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            historyAdapter = null;
                            historyListView = null;
                            historyPopup = null;
                            LoginActivity.this.usernameArrow.setImageDrawable(LoginActivity.this.getResources()
                                    .getDrawable(ResourceUtil.getDrawableId(context, "sso_down")));
                        }
                    });
                }
            } else {
                usernameArrow.setImageDrawable(this.getResources()
                        .getDrawable(ResourceUtil.getDrawableId(context, "sso_down")));

                dismissHistoryPopup();
            }
        }
    }

    @Override
    protected final void handleResult(JSONObject json) {
        if (json == null) {
            Message msg = Message.obtain();
            String title = new String("登录出错");
            msg.obj = title;
            this.handler.sendMessage(msg);
            return;
        }
        String jsonStr = json.toString();
        boolean result = json.optBoolean("result");
        int errorCode = json.optInt("errorCode");
        String errorString = json.optString("errorString");
        if (result) {
            if (!TextUtils.isEmpty(this.username)) {
                LoginHistoryUtil.addHistoryUser(this.context, this.username);
            }
            this.dismissLoadingDialog();
            if (this.tokenProcess != null) {
                this.tokenProcess.afterLogin(json);
            }
            finish();
        } else {
            Message msg = Message.obtain();
            if (!TextUtils.isEmpty(errorString)) {
                msg.obj = errorString;
            } else {
                msg.obj = new String("登录失败");
            }
            handler.sendMessage(msg);
            if (this.tokenProcess != null) {
                this.tokenProcess.afterLogin(json);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        StringBuilder stringBuilder = new StringBuilder("onActivityResult  requestCode : ").append(requestCode).append(" resulCode : ").append(resultCode);
        // Request codes must match the ones passed to startActivityForResult: 50 for SMS login, 51
        // for forgot password, 52 for register. Any of the three returning RESULT_OK closes this
        // screen.
        switch (requestCode) {
            case 50: // sms login
            {
                if (resultCode == Activity.RESULT_OK) {
                    finish();
                }
                break;
            }
            case 51:// forget password
            {
                if (resultCode == Activity.RESULT_OK) {
                    finish();
                }
                break;
            }
            case 52: // register
            {
                if (resultCode == Activity.RESULT_OK) {
                    finish();
                }
                // Result 37 with an ALREADY_REGISTER_USER extra prefills the username, but only
                // when PhoneUtil accepts the value as a phone number.
                if (resultCode == 37 && data != null) {
                    String buffer = data.getStringExtra("ALREADY_REGISTER_USER");
                    if (buffer != null && PhoneUtil.isPhoneNumber(buffer)) {
                        usernameEdit.setText(buffer);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Backs both popups. The no-argument constructor shows mail domain suggestions built from the
     * typed name; the list constructor shows saved usernames with a delete icon.
     */
    final class MailSuggestionAdapter extends BaseAdapter {
        /**
         * Fixed set of mail domains; every suggestion is drawn from this array.
         */
        public String[] DOMAINS = {"126.com", "139.com", "163.com", "hotmail.com",
                "qq.com", "vip.sina.com", "sina.com", "sohu.com", "gmail.com", "yahoo.cn"};
        /**
         * The rows currently shown. In history mode this is the caller's list object, not a copy.
         */
        public List<String> visibleItems = new ArrayList<String>();
        boolean historyMode = false;

        public MailSuggestionAdapter() {
            for (int i = 0; i < DOMAINS.length; i++) {
                visibleItems.add(DOMAINS[i]);
            }
        }

        public MailSuggestionAdapter(List<String> visibleItems) {
            this.historyMode = true;
            this.visibleItems = visibleItems;
        }

        /**
         * Restores all ten domains in array order and refreshes the list.
         */
        public final void resetSuggestions() {
            visibleItems.clear();
            for (int i = 0; i < DOMAINS.length; i++) {
                visibleItems.add(DOMAINS[i]);
            }
            this.notifyDataSetChanged();
        }

        /**
         * Keeps every domain containing the keyword as a substring anywhere. An empty keyword
         * matches all of them.
         */
        public final void filterSuggestions(String keyword) {
            if (visibleItems != null) {
                visibleItems.clear();
            }
            for (String s : DOMAINS) {
                if (s.contains(keyword)) {
                    visibleItems.add(s);
                }
            }
            this.notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            return visibleItems.size();
        }

        @Override
        public final Object getItem(int i) {
            return visibleItems.get(i);
        }

        @Override
        public final long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public final View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder2 holder2;

            if (view == null) {
                holder2 = new ViewHolder2();
                view = LayoutInflater.from(context)
                        .inflate(ResourceUtil.getLayoutId(context, "sso_listview_mail_item"), null);
                holder2.label = view.findViewById(ResourceUtil.getId(context, "sso_login_listviewTv"));
                holder2.deleteIcon = view.findViewById(ResourceUtil.getId(context, "sso_login_listviewImg"));
                view.setTag(holder2);
            } else {
                holder2 = (ViewHolder2) view.getTag();
            }
            if (this.historyMode) {
                holder2.label.setText(this.visibleItems.get(position)
                        .toString().trim());
                holder2.deleteIcon.setVisibility(View.VISIBLE);
            } else {
                String nameBuffer = usernameEdit.getText()
                        .toString()
                        .trim()
                        .substring(0,
                                usernameEdit.getText().toString().trim().indexOf("@") + 1)
                        + visibleItems.get(position).toString();
                holder2.label.setText(nameBuffer);
                holder2.deleteIcon.setVisibility(View.GONE);
            }

            holder2.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set before setText, so the watcher skips reopening suggestions.
                    // Focus then moves to the password field and the keyboard is shown for it.
                    suppressSuggestion = true;
                    usernameEdit.setText(((TextView) v).getText());
                    dismissSuggestions();
                    dismissHistoryPopup();
                    passwordEdit.requestFocus();
                    ((InputMethodManager) context
                            .getSystemService(INPUT_METHOD_SERVICE))
                            .showSoftInput(passwordEdit, 0);
                }
            });

            // Removes every stored history entry equal to this row's text, writes the remainder
            // back under SSO_HISTORY_USER, then drops the row from the adapter. The popup closes
            // once the list is empty.
            holder2.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (historyAdapter != null) {
                        Context context = LoginActivity.this.context;
                        String item = (String) historyAdapter.getItem(position);
                        List<String> historyList = LoginHistoryUtil.getHistoryUsers(context);
                        if (historyList != null && !historyList.isEmpty()) {
                            JSONArray jsonArray = new JSONArray();
                            try {
                                Iterator it = historyList.iterator();
                                while (it.hasNext()) {
                                    if (((String) it.next()).equals(item)) {
                                        it.remove();
                                    }
                                }
                                // At most the first three remaining entries are written back.
                                // Example: with four entries left after removal, only the first
                                // three are kept.
                                for (int i = 0; i < historyList.size() && i < 3; i++) {
                                    jsonArray.put(i, historyList.get(i));
                                }
                                PreferenceUtil.putString(context, "SSO_HISTORY_USER", jsonArray.toString());
                            } catch (Exception e) {
                                LogUtil.error(e.getLocalizedMessage(), e);
                            }
                        }
                        MailSuggestionAdapter adapter = historyAdapter;
                        int i = position;
                        // The size check keeps the removal from going out of range if the list
                        // changed since this row was bound.
                        if (adapter.visibleItems != null && adapter.visibleItems.size() > i) {
                            adapter.visibleItems.remove(i);
                            adapter.notifyDataSetChanged();
                            if (adapter.visibleItems != null && adapter.visibleItems.isEmpty() && historyPopup != null) {
                                dismissHistoryPopup();
                            }
                        }
                    }
                }
            });

            return view;
        }
    }

    /**
     * Holds one list row's label and delete icon so getView can skip findViewById when it reuses a
     * row.
     */
    public static final class ViewHolder2 {
        public ImageView deleteIcon;
        public TextView label;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int diff = rootView.getBottom() - r.bottom;
        if (diff > 100 * dm.density) {
            Message msg = Message.obtain();
            msg.obj = 1;
            layoutHandler.sendMessage(msg);
        } else {
            Message msg = Message.obtain();
            msg.obj = 2;
            layoutHandler.sendMessage(msg);
        }
        if (suggestionPopup != null) {
            // Passing -1 for both width and height keeps each popup's size and only moves it back
            // under the username field after the relayout.
            suggestionPopup.update(
                    usernameEdit,
                    -1,
                    -1
            );
        }
        if (historyPopup != null) {
            historyPopup.update(
                    usernameEdit,
                    -1,
                    -1
            );
        }
    }

    /**
     * Applies the keyboard state on the main looper after the current layout callback. State 1
     * hides the logo and asks for a 30dp top margin on the username row; state 2 shows the logo
     * and asks for a 0dp margin.
     */
    private Handler layoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int keyboardState = (Integer) msg.obj;
            if (keyboardState == 2) {
                logoImage.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) usernameLayout.getLayoutParams();
                lp.topMargin = ViewUtil.dpToPx(LoginActivity.this.context, 0);
            } else if (keyboardState == 1) {
                logoImage.setVisibility(View.GONE);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) usernameLayout.getLayoutParams();
                lp.topMargin = ViewUtil.dpToPx(LoginActivity.this.context, 30);
            }
        }
    };

    /**
     * Does nothing if the suggestion popup was never created or is already hidden.
     */
    final void dismissSuggestions() {
        if (suggestionPopup != null && suggestionPopup.isShowing()) {
            suggestionPopup.dismiss();
        }
    }

    /**
     * Dismissing fires the history popup's dismiss listener, which nulls the popup fields.
     * historyShowing is reset only when the popup was actually showing.
     */
    final void dismissHistoryPopup() {
        if (historyPopup != null && historyPopup.isShowing()) {
            historyPopup.dismiss();
            LoginActivity.this.historyShowing = false;
        }
    }

}
