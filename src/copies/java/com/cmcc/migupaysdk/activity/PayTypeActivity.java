/*
 * Runs the payment-method screen for one order. onCreate reads the order request and the pay-ask
 * response from the launching intent and derives flags: whether a migu money account exists,
 * whether a password is set or required, and whether the balance covers the order. refreshView
 * then uses those flags to pick and display a default method. Click handlers change
 * selectedPayType, and the pay button hands the order to the matching payment class. onNewIntent
 * brings the screen back after password setup, password reset or recharge, updates the flags and
 * calls refreshView again.
 */
package com.cmcc.migupaysdk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.migupaysdk.PayResultDispatcher;
import com.cmcc.migupaysdk.bean.PayAskResponseParams;
import com.cmcc.migupaysdk.bean.PayRequestParams;
import com.cmcc.migupaysdk.bean.PayResultXmlParams;
import com.cmcc.migupaysdk.callback.IntCallback;
import com.cmcc.migupaysdk.pay.AlipayPay;
import com.cmcc.migupaysdk.pay.CmPay;
import com.cmcc.migupaysdk.pay.MiguMoneyPay;
import com.cmcc.migupaysdk.pay.PhoneBillPay;
import com.cmcc.migupaysdk.pay.WechatPay;
import com.cmcc.migupaysdk.widget.AccountDescDialog;
import com.cmcc.migupaysdk.widget.ChooseDialog;
import com.cmcc.migupaysdk.widget.PasswordVerifier;
import com.cmcc.util.AesUtil;
import com.cmcc.util.AmountFormatter;
import com.cmcc.util.BalanceQuery;
import com.cmcc.util.KeyProvider;
import com.cmcc.util.ResourceUtil;
import com.cmcc.util.SignUtil;
import com.cmcc.util.UrlUtil;
import com.jungly.gridpasswordview.GridPasswordView;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class PayTypeActivity extends BaseActivity {
    /**
     * Used as the log tag when the passid cannot be decrypted.
     */
    static final String TAG = PayTypeActivity.class.getSimpleName();

    private ProgressDialog progressDialog;

    private LinearLayout alipayLayout;  // 支付宝点击布局
    private LinearLayout cmPayLayout;  // 中国移动点击布局
    private LinearLayout wechatPayLayout;  // 微信点击布局
    private LinearLayout phonePayLayout;  // 话费支付点击布局
    private LinearLayout miguMoneyPayLayout;  // 咪咕币支付及密码输入布局
    private LinearLayout otherPayTypesLayout;  // 其他支付方式布局
    private LinearLayout passwordLayout;  // 密码输入布局
    private LinearLayout miguMoneyAccountDescLayout;  // 咪咕币账户描述布局
    private LinearLayout miguMoneyUserLayout;  // 咪咕币用户布局
    private LinearLayout noMiguUserHideLayout;  // 非咪咕币用户隐藏布局
    private FrameLayout miguMoneyDetailLayout;  // 咪咕币支付方式及输入密码详情布局

    private ImageView alipayImage;  // 支付宝图标
    ImageView cmPayImage;  // 中国移动图标
    ImageView wechatPayImage;  // 微信图标
    private ImageView miguMoneyImage;  // 咪咕币图标
    private ImageView phoneImage;  // 话费支付图标
    private ImageView showDialogImage;  // 显示对话图标

    private TextView goodsNameText;  // 展示商品名称
    private TextView paySumText;  // 展示支付金额
    private TextView miguMoneySumText;  // 展示支付咪咕币数
    private TextView miguMoneyNumText;  // 展示支付咪咕币数
    private TextView titleText;  // 展示支付页面名称
    private TextView miguMoneyAvailableText;  // 展示用户咪咕币可用数
    private TextView forgetPasswordText;  // 忘记密码提示
    TextView passwordStatusText;  // 密码输入状态
    private TextView miguMoneyDescText;  // 咪咕币余额不足描述文本

    GridPasswordView passwordInput;  //密码输入框
    Button goToPayButton;  //开始支付按钮;
    private Button miguMoneyPayButton;  //咪咕币支付页面支付按钮;

    /**
     * Set from the pay-ask response on entrance 4 and from the "setresult" extra on entrances 2
     * and 3 and in onNewIntent. When migu money is chosen, it decides whether the pay button sends
     * a signed password or offers to set one.
     */
    boolean hasPassword;  //是否已设置密码
    /**
     * When false while a password exists, selectMiguMoney hides the password grid and enables the
     * pay button at once.
     */
    private boolean passwordRequired;  //是否需要密码进行支付
    /**
     * refreshView shows any migu money section only when this is true.
     */
    private boolean hasPassId;  //是否已设置passId (判断是否为咪咕币支付流程)
    /**
     * Only a successful PasswordVerifier result sets this to true. selectMiguMoney copies it onto
     * the pay button's enabled state.
     */
    boolean passwordEntered;  //密码是否已验证通过

    /**
     * Holds canUseCount >= toUseCount. It is recomputed after a recharge returns through
     * onNewIntent.
     */
    private boolean enoughMiguMoney;  //是否咪咕币足够支付
    private boolean isSpecialPayType;  //是否是特殊支付
    private boolean isPhoneNumber;  //登录账号是否为手机号

    /**
     * Boxed balance parsed from the pay-ask response. A recharge return replaces it with the
     * queried balance or adds the charged amount.
     */
    private Long canUseCount;
    private String accountName;  // 登录用户名

    /**
     * Refers to this activity and is used for resource lookups, dialogs and intents throughout.
     */
    Context context = this;

    /**
     * Empty means no method chosen yet. Otherwise it holds one of "alipay", "cmpay", "wechatpay",
     * "migumoney" or "phone", and the pay button switches on that string.
     */
    String selectedPayType = "";

    PayRequestParams payRequest;
    PayAskResponseParams payAskResponse;
    String passId;
    String password;
    /**
     * Stays -1 when the launching intent has no "entrance_type" extra, so none of the setup
     * branches in onCreate run.
     */
    private int entranceType = -1;   //入口类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  //隐藏标题栏

        setContentView(ResourceUtil.getLayoutId(context, "activity_paytype")); //加载布局文件

        // Only entrances 4, 3 and 2 set anything here. Any other value leaves every flag at its
        // field default.
        entranceType = getIntent().getIntExtra("entrance_type", -1);
        if (entranceType == 4) {
            // Both objects arrive as serializable extras. refreshView reads payRequest's product
            // info and total price without a null check, so it must be set before refreshView
            // runs.
            payRequest = (PayRequestParams) getIntent().getExtras().get("payRequestParams");
            payAskResponse = (PayAskResponseParams) getIntent().getExtras().get("payAskResponseParams");

            if (payAskResponse != null) {
                // A non-null passid is what marks a migu money account. Without it, hasPassId
                // stays false and refreshView hides all migu money sections.
                if (null != payAskResponse.getPassid()) {
                    hasPassId = true;  // passId非空
                    if (payAskResponse.getIsPasswdExsit() != null) {
                        // Only the exact string "true" counts as an existing password; any other
                        // text gives false.
                        hasPassword = "true".equals(payAskResponse.getIsPasswdExsit());
                    } else {
                        hasPassword = false;  //密码不存在，hasPassword为false
                    }

                    if (payAskResponse.getIsPasswdRequired() != null) {
                        passwordRequired = "true".equals(payAskResponse.getIsPasswdRequired());  //是否可以免密支付
                    } else {
                        passwordRequired = true;  //默认不可免密支付
                    }

                    // Example: canUseCount "500" and toUseCount "300" give 500 >= 300, so
                    // enoughMiguMoney is true. Equal counts also count as enough.
                    canUseCount = Long.parseLong(payAskResponse.getCanUseCount());  // 用户可用余额
                    enoughMiguMoney = (canUseCount >= Long.parseLong(payAskResponse.getToUseCount()));

                    try {
                        // The passid comes as hex AES ciphertext and is decrypted with the
                        // KeyProvider key. On failure the error is logged and passId stays null,
                        // and that null is later handed to the verifier, the balance query and the
                        // password screens.
                        passId = AesUtil.decryptEcbHex(payAskResponse.getPassid(), KeyProvider.getKey());
                    } catch (Exception e) {
                        Log.e(TAG, e.getLocalizedMessage(), e);
                    }

                    // An idEXT of "6" makes refreshView force migu money and hide every other
                    // method.
                    if (payRequest.getIdEXT() != null &&
                            "6".equals(payRequest.getIdEXT())) {
                        isSpecialPayType = true;  // 特殊支付
                    } else {
                        isSpecialPayType = false;
                    }

                    // Nickname is checked before email, and email before phone number, so the
                    // first non-null one wins. The stored login type is read back by getLoginType
                    // to choose which password screen opens.
                    if (payAskResponse.getNickname() != null) {  // 登录名称为昵称
                        UrlUtil.saveLoginType(context, 4);   //将登录类型存储到本地
                        accountName = payAskResponse.getNickname();
                    } else if (payAskResponse.getEmail() != null) {  // 登录名称为邮箱
                        UrlUtil.saveLoginType(context, 3);   //将登录类型存储到本地
                        accountName = payAskResponse.getEmail();
                    } else if (payAskResponse.getPhoneNo() != null) {  // 登录名称为手机号
                        UrlUtil.saveLoginType(context, 1);   //将登录类型存储到本地
                        accountName = payAskResponse.getPhoneNo();
                        // isPhoneNumber is only set in this branch, so a nickname or email login
                        // never offers phone bill payment. matches() requires the whole string to
                        // be one of the listed prefixes followed by exactly eight digits.
                        isPhoneNumber = ((accountName != null) && Pattern.compile("^(13[456789]|15[012789]|18[23478]|147|178)[0-9]{8}")
                                .matcher(accountName).matches()); // 判断是否为手机号码
                    }
                    // If nickname, email and phone number are all null, accountName stays null and
                    // null is what gets saved.
                    UrlUtil.saveAccountName(context, accountName);  // 将用户名存储到本地
                } else {  // passId为空
                    hasPassId = false;
                }
            }
        } else if (entranceType == 3) {
            // Entrances 3 and 2 only carry password flags. They set neither payRequest nor
            // hasPassId.
            hasPassword = getIntent().getBooleanExtra("setresult", false);  //查询密码信息结果
            // A missing "paytype" extra defaults to requiring a password.
            passwordRequired = getIntent().getBooleanExtra("paytype", true);
        } else if (entranceType == 2) {
            hasPassword = getIntent().getBooleanExtra("setresult", false);  //查询密码信息结果
        }

        // Every view is looked up by resource name through ResourceUtil. All of these lookups must
        // finish before refreshView, which writes to them.
        titleText = (TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));

        goodsNameText = (TextView) findViewById(ResourceUtil.getId(context, "tv_goods_name"));
        paySumText = (TextView) findViewById(ResourceUtil.getId(context, "tv_pay_sum"));
        miguMoneySumText = (TextView) findViewById(ResourceUtil.getId(context, "tv_pay_migumoney_sum"));
        miguMoneyNumText = (TextView) findViewById(ResourceUtil.getId(context, "tv_pay_migumoney_num"));
        miguMoneyAvailableText = (TextView) findViewById(ResourceUtil.getId(context, "tv_pay_migumoney_available"));

        forgetPasswordText = (TextView) findViewById(ResourceUtil.getId(context, "tv_forget_password"));
        passwordStatusText = (TextView) findViewById(ResourceUtil.getId(context, "tv_password_status"));
        miguMoneyDescText = (TextView) findViewById(ResourceUtil.getId(context, "tv_pay_migu_money_desc"));

        passwordInput = (GridPasswordView) findViewById(ResourceUtil.getId(context, "gv_password_input"));

        alipayLayout = (LinearLayout) findViewById(ResourceUtil.getId(context, "ll_alipay"));
        cmPayLayout = (LinearLayout) findViewById(ResourceUtil.getId(context, "ll_cmccpay"));
        wechatPayLayout = (LinearLayout) findViewById(ResourceUtil.getId(context, "ll_wechatpay"));
        miguMoneyPayLayout = (LinearLayout) findViewById(ResourceUtil.getId(context, "ll_migu_money_pay"));
        phonePayLayout = (LinearLayout) findViewById(ResourceUtil.getId(context, "ll_phonepay"));
        otherPayTypesLayout = (LinearLayout) findViewById(ResourceUtil.getId(context, "ll_other_paytypes"));
        passwordLayout = (LinearLayout) findViewById(ResourceUtil.getId(context, "ll_password"));
        miguMoneyAccountDescLayout = (LinearLayout) findViewById(ResourceUtil.getId(context, "ll_migu_money_account_desc"));
        miguMoneyUserLayout = (LinearLayout) findViewById(ResourceUtil.getId(context, "ll_migu_money_user"));
        noMiguUserHideLayout = (LinearLayout) findViewById(ResourceUtil.getId(context, "ll_nomiguuser_hide"));
        miguMoneyDetailLayout = (FrameLayout) findViewById(ResourceUtil.getId(context, "fl_migu_money_detail"));

        alipayImage = (ImageView) findViewById(ResourceUtil.getId(context, "bt_alipay"));
        cmPayImage = (ImageView) findViewById(ResourceUtil.getId(context, "bt_cmpay"));
        wechatPayImage = (ImageView) findViewById(ResourceUtil.getId(context, "bt_wechatpay"));
        miguMoneyImage = (ImageView) findViewById(ResourceUtil.getId(context, "iv_migu_money"));
        phoneImage = (ImageView) findViewById(ResourceUtil.getId(context, "iv_phone"));
        showDialogImage = (ImageView) findViewById(ResourceUtil.getId(context, "iv_show_dialog"));

        miguMoneyPayButton = (Button) findViewById(ResourceUtil.getId(context, "btn_migu_money_pay"));
        goToPayButton = (Button) this.findViewById(ResourceUtil.getId(context, "bt_goToPay"));

        // Runs after all lookups and before the listeners are attached, so the first default
        // selection is drawn without any user click.
        refreshView(); //改变页面具体展示效果

        miguMoneyPayLayout.setOnClickListener(new MiguMoneyPayListener());
        phonePayLayout.setOnClickListener(new PhonePayListener());
        alipayLayout.setOnClickListener(new AlipayListener());

        // The cmpay and wechat handlers call resetSelection first, so only the newly chosen icon
        // stays highlighted.
        cmPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSelection();
                selectedPayType = "cmpay";
                cmPayImage.setSelected(true);
            }
        });

        wechatPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSelection();
                selectedPayType = "wechatpay";
                wechatPayImage.setSelected(true);
            }
        });

        showDialogImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gets the info icon's absolute screen position so the dialog can be placed next
                // to it.
                int[] l = new int[2];
                v.getLocationOnScreen(l);  //获得当前view在屏幕中的绝对位置

                final AccountDescDialog accountDescDialog = new AccountDescDialog(context);
                Window dialogWindow = accountDescDialog.getWindow();
                WindowManager.LayoutParams dialogLayoutParams = dialogWindow.getAttributes();

                dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
                // With TOP|START gravity, x and y are offsets from the screen's top-left corner.
                dialogWindow.setGravity(Gravity.TOP | Gravity.START);
                dialogLayoutParams.x = l[0];
                // Example: an icon at (300, 900) puts the dialog's top-left at (300, 780), which
                // is 120 pixels above the icon's top edge.
                dialogLayoutParams.y = l[1] - 120;

                dialogWindow.setAttributes(dialogLayoutParams);

                accountDescDialog.show();
            }
        });

        ImageView back = (ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));
        back.setOnClickListener(new BackListener());

        passwordInput.a(new GridPasswordView.a() {
            @Override
            public void a(final String psw) {
                // The entered value is stored on the field first because the verifier is built
                // from that field, not from the parameter.
                PayTypeActivity.this.password = psw;
                PasswordVerifier verifier = new PasswordVerifier(context, passId, password);
                verifier.verify(new PasswordVerifier.PasswordVerifyCallback() {
                    @Override
                    public void onSuccess() {
                        // Sets the flag and enables the pay button. A later selectMiguMoney call
                        // also reads the flag, so the verified state survives switching methods.
                        passwordEntered = true;
                        goToPayButton.setEnabled(true);

                        passwordStatusText.setVisibility(View.GONE);
                        // Hides the soft keyboard that was opened for the password grid.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorDesc) {
                        passwordEntered = false;
                        passwordInput.b();

                        // Error 9102 shows the local wrong-password text. Any other code shows the
                        // server's description only if it is non-empty; otherwise the status text
                        // is left as it was.
                        if (9102 == errorCode) {  // 密码错误
                            passwordStatusText.setVisibility(View.VISIBLE);
                            passwordStatusText.setTextColor(Color.RED);
                            passwordStatusText.setText(ResourceUtil.getStringId(context, "payactivity_password_error"));
                        } else if (!TextUtils.isEmpty(errorDesc)) {
                            passwordStatusText.setVisibility(View.VISIBLE);
                            passwordStatusText.setTextColor(Color.RED);
                            passwordStatusText.setText(errorDesc);
                        }
                    }
                });
            }

            @Override
            public void a() {
                // Clears the verified state and disables paying until a later successful
                // verification. It also restores the hint text in the normal text colour.
                passwordEntered = false;
                goToPayButton.setEnabled(passwordEntered);

                passwordStatusText.setVisibility(View.VISIBLE);
                passwordStatusText.setTextColor(context.getResources().getColor(ResourceUtil.getColorId(context, "main_text_color")));
                passwordStatusText.setText(ResourceUtil.getStringId(context, "payactivity_password_hint"));
            }

        });

        goToPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            //启动支付请求接口
            public void onClick(View v) {
                // With nothing selected, the pay button only shows a toast asking the user to
                // choose a method.
                if (!selectedPayType.isEmpty()) {
                    if ("alipay".equals(selectedPayType)) {
                        // Each payment class gets the same request and pay-ask response and starts
                        // its own confirm request.
                        AlipayPay alipayType = new AlipayPay(PayTypeActivity.this, payRequest, payAskResponse);
                        alipayType.sendConfirmRequest();
                    } else if("cmpay".equals(selectedPayType)) {
                        CmPay cmPayType = new CmPay(PayTypeActivity.this, payRequest, payAskResponse);
                        cmPayType.sendConfirmRequest();
                    } else if("wechatpay".equals(selectedPayType)) {
                        WechatPay wechatType = new WechatPay(PayTypeActivity.this, payRequest, payAskResponse);
                        wechatType.sendConfirmRequest();
                    } else if ("migumoney".equals(selectedPayType)) {
                        if (hasPassword) {
                            // The value from passwordInput.a() is passed through SignUtil.sign
                            // before MiguMoneyPay sends the request.
                            MiguMoneyPay impl = new MiguMoneyPay(context, payRequest, payAskResponse,
                                    SignUtil.sign(passwordInput.a()));
                            impl.sendMiguPayRequest();
                        } else {
                            // With no password set, paying with migu money first offers a dialog
                            // to set one.
                            ChooseDialog confirmPasswordSetDialog = new ChooseDialog(context, new IntCallback() {
                                @Override
                                public void onResult(int param) {
                                    // Only a callback result of 1 opens a password screen. Any
                                    // other result leaves the user on this page.
                                    if (param == 1) {
                                        // Login types 1 (phone) and 3 (email), as saved in
                                        // onCreate, open the step-one password manager with
                                        // passId. Other types, such as nickname (4), open
                                        // PasswordByUserCenter in set-password mode.
                                        if (UrlUtil.getLoginType(context) == 1 ||
                                                UrlUtil.getLoginType(context) == 3) {
                                            Intent psd = new Intent(context, PasswordManageStepOneActivity.class);
                                            psd.putExtra("passwordManageType", 1);
                                            psd.putExtra("passId", passId);
                                            psd.putExtra("entrance_type", 1);
                                            startActivity(psd);
                                        } else {
                                            Intent psd = new Intent(context, PasswordByUserCenter.class);
                                            psd.putExtra("isSetPassword", true);
                                            startActivity(psd);
                                        }
                                    }
                                }
                            });
                            confirmPasswordSetDialog.show();
                            confirmPasswordSetDialog.setConfirmText(ResourceUtil.getStringId(context, "payactivity_buttontext_setpassword"));
                            confirmPasswordSetDialog.setCancelText(ResourceUtil.getStringId(context, "migusdk_confrim_exit_cancle"));
                            confirmPasswordSetDialog.setTitleUp(ResourceUtil.getStringId(context, "migusdk_password_unset_title_up"));
                            confirmPasswordSetDialog.setTitleDown(ResourceUtil.getStringId(context, "migusdk_password_unset_title_down"));
                        }
                    } else if ("phone".equals(selectedPayType)) {
                        PhoneBillPay impl = new PhoneBillPay(context, payRequest, payAskResponse);
                        impl.notifyPaymentTransferred();
                    }
                } else {
                    Toast.makeText(PayTypeActivity.this, getString(ResourceUtil.getStringId(context, "app_choose_payment_method")), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null intent is ignored, and no state changes.
        if (intent == null) return;
        int type = intent.getIntExtra("entrance_type", -1);
        if (type == 3) {
            hasPassword = intent.getBooleanExtra("setresult", false);  //通过点击“支付”按钮查询后，查询密码信息结果
            // Example: limitamount 5000 with total price "8000" gives 5000 < 8000, so a password
            // is required whatever "paytype" says. With limitamount 10000, or with the extra
            // missing (-1), the "paytype" extra decides.
            if (intent.getIntExtra("limitamount", -1) != -1 &&
                    intent.getIntExtra("limitamount", -1) < Integer.valueOf(payRequest.getTotalPrice())) {
                passwordRequired = true;
            } else {
                passwordRequired = intent.getBooleanExtra("paytype", true);  //是否免密支付
            }
            refreshView();
        } else if (type == 2 ) {  //密码设置完成后的返回
            hasPassword = intent.getBooleanExtra("setresult", false);
            passwordInput.a("");
            passwordStatusText.setTextColor(context.getResources().getColor(ResourceUtil.getColorId(context, "main_text_color")));
            passwordStatusText.setText(ResourceUtil.getStringId(context, "payactivity_password_hint"));

            refreshView();
        } else if (type == 6) {  //忘记密码返回
            passwordInput.a("");
            passwordStatusText.setTextColor(context.getResources().getColor(ResourceUtil.getColorId(context, "main_text_color")));
            passwordStatusText.setText(ResourceUtil.getStringId(context, "payactivity_password_hint"));
            refreshView();
        } else if (type == 5) {  //充值成功返回的页面
            // Defaults to 0 when the recharge screen sends no amount.
            final long chargeMiguNum = intent.getLongExtra("chargeMiguNum", 0);
            // Re-reads the balance for this passId and recomputes whether it covers the order.
            BalanceQuery query = new BalanceQuery(context, passId);
            query.query(new BalanceQuery.BalanceCallback() {
                @Override
                public void onBalanceLoaded(Long normalCount, Long marketingCount, Long totalCount, Long extraCount) {
                    // An isMarketing of "1" uses the marketing balance; anything else uses the
                    // normal balance.
                    if ("1".equals(payRequest.getIsMarketing())) {
                        canUseCount = marketingCount;
                    } else canUseCount = normalCount;
                    enoughMiguMoney = (canUseCount >= Long.parseLong(payAskResponse.getToUseCount()));
                    refreshView();
                }

                @Override
                public void onBalanceFailed() {
                    // If the query fails, the charged amount is added to the old balance instead.
                    // Example: 200 plus a 1000 recharge gives 1200, which is then compared with
                    // toUseCount.
                    canUseCount = canUseCount + chargeMiguNum;
                    enoughMiguMoney = (canUseCount >= Long.parseLong(payAskResponse.getToUseCount()));
                    refreshView();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key alone never finishes the activity.
        // Only confirming the exit dialog does.
        dismissProgressDialog();
        showExitConfirmDialog();
    }

    /**
     * Asks the user to confirm leaving. On confirmation it reports a cancelled result to the
     * caller and closes the screen.
     */
    final void showExitConfirmDialog() {
        ChooseDialog dialog = new ChooseDialog(context, new IntCallback() {
            @Override
            public void onResult(int param) {
                // A result of 1 builds and sends the cancel result. Any other result keeps the
                // user on the payment screen.
                if (param == 1) {
                    PayResultXmlParams paramsXml = new PayResultXmlParams();
                    paramsXml.setOrderId(payAskResponse.getOrderId());
                    paramsXml.setTransactionID(payRequest.getTransactionId());
                    paramsXml.setOrderResult("2"); // 失败或取消的结果码
                    paramsXml.setCode("6001");
                    paramsXml.setMessage("用户中途取消");
                    paramsXml.setBizEXT(payRequest.getBizEXT());
                    paramsXml.setTotalPrice(payRequest.getTotalPrice());
                    // otherPrice is filled with the same total price as totalPrice.
                    paramsXml.setOtherPrice(payRequest.getTotalPrice());

                    // The returned instance is not kept. The result is sent through the static
                    // sendPayResult call.
                    PayResultDispatcher.getInstance();
                    PayResultDispatcher.sendPayResult(context, paramsXml);

                    // The activity finishes only after the cancel result has been dispatched.
                    finish();
                }
            }
        });
        dialog.show();
        dialog.setConfirmText(ResourceUtil.getStringId(context, "migusdk_dialog_confirm"));
        dialog.setCancelText(ResourceUtil.getStringId(context, "migusdk_dialog_cancel"));
        dialog.setTitleUp(ResourceUtil.getStringId(context, "migusdk_dialog_title_pay_up"));
        dialog.setTitleDown(ResourceUtil.getStringId(context, "migusdk_dialog_title_pay_down"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the order request under the key "params".
        outState.putSerializable("params", payRequest);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses any progress dialog when the screen leaves the foreground.
        dismissProgressDialog();
    }

    /**
     * Nulling the field after dismissing makes repeated calls, from onPause and onBackPressed, do
     * nothing.
     */
    public final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Redraws the order info and picks a default method from hasPassId, isSpecialPayType,
     * enoughMiguMoney and isPhoneNumber.
     */
    private void refreshView() {
        titleText.setText(ResourceUtil.getStringId(context, "payactivity_title_name"));

        goodsNameText.setText(payRequest.getProducatInfo());
        // Example: a total price of "123456" becomes 1234.56 and is shown as "1,234.56".
        double priceTotal = Double.parseDouble(payRequest.getTotalPrice()) / 100;

        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
        String priceView = decimalFormat.format(priceTotal);  //将内容转化为货币格式
        paySumText.setText(priceView);

        DecimalFormat decimalFormatMoney = new DecimalFormat("#,###");
        // Multiplies back by 100 for the count format. 1234.56 * 100 is shown as "123,456", after
        // the opening full-width bracket.
        String moneyViewText = "（" + decimalFormatMoney.format(priceTotal * 100);
        miguMoneySumText.setText(moneyViewText);

        // Clears any previous selection before the default is chosen below.
        resetSelection();

        if (hasPassId) {
            // Shows the balance held in canUseCount, so a recharge update appears once onNewIntent
            // calls this method again.
            miguMoneyAvailableText.setText(AmountFormatter.format(canUseCount));  // 设置用户咪咕币数额展示

            if (isSpecialPayType) {
                selectMiguMoney();
                otherPayTypesLayout.setVisibility(View.GONE);
                phonePayLayout.setVisibility(View.GONE); //无论是否开启话费支付，特殊计费点都不显示话费支付选项
            } else {
                if (enoughMiguMoney) {  // 咪咕币足够，直接展示密码界面
                    selectMiguMoney();
                } else {
                    // Phone bill becomes the default only for a phone-number login whose request
                    // has isPhonePayNeeded "true". Otherwise Alipay is chosen.
                    if (isPhoneNumber && ("true".equals(payRequest.getIsPhonePayNeeded()))) {  // 判断是否为手机号码
                        phonePayLayout.setVisibility(View.VISIBLE);
                        selectPhone();
                    } else {
                        phonePayLayout.setVisibility(View.GONE);  // 不是手机号码，不展示话费支付的选项
                        selectAlipay();
                    }
                }
            }
        } else {
            // Without a passId, all migu money and phone bill parts are hidden and Alipay is the
            // default.
            phonePayLayout.setVisibility(View.GONE);
            miguMoneySumText.setVisibility(View.GONE);
            miguMoneyNumText.setVisibility(View.GONE);
            miguMoneyUserLayout.setVisibility(View.GONE);
            noMiguUserHideLayout.setVisibility(View.GONE);
            selectAlipay();
        }
    }

    /**
     * Selects migu money and shows the part of its panel that fits the balance and password flags.
     */
    final void selectMiguMoney() {
        // resetSelection enables the pay button and hides the detail panel, so the lines below
        // must set both again.
        resetSelection();
        miguMoneyUserLayout.setVisibility(View.VISIBLE);

        selectedPayType = "migumoney";
        miguMoneyImage.setSelected(true);
        // Paying stays disabled until the password grid has been verified, unless a branch below
        // enables it.
        goToPayButton.setEnabled(passwordEntered);

        miguMoneyDetailLayout.setVisibility(View.VISIBLE);
        if (enoughMiguMoney) {
            if (hasPassword) {  // 已设置密码
                miguMoneyAccountDescLayout.setVisibility(View.GONE);

                if (passwordRequired) {
                    passwordLayout.setVisibility(View.VISIBLE);
                    forgetPasswordText.setVisibility(View.VISIBLE);

                    // Which forgot-password screen opens depends on the login type saved in
                    // onCreate.
                    if (UrlUtil.getLoginType(context) == 1) {
                        forgetPasswordText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent fpwA = new Intent(context, ForgetPasswordStepOneActivity.class);
                                fpwA.putExtra("entrance_type", 1);
                                fpwA.putExtra("passId", passId);
                                fpwA.putExtra("phoneNo", accountName);
                                startActivity(fpwA);
                            }
                        });
                    } else if (UrlUtil.getLoginType(context) == 3) {
                        forgetPasswordText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent psd = new Intent(context, PasswordByUserCenter.class);
                                psd.putExtra("isSetPassword", false);
                                // This passId is read from the launching intent's extra, not from
                                // the decrypted passId field.
                                psd.putExtra("passId", getIntent().getStringExtra("passId"));
                                startActivity(psd);
                            }
                        });
                    } else {
                        // INVISIBLE keeps the link's space in the layout while hiding it.
                        forgetPasswordText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // A password exists but is not required, so paying is enabled without the
                    // grid.
                    goToPayButton.setEnabled(true);
                    passwordLayout.setVisibility(View.GONE);
                    miguMoneyAccountDescLayout.setVisibility(View.GONE);
                }
            } else {  // 未设置密码
                // With no password set, the panel is hidden and paying is enabled. Tapping pay
                // then opens the set-password dialog.
                miguMoneyDetailLayout.setVisibility(View.GONE);
                goToPayButton.setEnabled(true);
            }
        } else {
            // When the balance is too low, the panel's button becomes a recharge button instead of
            // showing the password grid.
            passwordLayout.setVisibility(View.GONE);
            miguMoneyAccountDescLayout.setVisibility(View.VISIBLE);
            miguMoneyDescText.setText(ResourceUtil.getStringId(context, "payactivity_migu_money_unenough"));
            miguMoneyPayButton.setText(ResourceUtil.getStringId(context, "charge_migu_money"));

            miguMoneyPayButton.setOnClickListener(new View.OnClickListener() {  // 跳转到咪咕币充值详情页
                @Override
                public void onClick(View v) {
                    Intent charge = new Intent(context, ChargeMiguMoneyActivity.class);
                    charge.putExtra("entrance_type", 1);
                    // Both counts are parsed from the original pay-ask response.
                    charge.putExtra("miguTotal", Long.parseLong(payAskResponse.getTotalCount()));
                    charge.putExtra("miguDonate", Long.parseLong(payAskResponse.getCanUseCount()));
                    charge.putExtra("passId", passId);
                    startActivity(charge);
                }
            });
        }

        // Phone bill visibility is worked out again here because selectMiguMoney can also be
        // reached from a click, not only from refreshView.
        if (isPhoneNumber && !isSpecialPayType && ("true".equals(payRequest.getIsPhonePayNeeded()))) { // 特殊计费点不展示话费支付的选项
            phonePayLayout.setVisibility(View.VISIBLE);  //非特殊计费点且手机号登录时，显示话费支付选项
        } else {
            phonePayLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears all five method icons, hides the migu money panel and enables the pay button. Callers
     * that need paying disabled must set that after calling it.
     */
    final void resetSelection() {
        alipayImage.setSelected(false);
        cmPayImage.setSelected(false);
        wechatPayImage.setSelected(false);
        phoneImage.setSelected(false);
        miguMoneyImage.setSelected(false);
        miguMoneyDetailLayout.setVisibility(View.GONE);  // 咪咕币详情布局
        goToPayButton.setEnabled(true);  // 重置支付按钮状态
    }

    /**
     * Marks phone bill as the chosen method. It does not change the visibility of the phone bill
     * option.
     */
    final void selectPhone() {
        resetSelection();
        selectedPayType = "phone";
        phoneImage.setSelected(true);
    }

    /**
     * The fallback choice whenever neither migu money nor phone bill is the default.
     */
    final void selectAlipay() {
        resetSelection();
        selectedPayType = "alipay";
        alipayImage.setSelected(true);
    }

    class MiguMoneyPayListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            selectMiguMoney();
        }
    }

    class PhonePayListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            selectPhone();
        }
    }

    /**
     * The title bar's back icon shows the same exit confirmation as the back key.
     */
    class BackListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            showExitConfirmDialog();
        }
    }

    class AlipayListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            selectAlipay();
        }
    }

}
