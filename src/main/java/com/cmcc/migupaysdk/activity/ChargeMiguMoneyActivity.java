/*
 * Runs a top-up screen where the user picks 10, 50 or 100 yuan or types a whole-yuan amount, sees
 * the resulting coin total and bonus, and starts a charge order. The chosen amount lives in the
 * amount and amountCents fields, which the option clicks, the text watcher and the default
 * selection all rewrite before calling refreshAmountDisplay. Pressing pay builds a signed XML
 * request and posts it asynchronously. The Handler receives the reply, checks its code and
 * signature, and opens the payment activity with the returned order id. Balances are fetched on
 * creation and again on each new intent.
 */
package com.cmcc.migupaysdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.migupaysdk.bean.PayRequest;
import com.cmcc.migupaysdk.exception.SdkException;
import com.cmcc.util.AesUtil;
import com.cmcc.util.AmountFormatter;
import com.cmcc.util.BalanceQuery;
import com.cmcc.util.BeanXmlSerializer;
import com.cmcc.util.HttpUtil;
import com.cmcc.util.KeyProvider;
import com.cmcc.util.LoadingDialog;
import com.cmcc.util.ParamsUtil;
import com.cmcc.util.RandomUtil;
import com.cmcc.util.ResourceUtil;
import com.cmcc.util.SignUtil;
import com.cmcc.util.UrlUtil;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * 充值页面
 *
 */
@SuppressLint({"HandlerLeak", "ClickableViewAccessibility"})
public class ChargeMiguMoneyActivity extends BaseActivity implements View.OnClickListener {
    // Shown when the pay request starts; dismissed by the handler on any reply, or by the catch
    // blocks when building the request fails.
    LoadingDialog loadingDialog;
    private String logTag = "ChargeMiguMoneyActivity";
    private final int requestCode = 1;
    final Context context = this;
    private ImageView backIcon;
    private TextView titleView;
    private TextView accountView;//充值的 手机号或邮箱
    // Read from the launching intent; it is encrypted into the request, passed to the balance
    // query and forwarded to the payment activity.
    String passId;
    private String account;//登录账号
    private TextView availableView;//可用余额
    private TextView availableChargeView;//可用充值余额
    private TextView availableSendView;//可用赠送余额
    private LinearLayout option1000Layout;//10元
    private LinearLayout option5000Layout;//50元
    private LinearLayout option10000Layout;//100元
    private EditText amountEdit;//金额输入
    private TextView amountTextView;//获得的币总数
    private TextView sendTextView;//获得的赠送币数量
    private Button payButton;//支付按钮
    private Handler handler;
    // A value of 1 from the launch intent turns on the pay-to-charge flag; it is forwarded
    // unchanged to the payment activity.
    int entranceType;
    // Every path that sets these keeps them in step (cents = yuan × 100). The bonus shown is
    // amount × 10 and the total is amountCents + amount × 10, e.g. 50 yuan gives 5000 + 500 =
    // 5500.
    int amount;//充值金额 元
    int amountCents;//充值金额 分
    String orderId;
    private final String requestTag = "tagRequestCharge";

    private LinearLayout rootLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(context, "activity_migu_money_charge"));
        loadingDialog = new LoadingDialog(context);
        entranceType = getIntent().getIntExtra("entrance_type", 0);
        if (entranceType == 1) {
            UrlUtil.setFirstFromPayToCharge(this.context, true);
        }
        passId = getIntent().getStringExtra("passId");
        account = UrlUtil.getAccountName(this.context);

        backIcon = (ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));
        titleView = (TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));
        accountView = (TextView) findViewById(ResourceUtil.getId(context, "tv_charge_account"));
        amountTextView = (TextView) findViewById(ResourceUtil.getId(context, "tv_charge_amount_other"));
        sendTextView = (TextView) findViewById(ResourceUtil.getId(context, "tv_migu_money_send"));
        accountView.setText(account);
        availableView = (TextView) findViewById(ResourceUtil.getId(context, "tv_account_available"));
        availableChargeView = (TextView) findViewById(ResourceUtil.getId(context, "tv_account_available_charge"));
        availableSendView = (TextView) findViewById(ResourceUtil.getId(context, "tv_account_available_send"));

        amountEdit = (EditText) findViewById(ResourceUtil.getId(context, "et_charge_amount_other"));
        amountEdit.setOnEditorActionListener(editorActionListener);
        payButton = (Button) findViewById(ResourceUtil.getId(context, "btn_go_charge_pay"));

        option1000Layout = (LinearLayout) findViewById(ResourceUtil.getId(context, "ll_charge_1000"));
        option5000Layout = (LinearLayout) findViewById(ResourceUtil.getId(context, "ll_charge_5000"));
        option10000Layout = (LinearLayout) findViewById(ResourceUtil.getId(context, "ll_charge_10000"));

        rootLayout=(LinearLayout) findViewById(ResourceUtil.getId(context, "ll_all"));

        // Touching empty space in the root layout hides the soft keyboard; returning false lets
        // the touch continue to normal handling.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                return false;
            }
        });

        titleView.setText(getString(ResourceUtil.getStringId(context, "migu_money_charge_title")));
        // Starts with the 10-yuan option selected; the total passed to AmountFormatter is 1000 +
        // 10 × 10 = 1100 and the bonus is 100.
        option1000Layout.setSelected(true);
        amount = 10;
        amountCents = 1000;
        amountTextView.setText(AmountFormatter.format(amountCents + amount * 10));
        sendTextView.setText("星河币（含赠送" + AmountFormatter.format(amount * 10) + "星河币）");
        amountEdit.setCursorVisible(false);
        // Created in onCreate, so it runs on the main thread and receives the async HTTP result:
        // what 1 carries the response text in obj, and 9999 and 9998 report network and system
        // errors. The dialog is dismissed first so it closes whatever the outcome.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                loadingDialog.dismiss();
                if (msg.what == 1) {
                    String result = (String) msg.obj;
                    try {
                        Map<String, String> map = SignUtil.parseResponse(result);
                        String code = map.get("code");
                        // Only a 200 code whose fields pass verification with the sign key leads
                        // on; the order id, passId, whole-yuan amount as a string and entrance
                        // type go to the payment activity.
                        if ("200".equals(code)) {
                            boolean isVerified = SignUtil.verify(map, KeyProvider.getSignKey());
                            if (isVerified) {
                                orderId = map.get("orderId");
                                Intent intent = new Intent(context, MiGuChargePayActivity.class);
                                intent.putExtra("orderId", orderId);
                                intent.putExtra("passId", passId);
                                intent.putExtra("chargeAmount", String.valueOf(amount));
                                intent.putExtra("entrance_type", entranceType);
                                startActivity(intent);
                            } else {
                                Toast.makeText(context, "响应报文验签失败", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Any exception from parsing or verifying the response ends in the
                        // system-error toast instead of crashing the handler.
                        Toast.makeText(context, ResourceUtil.getStringId(context, "system_error"), Toast.LENGTH_SHORT).show();
                    }

                } else if (msg.what == 9999) {
                    Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                } else if (msg.what == 9998) {
                    Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();

                }
            }

            ;
        };
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Text containing a comma is not parsed, since parseInt would throw on it; amount
                // and amountCents keep their previous values.
                if (s.toString().contains(",")) {
                    return;
                }
                // Empty or blank text means zero, which refreshAmountDisplay turns into a disabled
                // pay button; otherwise, e.g., "25" gives amount 25 and amountCents 2500.
                if (s.toString() != null && !"".equals(s.toString().trim())) {
                    amount = Integer
                            .parseInt(s.toString());
                    amountCents = amount * 100;
                } else {
                    amount = 0;
                    amountCents = 0;
                }
                refreshAmountDisplay();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        backIcon.setOnClickListener(this);
        option1000Layout.setOnClickListener(this);
        option5000Layout.setOnClickListener(this);
        option10000Layout.setOnClickListener(this);
        amountEdit.setOnClickListener(this);
        payButton.setOnClickListener(this);
        loadBalance();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Clears the pay-to-charge flag set at creation, then refreshes balances and returns the
        // selection to 10 yuan.
        UrlUtil.setFirstFromPayToCharge(this.context, false);
        loadBalance();
        selectDefaultAmount();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(context, "iv_title_back")) {
            finish();
        } else if (v.getId() == ResourceUtil.getId(context, "btn_go_charge_pay")) {
            loadingDialog.show("请求中...");
            try {
                //1、数据
                PayRequest request = new PayRequest();
                request.setType("1");
                // Type 3 accounts are sent as an email; type 1 and any other type are sent as a
                // phone number.
                if (UrlUtil.getAccountType(this.context) == 1) {
                    request.setPhoneNo(account);
                } else if (UrlUtil.getAccountType(this.context) == 3) {//邮箱账号
                    request.setEmail(account);
                } else {
                    request.setPhoneNo(account);
                }

                String key = KeyProvider.getEncryptKey();
                // passId is AES-ECB encrypted with the provider key and sent as hex; a null passId
                // throws here and lands in the generic catch, giving the internal-error toast.
                String passId2 = AesUtil.encryptEcbHex(passId.getBytes("UTF-8"), key);
                request.setPassid(passId2);
                request.setDigestAlg("MD5");
                request.setCompanyID("06");
                // A fresh random 16-character transaction id is generated on every pay click.
                request.setTransactionId(RandomUtil.randomString(16));

                //2、参数
                Map<String, String> parameters = ParamsUtil.beanToMap(request);
                //3、签名
                String postKey = KeyProvider.getSignKey();
                // The signature is computed over the bean's field map with the sign key, then
                // embedded together with the bean in the XML body.
                String sign = SignUtil.sign(parameters, postKey);
                //4、生成xml
                String xml = BeanXmlSerializer.toXml(request, sign);
                //5、发送xml
                String nav = "sdk";
                // Sent as xml=…&nav=sdk to the host's /pay/ask-for.html; the reply arrives on
                // handler, which closes the dialog.
                HttpUtil.asyncRequestWithContext(this.context, requestCode, "xml=" + xml + "&nav=" + nav, UrlUtil.getUrlHost(this.context) + "/pay/ask-for.html", 1, handler);
            } catch (SdkException e) {
                // Both failure paths close the dialog themselves, since the request was never
                // handed off and no message will reach the handler.
                loadingDialog.dismiss();
                Toast.makeText(context, "内部错误", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                loadingDialog.dismiss();
                Toast.makeText(context, "内部错误", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == ResourceUtil.getId(context, "ll_charge_1000")) {
            selectDefaultAmount();
        } else if (v.getId() == ResourceUtil.getId(context, "ll_charge_5000")) {
            // Clearing the text in resetAmountSelection fires the watcher and zeroes amount, so
            // the preset is assigned afterwards; 50 yuan shows 5000 + 500 = 5500, formatted as
            // 5,500.
            resetAmountSelection(false);
            amountEdit.setHintTextColor(getResources().getColor(ResourceUtil.getColorId(context, "main_theme_color")));
            formatInputAmount();
            option5000Layout.setSelected(true);
            amount = 50;
            amountCents = 5000;
            refreshAmountDisplay();
            hideKeyboard(rootLayout);

        } else if (v.getId() == ResourceUtil.getId(context, "ll_charge_10000")) {
            resetAmountSelection(false);
            amountEdit.setHintTextColor(getResources().getColor(ResourceUtil.getColorId(context, "main_theme_color")));
            formatInputAmount();
            option10000Layout.setSelected(true);
            // Same order as the 50-yuan branch; 100 yuan gives 10000 + 1000 = 11000, shown as
            // 11,000.
            amount = 100;
            amountCents = 10000;
            refreshAmountDisplay();
            hideKeyboard(rootLayout);

        } else if (v.getId() == ResourceUtil.getId(context, "et_charge_amount_other")) {
            // Keeps the typed text but deselects the presets. Any commas are stripped and the
            // field goes back to digits-only with a six-character limit before the raw text is
            // written back, which also fires the watcher.
            resetAmountSelection(true);
            amountEdit.setHintTextColor(Color.WHITE);
            if (amountEdit.getText().toString() != null && !"".equals(amountEdit.getText().toString())) {
                setInputMaxLength(amountEdit, 6);
                String str = amountEdit.getText().toString().replace(",", "");
                amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                setInputMaxLength(amountEdit, 6);
                amountEdit.setText(str);
            }
            amountEdit.setCursorVisible(true);
            amountEdit.setSelected(true);
            // amount is re-read here as well, so it is set even when the field was empty and
            // setText was skipped.
            if (amountEdit.getText().toString() != null && !"".equals(amountEdit.getText().toString().trim())) {
                amount = Integer
                        .parseInt(amountEdit.getText().toString().trim());

                amountCents = amount * 100;
            } else {
                amount = 0;
                amountCents = 0;
            }

            Spannable text = amountEdit.getText();
            if (text instanceof Spannable) {
                // Places the cursor after the last character.
                Selection.setSelection(text, text.length());
            }
            refreshAmountDisplay();
        }
    }

    /**
     * 默认选中 10元
     */
    private void selectDefaultAmount() {
        // Follows the same order as the 50- and 100-yuan branches, so the zero written by the
        // watcher when the text is cleared is overwritten with 10 yuan.
        resetAmountSelection(false);
        amountEdit.setHintTextColor(getResources().getColor(ResourceUtil.getColorId(context, "main_theme_color")));
        formatInputAmount();
        option1000Layout.setSelected(true);
        amount = 10;
        amountCents = 1000;
        refreshAmountDisplay();
        hideKeyboard(rootLayout);
    }

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the Done action toggles the keyboard away, but returning true consumes every
            // editor action, so none gets default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            return true;
        }
    };

    /**
     * 刷新充值金额
     */
    final void refreshAmountDisplay() {
        // Zero cents disables the pay button and shows 0. Otherwise the total amountCents + amount
        // × 10 is formatted with grouping and up to two decimals, e.g. amount 1234 gives 123400 +
        // 12340 = 135740, shown as 135,740.
        if (amountCents == 0) {
            payButton.setEnabled(false);
            amountTextView.setText("0");
            sendTextView.setText("星河币（含赠送" + AmountFormatter.format(amount * 10) + "星河币）");
        } else {
            payButton.setEnabled(true);
            DecimalFormat newFormat = new DecimalFormat("#,###.##");
            amountTextView.setText(String.valueOf(newFormat.format((double) (amountCents + amount * 10))));
            sendTextView.setText("星河币（含赠送" + AmountFormatter.format(amount * 10) + "星河币）");
        }
    }

    /**
     * 重置所有金额选项
     */
    private void resetAmountSelection(boolean isEditSelected) {
        // With isEditSelected true the typed text stays. With false it is cleared, which triggers
        // the watcher and sets both amount fields to 0.
        option1000Layout.setSelected(false);
        option5000Layout.setSelected(false);
        option10000Layout.setSelected(false);
        amountEdit.setSelected(false);
        amountEdit.setCursorVisible(false);
        if (!isEditSelected) {
            amountEdit.setText("");
        }
    }

    /**
     * 输入金额格式化
     */
    private void formatInputAmount() {
        // Acts only on non-empty text without commas. The digits are parsed as an int and
        // rewritten through AmountFormatter after the field switches to plain text input and its
        // length limit rises from 6 to 10.
        if (amountEdit.getText().toString() != null && !"".equals(amountEdit.getText().toString()) && !amountEdit.getText().toString().contains(",")) {
            int cents = Integer.parseInt(amountEdit.getText().toString());
            amountEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            setInputMaxLength(amountEdit, 10);
            amountEdit.setText(AmountFormatter.format(cents));
        }
    }

    /** * 设置Et的最大长度 * @param et * @param maxLength */
    private static void setInputMaxLength(EditText et, int maxLength) {
        // Replaces every existing filter on the field with a single length filter, so any filters
        // set earlier are dropped.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(maxLength);
        et.setFilters(filters);
    }

    /**
     * 加载可用余额
     */
    private void loadBalance() {
        // On success the callback enables the pay button. If the pay-to-charge flag is set in the
        // params preferences, it saves the charge balance there, then updates the three balance
        // views.
        BalanceQuery query = new BalanceQuery(context, passId);
        query.queryBalance(new BalanceQuery.BalanceCallback() {
            @Override
            public void onBalance(Long totalBalance, Long chargeBalance, Long sendBalance, Long creditBalance) {
                payButton.setEnabled(true);
                SharedPreferences preferences = context.getSharedPreferences("params",
                        Context.MODE_PRIVATE);
                boolean isFirstFromPayToCharge = preferences.getBoolean("isFirstFromPayToCharge", false);
                if (isFirstFromPayToCharge) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong("initPayMigu", chargeBalance);
                    editor.commit();
                }
                availableView.setText(AmountFormatter.format(totalBalance));
                availableChargeView.setText(AmountFormatter.format(chargeBalance));
                availableSendView.setText(AmountFormatter.format(sendBalance));
            }

            @Override
            public void onFailure() {
            }
        });
    }

    // Hides the soft keyboard for the window holding v; flag 0 requests no special hide options.
    private void hideKeyboard(View v) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(),
                0);
    }

    @Override
    protected void onResume() {
        // Adds nothing to the base behaviour; balances are refreshed only in onCreate and
        // onNewIntent.
        super.onResume();
    }
}
