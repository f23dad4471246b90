/*
 * Shows a paged list of gift (点赠) records in a pull-to-refresh list and fetches them from the
 * server as signed XML requests. loadData or a pull-down starts a first-page query (mode 1), and a
 * pull-up asks for the next page (mode 2). queryRecords builds the request, signs it and posts it
 * asynchronously with the handler as callback. The handler parses the XML reply, then either
 * replaces (mode 1) or extends (mode 2) the shared records list. It marks each record as expiring
 * or not and as opening a month header or not, then tells RecordAdapter to redraw. pageNo is
 * shared between request and reply: each pull-up raises it and a failed pull-up lowers it again.
 */
package com.cmcc.migupaysdk.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.migupaysdk.bean.Constants;
import com.cmcc.migupaysdk.bean.GiveRecordsRequestParams;
import com.cmcc.migupaysdk.bean.GiveRecordsResponseParams;
import com.cmcc.migupaysdk.bean.PresentDetailItem;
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
import java.util.Map;

/**
 * 点赠记录界面
 */
@SuppressLint("SimpleDateFormat")
public final class AccountDetailPager extends BasePager {

    private View rootView;
    private PullToRefreshListView refreshList;
    private ProgressBar progressBar;
    private RelativeLayout emptyView;
    private ImageView noNetIcon;
    /**
     * Anchor passed to the last loadData call; pull-up hands it to queryRecords.
     */
    private String anchorTime;
    private String accountId;
    private TextView noNetText;
    /**
     * Sent in the page-number slot of mode 1 requests, where mode 2 sends String.valueOf(pageNo),
     * so a mode 1 query always asks for page "1".
     */
    private final String defaultType = "1";
    /**
     * Raised before each pull-up request, lowered again when that page fails, and reset to 1 by
     * every mode 1 reply.
     */
    private int pageNo = 1;//点赠记录查询分页的页码
    private final String PAGE_SIZE = "20";//点赠记录查询每页条数
    private String queryType = "1";
    /**
     * Passed as the sign-type field of every request built in queryRecords.
     */
    private String signType = "MD5";
    /**
     * The handler's error cases read this to decide whether a page increment must be undone.
     */
    private int queryMode = 1;//1:请求数据，2：降序加载数据
    /**
     * Passed to queryRecords as operType; this class only ever assigns it false.
     */
    private boolean refreshing;

    /**
     * Replaced by each 200 reply's list; records is the list the adapter actually reads.
     */
    private List<PresentDetailItem> presentDetails;//返回的点赠记录列表
    private List<PresentDetailItem> records;//适配器使用的记录列表
    private ListView listView;//ListView
    private RecordAdapter adapter;//Listview的适配器
    /**
     * Rebuilt by queryRecords for modes 1 and 2; any other mode would reuse the previous request.
     */
    private GiveRecordsRequestParams request;//点赠记录查询发送的请求参数
    /**
     * When true, a mode 1 query shows the spinner; loadData sets it after sending its request, and
     * pull-down clears it.
     */
    private boolean queryPending;//是否查询中


    /**
     * The BasePager constructor calls createView before this class's field initializers run, so
     * during createView fields such as handler, pageNo and queryMode still hold default values.
     * createView only assigns fields that have no initializer, so what it sets is kept.
     */
    public AccountDetailPager(Context context, String passId) {
        super(context, passId);
    }

    @Override
    public View createView() {
        rootView = View.inflate(context, ResourceUtil.getLayoutId(context, "fragment_account_detail"), null);
        refreshList = (PullToRefreshListView) rootView.findViewById(ResourceUtil.getId(context, "pf_lv_account_detail"));
        progressBar = (ProgressBar) rootView.findViewById(ResourceUtil.getId(context, "iv_progress_bar"));
        emptyView = (RelativeLayout) rootView.findViewById(ResourceUtil.getId(context, "rl_no_data"));
        noNetIcon = (ImageView) rootView.findViewById(ResourceUtil.getId(context, "iv_nodata_nonet"));
        noNetText = (TextView) rootView.findViewById(ResourceUtil.getId(context, "tv_nodata_nonet"));
        presentDetails = new ArrayList<>();
        records = new ArrayList<PresentDetailItem>();
        refreshList.setPullLoadEnabled(false);
        refreshList.setScrollLoadEnabled(true);
        listView = refreshList.getRefreshableView();
        listView.setDivider(null);
        //设置底部无更多数据的提示
        FooterLoadingLayout footerLayout = refreshList.getFooterLoadingLayout();
        footerLayout.setNoMoreDataText("无更多赠送记录");
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh() {
                //下拉刷新
                emptyView.setVisibility(View.GONE);
                // Pull-down always restarts at page "1" with the fixed anchor literal below, not
                // the stored anchorTime. refreshing and queryPending are cleared first, so
                // queryRecords does not show the spinner over the list.
                queryMode = 1;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                Date date = new Date(System.currentTimeMillis()); // 获取当前时间
                sdf.format(date);
                refreshing = false;
                queryPending = false;
                queryRecords("20151201" + "000000", queryMode, refreshing);
            }

            @Override
            public void onPullUpToRefresh() {
                //上拉加载更多
                queryMode = 2;
                // Because refreshing is only ever false, queryRecords takes its else branch and
                // replaces this anchor with the fixed literal after raising pageNo.
                queryRecords(anchorTime, queryMode, refreshing);
            }
        });
        // The adapter reads records directly, so that list must only be changed on the UI thread
        // and followed by notifyDataSetChanged, as the handler does.
        adapter = new RecordAdapter();
        listView.setAdapter(adapter);
        return rootView;
    }


    /**
     * 点赠记录查询
     */
    public void queryRecords(String anchorTime, int mode, boolean operType) {
        // Mode 1 asks for the first page at the given anchor; mode 2 raises pageNo first and asks
        // for that page.
        if (mode == 1) {
            if (operType) {//刷新
                emptyView.setVisibility(android.view.View.GONE);
                progressBar.setVisibility(android.view.View.VISIBLE);
            }
            // Either a caller-requested refresh or a pending initial query shows the spinner in
            // place of the empty view; the handler hides it again on every reply.
            if (queryPending) {//查询正在进行中
                emptyView.setVisibility(android.view.View.GONE);
                progressBar.setVisibility(android.view.View.VISIBLE);
            }
            request = new GiveRecordsRequestParams(passId, defaultType, PAGE_SIZE, anchorTime,
                    null, signType, "0", null);
            // Scrolls to the top because a mode 1 reply replaces the whole list.
            listView.setSelection(0);
        } else if (mode == 2) {
            if (operType) {
                // pageNo is raised before the reply arrives and lowered by the handler if this
                // page fails, so a retry asks for the same page. Example: after a first-page reply
                // pageNo is 1, a pull-up asks for page 2, and a non-200 reply drops it back to 1.
                pageNo = pageNo + 1;
                request = new GiveRecordsRequestParams(passId, String.valueOf(pageNo), PAGE_SIZE,
                        anchorTime, null, signType, "0", null);
            } else {
                pageNo = pageNo + 1;
                anchorTime = "20151201" + "000000";
                request = new GiveRecordsRequestParams(passId, String.valueOf(pageNo),
                        PAGE_SIZE, anchorTime, null, signType, "0", null);
            }
        }

        String queryUrl = UrlUtil.getUrlHost(context) + "/query/queryPresentRecordDevelop.do";
        //加签
        Map<String, String> paramMap = ParamsUtil.beanToMap(request);
        String sign = SignUtil.sign(paramMap, KeyProvider.getSignKey());
        StringBuilder sb = new StringBuilder();
        sb.append(queryUrl);
        sb.append("xml=");
        sb.append(BeanXmlSerializer.toXml(request, sign));
        try {
            // The body is posted as form text "xml=<serialized request>". mode and handler are
            // passed to HttpUtil, and the handler's what cases 1 and 2 match the two modes. A
            // SdkException is only logged, leaving the views as set above.
            HttpUtil.asyncRequest("xml=" + BeanXmlSerializer.toXml(request, sign
            ), queryUrl, mode, handler);
        } catch (SdkException e) {
            LogUtil.error(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Entry point for the first load: it sends a mode 1 query with the caller's anchor, then
     * stores the anchor for later pull-ups and marks a query as pending. Since queryPending is set
     * after queryRecords, this call shows the spinner only if a query was already marked pending.
     */
    @Override
    public void loadData(String anchorTime, String accountId) {
        queryMode = 1;
        queryRecords(anchorTime, 1, false);
        //更新anchorTime（查询的记录末尾的时间）和账单时间（自定义格式）
        this.anchorTime = anchorTime;
        this.accountId = accountId;
        refreshing = false;//刷新起始状态
        queryPending = true;//查询中的状态
    }

    /**
     * Built with the no-argument constructor, so it delivers messages on the looper of the thread
     * that constructs this pager; the view updates below need that to be the main thread. Its
     * fields keep the last parsed response between messages.
     */
    private Handler handler = new Handler() {
        private boolean more;
        private GiveRecordsResponseParams response;//返回查询数据
        private InputStream inputStream;

        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Hidden for every reply, success or error.
            progressBar.setVisibility(android.view.View.GONE);
            switch (msg.what) {
                // 此处接收子线程查询数据返回的数据
                case 1:
                    // 成功获取数据
                    String res = msg.obj.toString();
                    XmlObjectParser pullXmlParser = new XmlObjectParser();
                    try {
                        // The reply text is re-encoded as UTF-8 bytes so XmlObjectParser can read
                        // it as a stream into GiveRecordsResponseParams.
                        inputStream = new ByteArrayInputStream(msg.obj.toString().getBytes(
                                "UTF-8"));
                    } catch (UnsupportedEncodingException e1) {
                        LogUtil.error(e1.getLocalizedMessage(), e1);
                    }
                    // 解析返回数据
                    response = (GiveRecordsResponseParams) pullXmlParser.parse(
                            inputStream, GiveRecordsResponseParams.class);
                    // Every code other than 200 empties the list and shows the empty view: 9110
                    // does so silently, 9108 toasts code and message, and any other code toasts
                    // only the message.
                    switch (response.code) {
                        case "200":
                            presentDetails = response.PresentDetail;
                            // A 200 reply replaces the list rather than appending, since mode 1
                            // always loads the first page.
                            records.clear();
                            if (presentDetails != null) {
                                emptyView.setVisibility(android.view.View.GONE);
                                for (int i = 0; i < presentDetails.size(); i++) {
                                    records.add(presentDetails.get(i));
                                }
                            } else {
                                emptyView.setVisibility(android.view.View.VISIBLE);
                                records.clear();
                            }
                            // Flags are recomputed over the whole list. An empty orderResult marks
                            // an expiring item, and only an expiring item at index 0 gets a
                            // header. A normal item gets a month header unless the previous item
                            // is normal and shares its first six presentTime characters. Example:
                            // expiring, expiring, normal M, normal M, normal N gives tags true,
                            // false, true, false, true. presentTime must have at least six
                            // characters, or substring throws.
                            for (int i = 0; i < records.size(); i++) {
                                //初始化即将过期项isExpireItem为true
                                if (TextUtils.isEmpty(records.get(i).orderResult)) {
                                    records.get(i).isExpireItem = true;
                                } else {
                                    records.get(i).isExpireItem = false;
                                }
                                //初始化月份头布局tag为true
                                if (records.get(i).isExpireItem) {//即将过期项只在第一项显示月份头
                                    if (i != 0) {
                                        records.get(i).tag = false;
                                    } else {
                                        records.get(i).tag = true;
                                    }
                                } else {
                                    if (i != 0 && records.get(i).presentTime.substring(0, 6).equals(records.get(i - 1).presentTime.substring(0, 6)) && (!records.get(i - 1).isExpireItem)) {//与上一项同月份且上一项不是即将过期项时不显示月份头
                                        records.get(i).tag = false;
                                    } else {
                                        records.get(i).tag = true;
                                    }
                                }
                            }
                            break;
                        case "9110":
                            //查询结果为空
                            emptyView.setVisibility(android.view.View.VISIBLE);
                            records.clear();
                            break;
                        case "9108":
                            emptyView.setVisibility(android.view.View.VISIBLE);
                            records.clear();
                            Toast.makeText(context, "code=" + response.code
                                    + "__message" + response.message, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            emptyView.setVisibility(android.view.View.VISIBLE);
                            records.clear();
                            Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
                            break;
                    }
                    // Every mode 1 reply restarts the page counter and sets has-more-data back to
                    // true, undoing a false set by an earlier has_next_page "F".
                    pageNo = 1;
                    progressBar.setVisibility(android.view.View.GONE);
                    adapter.notifyDataSetChanged();
                    refreshList.onPullDownRefreshComplete();
                    refreshList.onPullUpRefreshComplete();
                    refreshList.setHasMoreData(true);
                    break;
                case 2: // 上拉加载更多数据
                    // 成功获取数据
                    String res2 = msg.obj.toString();
                    XmlObjectParser pullXmlParser2 = new XmlObjectParser();
                    try {
                        inputStream = new ByteArrayInputStream(msg.obj.toString().getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        LogUtil.error(e.getLocalizedMessage(), e);
                    }
                    response = (GiveRecordsResponseParams) pullXmlParser2.parse(inputStream, GiveRecordsResponseParams.class);
                    // Appended records are filtered to orderResult "0", so each added item is
                    // non-expiring. The flag loop still runs over the whole list, so the first new
                    // item can join or start a month group after the previous page's last item.
                    if ("200".equals(response.code)) {
                        presentDetails = response.PresentDetail;
                        if (presentDetails != null) {
                            for (int i = 0; i < presentDetails.size(); i++) {
                                //只保留orderResult为0的记录
                                if ("0".equals(presentDetails.get(i).orderResult)) {
                                    records.add(presentDetails.get(i));
                                }
                            }
                        }
                        for (int i = 0; i < records.size(); i++) {
                            //初始化即将过期项isExpireItem为true
                            if (TextUtils.isEmpty(records.get(i).orderResult)) {
                                records.get(i).isExpireItem = true;
                            } else {
                                records.get(i).isExpireItem = false;
                            }
                            //初始化月份头布局tag为true
                            if (records.get(i).isExpireItem) {//即将过期项只在第一项显示月份头
                                if (i != 0) {
                                    records.get(i).tag = false;
                                } else {
                                    records.get(i).tag = true;
                                }
                            } else {
                                if (i != 0 && records.get(i).presentTime.substring(0, 6).equals(records.get(i - 1).presentTime.substring(0, 6)) && (!records.get(i - 1).isExpireItem)) {//与上一项同月份且上一项不是即将过期项时不显示月份头
                                    records.get(i).tag = false;
                                } else {
                                    records.get(i).tag = true;
                                }
                            }
                        }
                        refreshList.onPullUpRefreshComplete();
                        adapter.notifyDataSetChanged();
                        // Only an explicit "F" turns off loading more; any other value leaves that
                        // state unchanged.
                        if ("F".equals(response.has_next_page)) {
                            more = false;
                            refreshList.setHasMoreData(more);
                        }
                    } else {
                        // Undoes the increment queryRecords made for this page, so the next
                        // pull-up requests it again.
                        if (pageNo > 0) {
                            pageNo--;
                        }
                        refreshList.onPullUpRefreshComplete();
                    }
                    break;
                case Constants.NETERROR:
                    // queryMode tells which kind of request failed; only a failed pull-up has a
                    // page increment to undo.
                    if (queryMode == 2 && pageNo > 0) {
                        pageNo--;
                    }
                    refreshList.onPullDownRefreshComplete();
                    refreshList.onPullUpRefreshComplete();
                    Toast.makeText(context, "网络失败", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case Constants.SYSTEM_ERROR:
                    if (queryMode == 2 && pageNo > 0) {
                        pageNo--;
                    }
                    refreshList.onPullDownRefreshComplete();
                    refreshList.onPullUpRefreshComplete();
                    Toast.makeText(context, "系统错误", Toast.LENGTH_SHORT).show();
                    break;
                // 点赠记录有错误码返回
                default:
                    // Uses the response kept from the last case 1 or case 2 message, because this
                    // message is not parsed.
                    emptyView.setVisibility(android.view.View.VISIBLE);
                    records.clear();
                    Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        ;
    };

    /**
     * 点赠记录listView的适配器
     */
    public final class RecordAdapter extends BaseAdapter {

        /**
         * expireDate, convertView and holder are fields reused by each getView call instead of
         * locals; they hold only the row currently being built.
         */
        private String expireDate;
        private View convertView;
        private ViewHolder2 holder;

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the record, so callers of getItem get an Integer.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A recycled row carries the ViewHolder2 stored as its tag when it was first inflated
            // below, so the view lookups run once per row view.
            if (view != null) {
                convertView = view;
                holder = (ViewHolder2) convertView.getTag();
            } else {
                convertView = View.inflate(context, ResourceUtil.getLayoutId(context, "item_give_record"), null);
                holder = new ViewHolder2();
                // 获取控件
                holder.dateText = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_date"));
                holder.timeText = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_time"));
                holder.countText = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_count"));
                holder.sourceText = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_source"));
                holder.expireLayout = (LinearLayout) convertView.findViewById(ResourceUtil.getId(context, "ll_iswillexpire"));
                holder.validityText = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_effective_time"));
                holder.monthText = (TextView) convertView.findViewById(ResourceUtil.getId(context, "tv_year_month"));
                holder.monthTitleLayout = (LinearLayout) convertView.findViewById(ResourceUtil.getId(context, "ll_month_title"));
                // 设置Tag
                convertView.setTag(holder);
            }
            // 获取当前时间
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date(System.currentTimeMillis());
            // The first eight characters of the current time (yyyyMMdd) are compared with the
            // record's day: a match shows 今日, anything else MM-dd. presentTime must have at least
            // twelve characters for the HH:mm text below.
            String currentYearMonth = sdf.format(date).substring(0, 8);
            // 显示日期
            if (currentYearMonth.equals(records.get(i).presentTime.substring(0, 8))) {
                holder.dateText.setText("今日");
            } else {
                holder.dateText.setText(records.get(i).presentTime.substring(4, 6) + "-"
                        + records.get(i).presentTime.substring(6, 8));
            }
            // 显示时间
            holder.timeText.setText(records.get(i).presentTime.substring(8, 10)
                    + ":" + records.get(i).presentTime.substring(10, 12));
            // 显示数量
            holder.countText.setText("+" + records.get(i).count + "个");
            // 显示来源
            switch (String.valueOf(records.get(i).companyID)) {
                // companyID goes through String.valueOf, so null becomes "null" and falls to the
                // empty default; matching is on the exact string, leading zero included.
                case "01":
                    holder.sourceText.setText("咪咕音乐赠送");
                    break;
                case "02":
                    holder.sourceText.setText("咪咕视讯赠送");
                    break;
                case "03":
                    holder.sourceText.setText("咪咕数媒赠送");
                    break;
                case "04":
                    holder.sourceText.setText("咪咕互娱赠送");
                    break;
                case "05":
                    holder.sourceText.setText("咪咕动漫赠送");
                    break;
                case "06":
                    holder.sourceText.setText("咪咕文化赠送");
                    break;
                case "08":
                    holder.sourceText.setText("咪咕+赠送");
                    break;
                default:
                    holder.sourceText.setText("");
                    break;
            }

            // 显示是否即将过期
            if (records.get(i).isExpireItem) {
                // INVISIBLE, unlike GONE, keeps the badge's space in the row layout.
                holder.expireLayout.setVisibility(android.view.View.VISIBLE);
            } else {
                holder.expireLayout.setVisibility(android.view.View.INVISIBLE);
            }
            // 显示有效期至
            if (records.get(i).endTime == null
                    || records.get(i).endTime.equals("")) {
                // Without endTime, validity falls back to the end of the presentTime year: "yyyy"
                // + "12310000" gives yyyy12310000, shown as yyyy.12.31. A given endTime needs at
                // least eight characters.
                expireDate = records.get(i).presentTime.substring(0, 4) + "12310000";

            } else {
                expireDate = records.get(i).endTime;
            }
            holder.validityText.setText("有效期至："
                    + expireDate.substring(0, 4) + "."
                    + expireDate.substring(4, 6) + "."
                    + expireDate.substring(6, 8));
            // 显示月份头
            if (records.get(i).tag) {
                holder.monthTitleLayout.setVisibility(android.view.View.VISIBLE);
                if (records.get(i).isExpireItem) {
                    holder.monthText.setText("即将过期");
                } else {
                    holder.monthText.setText(records.get(i).presentTime.substring(0, 4)
                            + "年" + records.get(i).presentTime.substring(4, 6) + "月");
                }
            } else {
                // Both branches set the header visibility on every call, so a recycled row never
                // keeps the previous record's header state.
                holder.monthTitleLayout.setVisibility(android.view.View.GONE);
            }
            return convertView;
        }

        /**
         * 自定义ViewHolder类
         */
        private final class ViewHolder2 {
            public TextView dateText;// 日期
            public TextView timeText;// 时分
            public TextView sourceText;// 来源
            public TextView countText;// 点赠数
            public LinearLayout expireLayout;// 即将过期
            public TextView validityText;// 有效期至
            public TextView monthText;// 年月
            public LinearLayout monthTitleLayout;// 月份头
        }
    }

}
