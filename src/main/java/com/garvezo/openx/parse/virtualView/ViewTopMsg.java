/*
 * A rolling box shows one item of a data list at a time and, on a timer, slides the next item up
 * into place. parseStyleAttribute loads the list named by datasource, the timing and sizing
 * options, and a single child template. measureRealSize sizes the box and the template. createView
 * then builds an AutoRollLayout, which clones the template twice and swaps the two copies after
 * each slide. bindContentData does nothing, so content comes only from the list read at parse
 * time.
 */
package com.garvezo.openx.parse.virtualView;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.garvezo.openx.parse.ViewPaserUtil;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.Element;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class ViewTopMsg extends BaseView {
    public static final String VIEW_TAG = "rollbox";
    public static final String FIELD_DATA_SOURCE = "datasource";
    private static final String FIELD_MATCH_PARENT = "scrollHeight";
    private static final String FIELD_DATA_ID = "dsId";

    /**
     * Captured at parse time; AutoRollLayout.setData throws unless it holds at least two items.
     */
    public List<DataFieldUtil.Item> mDataList = null;
    //模板子项
    BaseView mChildTemplate = null;
    /**
     * True when scrollHeight is "false" in any case; the box height then wraps the child instead
     * of using the style height.
     */
    boolean mWrapSize = false;
    /**
     * Milliseconds; the interval attribute is given in whole seconds.
     */
    private int mTimeInterval = 4000;
    private String mDsId;

    @Override
    public void parseStyleAttribute(Element elementNode, ViewAttributeSet viewAttrs, Context mContext) {
        mViewStyle = new ViewStyle(viewAttrs);

        Element element = elementNode.getAttribute(ViewTopMsg.FIELD_DATA_SOURCE);
        if (element != null) {
            String value = element.getText();
            if (value != null && !TextUtils.isEmpty(value)) {
                mDataList = viewAttrs.getDataResource().getList(value).getDataList();
                mDsId = value;
            }
        }

        element = elementNode.getAttribute(FIELD_MATCH_PARENT);
        if (element != null) {
            String value = element.getText();
            if (!TextUtils.isEmpty(value) && "false".equalsIgnoreCase(value)) {
                mWrapSize = true;
            }
        }

        element = elementNode.getAttribute("interval");
        if (element != null) {
            String value = element.getText();
            if (!TextUtils.isEmpty(value)){
                try {
                    mTimeInterval = Integer.parseInt(value);
                    // Example: interval "3" becomes 3000 ms; a non-integer such as "2.5" throws,
                    // is caught, and falls back to 4000.
                    mTimeInterval *= 1000;
                }catch (NumberFormatException e){
                    e.printStackTrace();
                    mTimeInterval = 4000;
                }
            }
        }

        // The template is parsed with its own attribute set, which shares the box's data resource.
        ViewAttributeSet dataItemAttrSet = new ViewAttributeSet(viewAttrs.getDataResource(), mLayoutParser);
        mChildTemplate = mLayoutParser.loadListTemplate(elementNode, dataItemAttrSet, mContext);

        if (mChildTemplate == null) {
            throw new IllegalStateException("cannot load list's child view.");
        }

        // The child wraps its content, and its margins come from the template style, already in
        // pixels.
        FrameLayout.LayoutParams childLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                .WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        childLp.setMargins(mChildTemplate.mViewStyle.mMarginLeft, mChildTemplate.mViewStyle
                        .mMarginTop, mChildTemplate.mViewStyle.mMarginRight,
                mChildTemplate.mViewStyle.mMarginBottom);
        mChildTemplate.setLayoutParameter(childLp);
    }

    @Override
    public void measureRealSize(int parentWidth, int parentHeight) {
        //Top单元整体大小
        int width = ViewPaserUtil.parseSizeToPix(parentWidth, mViewStyle.mWidth);
        int height = ViewPaserUtil.parseSizeToPix(parentHeight, mViewStyle.mHeight);

        // The child is measured inside the box's content area, with padding removed.
        parentWidth = width - mViewStyle.mPaddingLeft - mViewStyle.mPaddingRight;
        parentHeight = height - mViewStyle.mPaddingTop - mViewStyle.mPaddingBottom;

        //运算子内容大小
        mChildTemplate.measureRealSize(parentWidth, parentHeight);

        //按子内容高度包裹
        if (mWrapSize) {
            // Example: a child 40 px high with margins 5 and 5 and box padding 4 and 4 gives a
            // height of 58.
            height = mChildTemplate.getMeasureHeight() + mChildTemplate.getViewStyle().mMarginTop +
                    mChildTemplate.getViewStyle().mMarginBottom;
            height += mViewStyle.mPaddingTop + mViewStyle.mPaddingBottom;
        }

        setMeasureSize(width, height);
    }

    @Override
    public void createView(Context mContext, BaseGroup mPlaceholder) {
        // Order matters: createChildrenViews must run before setData, because setData binds the
        // first item to the top copy.
        AutoRollLayout linearLayout = new AutoRollLayout(mContext);
        linearLayout.setTimeInterval(mTimeInterval);
        linearLayout.createChildrenViews(mContext, mChildTemplate);
        linearLayout.setData(mDataList);

        setContainerView(linearLayout, linearLayout);

        setActionEvent(null);
    }

    @Override
    public void bindContentData(DataFieldUtil.Item data) {

    }


    class AutoRollLayout extends FrameLayout{

        /**
         * The layout's own copy of the items, filled by setData.
         */
        private List<DataFieldUtil.Item> mDataList = new ArrayList<>();
        private BaseView mTopView;
        private BaseView mBelowView;
        private BaseView mMidView;
        /**
         * Index of the next item to bind; it is 1 after setData and wraps to 0 in startAnim.
         */
        private int mIndex = 0;
        private int mOffsetWidth = 0;
        private int mOffsetHeight = 0;
        private int mInterval = 4000;

        public AutoRollLayout(Context context) {
            super(context);
        }

        public AutoRollLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public AutoRollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public void setTimeInterval(int interval){
            mInterval = interval;
        }

        /**
         * 创建两个模板View实例
         */
        private void createChildrenViews(Context context, BaseView baseView) {
            try {
                mTopView = (BaseView) baseView.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            // Each copy is inflated without a placeholder and added, so the two views overlap in
            // the FrameLayout.
            mTopView.getLayout(context, null);
            addView(mTopView.getView());

            try {
                mBelowView = (BaseView) baseView.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            mBelowView.getLayout(context, null);
            addView(mBelowView.getView());
            // The second copy stays hidden until the first slide moves it into view.
            mBelowView.getView().setVisibility(INVISIBLE);
        }

        /**
         * Moves the hidden copy one box height down, binds the next item to it, and slides both
         * copies up by that height over 200 ms; with three items, the box shows item 0, then 1, 2,
         * then 0 again.
         */
        private void startAnim(){
            View belowView = mBelowView.getView();
            // Uses the height recorded by the last onLayout.
            belowView.setTranslationY(mOffsetHeight);
            belowView.setVisibility(VISIBLE);

            if(mIndex >= mDataList.size()){
                mIndex = 0;
            }

            mBelowView.bindData(mDataList.get(mIndex++));

            ObjectAnimator anim01 = ObjectAnimator.ofFloat(mTopView.getView(),"translationY",0,-mOffsetHeight);
            anim01.setDuration(200);

            ObjectAnimator anim02 = ObjectAnimator.ofFloat(mBelowView.getView(), "translationY", mOffsetHeight, 0);
            anim02.setDuration(200);
            final AnimatorSet set = new AnimatorSet();
            set.playTogether(anim01,anim02);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // After the slide, the copy now on screen becomes the top view, and the old
                    // top, now above the box, is reused for the next item.
                    mMidView = mTopView;
                    mTopView = mBelowView;
                    mBelowView = mMidView;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            set.start();
        }


        /**
         * Each message runs one slide and schedules the next, so the loop keeps going while the
         * view is attached; the handler uses the Looper of the thread that creates it.
         */
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                startAnim();
                sendEmptyMessageDelayed(0, mInterval);
            }
        };

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // The first slide comes after a fixed 3000 ms, whatever the configured interval.
            mHandler.sendEmptyMessageDelayed(0, 3000);
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Removing pending messages stops the loop; attaching again restarts it.
            mHandler.removeMessages(0);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            mOffsetWidth = right - left;
            // The box height is the slide distance for both copies.
            mOffsetHeight = bottom - top;
        }

        private void setData(List<DataFieldUtil.Item> data) {
            mDataList.clear();

            // Fewer than two items throws; otherwise the items are copied in, the first is bound
            // to the top copy, and mIndex moves to 1.
            if (data == null || data.size() < 2) {
                throw new IllegalStateException("AutoScroll data was too less!");
            }

            mDataList.addAll(data);
            mTopView.bindData(data.get(mIndex++));
        }
    }
}
