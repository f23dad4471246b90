/*
 * Shows the user's balance split into total, donated and charged amounts above three swipeable
 * record lists, with links to charging and to password management. onCreate copies the launching
 * intent's extras into fields and UrlUtil, builds the three pages and wires the tabs. onResume
 * then refreshes the balance and loads the visible page, so every return to the screen queries
 * both again. refreshBalance chains a balance query into a pay-type query whose result sets
 * isPasswordSet and the key-manage label, and the key-manage click later reads that flag to pick a
 * destination. The expired-amount tip depends on two flags that onResume resets and that tab
 * scrolling and tapping the tip change.
 */
package com.cmcc.migupaysdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.migupaysdk.account.AccountDetailFragment;
import com.cmcc.migupaysdk.account.AccountDetailPager;
import com.cmcc.migupaysdk.account.BasePager;
import com.cmcc.migupaysdk.account.RechargeRecordFragment;
import com.cmcc.migupaysdk.widget.PagerSlidingTabStrip;
import com.cmcc.util.AmountFormatter;
import com.cmcc.util.BalanceQuery;
import com.cmcc.util.QueryPayTypeRequest;
import com.cmcc.util.ResourceUtil;
import com.cmcc.util.UrlUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("HandlerLeak")
public class MyMiGuActivity extends BaseActivity {

    TextView keyManageView;
    private Button chargeButton;
    /**
     * Copied from onBalanceResult and shown right away; they stay 0 until a balance query
     * succeeds.
     */
    private long totalMigu;
    private long donateMigu;
    private long chargedMigu;
    /**
     * Read once from the launching intent and handed to every record page, both queries, and the
     * charge and password screens.
     */
    String passId;
    Context context;
    LinearLayout expiredTipLayout;
    private TextView expiredNumView;

    /**
     * Titles and pages are kept index-aligned: 0 consume records, 1 charge records, 2 donate
     * records. The expired-tip click relies on index 2.
     */
    private ArrayList<String> pageTitles;
    ArrayList<BasePager> pages;
    // 当前page索引
    int currentPage = 0;

    private AccountDetailFragment consumeRecordPage;
    private RechargeRecordFragment chargeRecordPage;
    private AccountDetailPager donateRecordPage;

    private TextView donateMiguView;
    private TextView chargedMiguView;
    private TextView totalMiguView;
    private DisplayMetrics displayMetrics;
    private PagePagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;
    ViewPager viewPager;
    private ImageView backButton;

    /**
     * Read in onBalanceResult: the tip shows while showExpiredTip is true or expiredTipDismissed
     * is false. Only a tab scroll that clears the first, combined with a tap on the tip that sets
     * the second, hides it.
     */
    boolean showExpiredTip = true;
    boolean expiredTipDismissed = false;
    String accountName;
    Intent intent;
    /**
     * Stays false until a pay-type query reports a password. The key-manage click and the query
     * failure callbacks read it, so before the first result they treat the password as not set.
     */
    boolean isPasswordSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Views are looked up by resource name through ResourceUtil, so the layout must define
        // each id used here; a missing one gives null and the listener setup below throws.
        setContentView(ResourceUtil.getLayoutId(context, "activity_my_migu"));

        // 返回按钮
        ImageView btnTitleBack = (ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));
        btnTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(ResourceUtil.getId(context, "tv_title_name")))
                .setText(ResourceUtil.getStringId(context, "mymiguactivity"));
        donateMiguView = (TextView) findViewById(ResourceUtil.getId(context, "tv_donate_migu"));
        chargedMiguView = (TextView) findViewById(ResourceUtil.getId(context, "tv_charged_migu"));
        totalMiguView = (TextView) findViewById(ResourceUtil.getId(context, "tv_total_migu"));
        keyManageView = (TextView) findViewById(ResourceUtil.getId(context, "tv_key_manage"));
        expiredNumView = (TextView) findViewById(ResourceUtil.getId(context, "tv_expired_num"));

        expiredTipLayout = (LinearLayout) findViewById(ResourceUtil.getId(context, "ll_tip_expired"));
        expiredTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tip hides it, switches to the donate-record page (index 2) and loads
                // that page directly, from the fixed start timestamp up to now.
                expiredTipDismissed = true;
                expiredTipLayout.setVisibility(View.GONE);
                viewPager.setCurrentItem(2);
                pages.get(2).loadData("20151201000000", getCurrentTimestamp());
            }
        });

        chargeButton = (Button) findViewById(ResourceUtil.getId(context, "btn_charge"));
        keyManageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three routes. With a password and account type 1 or 3, it opens the step-one
                // management screen in mode 1. With a password and any other type, it opens the
                // user-center screen in its set-password form. Without a password, it opens the
                // pay-password screen in mode 2 with the account name as phoneNo.
                if (isPasswordSet) {
                    // The account type was stored in UrlUtil by onCreate from the intent,
                    // defaulting to 1.
                    if (UrlUtil.getAccountType(context) == 1 || UrlUtil.getAccountType(context) == 3) {
                        intent = new Intent(context,
                                PasswordManageStepOneActivity.class);
                        intent.putExtra("passwordManageType", 1);
                        intent.putExtra("passId", passId);
                        intent.putExtra("entrance_type", 0);
                        startActivity(intent);
                    } else {
                        intent = new Intent(context, PasswordByUserCenter.class);
                        intent.putExtra("isSetPassword", true);
                        startActivity(intent);
                    }
                } else {
                    intent = new Intent(context, PayPasswordManageActivity.class);
                    intent.putExtra("entrance_type", 0);
                    intent.putExtra("passwordManageType", 2);
                    intent.putExtra("passId", passId);
                    intent.putExtra("phoneNo", accountName);
                    startActivity(intent);
                }
            }
        });

        chargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChargeActivity.class);
                intent.putExtra("fromMiGuBudget", true);
                intent.putExtra("passId", passId);
                startActivity(intent);
            }
        });

        // 顶部title -- back btn
        backButton = (ImageView) findViewById(ResourceUtil.getId(context, "iv_title_back"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tabStrip = (PagerSlidingTabStrip) findViewById(ResourceUtil.getId(context, "tabs_budget_details"));
        viewPager = (ViewPager) findViewById(ResourceUtil.getId(context, "vp_budget_details"));
        pageTitles = new ArrayList<String>();
        pages = new ArrayList<BasePager>();
        // Tab titles, added in the same order as the pages below.
        pageTitles.add("消费记录");
        pageTitles.add("充值记录");
        pageTitles.add("赠送记录");

        // The account name, account type (1 when the extra is absent) and URL host are stored in
        // UrlUtil before the pages are built and before onResume starts any query.
        accountName = getIntent().getStringExtra("accountName");

        UrlUtil.setAccountName(context, accountName);

        int loginPhoneType = getIntent().getIntExtra("accountType", 1);
        UrlUtil.setAccountType(context, loginPhoneType);

        UrlUtil.setUrlHost(context, getIntent().getStringExtra("urlHost"));

        passId = getIntent().getStringExtra("passId");
        // All three pages get the same passId; they must be added in the order of pageTitles.
        consumeRecordPage = new AccountDetailFragment(context, passId);
        donateRecordPage = new AccountDetailPager(context, passId);
        chargeRecordPage = new RechargeRecordFragment(context, passId);

        pages.add(consumeRecordPage);
        pages.add(chargeRecordPage);
        pages.add(donateRecordPage);

        pagerAdapter = new PagePagerAdapter(pages, pageTitles);
        viewPager.setAdapter(pagerAdapter);
        // Used below to convert dip and sp sizes to pixels for this display.
        displayMetrics = getResources().getDisplayMetrics();
        tabStrip.b(ResourceUtil.getColorId(context, "main_theme_color"));
        tabStrip.a(viewPager);
        // Selecting a page records its index, which onResume reloads later, and reloads that page
        // from the fixed start up to the current time.
        tabStrip.a = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pageIdx) {
                currentPage = pageIdx;
                String endTime = getCurrentTimestamp();
                pages.get(currentPage).loadData("20151201000000", endTime);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // Any scroll state change, including the settle at the end of a swipe, clears
                // showExpiredTip and queries the balance again. A tip the user already tapped
                // therefore stays hidden after swiping, while an untapped one still shows.
                showExpiredTip = false;
                refreshBalance();
            }
        };

        tabStrip.a();
        // applyDimension turns 1 dip, 2 dip and 15 sp into pixels for this display. At density 2.0
        // the first two become 2 and 4 pixels, and the int cast drops any fraction.
        tabStrip.d((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                1, displayMetrics));
        tabStrip.c((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2, displayMetrics));
        tabStrip.e((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                displayMetrics));
        tabStrip.c();
        tabStrip.a(getResources().getColor(ResourceUtil.getColorId(context, "main_theme_color")));
        tabStrip.b();
        tabStrip.f(getResources().getColor(ResourceUtil.getColorId(context, "main_text_color")));
        tabStrip.g(getResources().getColor(ResourceUtil.getColorId(context, "main_theme_color")));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @SuppressLint("SimpleDateFormat")
    static String getCurrentTimestamp() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return dateFormat.format(new Date(System.currentTimeMillis()));
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and on every return, for example from the charge or password
        // screens. Both tip flags are reset so a nonzero expired amount shows the tip again, and
        // the balance and the visible page are reloaded.
        super.onResume();
        showExpiredTip = true;
        expiredTipDismissed = false;
        refreshBalance();
        String endTime = getCurrentTimestamp();
        pages.get(currentPage).loadData("20151201000000", endTime);
    }

    /**
     * Both outcomes end in a pay-type query. On balance failure only that query runs and the shown
     * amounts keep their last values; on success the amounts and the tip are updated first.
     */
    final void refreshBalance() {
        BalanceQuery balanceQuery = new BalanceQuery(context, passId);
        balanceQuery.query(new BalanceQuery.BalanceCallback() {

            @Override
            public void onFailure() {
                new QueryPayTypeRequest(context, passId).query(new QueryPayTypeRequest.QueryPayTypeCallback() {

                    @Override
                    public void onFailure() {
                        // Without a pay-type answer, the label follows the last known
                        // isPasswordSet, which is false before any success.
                        if (isPasswordSet) {
                            keyManageView.setText(ResourceUtil.getStringId(context,
                                    "setpassword_title"));
                        } else {
                            keyManageView.setText(ResourceUtil.getStringId(context,
                                    "password_manager_title"));
                        }
                    }

                    @Override
                    public void onPayTypeResult(boolean hasPassword) {
                        // The flag is updated together with the label, so the next key-manage
                        // click opens the screen that matches it.
                        if (hasPassword) {
                            isPasswordSet = true;
                            keyManageView
                                    .setText(ResourceUtil.getStringId(context, "setpassword_title"));
                        } else {
                            isPasswordSet = false;
                            keyManageView.setText(ResourceUtil.getStringId(context,
                                    "password_manager_title"));
                        }
                    }
                });
            }

            @Override
            public void onBalanceResult(Long totalBalance, Long giveBalance, Long fullBalance, Long expiredBalance) {
                // The Long results are unboxed into the long fields, then each shown amount is
                // formatted by AmountFormatter.
                totalMigu = totalBalance;
                donateMigu = giveBalance;
                chargedMigu = fullBalance;
                chargedMiguView.setText(AmountFormatter.format(chargedMigu));
                donateMiguView.setText(AmountFormatter.format(donateMigu));
                totalMiguView.setText(AmountFormatter.format(totalMigu));

                // Trace: with expiredBalance 300 right after onResume, the condition is true &&
                // (true || true), so the tip shows. After a tap and a scroll it is true && (false
                // || false), so the tip hides. An expiredBalance of 0 always hides it.
                if (expiredBalance != 0 && (showExpiredTip || !expiredTipDismissed)) {
                    expiredTipLayout.setVisibility(View.VISIBLE);
                    // The tip text is the head string, then the formatted expired amount, then the
                    // middle string.
                    expiredNumView.setText(context.getString(ResourceUtil.getStringId(context,
                            "migusdk_mymigu_tip_expired_head"))
                            + AmountFormatter.format(expiredBalance)
                            + context.getString(ResourceUtil.getStringId(context,
                            "migusdk_mymigu_tip_expired_middle")));
                } else {
                    expiredTipLayout.setVisibility(View.GONE);
                }

                // Same pay-type handling as in the failure branch; MyMiGuActivity.this is the same
                // object as context.
                new QueryPayTypeRequest(MyMiGuActivity.this, passId)
                        .query(new QueryPayTypeRequest.QueryPayTypeCallback() {

                            @Override
                            public void onFailure() {
                                if (isPasswordSet) {
                                    keyManageView.setText(ResourceUtil.getStringId(context,
                                            "setpassword_title"));
                                } else {
                                    keyManageView.setText(ResourceUtil.getStringId(context,
                                            "password_manager_title"));
                                }
                            }

                            @Override
                            public void onPayTypeResult(boolean hasPassword) {
                                if (hasPassword) {
                                    isPasswordSet = true;
                                    keyManageView.setText(ResourceUtil.getStringId(context,
                                            "setpassword_title"));
                                } else {
                                    isPasswordSet = false;
                                    keyManageView.setText(ResourceUtil.getStringId(context,
                                            "password_manager_title"));
                                }
                            }
                        });
            }
        });
    }

    /**
     * Holds the activity's own lists rather than copies. The count comes from pages, so titles
     * needs at least as many entries or getPageTitle throws.
     */
    private final class PagePagerAdapter extends PagerAdapter {

        private List<BasePager> pages;
        private List<String> titles;

        public PagePagerAdapter(List<BasePager> pages, List<String> titles) {
            this.pages = pages;
            this.titles = titles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Relies on getView returning the same view that instantiateItem added.
            container.removeView(pages.get(position).getView());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page's view is added to the pager and also returned as the item key, which
            // isViewFromObject then matches by identity.
            container.addView(pages.get(position).getView());
            return pages.get(position).getView();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // A page matches only when the view and the key are the same object.
            if (arg0 == arg1) {
                return true;
            } else {
                return false;
            }
        }

    }
}
