/*
 * A text leaf view: it reads literal text, a data id, a nav-selected color id and a line count
 * from the element, builds a TextView styled by the inner TextStyle, and updates text and selected
 * color when data is bound. parseStyleAttribute must run before createView, because it creates
 * mViewStyle as a TextStyle and createView casts it. The unselected text color and an optional
 * selected color are kept as TextView tags under resource ids, where other code can read them.
 */
package com.garvezo.openx.parse.virtualView;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.garvezo.openx.parse.ViewPaserUtil;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.Element;
import com.garvezo.openx.util.ResourcesUtil;

/**
 * 文本显示view
 *
 * tag: text
 * 属性:
 * text: dataId
 * align
 * 样式:
 * font-color
 * font-size
 */
public class ViewText extends BaseView{
    public static final String FIELD_TEXT = "text";
    public static final String FIELD_LINE = "lines";
    public static final String VIEW_TAG = "text";

    /**
     * 内容
     */
    public String mText = null;
    /**
     * -1 means no line limit; createView applies only positive values.
     */
    public int mLines = -1;

    /**
     * Kept only when the first data lookup returns empty text, so that bindContentData fills the
     * text later.
     */
    public String mDataId = null;
    private String navSelectedColor;

    private String navSelectedId = null;

    @Override
    public void parseStyleAttribute(Element elementNode, ViewAttributeSet viewAttrs, Context mContext) {
        // Must be a TextStyle, since createView casts mViewStyle to that type.
        mViewStyle = new TextStyle(viewAttrs);

        Element textElement = elementNode.getAttribute(ViewText.FIELD_TEXT);
        if (textElement != null) {
            mText = textElement.getText();
        }

        // A dataid replaces any literal text with the looked-up value, even an empty one; the id
        // is kept only if that value is empty.
        Element dataIdElement = elementNode.getAttribute("dataid");
        if (dataIdElement != null){
            mDataId = dataIdElement.getText();
            mText = viewAttrs.getDataResource().getValueFromItem(mDataId);
            if(!TextUtils.isEmpty(mText)) {
                //有数据则不关注数据id的变化
                mDataId = null;
            }
        }

        Element navSelected = elementNode.getAttribute("navSelected");
        if (navSelected != null){
            navSelectedId = navSelected.getText();
        }
        
        Element linesAttr = elementNode.getAttribute("lines");
        // A non-numeric lines value makes Integer.parseInt throw.
        if(linesAttr != null && ! TextUtils.isEmpty(linesAttr.getText())){
            mLines = Integer.parseInt(linesAttr.getText());
        }
    }

    @Override
    public void createView(Context mContext, BaseGroup mPlaceholder) {
        TextView textView = new TextView(mContext);
        // Null text is stored back as "" so the field is set before any binding.
        if(TextUtils.isEmpty(mText)){
            mText = "";
        }
        textView.setText(mText);
        if(mLines > 0){
            textView.setLines(mLines);
        }

        // Text that overflows the line limit is cut with an ellipsis at the end.
        textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

        textView.setTextColor(((TextStyle) mViewStyle).mTextColor);
        // The normal color is stored as a tag so it can be restored after a selected color has
        // been shown.
        textView.setTag(ResourcesUtil.getId("tag_navUnSelected"),((TextStyle) mViewStyle).mTextColor);
        if(!TextUtils.isEmpty(navSelectedColor)) {
            // A six-character value is taken as hex without '#', and the prefix is saved back to
            // the field; a seven-character value is used as is; any other length sets no selected
            // tag.
            if (navSelectedColor.length() == 6) {
                navSelectedColor = "#" + navSelectedColor;
                textView.setTag(ResourcesUtil.getId("tag_navSelected"), Color.parseColor(navSelectedColor));
            } else if (navSelectedColor.length() == 7) {
                textView.setTag(ResourcesUtil.getId("tag_navSelected"), Color.parseColor(navSelectedColor));
            }
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextStyle) mViewStyle).mTextSize);
        // Horizontal and vertical gravity are OR-ed, e.g. align center plus valign middle gives
        // CENTER_HORIZONTAL | CENTER_VERTICAL.
        int align = ((TextStyle) mViewStyle).mAlign | ((TextStyle) mViewStyle).mValign;
        textView.setGravity(align);
        setContainerView(textView, textView);
    }

    @Override
    public void bindContentData(DataFieldUtil.Item data) {
        // Refreshes the text only when parsing left a data id, meaning the first lookup was empty.
        if(!TextUtils.isEmpty(mDataId)){
            mText = data.getValue(mDataId);
        }
        if(!TextUtils.isEmpty(navSelectedId)){
            navSelectedColor = data.getValue(navSelectedId);
            // A non-empty local navSelected string overrides the color taken from the data.
            String localNavSelected = ResourcesUtil.getRString("navSelected");
            if(!TextUtils.isEmpty(localNavSelected)) navSelectedColor = localNavSelected;
        }


        // Before createView there is no TextView, so only the fields are updated and createView
        // applies them later.
        if(mContainerView != null) {
            TextView textView = (TextView) mContainerView;
            textView.setText(mText);
            if(navSelectedColor != null && (navSelectedColor.length() == 6 || navSelectedColor.length() == 7))
                textView.setTag(ResourcesUtil.getId("tag_navSelected"), Color.parseColor(navSelectedColor.length() == 6 ? "#" + navSelectedColor : navSelectedColor));
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        ViewText textView = (ViewText) super.clone();
        // super.clone copies the fields shallowly; the data id and text strings are duplicated
        // only when non-empty.
        if (!TextUtils.isEmpty(mDataId)) {
            textView.mDataId = new String(mDataId);
        }
        if (!TextUtils.isEmpty(mText)) {
            textView.mText = new String(mText);
        }
        return textView;
    }

    /**
     * Inner (non-static) style class that adds font size, font color and text alignment to the
     * base layout fields.
     */
    public class TextStyle extends ViewStyle {
        /**
         * 文字颜色
         */
        public static final String FIELD_TEXT_COLOR = "font-color";

        /**
         * 文字大小
         */
        public static final String FIELD_TEXT_SIZE = "font-size";

        /**
         * 对齐
         */
        public int mAlign = Gravity.LEFT;

        /**
         * 垂直对齐
         */
        private int mValign = Gravity.TOP;

        /**
         * 文字大小
         */
        public int mTextSize;

        /**
         * 文字颜色
         */
        public int mTextColor;

        public TextStyle(ViewAttributeSet attrSet) {
            super(attrSet);
            // The size defaults to 14 and is scaled to pixels, e.g. 14 at density 3.0 gives 42,
            // matching the COMPLEX_UNIT_PX used in createView.
            mTextSize = (int)(ViewPaserUtil.DISPLAY_DENSITY * attrSet.getIntAttribute(TextStyle.FIELD_TEXT_SIZE, 14));
            mTextColor = attrSet.getColorAttribute(TextStyle.FIELD_TEXT_COLOR, Color.BLACK);
            mAlign = getAlignValue(attrSet.getStrAttribute(ViewStyle.FIELD_ALIGN));
            mValign = getValignValue(attrSet.getStrAttribute(ViewStyle.FIELD_VALIGN));
        }

        /**
         * A missing or unrecognised align falls back to LEFT.
         */
        private int getAlignValue(String align) {
            int value = Gravity.LEFT;
            if (!TextUtils.isEmpty(align)) {
                if (align.equals("center")) {
                    value = Gravity.CENTER_HORIZONTAL;
                } else if (align.equals("right")) {
                    value = Gravity.RIGHT;
                }
            }
            return value;
        }

        /**
         * A missing or unrecognised valign falls back to TOP.
         */
        private int getValignValue(String valign) {
            int value = Gravity.TOP;
            if (!TextUtils.isEmpty(valign)) {
                if (valign.equals("middle")) {
                    value = Gravity.CENTER_VERTICAL;
                } else if (valign.equals("bottom")) {
                    value = Gravity.BOTTOM;
                }
            }
            return value;
        }
    }
}
