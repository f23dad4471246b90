/*
 * Dialog offering three choices for a new avatar: take a photo, pick from the album, or cancel.
 * createContentView, called from the BaseDialog constructor, stacks a themed title, a themed
 * divider and three 47dp rows with light gray dividers inside a 325dp white rounded panel.
 * bindEvents, called on first show, wires the rows. Each row first closes the dialog, then the two
 * action rows call the AvatarChangeListener set with setListener. The listener is read at click
 * time and may be null.
 */
package com.cmcc.migusso.sdk.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.util.ViewUtil;

/**
 * 修改头像对话框
 */
public class ChangeAvatarDialog extends BaseDialog {

    /**
     * Assigned in createContentView during the super constructor. Like the other view fields it
     * has no initializer, so the assignment survives the subclass construction.
     */
    private TextView titleView;
    /**
     * 拍照
     */
    private TextView takePhotoView;
    /**
     * 从相册选择
     */
    private TextView pickFromAlbumView;
    /**
     * 取消
     */
    private TextView cancelView;
    

    /**
     * Read on each click, so it can be set or replaced at any time before a row is tapped. Null
     * means the rows only close the dialog.
     */
    private AvatarChangeListener listener;

    public ChangeAvatarDialog(Context context) {
        super(context);
    }

    public ChangeAvatarDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected final View createContentView() {
        LinearLayout contentView = new LinearLayout(context);
        contentView.setBackgroundDrawable(createBackgroundDrawable());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The width is forced to 325dp after the params are created; the wrapping rootView below
        // resolves the MATCH_PARENT height.
        params.width = ViewUtil.dpToPx(context, 325);
        contentView.setLayoutParams(params);
        contentView.setOrientation(LinearLayout.VERTICAL);

        // 标题
        titleView = new TextView(context);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(context, 47));
        titleView.setLayoutParams(titleParams);
        titleView.setGravity(Gravity.CENTER);
        // The title and its divider take the theme color, which is already set because BaseDialog
        // runs applyThemeColor before this method.
        titleView.setTextColor(themeColor);
        titleView.setTextSize(17);
        titleView.setText("修改头像");

        // Dividers are 1dp-high empty TextViews filled with a background color.
        TextView titleDivider = new TextView(context);
        LinearLayout.LayoutParams titleDividerParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(context, 1));
        titleDivider.setLayoutParams(titleDividerParams);
        titleDivider.setBackgroundColor(themeColor);

        // 拍照
        takePhotoView = new TextView(context);
        LinearLayout.LayoutParams takePhotoParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(context, 47));
        takePhotoView.setLayoutParams(takePhotoParams);
        takePhotoView.setGravity(Gravity.CENTER);
        takePhotoView.setTextColor(0xFF333333);
        takePhotoView.setTextSize(17);
        takePhotoView.setText("拍照");

        TextView takePhotoDivider = new TextView(context);
        LinearLayout.LayoutParams takePhotoDividerParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(context, 1));
        takePhotoDivider.setLayoutParams(takePhotoDividerParams);
        takePhotoDivider.setBackgroundColor(Color.LTGRAY);

        // 从相册中选择
        pickFromAlbumView = new TextView(context);
        LinearLayout.LayoutParams pickFromAlbumParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(context, 47));
        pickFromAlbumView.setLayoutParams(pickFromAlbumParams);
        pickFromAlbumView.setGravity(Gravity.CENTER);
        pickFromAlbumView.setTextColor(0xFF333333);
        pickFromAlbumView.setTextSize(17);
        pickFromAlbumView.setText("从相册中选择");

        TextView pickFromAlbumDivider = new TextView(context);
        LinearLayout.LayoutParams pickFromAlbumDividerParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(context, 1));
        pickFromAlbumDivider.setLayoutParams(pickFromAlbumDividerParams);
        pickFromAlbumDivider.setBackgroundColor(Color.LTGRAY);

        // 取消
        cancelView = new TextView(context);
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(context, 47));
        cancelView.setLayoutParams(cancelParams);
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setTextColor(0xFF333333);
        cancelView.setTextSize(17);
        cancelView.setText("取消");

        // The order of addView is the top-to-bottom order on screen in the vertical panel.
        contentView.addView(titleView);
        contentView.addView(titleDivider);
        contentView.addView(takePhotoView);
        contentView.addView(takePhotoDivider);
        contentView.addView(pickFromAlbumView);
        contentView.addView(pickFromAlbumDivider);
        contentView.addView(cancelView);

        // The window gives the view passed to setContentView match-parent params. This plain
        // wrapper receives them instead of the panel, so the panel keeps its own 325dp width.
        LinearLayout rootView = new LinearLayout(context);
        rootView.addView(contentView);

        return rootView;
    }

    public final void setListener(AvatarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected final void bindEvents() {
        // Dismisses first, then calls onTakePhoto; with no listener the tap only closes the
        // dialog. The isShowing check skips dismiss when the dialog is no longer visible.
        takePhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (ChangeAvatarDialog.this != null
                        && ChangeAvatarDialog.this.isShowing()) {
                    ChangeAvatarDialog.this.dismiss();
                }
                if (listener != null) {
                    listener.onTakePhoto();
                }
            }
        });

        // Same order as the photo row: close first, then onPickFromAlbum if a listener is set.
        pickFromAlbumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (ChangeAvatarDialog.this != null
                        && ChangeAvatarDialog.this.isShowing()) {
                    ChangeAvatarDialog.this.dismiss();
                }
                if (listener != null) {
                    listener.onPickFromAlbum();
                }
            }
        });
        // Cancel only closes the dialog and calls no listener method. A listener therefore sees
        // the same thing here as when the back key closes the dialog, which BaseDialog allows by
        // making it cancelable.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (ChangeAvatarDialog.this != null
                        && ChangeAvatarDialog.this.isShowing()) {
                    ChangeAvatarDialog.this.dismiss();
                }
            }
        });
    }

    /**
     * 头像变更时回调
     */
    public interface AvatarChangeListener {
        /**
         * 调用拍照回调
         */
        public void onTakePhoto();
        /**
         * 从相册选择回调
         */
        public void onPickFromAlbum();        

    }

}
