/*
 * Shows a paged, pull-to-refresh list of recharge records for one account, fetched with signed XML
 * requests and built from XML replies. loadData or a pull-down calls loadRecords in mode 1 to
 * fetch page 1, and a pull-up calls it in mode 2 to fetch the next page. The request is signed,
 * serialized and sent asynchronously with responseHandler as the callback. The handler parses the
 * reply into AccountDetailPage, replaces (mode 1) or extends (mode 2) recordList, and marks which
 * rows start a new month. It then tells the adapter and the pull-to-refresh control that loading
 * has finished, and RechargeRecordAdapter draws recordList as rows with month headers.
 */
package com.cmcc.migupaysdk.account;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.migupaysdk.bean.AccountDetailPage;
import com.cmcc.migupaysdk.bean.Constants;
import com.cmcc.migupaysdk.bean.GiveRecordsRequestParams;
import com.cmcc.migupaysdk.bean.OrderDetail;
import com.cmcc.migupaysdk.exception.SdkException;
import com.cmcc.migupaysdk.pullrefresh.FooterLoadingLayout;
import com.cmcc.migupaysdk.pullrefresh.PullToRefreshBase;
import com.cmcc.migupaysdk.pullrefresh.PullToRefreshListView;
import com.cmcc.util.BeanXmlSerializer;
import com.cmcc.util.HttpUtil;
import com.cmcc.util.KeyProvider;
import com.cmcc.util.LogUtil;
import com.cmcc.util.ParamsUtil;
import com.cmcc.util.ResourceUtil;
import com.cmcc.util.SignUtil;
import com.cmcc.util.UrlUtil;
import com.cmcc.util.XmlObjectParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * 充值记录
 * 
 */
public final class RechargeRecordFragment extends BasePager {
	
	private View rootView;
	// 刷新控件
	private PullToRefreshListView refreshList;
	private ListView listView;
	private RechargeRecordAdapter adapter;
	private RelativeLayout emptyView;
	private ProgressBar progressBar;

	// 请求参数
	private int pageNo = 1;
	private String pageSize = "20";
	private String queryType = "1";
	/**
	 * Passed into every GiveRecordsRequestParams built by loadRecords.
	 */
	private String signType = "MD5";

	private String startTime;
	private String extraArg;

	/**
	 * detailList holds the latest page exactly as parsed, while recordList is the accumulated list
	 * the adapter reads, so the handler and adapter share it.
	 */
	private List<OrderDetail> detailList;
	private List<OrderDetail> recordList;

	private AccountDetailPage response;
	private GiveRecordsRequestParams request;

	private final String accountType = "1";

	/**
	 * 加载模式
	 * 默认为1
	 * 1 为刷新或者第一次加载
	 * 2 为上拉加载
	 */
	private int loadMode = 1;

	/**
	 * Set true by loadData and false by a pull-down; a pull-up passes it to loadRecords, where
	 * true keeps the start time from loadData and false uses the fixed start time.
	 */
	private boolean loadingMore;
	/**
	 * Set the same way as loadingMore; in mode 1 a true value makes loadRecords show the progress
	 * bar.
	 */
	private boolean refreshing;
	
	public RechargeRecordFragment(Context context,String passId) {
		super(context, passId);
	}
	
	@Override
	public View createView() {
		// Must run before loadData or any pull, because loadRecords and responseHandler use the
		// views, list and adapter assigned here.
		rootView = View.inflate(context, ResourceUtil.getLayoutId(context, "fragment_account_detail"), null);
		refreshList = (PullToRefreshListView) rootView.findViewById(ResourceUtil.getId(context, "pf_lv_account_detail"));
		progressBar = (ProgressBar) rootView.findViewById(ResourceUtil.getId(context, "iv_progress_bar"));
		emptyView = (RelativeLayout) rootView.findViewById(ResourceUtil.getId(context, "rl_no_data"));

		detailList = new ArrayList<OrderDetail>();
		recordList = new ArrayList<OrderDetail>();
		refreshList.setPullRefreshEnabled(true);

		refreshList.setPullLoadEnabled(true);
		listView = refreshList.getRefreshableView();
		listView.setDivider(null);

		// This text appears once the handler calls setHasMoreData(false).
		FooterLoadingLayout footerLayout = refreshList.getFooterLoadingLayout();
		footerLayout.setNoMoreDataText("无更多充值记录");
		// 下拉刷新，上拉加载的监听器
		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			/**
			 * 下拉刷新
			 */
			@Override
			public void onPullDownToRefresh() {
				emptyView.setVisibility(View.GONE);
				// Clearing both flags means this refresh shows no progress bar, and later pull-ups
				// use the fixed start time instead of the one given to loadData.
				loadMode = 1;
				loadingMore = false;
				refreshing = false;
				loadRecords("20151201000000", loadMode, loadingMore);
			}

			/**
			 * 上拉加载
			 */
			@Override
			public void onPullUpToRefresh() {
				// loadRecords increments pageNo before building the request, so with pageNo at 1
				// this asks for page 2.
				loadMode = 2;
				loadRecords(startTime, loadMode, loadingMore);
			}

		});
		adapter = new RechargeRecordAdapter();
		listView.setAdapter(adapter);
		return rootView;
	}

	private Handler responseHandler = new Handler() {

		/** 
		 *传递整个流
		 */
		private InputStream inputStream;

		/** 
		 *是否有下一页
		 */
		private boolean hasNextPage;

		// msg.obj carries the reply text; cases 1 and 2 match the load mode that loadRecords hands
		// to HttpUtil.asyncRequest together with this handler.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			// 刷新或第一次加载
			case 1:
				msg.obj.toString();
				new XmlObjectParser();
				try {
					// The reply string is turned back into UTF-8 bytes so XmlObjectParser can read
					// it as a stream.
					inputStream = new ByteArrayInputStream(msg.obj.toString().getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					LogUtil.error(e.getLocalizedMessage(), e);
				}
				response = (AccountDetailPage) XmlObjectParser.parse(inputStream,
						AccountDetailPage.class);
				
				// Code "200" replaces the list with the new page, "9110" shows the empty view
				// without a toast, and "9108" or any other code also shows the server message.
				switch (response.code) {
				case "200": 
					detailList = response.AccountDetail;
					recordList.clear();
					if (detailList != null) {
						// 隐藏无数据布局
						emptyView.setVisibility(View.GONE);
						// 填充adapter
						for (int i = 0; i < detailList.size(); i++) {
							recordList.add(detailList.get(i));
						}
					} else {
						emptyView.setVisibility(View.VISIBLE);
						recordList.clear();
					}
					// A row gets tag true when the first six characters of createTime (year and
					// month) differ from the previous row's; for 20160315…, 20160302…, 20160228…
					// the tags are true, false, true, so headers appear for March and February.
					for (int i = 0; i < recordList.size(); i++) {
						// 以月为单位显示统计标题，第一条总是显示标题
						if (i != 0) {
							if (recordList.get(i).createTime
									.substring(0, 6).equals(
											recordList.get(i - 1).createTime
													.substring(0, 6))) {
								recordList.get(i).tag = false;
							} else {
								recordList.get(i).tag = true;
							}
						} else {
							recordList.get(i).tag = true;
						}
					}
					break;
				case "9110":
					emptyView.setVisibility(View.VISIBLE);
					recordList.clear();
					break;
				case "9108":
					emptyView.setVisibility(View.VISIBLE);
					recordList.clear();
					Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
					break;
				default: 
					emptyView.setVisibility(View.VISIBLE);
					recordList.clear();
					Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
				}
				// Every mode-1 reply, success or not, resets paging, so the next pull-up asks for
				// page 2.
				pageNo = 1;
				/** 
				 * 修改adapter的值
				 */
				progressBar.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				// 刷新完成
				refreshList.onPullDownRefreshComplete();
				// 加载更多完成
				refreshList.onPullUpRefreshComplete();
				// A fresh first page re-enables pull-up loading even if an earlier append reported
				// no next page.
				refreshList.setHasMoreData(true);
				break;
			// 上拉加载
			case 2:
				msg.obj.toString();
				new XmlObjectParser();
				try {
					inputStream = new ByteArrayInputStream(msg.obj.toString().getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					LogUtil.error(e.getLocalizedMessage(), e);
				}
				response = (AccountDetailPage) XmlObjectParser.parse(inputStream,AccountDetailPage.class);
				if ("200".equals(response.code)) {

					// 请求成功提取出充值记录
					detailList = response.AccountDetail;
					if (detailList != null) {
						// 填充adapter
						for (int i = 0; i < detailList.size(); i++) {
							// Appends to the rows already shown instead of replacing them.
							recordList.add(detailList.get(i));
						}
					}
					// The whole list is retagged, so the first appended row is compared with the
					// last old row and gets no header when both fall in the same month.
					for (int i = 0; i < recordList.size(); i++) {
						// 以月为单位显示统计标题，第一条总是显示标题
						if (i != 0) {
							if (recordList.get(i).createTime.substring(0, 6)
									.equals(recordList.get(i - 1).createTime
											.substring(0, 6))) {
								recordList.get(i).tag = false;
							} else {
								recordList.get(i).tag = true;
							}
						} else {
							recordList.get(i).tag = true;
						}
					}

					// 更新adapter的值
					adapter.notifyDataSetChanged();
					refreshList.onPullUpRefreshComplete();
					// Only the value "F" stops further pull-up loading; any other value leaves it
					// enabled.
					if ("F".equals(response.has_next_page)) {
						hasNextPage = false;
						refreshList.setHasMoreData(hasNextPage);
					}
				} else {
					// Undoes the increment made in loadRecords so the next pull-up retries the
					// same page; e.g. pageNo 1 becomes 2 for the request and returns to 1 here.
					if (pageNo > 0) {
						pageNo--;
					}
					refreshList.onPullUpRefreshComplete();
				}
				break;
			// 系统错误
			case Constants.SYSTEM_ERROR:
				// Reads the loadMode field set by the pull listeners; failures of a mode-1 load
				// leave pageNo unchanged.
				if (loadMode == 2 && pageNo > 0) {
					pageNo--;
				}
				// Both indicators are completed because either kind of pull could be in progress.
				refreshList.onPullDownRefreshComplete();
				refreshList.onPullUpRefreshComplete();
				Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
				break;
			// 网络失败
			case Constants.NETERROR:
				if (loadMode == 2 && pageNo > 0) {
					pageNo--;
				}
				refreshList.onPullDownRefreshComplete();
				refreshList.onPullUpRefreshComplete();
				Toast.makeText(context, "网络失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				// Shows the message of the most recently parsed response.
				emptyView.setVisibility(View.VISIBLE);
				recordList.clear();
				Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 充值记录的适配器
	 */
	public final class RechargeRecordAdapter extends BaseAdapter {

		/**
		 * convertView 缓存view
		 */
		private View cachedView;

		private ViewHolder2 holder;

		@Override
		public int getCount() {
			return recordList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the record; code that needs the record must index
			// recordList.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows carry their ViewHolder2 in the view tag set below, so the findViewById
			// lookups happen once per inflated row.
			if (convertView != null) {
				cachedView = convertView;
				holder = (ViewHolder2) cachedView.getTag();
			} else {
				cachedView = View.inflate(context, ResourceUtil.getLayoutId(context,
						"item_recharge_record"), null);

				holder = new ViewHolder2();
				holder.dateText = (TextView) cachedView.findViewById(ResourceUtil.getId(context,
						"tv_date"));
				holder.timeText = (TextView) cachedView.findViewById(ResourceUtil.getId(context,
						"tv_time"));
				holder.countText = (TextView) cachedView.findViewById(ResourceUtil.getId(context,
						"tv_recharge_count"));
				holder.sourceText = (TextView) cachedView.findViewById(ResourceUtil.getId(context,
						"tv_recharge_source"));
				holder.moneyText = (TextView) cachedView.findViewById(ResourceUtil.getId(context,
						"tv_money"));
				holder.statusText = (TextView) cachedView.findViewById(ResourceUtil.getId(context,
						"tv_recharge_status"));
				holder.yearMonthText = (TextView) cachedView
						.findViewById(ResourceUtil.getId(context, "tv_year_month"));
				holder.monthTitleLayout = (LinearLayout) cachedView
						.findViewById(ResourceUtil.getId(context, "ll_month_title"));
				cachedView.setTag(holder);
			}
			// A tagged row shows the month header built from createTime, e.g. "20160315…" gives
			// "2016年03月".
			if (recordList.get(position).tag) {
				holder.monthTitleLayout.setVisibility(View.VISIBLE);
				holder.yearMonthText.setText(recordList.get(position).createTime
						.substring(0, 4)
						+ "年"
						+ recordList.get(position).createTime
								.substring(4, 6) + "月");
			} else {
				holder.monthTitleLayout.setVisibility(View.GONE);
			}
			// 设置item的数据
			final Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			// Today's yyyyMMdd is compared with the first eight characters of createTime; a match
			// shows 今日, otherwise "MM-dd" such as "03-15" is shown.
			String today = formatter.format(date).substring(0, 8);
			if (today.equals(recordList.get(position).createTime.substring(0,
					8))) {
				holder.dateText.setText("今日");
			} else {
				holder.dateText.setText(recordList.get(position).createTime
						.substring(4, 6)
						+ "-" + recordList.get(position).createTime.substring(6, 8));
			}
			// Characters 8 to 12 give "HH:mm", so createTime must have at least 12 characters in
			// the yyyyMMddHHmmss layout.
			holder.timeText.setText(recordList.get(position).createTime
					.substring(8, 10)
					+ ":" + recordList.get(position).createTime.substring(10, 12));
			// A missing miguPrice is shown as zero.
			if (recordList.get(position).miguPrice == null) {
				holder.countText.setText("+0个");
			} else {
				holder.countText.setText("+" + recordList.get(position).miguPrice
						+ "个");
			}
			// When payType is "6" the source label comes from otherType; for other payType values
			// it comes from payType itself.
			if (recordList.get(position).payType.equals("6")) {
				switch (recordList.get(position).otherType) { 					
				case "0":
					holder.sourceText.setText("未选择");
					break;
				case "1":
					holder.sourceText.setText("和包充值");
					break;
				case "2":
					holder.sourceText.setText("支付宝充值");
					break;
				case "3":
					holder.sourceText.setText("财付通充值");
					break;
				case "4":
					holder.sourceText.setText("微信充值");
					break;
				case "5":
					holder.sourceText.setText("银联充值");
					break;
				case "6":
					holder.sourceText.setText("银行充值");
					break;
				}

			} else {
				switch (recordList.get(position).payType) {
				case "1":
					holder.sourceText.setText("综合充值");
					break;
				case "2":
					holder.sourceText.setText("咪咕币充值");
					break;
				case "3":
					holder.sourceText.setText("话费充值");
					break;
				case "4":
					holder.sourceText.setText("电子支付卡充值");
					break;
				case "5":
					holder.sourceText.setText("实体充值卡充值");
					break;
				case "7":
					holder.sourceText.setText("未选择支付方式");
					break;
				}
			}
			// totalPrice is divided by 100, so "1050" is shown as "¥ 10.5元" and "1000" as "¥
			// 10.0元".
			holder.moneyText.setText("¥ " + Double.parseDouble(recordList.get(position).totalPrice) / 100 + "元");

			// Each order result gets its own label and text color.
			switch (recordList.get(position).orderResult) {
			case "0":
				holder.statusText.setText("充值成功");
				holder.statusText.setTextColor(Color.parseColor("#3a3a3a"));
				break;
			case "1":
				holder.statusText.setText("充值失败");
				holder.statusText.setTextColor(Color.parseColor("#ea2525"));
				break;
			case "2":
				holder.statusText.setText("充值中");
				holder.statusText.setTextColor(Color.parseColor("#3f9e00"));
				break;
			case "3":
				holder.statusText.setText("订单关闭");
				holder.statusText.setTextColor(Color.parseColor("#a4a4a4"));
				break;
			}

			return cachedView;
		}

		/**
		 * Holds the row's views so getView can fill a recycled row without looking them up again.
		 */
		private final class ViewHolder2 {

			/** 
			 *日期
			 */
			public TextView dateText;

			/** 
			 *时间
			 */
			public TextView timeText;

			/** 
			 *充值个数
			 */
			public TextView countText;

			/** 
			 *充值来源
			 */
			public TextView sourceText;

			/** 
			 *金额
			 */
			public TextView moneyText;

			/** 
			 *充值状态
			 */
			public TextView statusText;

			/** 
			 *月份
			 */
			public TextView yearMonthText;

			/** 
			 *月份统计布局
			 */
			public LinearLayout monthTitleLayout;
		}

	}

	/** 
	 *startTime    起始时间，格式如下：YYYYMMDDHHMMSS 如：20100816101010（2010年8月16日10时10分10秒）
	 */
	public void loadRecords(String startTime,int loadMode,boolean refreshing) {

		// Mode 1 always requests page "1" with the given start time and scrolls the list back to
		// the top.
		if (loadMode == 1) {
			if (refreshing) {
				emptyView.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
			}
			// The progress bar shows when either the parameter or the field is true.
			if (this.refreshing) {
				emptyView.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
			}
			request = new GiveRecordsRequestParams(passId, "1",
					"20", startTime, null, signType,
					null, queryType);
			listView.setSelection(0);
		} else if (loadMode == 2) {
			// Here the parameter is loadingMore: true keeps the caller's startTime, false uses the
			// fixed start time.
			if (refreshing) {
				request = new GiveRecordsRequestParams(passId,
						(++pageNo) + "", "20", startTime, null, signType,
						null, queryType);

			} else {
				request = new GiveRecordsRequestParams(passId,
						(++pageNo) + "", "20", "20151201000000",
						null, signType, null, queryType);
			}
		}
		String url = UrlUtil.getUrlHost(context)
				 + "/query/queryRecord.do";

		// The signature covers the request's parameter string with the key from KeyProvider and is
		// embedded in the XML, which is posted as the form field "xml".
		String sign = SignUtil.sign(ParamsUtil.toParamString(request), KeyProvider.getSignKey());

		String xml = BeanXmlSerializer.toXml(request, sign);
		try {
			HttpUtil.asyncRequest("xml=" + xml, url, loadMode,responseHandler);
		} catch (SdkException e) {
			// A failure to start the request is only logged.
			LogUtil.error(e.getLocalizedMessage(), e);
		}
	}

	@Override
	public void loadData(String skin, String serviceName) {
		// The first argument is taken as the start time for the query.
		this.startTime = skin;
		this.extraArg = serviceName;
		loadingMore = true;
		refreshing = true;
		// Initial load runs in mode 1 with both flags true, so the progress bar shows and later
		// pull-ups keep this start time.
		loadRecords(startTime,1,loadingMore);
	}
}
