/*
 * Shows order records in a list grouped under sticky month headers. Each record's start time is
 * read as a date and a time split by a space, and the date as year, month and day split by
 * hyphens. Rows show a today, yesterday or date label, plus the time, icon, name, type and charge
 * labels, and the price. getHeaderId turns the year and month into one number, so rows of the same
 * month get the same header id, and getHeaderView labels each header against the current month.
 * init must run before any other method, because the list and context are only set there.
 */
package com.garvezo.openx.ui.fragment.downloadmanager.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvezo.openx.ui.entity.SingleOrderInfo;
import com.garvezo.openx.ui.view.StickyListHeadersAdapter;
import com.garvezo.openx.util.ImageLoaderUtil;
import com.garvezo.openx.util.ResourcesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class StickyListAdapter extends BaseAdapter implements
		StickyListHeadersAdapter {
	private ArrayList<SingleOrderInfo> mList;
	private Context mContext;
	/**
	 * Holds the record most recently bound by getView; it is only read within that same call.
	 */
	private SingleOrderInfo order;

	public void init(Context context, ArrayList<SingleOrderInfo> list) {
		mList = list;
		mContext = context;
		mContext = context;
	}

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
		// The start time must contain a space: times[0] is the date and times[1] the time of day.
		order = mList.get(position);
		String[] times=order.getStartTime().split(" ");
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					ResourcesUtil.getLayout("stickylist_item"), parent, false);
			holder.tvDate = (TextView) convertView.findViewById(ResourcesUtil.getId("tvOrderDate"));
			holder.tvTime = (TextView) convertView.findViewById(ResourcesUtil.getId("tvOrderTime"));
			holder.ivGoodsIcon =  (ImageView) convertView.findViewById(ResourcesUtil.getId("ivOrderIcon"));
			holder.tvGoodsName = (TextView) convertView.findViewById(ResourcesUtil.getId("tvOrderGoodsName"));
			holder.tvGoodsChargeType = (TextView) convertView.findViewById(ResourcesUtil.getId("tvOrderGoodsChargeType"));
			holder.ivGoodsType = (TextView) convertView.findViewById(ResourcesUtil.getId("ivOrderGoodsType"));
			holder.tvGoodsPrice = (TextView) convertView.findViewById(ResourcesUtil.getId("tvOrderGoodsTotalPrice"));
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		if(!TextUtils.isEmpty(times[0])){

			// Today and yesterday are formatted as yyyy-MM-dd in the default time zone and
			// compared to the date as strings, so the date text must use the same zero-padded form
			// to match.
			Calendar c = Calendar.getInstance();
			c.setTime(new Date());
			// 获取当天的时间
			c.add(Calendar.DATE, 0);
			Date day1 = c.getTime();
			// 获取昨天的时间
			c.add(Calendar.DATE, -1);
			Date day2 = c.getTime();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String firstday = sdf.format(day1);
			String secondday = sdf.format(day2);
			if (times[0].equals(firstday)) {
				holder.tvDate.setText("今天");
			} else if (times[0].equals(secondday)) {
				holder.tvDate.setText("昨天");
			} else {
				holder.tvDate.setText(times[0]);
			}
		}
			
		if(!TextUtils.isEmpty(times[1]))
			holder.tvTime.setText(times[1]);

		DisplayImageOptions option=ImageLoaderUtil.createRoundedDisplayImageOptions(8);
		ImageLoaderUtil.getInstance().loadImage(order.getIcon(), holder.ivGoodsIcon, option);
		holder.tvGoodsName.setText(order.getContentName());
		String type=order.getContentType();
		String chargeType=order.getContentDesc();
		// Content type codes map to labels, and any unlisted code is shown as video. For music,
		// only charge codes 0 and 1 show a charge label.
		if("10".equals(type)){
			
			holder.ivGoodsType.setText("游戏");
			holder.tvGoodsChargeType.setText("");
			
		}else if ("50".equals(type)) {
			holder.ivGoodsType.setText("阅读");
			if("1".equals(chargeType))
			{
				holder.tvGoodsChargeType.setText("章节");
				
			}
			else if("2".equals(chargeType)){
				holder.tvGoodsChargeType.setText("全本");
			}
			else{
				holder.tvGoodsChargeType.setText("");
				
			}
			
		}else if("40".equals(type)){
			holder.ivGoodsType.setText("动漫");
			if("1".equals(chargeType))
			{
				holder.tvGoodsChargeType.setText("章节");
				
			}
			else if("2".equals(chargeType)){
				holder.tvGoodsChargeType.setText("全本");
			}
			else{
				holder.tvGoodsChargeType.setText("");
				
			}
			
			
		}else if("20".equals(type)){
			holder.ivGoodsType.setText("音乐");
			if("0".equals(chargeType))
			{
				holder.tvGoodsChargeType.setText("高清");
				
			}
			else if("1".equals(chargeType)){
				holder.tvGoodsChargeType.setText("无损");
			}
			else{
				holder.tvGoodsChargeType.setText("");
			}
			
		}else if("80".equals(type)){
			holder.ivGoodsType.setText("套餐");
			holder.tvGoodsChargeType.setText("");
			// For packages, the icon set by the remote load request is replaced with a local
			// drawable.
			holder.ivGoodsIcon.setImageDrawable(ResourcesUtil.getDrawable("order_list_package_icon"));
		}
		else {
			holder.ivGoodsType.setText("视频");
			holder.tvGoodsChargeType.setText("全集");
		}
		DecimalFormat df=new DecimalFormat("0.00");
		// Price is held as text in hundredths: "1250" becomes 12.5 and is shown as "12.50".
		Double d=Double.parseDouble(order.getPrice())/100;
		String price=String.valueOf(df.format(d));
		holder.tvGoodsPrice.setText("￥ "+price);
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		ViewHeaderHolder headerHolder;
		if (convertView == null) {
			headerHolder = new ViewHeaderHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					ResourcesUtil.getLayout("stickylist_header_item"), parent, false);
			headerHolder.tvHeader = (TextView) convertView.findViewById(ResourcesUtil.getId("tvStickyHeaderTitle"));
			convertView.setTag(headerHolder);
		} else {
			headerHolder = (ViewHeaderHolder) convertView.getTag();
		}
		// Only the year and month fields of the row's date are used for the header.
		String[] temp = mList.get(position).getStartTime().split(" ")[0].split("-");
		String s = temp[0] + temp[1];

		// The current year and month come from a Time set to the GMT+8 zone; Time.month is
		// zero-based, hence the +1.
		Time tt=new Time("GMT+8");
		tt.setToNow();// 获取当前时间
		long now = System.currentTimeMillis();
		String s1 = "" + now;
		String nowYear = "" + tt.year;
		String nowMonth = "" + (tt.month+1);
		// Same year and month shows the current-month label, same year shows only the month, and
		// any other year shows year and month.
		if (temp[0].equals(nowYear)) {
			// 月份可能带前导零，如 "05"
			if (temp[1].equals(nowMonth) || temp[1].equals("0" + nowMonth)) {
				headerHolder.tvHeader.setText("当月");
			} else {
				headerHolder.tvHeader.setText(temp[1] + "月");
			}

		} else {
			headerHolder.tvHeader.setText(temp[0] + "年" + temp[1] + "月");
		}
		return convertView;
	}

	/**
	 * remember that these have to be static, postion=1 should always return the
	 * same Id that is.
	 */
	@Override
	public long getHeaderId(int position) {

		// The year and month digits are joined and parsed, so year yyyy and month MM give the
		// number yyyyMM, and every row of one month shares that id. The date part must be numeric
		// for parseLong to succeed.
		String[] dates = mList.get(position).getStartTime().split(" ");
		String[] temp = dates[0].split("-");

		String realMonth = temp[0] + temp[1];

		return Long.parseLong(realMonth);
	}

	/**
	 * Holds a row's child views in its tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		TextView tvDate;
		TextView tvTime;
		ImageView ivGoodsIcon;
		TextView tvGoodsName;
		TextView tvGoodsChargeType;
		TextView ivGoodsType;
		TextView tvGoodsPrice;
	}

	class ViewHeaderHolder {
		TextView tvHeader;
	}
}
