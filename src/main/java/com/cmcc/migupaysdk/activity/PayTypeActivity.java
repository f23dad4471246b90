/*
 * Shows the payment-method picker for an order, decides which methods to show and preselect from
 * intent extras, and hands the order to the chosen payment class when the pay button is clicked.
 * onCreate reads the order and account query from the intent (entrance type 4) or password flags
 * (types 3 and 2), looks up every view, then calls refreshView, which clears the selection and
 * picks a default from hasPassId, isSpecialPayType, enoughMiguMoney and phone eligibility.
 * onNewIntent updates the password and balance flags when other screens return here and calls
 * refreshView again. Each select method calls resetSelection first and then sets selectedPayType,
 * which the pay button's handler dispatches on; the migu money branch also reads hasPassword, and
 * passwordEntered set by the password grid's verify callback. Backing out asks for confirmation
 * and, on confirm, dispatches a cancelled result and finishes.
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
import com.cmcc.migupaysdk.bean.Constants;
import com.cmcc.migupaysdk.bean.PayAskResponseParams;
import com.cmcc.migupaysdk.bean.PayRequestParams;
import com.cmcc.migupaysdk.bean.PayResultXmlParams;
import com.cmcc.migupaysdk.callback.IntCallback;
import com.cmcc.migupaysdk.pay.AlipayPay;
import com.cmcc.migupaysdk.pay.CmPay;
import com.cmcc.migupaysdk.pay.MiguMoneyPay;
import com.cmcc.migupaysdk.pay.PhoneBillPay;
import com.cmcc.migupaysdk.pay.WechatPay;
import com.cmcc.migupaysdk.widget.ChooseDialog;
import com.cmcc.migupaysdk.widget.PasswordVerifier;
import com.cmcc.migupaysdk.widget.PopupDialog;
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

    static final String TAG = PayTypeActivity.class.getSimpleName();
    /**
     * 上下文引用
     */
    Context context = PayTypeActivity.this;

    /**
     * 是否有密码
     */
    boolean hasPassword;

    /**
     * 是否输入密码
     */
    boolean passwordEntered;

    /**
     * Order request read from the intent extras only when entrance type is 4; refreshView reads
     * its total price and product info, and onSaveInstanceState stores it under "params".
     */
    PayRequestParams payRequest;
    /**
     * Account and balance query result for the order; a non-null passid marks a migu money
     * account, and its counts are numeric strings parsed with Long.parseLong.
     */
    PayAskResponseParams payAskResponse;


    /**
     * 密码验证接口passId
     */
    String passId;

    /**
     * 密码验证接口password
     */
    String password;

    /**
     * 选中的支付方式
     */
    String selectedPayType = "";

    /**
     * 进入支付页面的方式
     */
    private int entranceType = -1;

    private TextView titleText;
    private TextView goodsNameText;
    private TextView paySumText;
    /**
     * Shows the order total in whole cents with a grouping separator, prefixed by a full-width
     * opening parenthesis.
     */
    private TextView miguMoneySumText;
    /**
     * 显示咪咕币数量
     */
    private TextView miguMoneyNumText;
    /**
     * 显示咪咕币可用额度
     */
    private TextView miguMoneyAvailableText;
    private TextView forgetPasswordText;
    /**
     * Shows either the input hint in the normal text colour or a red error from the password
     * verify callback.
     */
    TextView passwordStatusText;
    private TextView miguMoneyDescText;
    private Button miguMoneyPayButton;
    /**
     * Password grid whose callbacks, registered in onCreate, set passwordEntered and the pay
     * button's enabled state.
     */
    GridPasswordView passwordInput;
    /**
     * 支付宝
     */
    private LinearLayout alipayLayout;
    /**
     * 中国移动支付
     */
    private LinearLayout cmPayLayout;
    /**
     * 微信支付
     */
    private LinearLayout wechatPayLayout;
    /**
     * 咪咕支付
     */
    private LinearLayout miguMoneyPayLayout;
    /**
     * 话费支付
     */
    private LinearLayout phonePayLayout;
    /**
     * 其他支付方式
     */
    private LinearLayout otherPayTypesLayout;
    /**
     * 密码输入控件
     */
    private LinearLayout passwordLayout;
    private LinearLayout miguMoneyAccountDescLayout;
    private LinearLayout miguMoneyUserLayout;

    /**
     * 非咪咕支付用户隐藏
     */
    private LinearLayout noMiguUserHideLayout;

    /**
     * Shown by selectMiguMoney and hidden by resetSelection, so it is visible only while migu
     * money is the selected method.
     */
    private FrameLayout miguMoneyDetailLayout;
    private ImageView alipayImage;
    ImageView cmPayImage;
    ImageView wechatPayImage;
    private ImageView miguMoneyIcon;
    private ImageView phoneIcon;
    private ImageView showDialogImage;
    /**
     * Its enabled state follows passwordEntered while migu money needs a password; resetSelection
     * and the branches that need no password enable it.
     */
    Button goToPayButton;
    /**
     * dismissProgressDialog dismisses it if set and then nulls it, so a second call does nothing.
     */
    private ProgressDialog progressDialog;

    /**
     * 可用咪咕币余额
     */
    private Long availableBalance;

    /**
     * 有passId
     */
    private boolean hasPassId;
    /**
     * 咪咕币余额足够
     */
    private boolean enoughMiguMoney;
    /**
     * 是否需要输入密码
     */
    private boolean passwordRequired;
    /**
     * idEXT为6
     */
    private boolean isSpecialPayType;
    /**
     * 是手机号码
     */
    private boolean isPhoneNumber;
    /**
     * 移动支付账号名称，手机号码/邮箱/昵称
     */
    private String accountName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView; Android throws if a window feature is requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout, like every view below, is looked up by resource name through ResourceUtil
        // rather than by a generated constant.
        setContentView(ResourceUtil.getLayoutId(context, "activity_paytype"));
        // With the default -1 none of the branches below run, and every flag keeps its field
        // default.
        entranceType = getIntent().getIntExtra("entrance_type", -1);
        if(entranceType == 4) {
            payRequest = (PayRequestParams) getIntent().getExtras().get("payRequestParams");
            payAskResponse = (PayAskResponseParams) getIntent().getExtras().get("payAskResponseParams");

            if(payAskResponse != null){
                // A present passid marks the user as a migu money account holder; without it
                // hasPassId stays false and refreshView hides the migu money rows and preselects
                // Alipay.
                if(payAskResponse.getPassid() != null){
                    hasPassId = true;

                    // Missing flags default differently: hasPassword to false and passwordRequired
                    // to true, so an omitted "required" flag still shows the password grid.
                    hasPassword = payAskResponse.getIsPasswdExsit() != null ? "true".equals(payAskResponse.getIsPasswdExsit()) : false;
                    passwordRequired = payAskResponse.getIsPasswdRequired() != null ? "true".equals(payAskResponse.getIsPasswdRequired()) : true;
                    availableBalance = Long.parseLong(payAskResponse.getCanUseCount());
                    // Example: canUseCount "500" and toUseCount "300" give enough; equal counts
                    // also count as enough because of >=.
                    enoughMiguMoney = availableBalance >= Long.parseLong(payAskResponse.getToUseCount());

                    try {
                        // The passid arrives hex-encoded and AES-ECB encrypted; the decrypted
                        // value feeds the password verifier, the balance query and the password
                        // screens. On an exception it is only logged and passId keeps its previous
                        // value.
                        passId = AesUtil.decryptEcbHex(payAskResponse.getPassid(), KeyProvider.getAesKey());
                    } catch (Exception e) {
                        Log.e(TAG, e.getLocalizedMessage(), e);
                    }

                    // idEXT "6" sets isSpecialPayType, which makes refreshView force migu money
                    // and hide the other methods and the phone-bill row.
                    if(payRequest.getIdEXT() != null && "6".equals(payRequest.getIdEXT())){
                        isSpecialPayType = true;
                    }else{
                        isSpecialPayType = false;
                    }
                    // The account type comes from the first non-null of nickname (4), email (3)
                    // and phone (1); UrlUtil stores it, and later code reads it back with
                    // getAccountType.
                    if(payAskResponse.getNickname() != null){
                        UrlUtil.setAccountType(context, 4);
                        accountName = payAskResponse.getNickname();
                    }else if(payAskResponse.getEmail() != null){
                        UrlUtil.setAccountType(context, 3);
                        accountName = payAskResponse.getEmail();
                    }else if(payAskResponse.getPhoneNo() != null){
                        UrlUtil.setAccountType(context, 1);
                        accountName = payAskResponse.getPhoneNo();
                        // isPhoneNumber is set only in the phone branch; matches() needs the whole
                        // string to be one of the listed three-digit prefixes plus exactly eight
                        // digits, so "13812345678" matches and "12012345678" or a 12-digit value
                        // does not.
                        isPhoneNumber = accountName != null ? Pattern.compile("^(13[456789]|15[012789]|18[23478]|147|178)[0-9]{8}").matcher(accountName).matches() : false;
                    }
                    // Runs after all three branches, so accountName is stored even when nickname,
                    // email and phone were all null.
                    UrlUtil.setAccountName(context, accountName);
                }else{
                    hasPassId = false;
                }
            }
        }else if(entranceType == 3){
            // Type 3 reads "setresult" into hasPassword and "paytype" into passwordRequired, the
            // latter defaulting to true.
            hasPassword = getIntent().getBooleanExtra("setresult", false);
            passwordRequired = getIntent().getBooleanExtra("paytype", true);
        }else if(entranceType == 2){
            // Type 2 updates only hasPassword; passwordRequired keeps its field default of false.
            hasPassword = getIntent().getBooleanExtra("setresult", false);
        }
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
        miguMoneyIcon = (ImageView) findViewById(ResourceUtil.getId(context, "iv_migu_money"));
        phoneIcon = (ImageView) findViewById(ResourceUtil.getId(context, "iv_phone"));
        showDialogImage = (ImageView) findViewById(ResourceUtil.getId(context, "iv_show_dialog"));
        miguMoneyPayButton = (Button) findViewById(ResourceUtil.getId(context, "btn_migu_money_pay"));
        goToPayButton = (Button) findViewById(ResourceUtil.getId(context, "bt_goToPay"));


        // Must come after the lookups above, since refreshView dereferences these views without
        // null checks.
        refreshView();

        // Migu money, phone and Alipay clicks go through the same select methods that refreshView
        // uses for the default choice.
        miguMoneyPayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectMiguMoney();
            }
        });

        phonePayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectPhone();
            }
        });

        alipayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectAlipay();
            }
        });

        cmPayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same pattern as the select methods: clear every mark, record the type string the
                // pay handler dispatches on, then mark this icon.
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

                int[] location = new int[2] ;
                //获取点击弹窗location
                v.getLocationOnScreen(location) ;
                PopupDialog popupDialog = new PopupDialog(context);
                android.view.Window win = popupDialog.getWindow();
                WindowManager.LayoutParams lp = win.getAttributes();
                //android.R.color.transparent就是把背景设置为透明色
                win.setBackgroundDrawableResource(android.R.color.transparent);
                // START|TOP gravity makes lp.x and lp.y offsets from the screen's top-left, so the
                // popup's corner lands at the icon's x and 120 px above its y.
                win.setGravity(Gravity.START | Gravity.TOP);
                //lp.x与lp.y表示相对于原始位置的偏移
                lp.x = location[0];
                // Example: an icon at (600, 900) places the popup at (600, 780).
                lp.y = location[1] - 120;
                win.setAttributes(lp);
                popupDialog.show();
            }
        });

        ImageView titleBack = (ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The back arrow reuses onBackPressed, so it also goes through the exit
                // confirmation.
                onBackPressed();
            }
        });

        passwordInput.a(new GridPasswordView.a() {

            @Override
            public void a() {

                // The no-argument callback drops any earlier verification, disables pay and
                // restores the hint in the normal colour.
                passwordEntered = false;
                goToPayButton.setEnabled(passwordEntered);
                passwordStatusText.setVisibility(View.VISIBLE);
                passwordStatusText.setTextColor(context.getResources().getColor(ResourceUtil.getColorId(context, "main_text_color")));
                passwordStatusText.setText(ResourceUtil.getStringId(context, "payactivity_password_hint"));
            }
            @Override
            public void a(String psw) {

                // Verification is asynchronous with the decrypted passId; the pay button stays
                // disabled until onSuccess enables it.
                password = psw;
                PasswordVerifier passwordVerifier = new PasswordVerifier(context, passId, password);
                passwordVerifier.verify(new PasswordVerifier.PasswordVerifyCallback() {

                    @Override
                    public void onSuccess() {

                        passwordEntered = true;
                        goToPayButton.setEnabled(passwordEntered);
                        // After a successful check the status line is removed and the soft
                        // keyboard is hidden.
                        passwordStatusText.setVisibility(View.GONE);
                        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
                    }

                    @Override
                    public void onFailure(int statusCode, String statusMessage) {

                        // Clearing the flag keeps the pay button disabled the next time
                        // selectMiguMoney runs.
                        passwordEntered = false;
                        passwordInput.b();
                        // Status 9102 shows the password-error string; any other failure shows the
                        // server message if it is non-empty, and an empty message leaves the
                        // status line unchanged.
                        if (9102 == statusCode) {
                            passwordStatusText.setVisibility(View.VISIBLE);
                            passwordStatusText.setTextColor(Color.RED);
                            passwordStatusText.setText(ResourceUtil.getStringId(context, "payactivity_password_error"));
                        } else if (!TextUtils.isEmpty(statusMessage)) {
                            passwordStatusText.setVisibility(View.VISIBLE);
                            passwordStatusText.setTextColor(Color.RED);
                            passwordStatusText.setText(statusMessage);
                        }
                    }
                });
            }
        });
        goToPayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // selectedPayType starts as "", but refreshView always picks a method, so the
                // toast shows only if the type string is cleared elsewhere.
                if (!selectedPayType.isEmpty()) {
                    // Alipay, CM Pay and WeChat each get the activity plus both parameter objects
                    // and send a confirm request.
                    if("alipay".equals(selectedPayType)){
                        //支付宝支付请求
                        new AlipayPay(PayTypeActivity.this, payRequest, payAskResponse).sendConfirmRequest();
                    }else if("cmpay".equals(selectedPayType)){
                        //中国移动支付请求
                        new CmPay(PayTypeActivity.this, payRequest, payAskResponse).sendConfirmRequest();
                    }else if("wechatpay".equals(selectedPayType)){
                        //微信支付请求
                        new WechatPay(PayTypeActivity.this, payRequest, payAskResponse).sendConfirmRequest();
                    }else if("migumoney".equals(selectedPayType)){
                        // With a password set, MiguMoneyPay receives the grid's value passed
                        // through SignUtil.sign.
                        if(hasPassword){
                            new MiguMoneyPay(context, payRequest, payAskResponse, SignUtil.sign(passwordInput.a())).sendMiguPayRequest();
                        }else {
                            // Without a password, a dialog offers to set one; result 1 is the
                            // confirm choice, and any other result only closes it.
                            ChooseDialog chooseDialog = new ChooseDialog(context, new IntCallback() {

                                @Override
                                public void onResult(int result) {

                                    if (result == 1) {
                                        // Account types 1 and 3 (phone and email, as set in
                                        // onCreate) go to the step-one password screen with
                                        // passId; every other type goes to the user-center screen.
                                        if(UrlUtil.getAccountType(context) ==1 || UrlUtil.getAccountType(context) == 3){
                                            Intent passwordManageIntent = new Intent(context, PasswordManageStepOneActivity.class);
                                            passwordManageIntent.putExtra("passwordManageType", Constants.PASSWORD_SET);
                                            passwordManageIntent.putExtra("passId", passId);
                                            passwordManageIntent.putExtra("entrance_type",1);
                                            startActivity(passwordManageIntent);
                                        } else {
                                            Intent passwordIntent = new Intent(context, PasswordByUserCenter.class);
                                            passwordIntent.putExtra("isSetPassword", true);
                                            startActivity(passwordIntent);
                                        }

                                    }
                                }
                            });
                            chooseDialog.show();
                            chooseDialog.setConfirmText(ResourceUtil.getStringId(context, "payactivity_buttontext_setpassword"));
                            chooseDialog.setCancelText(ResourceUtil.getStringId(context, "migusdk_confrim_exit_cancle"));
                            chooseDialog.setTitleUp(ResourceUtil.getStringId(context, "migusdk_password_unset_title_up"));
                            chooseDialog.setTitleDown(ResourceUtil.getStringId(context, "migusdk_password_unset_title_down"));
                        }
                    }else if("phone".equals(selectedPayType)){
                        //话费支付请求
                        new PhoneBillPay(context, payRequest, payAskResponse).notifyPaymentTransferred();
                    }
                } else {
                    Toast.makeText(PayTypeActivity.this,
                            getString(ResourceUtil.getStringId(context, "app_choose_payment_method")),Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent != null){
            // This local shadows the field, so the stored entranceType keeps its onCreate value.
            int entranceType = intent.getIntExtra("entrance_type", -1);
            if(entranceType == 3){
                hasPassword = intent.getBooleanExtra("setresult", false);
                // A present limitamount below the total price forces a password whatever "paytype"
                // says. Example: limit 1000 with total "2000" forces it, while limit 3000 leaves
                // "paytype" to decide.
                if(intent.getIntExtra("limitamount", -1) != -1
                        && intent.getIntExtra("limitamount", -1) < Integer.valueOf(payRequest.getTotalPrice())) {
                    passwordRequired = true;
                } else {
                    passwordRequired = intent.getBooleanExtra("paytype", true);
                }
                refreshView();
            } else if(entranceType == 2){
                hasPassword = intent.getBooleanExtra("setresult", false);
                // The grid is emptied and the hint restored because the password was just set or
                // changed elsewhere.
                passwordInput.a("");
                passwordStatusText.setTextColor(context.getResources().getColor(ResourceUtil.getColorId(context, "main_text_color")));
                passwordStatusText.setText(ResourceUtil.getStringId(context, "payactivity_password_hint"));
                refreshView();
            }else if(entranceType == 6){
                passwordInput.a("");
                passwordStatusText.setTextColor(context.getResources().getColor(ResourceUtil.getColorId(context, "main_text_color")));
                passwordStatusText.setText(ResourceUtil.getStringId(context, "payactivity_password_hint"));
                refreshView();
            }else if(entranceType == 5) {
                // Type 5 queries the balance again; on failure it falls back to adding the charged
                // amount, default 0, to the old balance.
                long chargeMiguNum = intent.getLongExtra("chargeMiguNum", 0);
                BalanceQuery balanceQuery = new BalanceQuery(context, passId);
                balanceQuery.queryBalance(new BalanceQuery.BalanceCallback() {
                    @Override
                    public void onBalance(Long balance, Long canUseCount, Long totalCount, Long allTimeScoreVal) {
                        // Marketing orders ("1") count only canUseCount; other orders use the full
                        // balance.
                        if("1".equals(payRequest.getIsMarketing())){
                            availableBalance = canUseCount;
                        }else{
                            availableBalance = balance;
                        }
                        enoughMiguMoney = availableBalance >= Long.parseLong(payAskResponse.getToUseCount());
                        refreshView();
                    }

                    @Override
                    public void onFailure() {
                        // Example: an old balance of 200 plus a charge of 300 gives 500, which is
                        // then compared with toUseCount.
                        availableBalance += chargeMiguNum;
                        enoughMiguMoney = availableBalance >= Long.parseLong(payAskResponse.getToUseCount());
                        refreshView();
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour is not called, so the screen closes only through the confirm
        // dialog's finish().
        dismissProgressDialog();
        showExitConfirmDialog();
    }

    final void showExitConfirmDialog(){
        ChooseDialog confirmDialog = new ChooseDialog(context, new IntCallback() {

            @Override
            public void onResult(int result) {

                // Confirm (result 1) reports a cancel: order result "2", code "6001", a
                // user-cancelled message, and otherPrice set to the same total price. The result
                // is dispatched before finish().
                if(result == 1){
                    PayResultXmlParams params = new PayResultXmlParams();
                    params.setOrderId(payAskResponse.getOrderId());
                    params.setTransactionID(payRequest.getTransactionId());
                    params.setOrderResult("2");
                    params.setCode("6001");
                    params.setMessage("用户中途取消");
                    params.setBizEXT(payRequest.getBizEXT());
                    params.setTotalPrice(payRequest.getTotalPrice());
                    params.setOtherPrice(payRequest.getTotalPrice());
                    PayResultDispatcher.getInstance().sendPayResult(context, params);
                    finish();
                }
            }
        });
        confirmDialog.show();
        confirmDialog.setConfirmText(ResourceUtil.getStringId(context, "migusdk_dialog_confirm"));
        confirmDialog.setCancelText(ResourceUtil.getStringId(context, "migusdk_dialog_cancel"));
        confirmDialog.setTitleUp(ResourceUtil.getStringId(context, "migusdk_dialog_title_pay_up"));
        confirmDialog.setTitleDown(ResourceUtil.getStringId(context, "migusdk_dialog_title_pay_down"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only payRequest is saved; payAskResponse and the selection state are not put in the
        // bundle.
        outState.putSerializable("params", payRequest);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here keeps no progress dialog showing while the activity is paused.
        dismissProgressDialog();
    }

    public final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 刷新页面数据显示
     */
    private void refreshView() {
        // Rebuilds the price texts and the default selection from the current flags; onCreate and
        // each onNewIntent branch call it after changing state.
        titleText.setText(ResourceUtil.getStringId(context, "payactivity_title_name"));
        goodsNameText.setText(payRequest.getProducatInfo());
        // totalPrice is a string in cents. Example: "12345" gives 123.45, shown as "123.45", with
        // "（12,345" in the migu money line; "100000" gives "1,000.00" and "（100,000".
        double totalYuan = Double.parseDouble(payRequest.getTotalPrice())/100;
        DecimalFormat yuanDecimalFormat = new DecimalFormat("#,##0.00");
        paySumText.setText(yuanDecimalFormat.format(totalYuan));
        DecimalFormat cnyDecimalFormat = new DecimalFormat("#,###");
        miguMoneySumText.setText("（" + cnyDecimalFormat.format(totalYuan * 100));

        // Clears every mark before a default is chosen, so exactly one icon ends up selected.
        resetSelection();

        if(hasPassId) {
            miguMoneyAvailableText.setText(AmountFormatter.format(availableBalance));
            // The special type always picks migu money and hides both the other methods and the
            // phone row, even when the balance is short.
            if (isSpecialPayType){
                selectMiguMoney();
                otherPayTypesLayout.setVisibility(View.GONE);
                phonePayLayout.setVisibility(View.GONE);
            } else {
                if(enoughMiguMoney) {
                    selectMiguMoney();
                }else {
                    // With a short balance, phone billing is preferred over Alipay only for a
                    // phone-number account whose request sets isPhonePayNeeded to "true".
                    if(isPhoneNumber && "true".equals(payRequest.getIsPhonePayNeeded())){
                        phonePayLayout.setVisibility(View.VISIBLE);
                        selectPhone();
                    }else{
                        phonePayLayout.setVisibility(View.GONE);
                        selectAlipay();
                    }
                }
            }
        }else{
            // Accounts without a passId never see the migu money rows or phone billing.
            phonePayLayout.setVisibility(View.GONE);
            miguMoneyNumText.setVisibility(View.GONE);
            miguMoneySumText.setVisibility(View.GONE);
            miguMoneyUserLayout.setVisibility(View.GONE);
            noMiguUserHideLayout.setVisibility(View.GONE);
            selectAlipay();
        }
    }

    /**
     * 选择咪咕币
     */
    final void selectMiguMoney() {
        // Resetting first also enables the pay button, so the enabled state must be set again
        // after it, as the next lines do.
        resetSelection();
        miguMoneyUserLayout.setVisibility(View.VISIBLE);

        //选择咪咕支付
        selectedPayType = "migumoney";
        miguMoneyIcon.setSelected(true);
        // Pay starts enabled only if a password was already verified; the branches below enable it
        // when no password is needed.
        goToPayButton.setEnabled(passwordEntered);
        miguMoneyDetailLayout.setVisibility(View.VISIBLE);

        // Enough balance with a required password shows the grid; with a password that isn't
        // required, pay is enabled and the grid hidden; with no password, the details are hidden
        // and the pay handler offers to set one; a short balance shows a charge prompt instead.
        if(enoughMiguMoney){
            if(hasPassword){
                miguMoneyAccountDescLayout.setVisibility(View.GONE);
                if(passwordRequired) {
                    passwordLayout.setVisibility(View.VISIBLE);
                    forgetPasswordText.setVisibility(View.VISIBLE);
                    // The forget link depends on the account type: 1 opens the forget-password
                    // flow with the phone number, 3 opens the user center, and any other type
                    // hides the link but keeps its space.
                    if(UrlUtil.getAccountType(context) == 1){
                        // Each call sets a new listener, which replaces the one set by an earlier
                        // call.
                        forgetPasswordText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent forgetPasswordIntent = new Intent(context, ForgetPasswordStepOneActivity.class);
                                forgetPasswordIntent.putExtra("entrance_type",1);
                                forgetPasswordIntent.putExtra("passId",passId);
                                forgetPasswordIntent.putExtra("phoneNo",accountName);
                                startActivity(forgetPasswordIntent);
                            }
                        });
                    }else if(UrlUtil.getAccountType(context) == 3){
                        forgetPasswordText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent passwordIntent = new Intent(context, PasswordByUserCenter.class);
                                passwordIntent.putExtra("isSetPassword", false);
                                passwordIntent.putExtra("passId", passId);
                                startActivity(passwordIntent);
                            }
                        });
                    }else{
                        forgetPasswordText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    goToPayButton.setEnabled(true);
                    passwordLayout.setVisibility(View.GONE);
                    miguMoneyAccountDescLayout.setVisibility(View.GONE);
                }
            }else{
                miguMoneyDetailLayout.setVisibility(View.GONE);
                goToPayButton.setEnabled(true);
            }
        } else {
            passwordLayout.setVisibility(View.GONE);
            miguMoneyAccountDescLayout.setVisibility(View.VISIBLE);
            miguMoneyDescText.setText(ResourceUtil.getStringId(context, "payactivity_migu_money_unenough"));
            miguMoneyPayButton.setText(ResourceUtil.getStringId(context, "charge_migu_money"));
            // The charge screen receives the total and usable counts parsed from the query
            // response, along with passId.
            miguMoneyPayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent chargeMiguMoney = new Intent(context, ChargeMiguMoneyActivity.class);
                    chargeMiguMoney.putExtra("entrance_type", 1);
                    chargeMiguMoney.putExtra("miguTotal", Long.parseLong(payAskResponse.getTotalCount()));
                    chargeMiguMoney.putExtra("miguDonate", Long.parseLong(payAskResponse.getCanUseCount()));
                    chargeMiguMoney.putExtra("passId", passId);
                    startActivity(chargeMiguMoney);
                }
            });
        }
        // The phone row's visibility is worked out again every time migu money is chosen; the
        // special type always hides it.
        if(isPhoneNumber && !isSpecialPayType && "true".equals(payRequest.getIsPhonePayNeeded())) {
            phonePayLayout.setVisibility(View.VISIBLE);
        } else {
            phonePayLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears all five icon marks, hides the migu money details and enables pay; every select path
     * calls this before marking its own icon.
     */
    final void resetSelection() {
        alipayImage.setSelected(false);
        cmPayImage.setSelected(false);
        wechatPayImage.setSelected(false);
        phoneIcon.setSelected(false);
        miguMoneyIcon.setSelected(false);
        miguMoneyDetailLayout.setVisibility(View.GONE);
        goToPayButton.setEnabled(true);
    }

    /**
     * Selecting phone billing leaves the phone row's visibility to the caller, which is
     * refreshView or a click on the already visible row.
     */
    final void selectPhone() {
        resetSelection();
        //选择话费支付
        selectedPayType = "phone";
        phoneIcon.setSelected(true);
    }

    /**
     * Alipay is the fallback choice in refreshView whenever neither migu money nor phone billing
     * applies.
     */
    final void selectAlipay() {
        resetSelection();
        //选择支付宝支付
        selectedPayType = "alipay";
        alipayImage.setSelected(true);
    }
}
