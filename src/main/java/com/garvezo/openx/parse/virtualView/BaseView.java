/*
 * Base class for the virtual views built from a parsed element tree. parseAttribute reads the id,
 * the subclass style, the click action and the expand type from an element. measureRealSize then
 * writes pixel sizes into the layout params handed over by setLayoutParameter, which must be set
 * before any measuring. getLayout has the subclass create the real Android view and then applies
 * background, padding, layout params, click action and external observer, in that order. bindData
 * pushes a data item first to the action and then to the content, and clone copies a view so it
 * can be reused with its own style, action and params.
 */
package com.garvezo.openx.parse.virtualView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.garvezo.openx.parse.ActionEvent;
import com.garvezo.openx.parse.ExternalAttribute;
import com.garvezo.openx.parse.LayoutParser;
import com.garvezo.openx.parse.ViewPaserUtil;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.Element;
import com.garvezo.openx.util.ImageLoaderUtil;
import com.garvezo.openx.util.OpenUtil;

/**
 * 基类  实现VirtualView的通用接口
 */
public abstract class BaseView implements Cloneable{

	/**
	 * Sentinel for "no viewid": findViewByID and findViewByViewID never match a view still holding
	 * it, even when -1 is asked for.
	 */
	protected final int VIEW_NO_ID = -1; //VirtualView中未配置ID
	protected ViewStyle mViewStyle = null; //View 的 Style
	protected int mId = VIEW_NO_ID; //通过该值查找VirtualView
	/**
	 * Also serves as the tag for findViewByTag; an empty value means the view has no tag and never
	 * matches.
	 */
	protected String mExpandType = ""; //外部类型 通过该值获取 外部数据
	protected int mExpandAttrHeight = -1; //wrap_content -> external to add
	protected ActionEvent mAction = null; // 返回事件 click返回事件 以及target_id 以及ajax请求，局部刷新等
	protected ExternalAttribute mExternalAttr = null; //当Tag存在时，添加该成员，若tag 值为空，则为NULL
	protected LayoutParser mLayoutParser = null;

	/**
	 * Returned by getLayout and getContentView; a subclass may make it a wrapper around
	 * mContainerView, so the two need not be the same view.
	 */
	protected View mBackgroundView = null; // VirtualView实现的View (注:有些View可能不具有该View) 例如BodyView
	protected View mContainerView = null; // 包含该View的容器View (重绘过程中容器对其进行offset等变换)
	/**
	 * Set by setLayoutParameter or, in clone, by the parent's generateLayoutParameter;
	 * setMeasureSize writes into it, so it must be non-null before measuring.
	 */
	private ViewGroup.LayoutParams mLayoutParams = null; //存储作为child时的LayoutParams
	/**
	 * Both sizes can hold -2 (wrap content); the getters then report 0.
	 */
	private int mMeasureWidth = 0; //存储测量时的宽度
	private int mMeasuredHeight = 0; //存储测量时的高度
	BaseGroup mParent = null;

	/**
	 * LAYOUT_BIT_SIZE is static and already 29 when instances are built, so the flag starts with
	 * every bit set except bit 29.
	 */
	int mLayoutFlag = ~(1 << LAYOUT_BIT_SIZE);//标志位
	static int LAYOUT_BIT_SIZE = 29; //标志位 所占位数
	
	public static final String FIELD_VIEW_ID = "viewid";
	public static final String FIELD_ACTION = "onclick";
	public static final String FIELD_EXPAND_ATTR = "expandtype";
	public final static String FIELD_EXPAND_ATTR_HEIGHT = "expandAttr";


	public abstract void createView(Context context, BaseGroup parent);
	public abstract void parseStyleAttribute(Element attribute, ViewAttributeSet attributeContainer, Context context);
	public abstract void bindContentData(DataFieldUtil.Item item);

	public void requestLayout(){
		if(mBackgroundView != null) {
			// Re-applies the params object after setMeasureSize has changed its width and height.
			mBackgroundView.setLayoutParams(mLayoutParams);
		}
	}
	public View getContentView(){
		return mBackgroundView;
	}

	/**
	 *  每当获得View 以及 ID 后 当前VirtualView 获取 对应的 ajax Util 以 View 更新
	 *
	 * @param head VirtualView 获取对应的Ajaxutil 以 VirtualView更新(加入遍历的顺序便于 更新)
	 */
	public void prepareViewLinked(BaseView head){ }

	/**
	 * 消耗测试  传入的测量值 为 父VirtualView 减去其他样式(padding 等)的可用剩余值,若是绝对值则为 绝对值
	 * 以及 当前 VirtualView 相对父VirtualView的剩余的相对值?? 相对值与父剩余 相乘
	 * param measureWidth 传入的测量的宽度
	 * param measureHeight 传入的测量的长度
	 */
	public void measureRealSize(int measureWidth, int measureHeight) {
		// The style's size is turned into pixels against the size the parent passes in, and
		// getRealSize then decides the value stored, which may be a wrap-content marker rather
		// than a pixel count.
		int width = ViewPaserUtil.parseSizeToPix(measureWidth, mViewStyle.mWidth);
		int height = ViewPaserUtil.parseSizeToPix(measureHeight, mViewStyle.mHeight);
		setMeasureSize(
				ViewPaserUtil.getRealSize(width, mViewStyle.mWidth),
				ViewPaserUtil.getRealSize(height, mViewStyle.mHeight));
	}

	protected void setMeasureSize(int measureWidth, int measureHeight) {
		mMeasureWidth = measureWidth;
		mMeasuredHeight = measureHeight;
		mLayoutParams.width = mMeasureWidth;
		mLayoutParams.height = mMeasuredHeight;
	}

	public ViewStyle getViewStyle() {
		return mViewStyle;
	}
	/**
	 * 通用属性  action events和external events
	 * @param ele
	 * @param attributeContainer
	 * @param context
	 */
	public void parseAttribute(Element ele, ViewAttributeSet attributeContainer, Context context){
		// Stored first because parseActionEvent and parseExternalAttribute pass the parser on to
		// the objects they create.
		mLayoutParser = attributeContainer.getLayoutParser();
		parseViewProperties(ele, attributeContainer, context);
		parseStyleAttribute(ele, attributeContainer, context);
		parseActionEvent(ele, attributeContainer, context);
		parseExternalAttribute(ele, attributeContainer, context);
	}

	public void parseViewProperties(Element ele, ViewAttributeSet attributeContainer, Context context){
		Element viewIDAttr = ele.getAttribute(FIELD_VIEW_ID);
		if(viewIDAttr != null) {
			String id = viewIDAttr.getText();
			try {
				// An empty id leaves mId at -1, and non-numeric text is caught, so parsing goes on
				// and the view just cannot be found by id.
				if (!TextUtils.isEmpty(id)){
					mId = Integer.parseInt(id);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void parseActionEvent(Element ele, ViewAttributeSet attributeContainer, Context context){
		Element click = ele.getAttribute(FIELD_ACTION);
		if(click != null) {
			// Replaces any action set earlier through setActionEvent.
			mAction = new ActionEvent(context, click.getText(), attributeContainer.getDataResource(), mLayoutParser);
		}
	}

	public void setActionEvent(ActionEvent action){
		mAction = action;
	}

	public void parseExternalAttribute(Element ele, ViewAttributeSet attributeContainer, Context context){
		Element expandType = ele.getAttribute(FIELD_EXPAND_ATTR);
		if(expandType != null){ //创建external观察对象 以及
			mExpandType = expandType.getText();
			// The observer is only created here; it is started later by initExternalAttribute
			// during getLayout.
			mExternalAttr = new ExternalAttribute(this, mExpandType, mLayoutParser);
		}
		Element expandAttr = ele.getAttribute(FIELD_EXPAND_ATTR_HEIGHT);
		if(expandAttr != null){
			// Unlike viewid, non-numeric text here is not caught, so NumberFormatException leaves
			// parseAttribute.
			mExpandAttrHeight = Integer.valueOf(expandAttr.getText());
		}
	}

	public BaseView findViewByID(int id) {
		return -1 != mId && mId == id ? this : null;
	}

	public View findViewByViewID(int id) {
		return ((-1 != mId) && (mId == id)) ? getContentView() : null;
	}

	public BaseView findViewByTag(String tag){
		if(TextUtils.isEmpty(mExpandType))
			return null;
		return mExpandType.equals(tag) ? this : null;
	}

	public void bindActionTargetId(){
		if(mAction != null) {
		}
	}

	public void initBackground(){
		if(mViewStyle != null){ //设置背景
			if(!TextUtils.isEmpty(mViewStyle.mBackgroundImg)) {
				// A background image takes priority; the background colour is ignored when one is
				// given.
				ImageLoaderUtil.getInstance().loadBackground(mViewStyle.mBackgroundImg, mBackgroundView, mViewStyle.border_radius);
			}else{
				// Equal start and end colours give a solid fill that keeps the border radius.
				Drawable background = OpenUtil.getGradientDrawable(0, mViewStyle.border_radius, mViewStyle.mBackgroundColor, mViewStyle.mBackgroundColor);
				mBackgroundView.setBackgroundDrawable(background);
			}
		}
	}

	public void initActionEvent(){
		// Needs both an action and a container, so before createView has run this does nothing;
		// bindActionData calls it again so the listener is reattached after each bind.
		if(mAction != null && mContainerView != null){
			mContainerView.setTag("".equals(mId) ? "": mId);
			mAction.attachActionEvent(mContainerView);
		}
	}

	public void initExternalAttribute(){
		if(mExternalAttr != null) {
			mExternalAttr.startObserver();
		}
	}

	public void initPadding(){
		// Uses mContainerView, so createView must have called setContainerView before getLayout
		// gets here.
		mContainerView.setPadding(mViewStyle.mPaddingLeft, mViewStyle.mPaddingTop, mViewStyle.mPaddingRight, mViewStyle.mPaddingBottom);
	}

	public void setContainerView(View container, View backgroundView){
		mContainerView = container;
		mBackgroundView = backgroundView;
	}

	public void bindData(DataFieldUtil.Item data){
		// The action gets the item before the content is bound, so click handling sees the same
		// data the view shows.
		bindActionData(data);
		bindContentData(data);
	}
	public void bindIndex(int position){
		if(mAction != null) {
			mAction.bindIndex(position);
		}
	}
	public void bindActionData(DataFieldUtil.Item data){
		if(mAction != null) {
			mAction.bindData(data);
		}
		initActionEvent();
	}

	public View getLayout(Context context, BaseGroup group){
		// The parent is set before createView so the subclass can use it while building its view.
		mParent = group;
		createView(context, group);
		// These steps use mBackgroundView and mContainerView, so createView must have set both
		// through setContainerView.
		initBackground();
		initPadding();
		// Window views are given no layout params.
		if(!mViewStyle.isWindowView()){ //window view 不能设置
			mBackgroundView.setLayoutParams(mLayoutParams);
		}
		initActionEvent();
		initExternalAttribute();

		return mBackgroundView;
	}
	public View getView(){
		return mBackgroundView;
	}


	public void setLayoutParameter(ViewGroup.LayoutParams layoutParams) {
		mLayoutParams = layoutParams;
	}
	public ViewGroup.LayoutParams getLayoutParams(){
		return mLayoutParams;
	}
	public View getContainerView() {
		return mContainerView;
	}
	public BaseGroup getParent() {
		return mParent;
	}
	public void setVisibility(int visable){
		// Setting the same visibility again does nothing, and a view not yet created only has its
		// style updated.
		if(visable != mViewStyle.getVisibility()) {
			mViewStyle.setVisibility(visable);
			if (mBackgroundView != null)
				mBackgroundView.setVisibility(visable);
		}
	}
	public int getVisibility(){
		return mViewStyle.getVisibility();
	}
	public int getMeasuredWidth(){
		return -2 == mMeasureWidth ? 0 : mMeasureWidth;
	}
	public int getMeasureHeight(){
		return -2 == mMeasuredHeight ? 0 : mMeasuredHeight;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// super.clone copies fields shallowly, so the mutable parts are replaced below to keep the
		// copy from sharing them with the original.
		BaseView cloneView = (BaseView)super.clone();
		if(mViewStyle != null)
			cloneView.mViewStyle = (ViewStyle) mViewStyle.clone();
		if(mAction != null)
			cloneView.mAction = (ActionEvent) mAction.clone();
		if(mParent != null) {
			// Fresh params come from the parent and receive the original's measured size; without
			// a parent the copy keeps the original's params object.
			cloneView.mLayoutParams = mParent.generateLayoutParameter(cloneView);
			cloneView.setMeasureSize(mMeasureWidth, mMeasuredHeight);
		}
		if(TextUtils.isEmpty(mExpandType)){
			cloneView.mExpandType = new String(mExpandType);
		}
		if(mExternalAttr != null){
			// Rebuilt around the copy so its observer updates the copy and not the original.
			cloneView.mExternalAttr = new ExternalAttribute(cloneView, cloneView.mExpandType, mLayoutParser);
		}
		return cloneView;
	}
}
