/*
 * Shows a popup grid of numbered episodes below a full-width 16:9 area and reports taps to the
 * OnSelectListener given to the constructor. The constructor stores the list and inflates the
 * layout. It then binds a MySerialAdapter to that same list, and only after that creates the
 * PopupWindow, sized from the screen. The adapter draws each VideoSerial through
 * handlePlayClickEvent, which sets the zero-padded label, the checked colours and the tap handler.
 * The adapter keeps the caller's list itself, so after the caller changes the list or its checked
 * flags, notifyDataSetChanged redraws the grid.
 */
package com.garvezo.openx.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvezo.openx.bean.VideoSerial;
import com.garvezo.openx.util.ResourcesUtil;

import java.util.List;

public class MoreVideoUtil {
    private PopupWindow mPopupWindow;
    private GridView gridview_video_more_popwindow;
    /**
     * Shared with MySerialAdapter. It must be assigned before initView runs, because the adapter
     * is built from it there.
     */
    private List<VideoSerial> mSerialList;
    private Context mContext;
    private OnSelectListener onSelect;

    public MoreVideoUtil(Activity context, List<VideoSerial> serialList, OnSelectListener onSelect) {
        this.onSelect = onSelect;
        this.mSerialList = serialList;
        this.mContext = context;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService("layout_inflater");
        View view = layoutInflater.inflate(ResourcesUtil.getLayout("layout_more_video_popwindow"), null);
        initView(context, view);
        int screenHeight = context.getWindowManager().getDefaultDisplay().getHeight();
        int screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
        // The height leaves room for a full-width 16:9 area plus 50 pixels. On a 1080 x 1920
        // screen, 1080 / 16 is 67 in integer arithmetic, and times 9 that gives 603. The popup is
        // then 1920 - 603 - 50 = 1267 pixels tall.
        mPopupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
                screenHeight - screenWidth / 16 * 9 - 50);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void initView(Activity context, View view) {
        LinearLayout tv_video_all = (LinearLayout) view.findViewById(ResourcesUtil.getId("tv_video_all"));
        tv_video_all.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // mPopupWindow is created after initView returns, but this handler reads it only
                // on a tap, by which time it is set.
                mPopupWindow.dismiss();
            }
        });

        gridview_video_more_popwindow = (GridView) view.findViewById(ResourcesUtil
                .getId("gridview_video_more_popwindow"));
        gridview_video_more_popwindow.setAdapter(new MySerialAdapter(mSerialList));
    }

    /**
     * 设置不同的点击事件
     */
    private void handlePlayClickEvent(final int position, ViewHolder holder, final VideoSerial serial) {
        // serialOrder must hold a decimal integer, or Integer.parseInt throws
        // NumberFormatException while the grid is drawn.
        holder.tvSerial.setText(jointStr(Integer.parseInt(serial.getSerialOrder())));
        if (serial.isChecked()) {
            holder.item.setBackgroundColor(Color.parseColor("#309DD8"));
            holder.tvSerial.setTextColor(Color.parseColor("#ffffff"));
        } else {
            holder.item.setBackgroundColor(Color.parseColor("#ECF3F9"));
            holder.tvSerial.setTextColor(Color.parseColor("#000000"));
        }
        // 事件
        holder.item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelect.onSelect(position, serial);
            }
        });
    }

    /**
     * Pads the number to at least three digits: 7 gives "007", 42 gives "042", and 123 or more is
     * left as is.
     */
    private String jointStr(int currentPage) {
        String current;
        if (currentPage < 10) {
            current = "00" + currentPage;
        } else if (currentPage >= 10 && currentPage < 100) {
            current = "0" + currentPage;
        } else {
            current = currentPage + "";
        }
        return current;
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        mPopupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void update() {
        mPopupWindow.update();
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    /**
     * Works only because initView set a MySerialAdapter on the grid, which the cast to BaseAdapter
     * relies on.
     */
    public void notifyDataSetChanged() {
        ((BaseAdapter) gridview_video_more_popwindow.getAdapter()).notifyDataSetChanged();
    }

    class MySerialAdapter extends BaseAdapter {

        private List<VideoSerial> serialList;

        public MySerialAdapter(List<VideoSerial> chapterList) {
            this.serialList = chapterList;
        }

        @Override
        public int getCount() {
            return serialList.size();
        }

        @Override
        public Object getItem(int position) {
            return serialList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VideoSerial serial = (VideoSerial) getItem(position);
            ViewHolder holder;
            // Views are inflated and looked up only for a new row. A recycled row gets its cached
            // holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        ResourcesUtil.getLayout("layout_grid_item_video_serial"), null);
                holder = new ViewHolder();
                holder.item = convertView.findViewById(ResourcesUtil.getId("item"));
                holder.tvSerial = (TextView) convertView.findViewById(ResourcesUtil.getId("tv_serial"));
                holder.freeImg = (ImageView) convertView.findViewById(ResourcesUtil.getId("iv_video_free"));
                holder.predictionImg = (ImageView) convertView.findViewById(ResourcesUtil
                        .getId("iv_video_prediction"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Only free type "0" shows the free badge. The prediction badge stays hidden in both
            // branches.
            if ("0".equals(serial.getFreeType())) {
                holder.freeImg.setVisibility(View.VISIBLE);
                holder.predictionImg.setVisibility(View.INVISIBLE);
            } else {
                holder.freeImg.setVisibility(View.INVISIBLE);
                holder.predictionImg.setVisibility(View.INVISIBLE);
            }
            // OnClick
            handlePlayClickEvent(position, holder, serial);
            return convertView;
        }
    }

    class ViewHolder {
        public View item;
        public TextView tvSerial;
        public ImageView freeImg;
        public ImageView predictionImg;
    }

    public interface OnSelectListener {
        /**
         * obj is the VideoSerial of the tapped row, and position is its index in the list.
         */
        void onSelect(int position, Object obj);
    }
}
