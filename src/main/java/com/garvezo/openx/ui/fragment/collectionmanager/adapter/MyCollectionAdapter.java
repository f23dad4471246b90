/*
 * Shows collection entries in a RecyclerView, using one item layout chosen by the collection type
 * string given to the constructor. onCreateViewHolder inflates the layout for that type and passes
 * the same string to MyViewHolder, which looks up only the views that layout is expected to carry.
 * onBindViewHolder then fills the same subset of views for each type, so the type checks in these
 * three places must stay in step. The check box state comes from the static
 * CollectionActivity.isShowChcekBox flag and each entry's checked flag, and removeItem edits the
 * shared list in place.
 */
package com.garvezo.openx.ui.fragment.collectionmanager.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvezo.openx.bean.CollectionBean;
import com.garvezo.openx.ui.activity.CollectionActivity;
import com.garvezo.openx.ui.fragment.collectionmanager.viewholder.MyViewHolder;
import com.garvezo.openx.util.ImageLoaderUtil;
import com.garvezo.openx.util.ResourcesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 收藏中心Adapter
 */
public class MyCollectionAdapter extends RecyclerView.Adapter {
    /**
     * The context and inflater are kept from the constructor, and the inflater is reused for every
     * holder.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The list is held by reference, not copied, so removeItem and the caller see and change the
     * same list.
     */
    private List<CollectionBean> mList;
    /**
     * Rebuilt on each bind with a corner value of 4 and shared by both image loads.
     */
    private DisplayImageOptions cornerOption;
    /**
     * Compared against the literal codes below; any value that matches none of them, including
     * null, falls through to the generic item layout.
     */
    private String mCollectionType;

    public MyCollectionAdapter(Context context, List<CollectionBean> list,
                               String collectionType) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mList = list;
        this.mCollectionType = collectionType;
    }

    /**
     * viewType is ignored, so every holder in one adapter uses the same layout. For example, type
     * "40" inflates layout_collection_video_item, as do "30" and "31", and the holder receives
     * "40" so it looks up the summary view.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if ("30".equals(mCollectionType)) {
            return new MyViewHolder(mInflater.inflate(ResourcesUtil.getLayout("layout_collection_video_item"), parent, false), "30");
        }

        if ("41".equals(mCollectionType)) {
            return new MyViewHolder(mInflater.inflate(ResourcesUtil.getLayout("layout_collection_cartoon_item"), parent, false), "41");

        }
        if ("40".equals(mCollectionType)) {
            return new MyViewHolder(mInflater.inflate(ResourcesUtil.getLayout("layout_collection_video_item"), parent, false), "40");
        }

        if ("20".equals(mCollectionType)) {
            return new MyViewHolder(mInflater.inflate(ResourcesUtil.getLayout("layout_collection_music_item"), parent, false), "20");
        }
        if ("50".equals(mCollectionType)) {
            return new MyViewHolder(mInflater.inflate(ResourcesUtil.getLayout("layout_collection_read_item"), parent, false), "50");
        }

        if ("31".equals(mCollectionType)) {
            return new MyViewHolder(mInflater.inflate(ResourcesUtil.getLayout("layout_collection_video_item"), parent, false), "31");
        }
        // An empty type makes the holder skip the author, tag and summary lookups, and bind fills
        // none of them for an unmatched type.
        return new MyViewHolder(mInflater.inflate(ResourcesUtil.getLayout("layout_collection_recyclerview_item"), parent, false), "");

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        cornerOption = ImageLoaderUtil.createRoundedDisplayImageOptions(4);
        ImageLoaderUtil.getInstance().loadImage(mList.get(position).getImageurl(), viewHolder.collectionIcon, cornerOption);
        ImageLoaderUtil.getInstance().loadImage(mList.get(position).getPackageIcon(), viewHolder.collectionMemberIcon, cornerOption);
        viewHolder.collectionTitle.setText(mList.get(position).getTitle());
        if ("41".equals(mCollectionType)) {
            viewHolder.collectionInstudrce.setText(mList.get(position).getSummary());//内容简介
            viewHolder.collectionAuthor.setText("作者：" + mList.get(position).getAuthor());//作者
            // The type string is a comma-separated tag list shown in up to two labels. "a" shows
            // one label and hides the second, "a,b" shows both, and three or more tags such as
            // "a,b,c" hide both. An empty or null string leaves the labels as they were.
            if (!TextUtils.isEmpty(mList.get(position).getType())) {
                String typeArray[] = mList.get(position).getType().split(",");
                if (typeArray.length == 1) {
                    viewHolder.collectionType.setVisibility(View.VISIBLE);
                    viewHolder.collectionType.setText(typeArray[0]);
                    viewHolder.collectionType2.setVisibility(View.GONE);
                } else if (typeArray.length == 2) {
                    viewHolder.collectionType.setVisibility(View.VISIBLE);
                    viewHolder.collectionType2.setVisibility(View.VISIBLE);
                    viewHolder.collectionType.setText(typeArray[0]);
                    viewHolder.collectionType2.setText(typeArray[1]);
                } else {
                    viewHolder.collectionType.setVisibility(View.GONE);
                    viewHolder.collectionType2.setVisibility(View.GONE);
                }
            }
        } else if ("20".equals(mCollectionType)) {
            System.out.println("ServiceType---" + mList.get(position).getAuthor());
            viewHolder.collectionAuthor.setText(mList.get(position).getAuthor());
        } else if ("50".equals(mCollectionType)) {
            viewHolder.collectionAuthor.setText("作者：" + mList.get(position).getAuthor());
            viewHolder.collectionType.setText(mList.get(position).getType());
            viewHolder.collectionInstudrce.setText(mList.get(position).getSummary());

        } else if ("30".equals(mCollectionType) || "40".equals(mCollectionType) || "31".equals(mCollectionType)){
            viewHolder.collectionInstudrce.setText(mList.get(position).getSummary());
        }
        // Visibility and checked state are set on both branches because holders are recycled and
        // would otherwise keep the previous row's state.
        if (CollectionActivity.isShowChcekBox) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        if (mList.get(position).getChecked()) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }


    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mList != null ? mList.size() : 0;
    }

    /**
     * The position must be a valid index into the list, or List.remove throws. The whole list is
     * then redrawn rather than animating the single removal.
     */
    public void removeItem(int position) {
        mList.remove(position);
        notifyDataSetChanged();
    }

}
