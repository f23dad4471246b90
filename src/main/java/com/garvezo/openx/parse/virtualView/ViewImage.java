/*
 * Renders the "img" element as an image view. Its source comes from the src attribute, from a
 * dataid looked up at parse time, or from data bound later. createView picks the widget: a
 * StarFloatImageView for download-manager actions, a GifImageView for sources ending in .gif, and
 * otherwise an ImageView loaded with rounded corners from the style's border radius. The
 * unselected and selected icon URLs are stored as view tags under tag_navUnSelected and
 * tag_navSelected. bindContentData fills the source and selected icon from a data item and reloads
 * the view that was already created.
 */
package com.garvezo.openx.parse.virtualView;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.garvezo.openx.parse.customview.StarFloatImageView;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.Element;
import com.garvezo.openx.util.ImageLoaderUtil;
import com.garvezo.openx.util.ResourcesUtil;

import pl.droidsonroids.gif.GifImageView;

public class ViewImage extends BaseView {
    public static final String VIEW_TAG = "img";

    public static final String FIELD_IMG_SRC = "src";

    /**
     * Kept only when the parse-time lookup gave an empty value; bindContentData then resolves it
     * from the item.
     */
    private String mDataId = null;
    private String src;
    /**
     * Key of the selected-state icon. navSelectedIcon is set only in bindContentData, so it is
     * empty at createView unless binding ran first.
     */
    private String navSelectedId = null;
    private String navSelectedIcon;

    public class BaseImageStyle extends ViewStyle {

        public BaseImageStyle(ViewAttributeSet attr) {
            super(attr);
        }
    }

    @Override
    public void parseStyleAttribute(Element root, ViewAttributeSet attr, Context context) {
        mViewStyle = new BaseImageStyle(attr);
        Element srcElf = root.getAttribute(FIELD_IMG_SRC);
        if (srcElf != null) {
            src = srcElf.getText();
        }
        // a value already present in the data resource is used right away; otherwise it is bound later
        Element elf = root.getAttribute("dataid");
        if (elf != null) {
            mDataId = elf.getText();
            // When dataid is present, its lookup result replaces any src attribute value.
            src = attr.getDataResource().getValueFromItem(mDataId);
            if (!TextUtils.isEmpty(src)) {
                mDataId = null;
            }
        }
        Element navSelected = root.getAttribute("navSelected");
        if (navSelected != null) {
            navSelectedId = navSelected.getText();
        }
    }

    @Override
    public void createView(Context context, BaseGroup root) {
        View mImageView;
        // The action's type takes precedence over the source format when choosing the widget.
        if (mAction != null && mAction.isDownloadManagerAction()) {
            StarFloatImageView imageView = new StarFloatImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageUrl(src);
            if (!TextUtils.isEmpty(src))
                imageView.setTag(ResourcesUtil.getId("tag_navUnSelected"), src);
            if (!TextUtils.isEmpty(navSelectedIcon))
                imageView.setTag(ResourcesUtil.getId("tag_navSelected"), navSelectedIcon);
            mImageView = imageView;
            // The parser is handed this view so it can be reached as the download-manager view.
            mLayoutParser.setDownloadManagerView(imageView);
        } else {
            if (!TextUtils.isEmpty(src)) {
                // The suffix check is case-sensitive, so "a.GIF" goes to the plain ImageView
                // branch.
                if (this.src.endsWith(".gif")) {
                    GifImageView imageView = new GifImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setTag(ResourcesUtil.getId("tag_navUnSelected"), src);
                    if (!TextUtils.isEmpty(navSelectedIcon))
                        imageView.setTag(ResourcesUtil.getId("tag_navSelected"), navSelectedIcon);
                    ImageLoaderUtil.getInstance().loadGifImage(src, imageView);
                    mImageView = imageView;
                } else {
                    ImageView imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setTag(ResourcesUtil.getId("tag_navUnSelected"), src);
                    if (!TextUtils.isEmpty(navSelectedIcon))
                        imageView.setTag(ResourcesUtil.getId("tag_navSelected"), navSelectedIcon);
                    ImageLoaderUtil.getInstance().loadImage(src, imageView, ImageLoaderUtil.createRoundedDisplayImageOptions(mViewStyle.border_radius));
                    mImageView = imageView;
                }
            } else {
                // With no source yet, a blank ImageView is created so that bindContentData can
                // load into it later.
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                mImageView = imageView;
            }
        }
        setContainerView(mImageView, mImageView);
    }

    @Override
    public void bindContentData(DataFieldUtil.Item resource) {
        // mDataId was cleared when parse time resolved the source, so only unresolved images are
        // updated; a null value keeps the previous src.
        if (!TextUtils.isEmpty(mDataId)) {
            String value = resource.getValue(mDataId);
            if (value != null) {
                this.src = value;
            }
        }
        if (!TextUtils.isEmpty(navSelectedId)) {
            navSelectedIcon = resource.getValue(navSelectedId);
            // Both tags are rewritten only when a selected icon exists, pairing it with the
            // current src.
            if (mContainerView != null && !TextUtils.isEmpty(navSelectedIcon)) {
                mContainerView.setTag(ResourcesUtil.getId("tag_navSelected"), navSelectedIcon);
                mContainerView.setTag(ResourcesUtil.getId("tag_navUnSelected"), src);
            }
        }
        if (mContainerView != null && !TextUtils.isEmpty(this.src)) {
            // The types are tested before falling back to a plain ImageView cast, because
            // GifImageView is an ImageView and would otherwise be loaded as a static image.
            if (mContainerView instanceof StarFloatImageView) {
                ((StarFloatImageView) mContainerView).setImageUrl(src);
            } else {
                if (mContainerView instanceof GifImageView) {
                    ImageLoaderUtil.getInstance().loadGifImage(src, (GifImageView) mContainerView);
                } else {
                    ImageLoaderUtil.getInstance().loadImage(src, (ImageView) mContainerView, ImageLoaderUtil.createRoundedDisplayImageOptions(mViewStyle.border_radius));
                }
            }
        }
    }

}
