/*
 * Holds the views of one collection row, looked up by resource names that ResourcesUtil resolves.
 * The title, both icons, the check box and the delete and layout containers are looked up for
 * every type. The author, tag and summary views are looked up only for the type codes whose
 * layouts carry them, and for other codes those fields stay null. MyCollectionAdapter passes the
 * same type code it used to choose the layout, so binding code must touch only the fields set for
 * that code.
 */
package com.garvezo.openx.ui.fragment.collectionmanager.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvezo.openx.util.ResourcesUtil;

public class MyViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout delete;
    public LinearLayout layout;
    public CheckBox checkBox;
    public ImageView collectionIcon;
    public ImageView collectionMemberIcon;
    public TextView collectionTitle;
    public TextView collectionAuthor;

    public TextView collectionType;
    public TextView collectionType2;
    public TextView collectionInstudrce;

    /**
     * "41" and "50" get the author, both tag labels and the summary; "20" gets only the author;
     * "30", "40" and "31" get only the summary; an empty type gets none of them.
     */
    public MyViewHolder(View itemView, String mCollectionType) {
        super(itemView);
        delete = (LinearLayout) itemView.findViewById(ResourcesUtil.getId("item_delete"));
        layout = (LinearLayout) itemView.findViewById(ResourcesUtil.getId("item_layout"));
        checkBox = (CheckBox) itemView.findViewById(ResourcesUtil.getId("checkbox"));
        collectionIcon = (ImageView) itemView.findViewById(ResourcesUtil.getId("collection_icon"));
        collectionMemberIcon = (ImageView) itemView.findViewById(ResourcesUtil.getId("collection_member_icon"));
        collectionTitle = (TextView) itemView.findViewById(ResourcesUtil.getId("collection_title"));
        if ("41".equals(mCollectionType) || "50".equals(mCollectionType)) {
            collectionAuthor = (TextView) itemView.findViewById(ResourcesUtil.getId("collection_author"));
            collectionType = (TextView) itemView.findViewById(ResourcesUtil.getId("collection_type"));
            collectionType2 = (TextView) itemView.findViewById(ResourcesUtil.getId("collection_type2"));
            collectionInstudrce = (TextView) itemView.findViewById(ResourcesUtil.getId("collection_instudrce"));
        } else if ("20".equals(mCollectionType)) {
            collectionAuthor = (TextView) itemView.findViewById(ResourcesUtil.getId("collection_author"));
        } else if ("30".equals(mCollectionType) || "40".equals(mCollectionType) || "31".equals(mCollectionType)){
            collectionInstudrce = (TextView) itemView.findViewById(ResourcesUtil.getId("collection_instudrce"));
        }
    }
}
