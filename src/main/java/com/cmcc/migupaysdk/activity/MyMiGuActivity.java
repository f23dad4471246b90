/*
 * Shows the account's balance split (total, charged, donated) and three record lists (consumption,
 * recharge and donation) in a tabbed ViewPager. It also links to the recharge and password
 * screens. onCreate copies the account name, type and URL host from the intent into UrlUtil,
 * builds the three pages with passId and attaches the tab strip. onResume and tab events call
 * refreshBalance and load the current page, always from a fixed start string up to the current
 * timestamp. refreshBalance runs a balance query and then a pay-type query, and that second query
 * sets passwordMissing, which decides both the key-manage label and where tapping it leads.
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
import com.cmcc.migupaysdk.bean.Constants;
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
	private TextView donateMiguView;
	private TextView chargedMiguView;
	private TextView totalMiguView;
	TextView keyManageView;
	private Button chargeButton;
	private ImageView backButton;
	private PagerSlidingTabStrip tabStrip;
	private DisplayMetrics displayMetrics;

	// 页面内容
	private ArrayList<String> pageTitles;
	ArrayList<BasePager> pages;
	ViewPager viewPager;
	private PagePagerAdapter pagerAdapter;
	/**
	 * Index into pages (0 consumption, 1 recharge, 2 donation). It is updated on tab selection and
	 * read by onResume to reload the visible page.
	 */
	int currentPage = 0;

	private AccountDetailFragment consumeRecordPage; // 0
	private RechargeRecordFragment chargeRecordPage; // 1
	private AccountDetailPager donateRecordPage; // 2

	/**
	 * These three balances are written only in onBalance and are shown through AmountFormatter.
	 */
	private long totalMigu;
	private long chargedMigu;
	private long donateMigu;
	Context context;

	TextView expiredNumView;
	LinearLayout expiredTipLayout;

	/**
	 * Together with expiredTipDismissed, this gates the overdue banner. onResume resets both, any
	 * tab scroll-state change clears this flag, and tapping the banner sets the other.
	 */
	boolean showExpiredTip = true;
	boolean expiredTipDismissed = false;

	String passId;
	String accountName;
	/**
	 * Each click handler reuses this field for the intent it launches, so it holds only the last
	 * one started.
	 */
	Intent pendingIntent;

	/**
	 * Stays false until a pay-type query reports that no password exists; a failed query leaves it
	 * unchanged.
	 */
	boolean passwordMissing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;// 获取程序上下文
		setContentView(ResourceUtil.getLayoutId(context, "activity_my_migu"));
		((ImageView) findViewById(ResourceUtil.getId(context,
				"iv_title_back"))).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(ResourceUtil.getId(context, "tv_title_name")))
				.setText(ResourceUtil.getStringId(context, "mymiguactivity"));
		donateMiguView = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_donate_migu"));
		chargedMiguView = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_charged_migu"));
		totalMiguView = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_total_migu"));
		keyManageView = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_key_manage"));

		expiredNumView = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_expired_num"));
		expiredTipLayout = (LinearLayout) findViewById(ResourceUtil.getId(
				context, "ll_tip_expired"));

		// Tapping the banner hides it, switches to the donation tab and loads that page directly,
		// so the user sees the records behind the overdue amount.
		expiredTipLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				expiredTipDismissed = true;
				expiredTipLayout.setVisibility(View.GONE);

				viewPager.setCurrentItem(2);

				// 获取当前时间yyyyMMddHHmmss
				String endTime = getCurrentTimestamp();
				// The start bound is a fixed string in the same 14-digit format that
				// getCurrentTimestamp produces for the end bound.
				pages.get(2).loadData("20151201000000", endTime);
			}
		});

		chargeButton = (Button) findViewById(ResourceUtil.getId(context,
				"btn_charge"));

		keyManageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (passwordMissing) {
					if (UrlUtil.getAccountType(context) == 1
							|| UrlUtil.getAccountType(context) == 3) {
						// passwordMissing means a password is still to be set: types 1 and 3 then open
						// the set-password steps (type 1), other types go to PasswordByUserCenter.
						// With a password, PayPasswordManageActivity opens as type 2 and also gets
						// phoneNo.
						pendingIntent = new Intent(context,
								PasswordManageStepOneActivity.class);
						pendingIntent.putExtra("passwordManageType", Constants.PASSWORD_SET);
						pendingIntent.putExtra("passId", passId);
						pendingIntent.putExtra("entrance_type", 0);
						startActivity(pendingIntent);
					} else {
						pendingIntent = new Intent(context,
								PasswordByUserCenter.class);
						pendingIntent.putExtra("isSetPassword", true);
						startActivity(pendingIntent);
					}
				} else {
					pendingIntent = new Intent(context,
							PayPasswordManageActivity.class);
					pendingIntent.putExtra("entrance_type", 0);
					pendingIntent.putExtra("passwordManageType", Constants.PASSWORD_MODIFY);
					pendingIntent.putExtra("passId", passId);
					pendingIntent.putExtra("phoneNo", accountName);
					startActivity(pendingIntent);
				}
			}
		});

		chargeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pendingIntent = new Intent(context,
						ChargeMiguMoneyActivity.class);
				pendingIntent.putExtra("passId", passId);
				pendingIntent.putExtra("entrance_type", 0);
				startActivity(pendingIntent);
			}
		});
		// This finds the same back view that already got a listener above, so this listener
		// replaces that one; both just finish.
		backButton = (ImageView) findViewById(ResourceUtil.getId(context,
				"iv_title_back"));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tabStrip = (PagerSlidingTabStrip) findViewById(ResourceUtil.getId(
				context, "tabs_budget_details"));
		viewPager = (ViewPager) findViewById(ResourceUtil.getId(context,
				"vp_budget_details"));

		// Titles and pages are both read by position in the adapter, so the three titles must stay
		// in the same order as the pages added below.
		pageTitles = new ArrayList<String>();
		pages = new ArrayList<BasePager>();

		pageTitles.add("消费记录");
		pageTitles.add("充值记录");
		pageTitles.add("赠送记录");

		// Account name, type and host go into UrlUtil before any page or query is created here. A
		// missing accountType extra is stored as 1.
		accountName = getIntent().getStringExtra("accountName");
		UrlUtil.setAccountName(context, accountName);
		UrlUtil.setAccountType(context,
				getIntent().getIntExtra("accountType", 1));
		UrlUtil.setUrlHost(context, getIntent().getStringExtra("urlHost"));
		passId = getIntent().getStringExtra("passId");
		consumeRecordPage = new AccountDetailFragment(context, passId);
		donateRecordPage = new AccountDetailPager(context, passId);
		chargeRecordPage = new RechargeRecordFragment(context, passId);
		pages.add(consumeRecordPage);
		pages.add(chargeRecordPage);
		pages.add(donateRecordPage);
		pagerAdapter = new PagePagerAdapter(pages, pageTitles);
		viewPager.setAdapter(pagerAdapter);

		displayMetrics = getResources().getDisplayMetrics();
		tabStrip.setIndicatorColorResource(ResourceUtil.getColorId(context, "main_theme_color"));
		tabStrip.setViewPager(viewPager);
		// The listener is assigned to a field of the tab strip instead of being registered on the
		// ViewPager.
		tabStrip.onPageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Each selected tab reloads its records up to the current time, so switching back
				// refreshes a page.
				currentPage = position;
				String endTime = getCurrentTimestamp();
				pages.get(currentPage).loadData("20151201000000", endTime);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Every scroll-state change, not just the final one, suppresses the banner and
				// starts a new balance query, so one swipe can trigger several refreshes.
				showExpiredTip = false;

				refreshBalance();
			}
		};
		// 设置是否不用等份显示，Tab的宽
		tabStrip.expandTabs();
		// 设置Tab的分割线的高
		tabStrip.setDividerHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics));
		// 设置Tab底部线的高
		tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, displayMetrics));
		// 设置Tab Title的字体的大小
		tabStrip.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 15, displayMetrics));
		// 设置Tab底部线是否具有按TAB渐变的效果
		tabStrip.enableGradient();
		// 设置Tab底部线和末端TAB的颜色
		tabStrip.setIndicatorColor(getResources().getColor(
				ResourceUtil.getColorId(context, "main_theme_color")));
		// 设置Tab选中的背景颜色
		tabStrip.enableSelectedBackground();
		// 设置Tab Title正常时字体的颜色
		tabStrip.setTextColor(getResources().getColor(
				ResourceUtil.getColorId(context, "main_text_color")));
		// 设置Tab Title点中时字体的颜色
		tabStrip.setSelectedTextColor(getResources().getColor(
				ResourceUtil.getColorId(context, "main_theme_color")));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@SuppressLint("SimpleDateFormat")
	static String getCurrentTimestamp() {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
		return fmt.format(new Date(System.currentTimeMillis()));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Resetting both gates on each resume lets a nonzero overdue balance show the banner again
		// after the user returns.
		showExpiredTip = true;
		expiredTipDismissed = false;

		// The balance refresh and the page reload are started independently, one after the other.
		refreshBalance();

		String endTime = getCurrentTimestamp();

		// 获取当前时间yyyyMMddHHmmss
		pages.get(currentPage).loadData("20151201000000", endTime);
	}

	final void refreshBalance() {
		BalanceQuery query = new BalanceQuery(context, passId);
		query.queryBalance(new BalanceQuery.BalanceCallback() {

			@Override
			public void onBalance(Long total, Long deposit, Long present,
					Long overdue) {
				totalMigu = total;
				chargedMigu = deposit;
				donateMigu = present;

				chargedMiguView.setText(AmountFormatter.format(chargedMigu));
				donateMiguView.setText(AmountFormatter.format(donateMigu));
				totalMiguView.setText(AmountFormatter.format(totalMigu));

				// The banner shows when overdue is nonzero, unless the user has both tapped it and
				// caused a scroll-state change since the last resume. For example, after a resume
				// (true, false) with an overdue of 5 it shows; after a tap and a swipe (false,
				// true) it is hidden.
				if (overdue != 0
						&& (showExpiredTip || !expiredTipDismissed)) {
					expiredTipLayout.setVisibility(View.VISIBLE);
					// The banner text is the head string, then the formatted overdue amount, then
					// the middle string.
					expiredNumView.setText(getString(ResourceUtil.getStringId(
							context, "migusdk_mymigu_tip_expired_head"))
							+ AmountFormatter.format(overdue)
							+ getString(ResourceUtil.getStringId(context,
									"migusdk_mymigu_tip_expired_middle")));
				} else {
					expiredTipLayout.setVisibility(View.GONE);
				}

				// The pay-type query runs after the balance query whether that succeeds or fails.
				// If it fails too, the label keeps the last known passwordMissing, which starts as
				// false.
				QueryPayTypeRequest request = new QueryPayTypeRequest(context,
						passId);
				request.query(new QueryPayTypeRequest.QueryPayTypeCallback() {

					@Override
					public void onFailure() {
						if (passwordMissing) {
							keyManageView.setText(ResourceUtil.getStringId(context,
									"setpassword_title"));
						} else {
							keyManageView.setText(ResourceUtil.getStringId(context,
									"password_manager_title"));
						}
					}

					@Override
					public void onPayTypeResult(boolean passwdExists) {
						if (!passwdExists) {
							passwordMissing = true;
							keyManageView.setText(ResourceUtil.getStringId(context,
									"setpassword_title"));
						} else {
							passwordMissing = false;
							keyManageView.setText(ResourceUtil.getStringId(context,
									"password_manager_title"));
						}
					}
				});
			}

			@Override
			public void onFailure() {
				// When the balance query fails, the balance views keep their previous values, but
				// the pay-type query still runs so the key-manage label is still updated.
				QueryPayTypeRequest request = new QueryPayTypeRequest(context, passId);
				request.query(new QueryPayTypeRequest.QueryPayTypeCallback() {
					
					@Override
					public void onPayTypeResult(boolean passwdExists) {
						if (!passwdExists) {
							passwordMissing = true;
							keyManageView.setText(ResourceUtil.getStringId(context,
									"setpassword_title"));
						} else {
							passwordMissing = false;
							keyManageView.setText(ResourceUtil.getStringId(context,
									"password_manager_title"));
						}
					}
					
					@Override
					public void onFailure() {
						if (passwordMissing) {
							keyManageView.setText(ResourceUtil.getStringId(context,
									"setpassword_title"));
						} else {
							keyManageView.setText(ResourceUtil.getStringId(context,
									"password_manager_title"));
						}
					}
				});
			}
		});
	}

	/**
	 * Pages are kept alive in the activity's list, shared here by reference, and only their views
	 * are added to and removed from the pager.
	 */
	private final class PagePagerAdapter extends PagerAdapter {
		private List<BasePager> pages;
		private List<String> titles;

		public PagePagerAdapter(List<BasePager> pages, List<String> titles) {
			this.pages = pages;
			this.titles = titles;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's own view serves as the key returned by instantiateItem.
			return arg0 == arg1;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		/**
		 * Only the view is detached; the page object stays in the list, so instantiateItem can add
		 * the same view back later.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position).getView());
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(pages.get(position).getView());
			// getView is called twice, and it must return the same instance each time: the one
			// added here, returned as the key, and removed in destroyItem.
			return pages.get(position).getView();
		}

	}
}
