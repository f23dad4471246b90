/*
 * Shows a paged, month-grouped list of records fetched from a remote query endpoint, with
 * pull-down refresh of the first page and pull-up loading of later pages. loadData and the pull
 * listeners call requestPage, which builds the request parameters, signs them, serializes them to
 * XML and sends them asynchronously together with the pull mode and the handler. The handler
 * parses each XML reply into an AccountDetailPage. Mode-1 replies replace displayRecords and
 * mode-2 replies append to it, and both recompute the month-header flags before refreshing the
 * adapter. The fields pageNo, loadMode and displayRecords are shared by the request side, the
 * handler and the adapter.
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
 * 消费记录页面，根据父页面选择的起始时间显示对应的消费记录，支持下拉刷新和上拉加载更多
 */
public final class AccountDetailFragment extends BasePager {
    /**
     * Sent as strings inside the request parameters, so a refresh always asks for page "1" with up
     * to 20 rows.
     */
    private final String firstPage = "1";
    private final String pageSize = "20";
    private String signType = "MD5";
    private String sourceType = "2";
    private View rootView;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private ProgressBar progressBar;
    private RelativeLayout emptyLayout;
    private RecordAdapter adapter;
    /**
     * The network-error and system-error cases also read this to decide whether to roll pageNo
     * back.
     */
    private int loadMode = 1;// 1代表刚进入，下拉刷新，2代表是上拉加载更多
    /**
     * Holds the last page requested by pull-up. It is pre-incremented before each load-more
     * request, reset to 1 after every mode-1 reply, and decremented on failure so a retry asks for
     * the same page. For example, after a refresh it is 1, the first pull-up asks for 2, a failure
     * returns it to 1, and the next pull-up asks for 2 again.
     */
    private int pageNo = 1;

    public AccountDetailFragment(Context context, String passId) {
        super(context, passId);
    }

    /**
     * records holds only the latest reply's list, while displayRecords is the accumulated list the
     * adapter renders.
     */
    private List<OrderDetail> records;
    private List<OrderDetail> displayRecords;
    private AccountDetailPage response;
    private String startTime;
    private String endDate;
    private GiveRecordsRequestParams request;
    /**
     * In requestPage mode 1, either flag being true hides the empty view and shows the spinner.
     * Pull-down clears both before requesting. loadData sets pending only after its own request,
     * so pending affects a later mode-1 request that is not preceded by a pull-down.
     */
    private boolean reachedEnd;
    private boolean pending;

    @Override
    public View createView() {
        // Layout and view ids are looked up by name through ResourceUtil rather than through
        // generated R constants.
        rootView = View.inflate(context, ResourceUtil.getLayoutId(context, "fragment_account_detail"), null);
        refreshListView = (PullToRefreshListView) rootView.findViewById(ResourceUtil.getId(context, "pf_lv_account_detail"));
        progressBar = (ProgressBar) rootView.findViewById(ResourceUtil.getId(context, "iv_progress_bar"));
        emptyLayout = (RelativeLayout) rootView.findViewById(ResourceUtil.getId(context, "rl_no_data"));
        records = new ArrayList<OrderDetail>();
        displayRecords = new ArrayList<OrderDetail>();
        // 下拉刷新状态设置
        refreshListView.setPullRefreshEnabled(true);
        refreshListView.setPullLoadEnabled(true);
        listView = refreshListView.getRefreshableView();
        listView.setDivider(null);
        // The footer shows this text once setHasMoreData(false) is called.
        FooterLoadingLayout footerLayout = refreshListView.getFooterLoadingLayout();
        footerLayout.setNoMoreDataText("无更多消费记录");
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh() {
                // A refresh hides the empty view, clears both flags and restarts from page one. It
                // uses the parent's start time, or a fixed fallback if loadData has not run yet.
                emptyLayout.setVisibility(View.GONE);
                loadMode = 1;
                reachedEnd = false;
                pending = false;
                String endDate1;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                endDate1 = simpleDateFormat.format(new Date(System.currentTimeMillis()));
                requestPage(startTime != null ? startTime : "20151201000000", loadMode, reachedEnd);
            }

            @Override
            public void onPullUpToRefresh() {
                // Passes the stored startTime as is; requestPage's mode-2 branch substitutes the
                // fallback only when reachedEnd is false.
                loadMode = 2;
                requestPage(startTime, loadMode, reachedEnd);
            }
        });
        adapter = new RecordAdapter();
        listView.setAdapter(adapter);
        return rootView;
    }

    /**
     * Builds and sends one query. Mode 1 asks for the first page and scrolls to the top, and mode
     * 2 asks for the page after pageNo. Any other mode reuses the previously built request.
     */
    public void requestPage(String startTime, int pullMode, boolean isReachedEnd) {
        if (pullMode == 1) {
            if (isReachedEnd) {
                emptyLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
            if (pending) {
                emptyLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
            // The end-date argument and one other argument are left null, so only the start time
            // bounds the query.
            request = new GiveRecordsRequestParams(passId, firstPage, pageSize, startTime, null, signType, null, sourceType);
            listView.setSelection(0);
        } else if (pullMode == 2) {
            if (isReachedEnd) {
                // The pre-increment makes the request name the next page, so pageNo 1 becomes a
                // request for "2". The handler undoes it if the load fails.
                request = new GiveRecordsRequestParams(passId, String.valueOf(++pageNo), pageSize,
                        startTime, null, signType, null, sourceType);
            } else {
                request = new GiveRecordsRequestParams(passId, String.valueOf(++pageNo), pageSize,
                        startTime != null ? startTime : "20151201000000", null, signType, null, sourceType);
            }

        }
        String url = UrlUtil.getUrlHost(context) + "/query/queryRecord.do";
        String toSign = ParamsUtil.toParamString(request);
        // Signs the flattened parameter string with the provided key, and the signature is then
        // embedded in the XML body.
        String signed = SignUtil.sign(toSign, KeyProvider.getSignKey());
        new StringBuilder("xml=").append(BeanXmlSerializer.toXml(request, signed));
        try {
            // Posted as a form-style body "xml=…". The pull mode travels with the handler, and the
            // handler's cases 1 and 2 mirror the two modes. On SdkException the error is only
            // logged here.
            HttpUtil.asyncRequest("xml=" + BeanXmlSerializer.toXml(request, signed), url, pullMode, handler);
        } catch (SdkException e) {
            LogUtil.error(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that constructs the fragment, and all of its view updates run there.
     */
    private Handler handler = new Handler() {
        // The stream is rebuilt for every reply. hasNext is only ever set to false, and only
        // before being passed to setHasMoreData.
        private InputStream stream;
        private boolean hasNext;
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Hides the spinner whatever kind of message arrives.
            progressBar.setVisibility(View.GONE);
            switch (msg.what) {
                case 1:
                    String xml = msg.obj.toString();
                    XmlObjectParser parser = new XmlObjectParser();

                    try {
                        // Re-encodes the reply text as UTF-8 bytes because the parser reads from
                        // an InputStream.
                        stream = new ByteArrayInputStream(msg.obj.toString().getBytes("UTF-8"));

                    } catch (UnsupportedEncodingException e) {

                        LogUtil.error(e.getLocalizedMessage(), e);

                    }
                    response = (AccountDetailPage) parser.parse(stream, AccountDetailPage.class);
                    // Only "200" fills the list. "9110", "9108" and any other code clear it and
                    // show the empty view, and "9108" and the default case also toast the server
                    // message.
                    switch (response.code) {
                        case "200":
                            records = response.AccountDetail;
                            displayRecords.clear();
                            // A success reply without a record list counts as empty and shows the
                            // empty view.
                            if (records != null) {
                                emptyLayout.setVisibility(View.GONE);
                                for (int i = 0; i < records.size(); i++) {
                                    displayRecords.add(records.get(i));
                                }
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                                displayRecords.clear();
                            }
                            // Marks which rows start a month group. A row's tag is true when it is
                            // the first row, or when the first six characters of its createTime
                            // differ from the previous row's. For example, two rows from one month
                            // followed by one from another month give true, false, true.
                            for (int i = 0; i < displayRecords.size(); i++) {
                                if (i != 0) {
                                    if (displayRecords.get(i).createTime.substring(0, 6).equals(displayRecords.get(i - 1).createTime.substring(0, 6))) {
                                        displayRecords.get(i).tag = false;
                                    } else {
                                        displayRecords.get(i).tag = true;
                                    }
                                } else displayRecords.get(i).tag = true;
                            }
                            break;
                        case "9110":
                            emptyLayout.setVisibility(View.VISIBLE);
                            displayRecords.clear();
                            break;
                        case "9108":
                            emptyLayout.setVisibility(View.VISIBLE);
                            displayRecords.clear();
                            Toast.makeText(context, "message" + response.code + "____message=" + response.message, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            emptyLayout.setVisibility(View.VISIBLE);
                            displayRecords.clear();
                            Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
                            break;
                    }
                    // After any mode-1 reply, whether success or error code, paging restarts so
                    // the next pull-up asks for page 2. Both pull indicators are completed, and
                    // loading more is re-enabled.
                    pageNo = 1;
                    progressBar.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    refreshListView.onPullDownRefreshComplete();
                    refreshListView.onPullUpRefreshComplete();
                    refreshListView.setHasMoreData(true);
                    break;
                // A load-more reply appends to the rows already shown instead of replacing them.
                case 2:
                    xml = msg.obj.toString();
                    parser = new XmlObjectParser();

                    try {
                        stream = new ByteArrayInputStream(msg.obj.toString().getBytes("UTF-8"));

                    } catch (UnsupportedEncodingException e) {

                        LogUtil.error(e.getLocalizedMessage(), e);

                    }
                    response = (AccountDetailPage) parser.parse(stream, AccountDetailPage.class);
                    if ("200".equals(response.code)) {
                        records = response.AccountDetail;
                        if (records != null) {
                            for (int i = 0; i < records.size(); i++) {
                                displayRecords.add(records.get(i));
                            }
                        }
                        // Runs over the whole list, so the first appended row is compared with the
                        // last row that was already shown and does not get a duplicate month
                        // header.
                        for (int i = 0; i < displayRecords.size(); i++) {
                            if (i != 0) {
                                if (displayRecords.get(i).createTime.substring(0, 6).equals(displayRecords.get(i - 1).createTime.substring(0, 6))) {
                                    displayRecords.get(i).tag = false;
                                } else {
                                    displayRecords.get(i).tag = true;
                                }
                            } else displayRecords.get(i).tag = true;
                        }
                        adapter.notifyDataSetChanged();
                        refreshListView.onPullUpRefreshComplete();

                        // Only "F" disables further pull-up loading; any other value leaves the
                        // more-data state unchanged.
                        if ("F".equals(response.has_next_page)) {
                            hasNext = false;
                            refreshListView.setHasMoreData(hasNext);
                        }

                    } else {
                        // A non-200 page reply rolls pageNo back, so the next pull-up requests the
                        // same page again.
                        if (pageNo > 0) pageNo--;
                        refreshListView.onPullUpRefreshComplete();
                    }
                    break;
                // Network and system failures leave the list untouched. They roll pageNo back only
                // for a load-more, because a refresh did not increment it.
                case Constants.NETERROR:
                    if (loadMode == 2 && pageNo > 0) pageNo--;
                    refreshListView.onPullDownRefreshComplete();
                    refreshListView.onPullUpRefreshComplete();
                    Toast.makeText(context, "网络失败", Toast.LENGTH_SHORT).show();
                    break;
                case Constants.SYSTEM_ERROR:
                    if (loadMode == 2 && pageNo > 0) pageNo--;
                    refreshListView.onPullDownRefreshComplete();
                    refreshListView.onPullUpRefreshComplete();
                    Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
                    break;
                // Any other message code clears the list and toasts the message of the most
                // recently parsed response.
                default:
                    emptyLayout.setVisibility(View.VISIBLE);
                    displayRecords.clear();
                    Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    @Override
    public void loadData(String startDate, String endDate) {
        loadMode = 1;
        requestPage(startDate, 1, false);
        this.startTime = startDate;
        this.endDate = endDate;
        reachedEnd = false;
        pending = true;
    }

    /**
     * Renders displayRecords one row per record, with a month title above each row whose tag is
     * set.
     */
    public final class RecordAdapter extends BaseAdapter {
        private View itemView;
        private ViewHolder2 holder;

        @Override
        public int getCount() {
            return displayRecords.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position index rather than the record; rows are read straight from
            // displayRecords in getView.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows carry their ViewHolder2 in the view tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView != null) {
                itemView = convertView;
                holder = (ViewHolder2) itemView.getTag();
            } else {
                itemView = View.inflate(context, ResourceUtil.getLayoutId(context, "item_spend_record"), null);
                holder = new ViewHolder2();
                holder.dateText = (TextView) itemView.findViewById(ResourceUtil.getId(context, "tv_date"));
                holder.timeText = (TextView) itemView.findViewById(ResourceUtil.getId(context, "tv_time"));
                holder.spendCountText = (TextView) itemView.findViewById(ResourceUtil.getId(context, "tv_spend_count"));
                holder.sourceText = (TextView) itemView.findViewById(ResourceUtil.getId(context, "tv_spend_source"));
                holder.payConditionText = (TextView) itemView.findViewById(ResourceUtil.getId(context, "tv_pay_condition"));
                holder.yearMonthText = (TextView) itemView.findViewById(ResourceUtil.getId(context, "tv_year_month"));
                holder.monthTitleLayout = (LinearLayout) itemView.findViewById(ResourceUtil.getId(context, "ll_month_title"));
                itemView.setTag(holder);
            }
            // createTime is treated as a yyyyMMddHHmmss string. Characters 0–4 and 4–6 form the
            // "年…月" title, and the title is hidden on rows that continue the same month.
            if (displayRecords.get(position).tag) {
                holder.monthTitleLayout.setVisibility(View.VISIBLE);
                holder.yearMonthText.setText(displayRecords.get(position).createTime.substring(0, 4) + "年" + displayRecords.get(position).createTime.substring(4, 6) + "月");
            } else {
                holder.monthTitleLayout.setVisibility(View.GONE);
            }
            String endDate;
            //date转换
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            // Formats the current time with the same pattern so the first eight characters (year,
            // month, day) can be compared directly with createTime.
            endDate = simpleDateFormat.format(new Date(System.currentTimeMillis()));

            // Today's rows read "今日". Other rows show characters 4–6 and 6–8 as month-day, and the
            // time is built from characters 8–12 as hour:minute.
            if (endDate.substring(0, 8).equals(displayRecords.get(position).createTime.substring(0, 8))) {
                holder.dateText.setText("今日");
            } else {
                holder.dateText.setText(displayRecords.get(position).createTime.substring(4, 6) + "-" + displayRecords.get(position).createTime.substring(6, 8));
            }
            holder.timeText.setText(displayRecords.get(position).createTime.substring(8, 10) + ":" + displayRecords.get(position).createTime.substring(10, 12));
            // The price is shown with a leading minus and the "个" unit suffix.
            holder.spendCountText.setText("-" + displayRecords.get(position).miguPrice + "个");
            holder.sourceText.setText(displayRecords.get(position).producatInfo);
            // Result codes "0" to "3" each map to a status label and a text colour; other values
            // set nothing here.
            switch (displayRecords.get(position).orderResult) {
                case "0":
                    holder.payConditionText.setText("支付成功");
                    holder.payConditionText.setTextColor(Color.parseColor("#3a3a3a"));
                    break;
                case "1":
                    holder.payConditionText.setText("支付失败");
                    holder.payConditionText.setTextColor(Color.parseColor("#ea2525"));
                    break;
                case "2":
                    holder.payConditionText.setText("支付中");
                    holder.payConditionText.setTextColor(Color.parseColor("#3f9e00"));
                    break;
                case "3":
                    holder.payConditionText.setText("订单关闭");
                    holder.payConditionText.setTextColor(Color.parseColor("#a4a4a4"));
                    break;
                default:
                    break;
            }
            return itemView;
        }

        /**
         * Caches the child views of one inflated row so that recycling can skip repeated view
         * lookups.
         */
        private final class ViewHolder2 {
            public TextView dateText;
            public TextView timeText;
            public TextView spendCountText;
            public TextView sourceText;
            public TextView payConditionText;
            public TextView yearMonthText;
            public LinearLayout monthTitleLayout;
        }
    }

}
