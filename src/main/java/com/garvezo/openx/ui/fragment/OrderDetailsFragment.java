/*
 * Shows the charge records of one ordered content item. onCreateView reads a SingleOrderInfo from
 * the fragment's Action argument and keeps its id, name, icon, type and a yyyyMM month. It then
 * pages records in through loader 0, five per request. A wrapper shows a loading view until the
 * first page succeeds, then swaps in the detail layout with total price and client. Each page is
 * appended to mList, which backs MyListAdapter. The "more" button advances pageIndex, and a failed
 * later page rolls it back.
 */
package com.garvezo.openx.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import cn.emagsoftware.ui.BaseLoaderCallbacks;
import cn.emagsoftware.ui.LoaderResult;
import cn.emagsoftware.ui.ToastManager;
import cn.emagsoftware.ui.dialog.DialogManager;

import com.garvezo.openx.loader.OrderDetailLoader;
import com.garvezo.openx.resource.Action;
import com.garvezo.openx.ui.activity.GenericActivity;
import com.garvezo.openx.ui.entity.OrderDetailInfo;
import com.garvezo.openx.ui.entity.OrderDetailItemInfo;
import com.garvezo.openx.ui.entity.SingleOrderInfo;
import com.garvezo.openx.util.ImageLoaderUtil;
import com.garvezo.openx.util.ResourcesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderDetailsFragment extends BaseFragment {

    private static final String TAG = "MiguYuLe-OrderDetailsFragment";

    private Button btnBack;

    private TextView tvTotalPrice;

    private ImageView ivClientIcon;

    private TextView tvClientName;

    private ListView mListView;

    private Button btnMoreListItems;

    private LinearLayout wrapper;

    private View wholeView;

    private MyListAdapter adapter;

    private View mWhiteView;

    /**
     * One-based page number sent to OrderDetailLoader; it is raised before each "more" request and
     * lowered again when that request fails.
     */
    private int pageIndex = 1;

    /**
     * Created lazily on the first "more" click and reused afterwards.
     */
    private Dialog mProgressDialog = null;

    private String mContentId;

    private String mContentName;

    private String mContentIcon;

    private String mContentType;

    private OrderDetailItemInfo info;

    private DisplayImageOptions option;

    /**
     * Rows from every loaded page, in load order; the adapter reads this list directly, so it must
     * exist before the first getView call.
     */
    private ArrayList<OrderDetailItemInfo> mList;

    /**
     * Month key in yyyyMM form, taken from the order's start time and passed to every page
     * request.
     */
    private String mMonth;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Centred placeholder returned to the framework at once, so the loading view is visible
        // while the first page is fetched.
        wrapper = new LinearLayout(getActivity());
        wrapper.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        wrapper.setGravity(Gravity.CENTER);
        wrapper.addView(createLoadingView());

        // Requires the fragment's serializable argument to be an Action whose data is a
        // SingleOrderInfo; otherwise the casts throw ClassCastException.
        Action action = (Action) getSerializable();
        SingleOrderInfo data = (SingleOrderInfo) action.getData();
        initData(data);
        ((GenericActivity) getActivity()).showTitleBar(false);

        mList = new ArrayList<OrderDetailItemInfo>();
        option = ImageLoaderUtil.createRoundedDisplayImageOptions(8);
        adapter = new MyListAdapter();
        // Inflated without a parent and kept detached until the first successful load adds it to
        // the wrapper.
        wholeView = inflater.inflate(ResourcesUtil.getLayout("layout_details_order"), null);
        tvTotalPrice = (TextView) wholeView.findViewById(ResourcesUtil.getId("tvOrderChargePrice"));
        ivClientIcon = (ImageView) wholeView.findViewById(ResourcesUtil.getId("ivOrderClientIcon"));
        tvClientName = (TextView) wholeView.findViewById(ResourcesUtil.getId("tvOrderClientName"));
        mWhiteView = wholeView.findViewById(ResourcesUtil.getId("vWrap"));
        btnBack = (Button) wholeView.findViewById(ResourcesUtil.getId("btnOrderDetailBack"));
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        mListView = (ListView) wholeView.findViewById(ResourcesUtil.getId("lvOrderChargeList"));
        btnMoreListItems = (Button) wholeView.findViewById(ResourcesUtil.getId("btnMoreChargeDetails"));
        btnMoreListItems.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();
                // Raising the page before loading means onCreateLoader, which reads pageIndex,
                // builds the request for the next page.
                pageIndex++;
                LoadData(false);
            }
        });
        LoadData(true);
        mListView.setAdapter(adapter);
        return wrapper;
    }

    private void initData(SingleOrderInfo info) {

        mContentId = info.getContentId();
        mContentName = info.getContentName();
        mContentIcon = info.getIcon();
        mContentType = info.getContentType();
        // "yyyy-MM..." -> "yyyyMM"
        String time = info.getStartTime().substring(0, 7);
        String[] strs = time.split("-");
        mMonth = strs[0] + strs[1];
    }

    /**
     * The flag tells the callbacks whether this is the first page, which fills the header and
     * swaps layouts, or a later page, which only refreshes the list.
     */
    private void LoadData(final boolean isOnCreatView) {
        // restartLoader with the fixed id 0 replaces any earlier loader, so only the callbacks
        // created by the latest call receive results.
        getLoaderManager().restartLoader(0, null, new BaseLoaderCallbacks<OrderDetailInfo>() {
            @Override
            public Loader<LoaderResult<OrderDetailInfo>> onCreateLoader(int id, Bundle args) {
                // The literal 5 is the page size; the size check in onLoadSuccess relies on the
                // same value.
                return new OrderDetailLoader(getActivity(), pageIndex, mContentId, mContentType, mMonth, 5, mContentName, mContentIcon);
            }

            @Override
            protected void onLoadFailure(Loader<LoaderResult<OrderDetailInfo>> loader, Exception error, boolean cacheResult) {
                dismisProgressDialog();
                // A failed first page leaves the loading view in place with no message; only a
                // failed "more" page rolls back the page number and shows a toast.
                if (!isOnCreatView) {
                    pageIndex--;
                    ToastManager.showShort(getActivity(), "已无更多数据");
                }
            }


            @Override
            protected void onLoadSuccess(Loader<LoaderResult<OrderDetailInfo>> loader, final OrderDetailInfo detail, boolean cacheResult) {
                // A null result is handled exactly like a failure.
                if (detail == null) {
                    onLoadFailure(loader, null, cacheResult);
                } else {
                    for (int i = 0; i < detail.getDetailInfoList().size(); i++) {
                        mList.add(detail.getDetailInfoList().get(i));
                    }
                    // Header fields come from the first page only; later pages just extend mList.
                    if (isOnCreatView) {
                        mListView.setAdapter(adapter);
                        DecimalFormat df = new DecimalFormat("0.00");
                        // The total is a numeric string in hundredths, e.g. "1250" / 100 = 12.5,
                        // which DecimalFormat("0.00") renders as "12.50". A non-numeric string
                        // throws NumberFormatException, and null throws NullPointerException.
                        Double priceValue = Double.parseDouble(detail.getTotalPrice()) / 100;
                        String price = String.valueOf(df.format(priceValue));
                        tvTotalPrice.setText("￥ " + price);
                        ImageLoaderUtil.getInstance().loadImage(detail.getClientIcon(), ivClientIcon, option);
                        tvClientName.setText(detail.getClientName());
                        // A first page with fewer than five rows means there is nothing more to
                        // fetch, so the button is hidden and the filler view is shown instead.
                        if (detail.getDetailInfoList().size() < 5) {
                            btnMoreListItems.setVisibility(View.GONE);
                            mWhiteView.setVisibility(View.VISIBLE);
                        }
                        // Replaces the loading view with the fully populated detail layout.
                        wrapper.removeAllViews();
                        wrapper.addView(wholeView);

                    } else {
                        // The new rows are already in mList, so a refresh is enough to show them
                        // below the existing ones.
                        adapter.notifyDataSetChanged();

                    }
                    dismisProgressDialog();
                }


            }
        });
    }

    /**
     * Binds each entry of mList to a row; every row shows the fragment's content name, not a
     * per-row name.
     */
    class MyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Stores the current row in the shared field, so info is valid only during this call.
            info = mList.get(position);
            ViewHolder holder = null;
            // Recycled rows keep their ViewHolder in the view tag, which avoids repeated
            // findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(ResourcesUtil.getLayout("order_detail_list_item"), parent, false);
                holder.tvGoodsName = (TextView) convertView.findViewById(ResourcesUtil.getId("tvOrderDetailGoodsName"));
                holder.tvGoodsSingleChapter = (TextView) convertView.findViewById(ResourcesUtil.getId("tvOrderDetailChapter"));
                holder.tvOrderTime = (TextView) convertView.findViewById(ResourcesUtil.getId("tvOrderDetailTime"));
                holder.tvOrderPrice = (TextView) convertView.findViewById(ResourcesUtil.getId("tvOrderDetailSinglePrice"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvGoodsName.setText(mContentName);
            // Rows without a chapter hide that line; the else branch makes it visible again
            // because recycled views may have been hidden by an earlier row.
            if (info.getChapterName() == null || "".equals(info.getChapterName())) {
                convertView.findViewById(ResourcesUtil.getId("tvOrderDetailChapter")).setVisibility(View.GONE);
            } else {
                holder.tvGoodsSingleChapter.setVisibility(View.VISIBLE);
                holder.tvGoodsSingleChapter.setText(info.getChapterName());
            }

            holder.tvOrderTime.setText(info.getStartTime());

            DecimalFormat df = new DecimalFormat("0.00");
            // Uses the same hundredths-to-"0.00" conversion as the header total, e.g. "300"
            // becomes "3.00".
            Double priceValue = Double.parseDouble(info.getPrice()) / 100;
            String price = String.valueOf(df.format(priceValue));

            holder.tvOrderPrice.setText("￥ " + price);

            return convertView;
        }

    }

    /**
     * Caches the four text views of one list row.
     */
    class ViewHolder {
        TextView tvGoodsName;

        TextView tvGoodsSingleChapter;

        TextView tvOrderTime;

        TextView tvOrderPrice;
    }


    private void showProgressDialog() {
        // Any exception while creating or showing the dialog is swallowed, so loading goes ahead
        // without it.
        try {
            if (mProgressDialog == null) {
                mProgressDialog = DialogManager
                        .showProgressDialog(getActivity(), "提示",
                                "正在加载...", null, null, true, true);
            } else {
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Safe to call when no dialog was ever created; the first-page callbacks rely on this.
     */
    private void dismisProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }
}
