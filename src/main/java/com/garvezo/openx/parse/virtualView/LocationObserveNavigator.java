package com.garvezo.openx.parse.virtualView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvezo.openx.parse.ActionEvent;
import com.garvezo.openx.parse.BaseInterface;
import com.garvezo.openx.parse.DataResource;
import com.garvezo.openx.parse.StateChangeListener;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.Element;
import com.garvezo.openx.util.ImageLoaderUtil;
import com.garvezo.openx.util.ResourcesUtil;

import java.util.List;

/**
 * Tab bar of a tabbed page, tag div type "navigation". With a datasource, its first child is the
 * tab template: one tab is built per item, bound to it (texts, images and their navSelected
 * values), and opens the item's "link" ("page:<id>", "local:my", "local:vip"...). Without one,
 * each child is a tab and opens its own onclick (on the tab or on the first element that has one).
 * The navigator links itself to the page's ViewContentPager: a tap switches the pager, a swipe
 * moves the highlight, and a page shown for the first time asks the host for its content. As a
 * LocationObserveInterface the body keeps it fixed above the scrolling content.
 */
public class LocationObserveNavigator extends GroupLinear implements BaseInterface.NavigatorInterface,
		BaseInterface.LocationObserveInterface {

	public static final String VIEW_TAG = "navigation";
	static final String FIELD_DATA_SOURCE = "datasource";

	static final String FIELD_LINK = "link";

	List<DataFieldUtil.Item> mList = null;
	BaseInterface.PageSwitcherInterface mPageSwitcher = null;
	int mCurrentIndex = 0;
	private Context mContext;
	private DataResource mDataResource;
	private boolean mTabsBuilt = false;

	@Override
	public void parseStyleAttribute(Element ele, ViewAttributeSet atts, Context context) {
		super.parseStyleAttribute(ele, atts, context);
		mContext = context;
		mDataResource = atts.getDataResource();
		Element elf = ele.getAttribute(FIELD_DATA_SOURCE);
		if (elf != null && !TextUtils.isEmpty(elf.getText())) {
			DataFieldUtil.DataList list = mDataResource.getList(elf.getText());
			if (list != null) {
				mList = list.getDataList();
			}
		}
		atts.getLayoutParser().registerStateChangeListener(mStateChangeListener);
	}

	/** One tab per data item, cloned from the first child, each opening the item's link. */
	private void buildTabs() {
		mTabsBuilt = true;
		if (mList == null || mChildren.isEmpty()) {
			return;
		}
		BaseView template = mChildren.get(0);
		mChildren.clear();
		for (DataFieldUtil.Item item : mList) {
			try {
				BaseView tab = (BaseView) template.clone();
				String link = item.getValue(FIELD_LINK);
				if (!TextUtils.isEmpty(link)) {
					tab.setActionEvent(new ActionEvent(mContext, link, mDataResource, mLayoutParser));
				}
				tab.bindData(item);
				mChildren.add(tab);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void measureRealSize(int parentWidth, int parentHeight) {
		if (!mTabsBuilt) {
			buildTabs();
		}
		super.measureRealSize(parentWidth, parentHeight);
	}

	@Override
	public void prepareViewLinked(BaseView root) {
		if (!mTabsBuilt) {
			buildTabs();
		}
		super.prepareViewLinked(root);
		ViewContentPager pager = findContentPager(root);
		for (int i = 0; i < mChildren.size(); i++) {
			BaseView tab = mChildren.get(i);
			tab.bindIndex(i);
			ActionEvent event = findTabAction(tab);
			if (event != null && pager != null) {
				event.attachPageSwitchView(pager);
			}
		}
		if (pager != null && mChildren.size() > 0) {
			pager.setNavigator(this, root);
		}
	}

	@Override
	public void createView(Context context, BaseGroup group) {
		super.createView(context, group);
		onNavigatorChange(mCurrentIndex);
	}

	@Override
	public void onNavigatorChange(int position) {
		mCurrentIndex = position;
		for (int i = 0; i < mChildren.size(); i++) {
			View tabView = mChildren.get(i).getView();
			if (tabView != null) {
				markSelected(tabView, i == position);
			}
		}
	}

	@Override
	public int getItemSize() {
		return mChildren.size();
	}

	@Override
	public int getCurrentIndex() {
		return mCurrentIndex;
	}

	@Override
	public void setPageSwitchInterface(BaseInterface.PageSwitcherInterface instance) {
		mPageSwitcher = instance;
	}

	@Override
	public void requestNavigatorContent(int position) {
		if (mPageSwitcher == null || position < 0 || position >= mChildren.size()) {
			return;
		}
		ActionEvent event = findTabAction(mChildren.get(position));
		if (event != null && event.getFinalData() != null) {
			mPageSwitcher.setContentPageState(position, 0);
			mLayoutParser.requestPageContent(mPageSwitcher, event.getFinalData());
		}
	}

	@Override
	public void onLocationChange(int max, int location) {
		// stays where it is while the content scrolls
	}

	@Override
	public void setMaxLocationChange(int max, int view) {
	}

	/**
	 * State STATE_RED_NUM with the action of a tab (e.g. "local:my") puts a red dot on that tab.
	 */
	private StateChangeListener mStateChangeListener = new StateChangeListener() {
		@Override
		public void onStateChanged(int key, int code, Object obj) {
			if (key != STATE_RED_NUM || obj == null) {
				return;
			}
			for (BaseView tab : mChildren) {
				ActionEvent event = findTabAction(tab);
				if (event != null && obj.equals(event.getActionStr()) && tab.getView() != null) {
					showRedDot(tab.getView());
				}
			}
		}
	};

	private void showRedDot(final View tabView) {
		if (tabView.getWidth() == 0) {
			tabView.post(new Runnable() {
				@Override
				public void run() {
					if (tabView.getWidth() > 0) showRedDot(tabView);
				}
			});
			return;
		}
		Drawable dot = ResourcesUtil.getDrawable("generic_shape_round_red");
		if (dot == null) {
			return;
		}
		int size = tabView.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("generic_tab_red_icon"));
		int right = tabView.getWidth() - tabView.getPaddingRight();
		dot.setBounds(right - size, tabView.getPaddingTop(), right, tabView.getPaddingTop() + size);
		tabView.getOverlay().clear();
		tabView.getOverlay().add(dot);
	}

	/**
	 * Texts take the colour and images the icon stored under tag_navSelected or tag_navUnSelected
	 * by ViewText and ViewImage.
	 */
	private void markSelected(View view, boolean selected) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				markSelected(group.getChildAt(i), selected);
			}
		}
		Object value = selected ? view.getTag(ResourcesUtil.getId("tag_navSelected")) : null;
		if (value == null) {
			value = view.getTag(ResourcesUtil.getId("tag_navUnSelected"));
		}
		if (value instanceof Integer && view instanceof TextView) {
			((TextView) view).setTextColor((Integer) value);
		} else if (value instanceof String && view instanceof ImageView && !TextUtils.isEmpty((String) value)) {
			ImageLoaderUtil.getInstance().loadImage((String) value, (ImageView) view,
					ImageLoaderUtil.createRoundedDisplayImageOptions(0));
		}
	}

	private static ActionEvent findTabAction(BaseView tab) {
		if (tab.mAction != null) {
			return tab.mAction;
		}
		if (tab instanceof BaseGroup) {
			for (BaseView child : ((BaseGroup) tab).mChildren) {
				ActionEvent event = findTabAction(child);
				if (event != null) {
					return event;
				}
			}
		}
		return null;
	}

	private static ViewContentPager findContentPager(BaseView view) {
		if (view instanceof ViewContentPager) {
			return (ViewContentPager) view;
		}
		if (view instanceof BaseGroup) {
			for (BaseView child : ((BaseGroup) view).mChildren) {
				ViewContentPager pager = findContentPager(child);
				if (pager != null) {
					return pager;
				}
			}
		}
		return null;
	}
}
