/*
 * Builds a tree of BaseView objects from a config element and acts as the event hub for that tree.
 * init passes the "body" element to inflateViewBases. That method picks a BaseView class for each
 * tag and type from a static table, creates it, lets it parse its attributes, and recurses into
 * the children, attaching those it can resolve. getFinalView then sizes the root against a parent
 * ViewGroup and returns the real Android view, so init must run first. EventCallback calls are
 * forwarded to a host callback set with setEventCallback, and are ignored or return null when none
 * is set.
 */
package com.garvezo.openx.parse;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.garvezo.openx.manager.OrderManager;
import com.garvezo.openx.manager.SimpleDownlManager;
import com.garvezo.openx.parse.virtualView.BaseGroup;
import com.garvezo.openx.parse.virtualView.BaseView;
import com.garvezo.openx.parse.virtualView.ColorGroupLinear;
import com.garvezo.openx.parse.virtualView.GroupBody;
import com.garvezo.openx.parse.virtualView.GroupLinear;
import com.garvezo.openx.parse.virtualView.GroupPosition;
import com.garvezo.openx.parse.virtualView.LocationObserveNavigator;
import com.garvezo.openx.parse.virtualView.RefreshViewList;
import com.garvezo.openx.parse.virtualView.ViewAttributeSet;
import com.garvezo.openx.parse.virtualView.ViewBanner;
import com.garvezo.openx.parse.virtualView.ViewButton;
import com.garvezo.openx.parse.virtualView.ViewContentPager;
import com.garvezo.openx.parse.virtualView.ViewDivider;
import com.garvezo.openx.parse.virtualView.ViewImage;
import com.garvezo.openx.parse.virtualView.ViewImageText;
import com.garvezo.openx.parse.virtualView.ViewList;
import com.garvezo.openx.parse.virtualView.ViewMusicWidget;
import com.garvezo.openx.parse.virtualView.ViewNavigator;
import com.garvezo.openx.parse.virtualView.ViewRateBar;
import com.garvezo.openx.parse.virtualView.ViewStyle;
import com.garvezo.openx.parse.virtualView.ViewText;
import com.garvezo.openx.parse.virtualView.ViewTopMsg;
import com.garvezo.openx.util.DataFieldUtil;
import com.garvezo.openx.util.Element;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/************************************************
 *
 * Doc
 * 界面解析与交互类，主要用来完成界面的解析与后期交互，也是整个Widget中的核心类之一.
 * Function
 * initHandler 检查当前是否运行在主线程，否则抛出异常。
 *
 * inflateViewBases 将Config XMl根据标签创建相应标签实例，并将标签下的子节点递归添加到group中
 * loadListTemplate 请求列表项的模板，通过给定的list节点，取其下第一个可识别的子节点创建view
 *
 *  总体来说，当前类通过view逻辑树实现页面管理，在初始化页面时，我们通过Config XML来创建(inflate)一个View的树，递归方式实现
 *
 *************************************************/
public class LayoutParser implements EventCallback, NavigatorPageCreator {
    /**
     * Keys are the tag alone for body and page, and the tag plus its type attribute for div and
     * element. For example, "div" + "list" gives "divlist", which maps to ViewList, and a div with
     * no type uses "div" itself.
     */
    private static HashMap<String, Class<? extends BaseView>> viewBaseMaps = new HashMap<String, Class<? extends BaseView>>();

    static {
        /**About body, div标签**/

        viewBaseMaps.put(ViewConstant.DIV_TYPE_BODY, GroupBody.class);
        viewBaseMaps.put(ViewConstant.DIV_TYPE_DIV + "", GroupLinear.class);
        viewBaseMaps.put(ViewConstant.DIV_TYPE_DIV + "position", GroupPosition.class);
        viewBaseMaps.put(ViewConstant.DIV_TYPE_DIV + "fix", ColorGroupLinear.class);

        /**About  元素标签**/

        viewBaseMaps.put(ViewConstant.DIV_TYPE_ELEMENT + "img", ViewImage.class);
        viewBaseMaps.put(ViewConstant.DIV_TYPE_ELEMENT + "divider", ViewDivider.class);
        // Banner, list, nav and the other composite views are keyed under the div prefix, so the
        // config must declare them as div tags with that type, not as element tags.
        viewBaseMaps.put(ViewConstant.DIV_TYPE_DIV + "banner", ViewBanner.class);
        viewBaseMaps.put(ViewConstant.DIV_TYPE_ELEMENT + "text", ViewText.class);
        viewBaseMaps.put(ViewConstant.DIV_TYPE_ELEMENT + "button", ViewButton.class);
        viewBaseMaps.put(ViewConstant.DIV_TYPE_DIV + "list", ViewList.class);
        viewBaseMaps.put(ViewConstant.DIV_TYPE_ELEMENT + "musicbox", ViewMusicWidget.class);
        viewBaseMaps.put(ViewConstant.DIV_TYPE_DIV + "nav", ViewNavigator.class);
        viewBaseMaps.put(ViewConstant.DIV_TYPE_DIV + "navigation", LocationObserveNavigator.class);
        viewBaseMaps.put(ViewConstant.DIV_TYPE_ELEMENT + "starrate", ViewRateBar.class);

        viewBaseMaps.put(ViewConstant.DIV_TYPE_PAGE, ViewContentPager.class);
        viewBaseMaps.put(ViewConstant.DIV_TYPE_DIV + "refreshList", RefreshViewList.class);

        viewBaseMaps.put(ViewConstant.DIV_TYPE_DIV + "pictext", ViewImageText.class);
        viewBaseMaps.put(ViewConstant.DIV_TYPE_DIV + "rollbox", ViewTopMsg.class);
    }

    /**
     * Created lazily by addWindowView from the first context passed to it.
     */
    WindowManager mWindowManager;

    DataResource mDataSource = null;
    BaseView mViewRoot = null;
    View mDownloadManagerView = null;
    /**
     * Each onStateChange call reaches every listener in the order they were added. This class has
     * no way to remove a listener.
     */
    List<StateChangeListener> mStateChangeListeners = new ArrayList<StateChangeListener>();
    private EventCallback mEventCallback = null;
    private NavigatorPageCreator mNavigatorPageCreator = null;

    /**
     * Replaces any earlier root. One ViewAttributeSet, which is given this parser, is reused for
     * every node during inflation.
     */
    public void init(Element rootElement, DataResource dataSource, Context context) {
        mDataSource = dataSource;
        ViewAttributeSet baseAttr = new ViewAttributeSet(dataSource, this);
        mViewRoot = inflateViewBases(rootElement.getAttribute("body"), baseAttr, context);
    }


    /**
     * 创建dom树需要运行在UI线程，所以初始化的时候需要保证在主线程
     */
    public void initHandler() {
        // Does nothing on the main thread, so it can be called as a guard before views are built.
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new IllegalStateException("Run on wrong thread.");
    }

    /**
     * 设置当前尺寸大小，如果根view已挂载到父容器，就会重新布局
     */
    public void requestLayout(int width, int height) {
        if (mViewRoot != null && mViewRoot.getContainerView() != null) {
            // Resizes only once the root view is built and has a parent. Before that, the size is
            // set in getFinalView.
            ViewGroup container = (ViewGroup) mViewRoot.getContainerView().getParent();
            if (container != null) {
                // The root's sizes are recomputed from the new width and height before the root
                // and then its parent are asked to lay out again, so the parent picks up the new
                // size.
                mViewRoot.measureRealSize(width, height);
                mViewRoot.requestLayout();
                container.requestLayout();
            }
        }
    }

    public void onStateChange(int keyCode, int arg, Object extData) {
        // Runs synchronously on the caller's thread.
        for (StateChangeListener listener : mStateChangeListeners)
            listener.onStateChanged(keyCode, arg, extData);
    }

    public void registerStateChangeListener(StateChangeListener listener) {
        mStateChangeListeners.add(listener);
    }

    /**
     * Casts the root to GroupBody, so this works only when the config root resolved to a body
     * element; any other root class throws ClassCastException.
     */
    public void snapToTop() {
        if (mViewRoot != null)
            ((GroupBody) mViewRoot).snapToTop();
    }

    /**
     * Entries already held win over incoming ones with the same id. If no resource exists yet, the
     * incoming one is adopted as is.
     */
    public void mergeDataResource(DataResource dataSource) {
        if (mDataSource != null)
            mDataSource.mergeDataResource(dataSource);
        else
            mDataSource = dataSource;
    }

    public DataResource getDataResource() {
        return mDataSource;
    }

    public void setDownloadManagerView(View managerView) {
        mDownloadManagerView = managerView;
    }

    public View getDownloadManagerView() {
        return mDownloadManagerView;
    }

    public BaseView findSpecialView(int id) {
        // Returns null before init has built a root.
        return mViewRoot != null ? mViewRoot.findViewByID(id) : null;
    }

    /**
     * @return 布局最底层容器
     */
    public View getFinalView(Context context, ViewGroup view) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Null when init produced no root, for example when the body element resolved to no class.
        if (mViewRoot == null)
            return null;
        // Default params come from the given parent itself, so the root gets the params type that
        // this container expects.
        ViewGroup.LayoutParams lyParams = generateDefaultLayoutParams(view);
        mViewRoot.setLayoutParameter(lyParams);
        mViewRoot.prepareViewLinked(mViewRoot);
        // Params and links are set before measuring. Measuring uses the parent's current width and
        // height, which are 0 if that parent has not been laid out yet.
        mViewRoot.measureRealSize(view.getWidth(), view.getHeight());
        return mViewRoot.getLayout(context, null);
    }

    /**
     * Shows a view in its own non-focusable, translucent window, sized to the view's measured size
     * and placed by its style's corner and offsets.
     */
    public void addWindowView(Context context, BaseView view) {
        if (mWindowManager == null)
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.TRANSLUCENT;
        params.width = view.getMeasuredWidth();
        params.height = view.getMeasureHeight();
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        ViewGroup.LayoutParams viewParams = view.getLayoutParams();

        // With margin params, the corner picks the gravity and the margins on that corner's sides
        // are added to the style offsets. For example, corner 2 with offset (10, 20), rightMargin
        // 5 and bottomMargin 8 gives right|bottom gravity with x = 15 and y = 28, measured from
        // that corner.
        if (viewParams instanceof ViewGroup.MarginLayoutParams) {
            ViewStyle mStyle = view.getViewStyle();
            int[] positionMargin = mStyle.getPositionMargin();
            params.x = positionMargin[0];
            params.y = positionMargin[1];

            switch (mStyle.getPositionCorner()) {
                case 0:
                    params.gravity = Gravity.LEFT | Gravity.TOP;
                    params.x += ((ViewGroup.MarginLayoutParams) viewParams).leftMargin;
                    params.y += ((ViewGroup.MarginLayoutParams) viewParams).topMargin;
                    break;

                case 1:
                    params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                    params.x += ((ViewGroup.MarginLayoutParams) viewParams).leftMargin;
                    params.y += ((ViewGroup.MarginLayoutParams) viewParams).bottomMargin;
                    break;

                case 2:
                    params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    params.x += ((ViewGroup.MarginLayoutParams) viewParams).rightMargin;
                    params.y += ((ViewGroup.MarginLayoutParams) viewParams).bottomMargin;
                    break;

                case 3:
                    params.gravity = Gravity.RIGHT | Gravity.TOP;
                    params.x += ((ViewGroup.MarginLayoutParams) viewParams).rightMargin;
                    params.y += ((ViewGroup.MarginLayoutParams) viewParams).topMargin;
                    break;

                // Any other corner value leaves gravity unset and uses only the style offsets.
                default:
                    break;
            }
        } else {
            // Without margin params the window is pinned at the top-left, and x and y keep their
            // default of 0.
            params.gravity = Gravity.LEFT | Gravity.TOP;
        }

        mWindowManager.addView(view.getView(), params);
    }

    private <L extends ViewGroup.LayoutParams> L generateDefaultLayoutParams(ViewGroup view) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // generateDefaultLayoutParams is protected on ViewGroup, so it is reached by reflection.
        // invoke still dispatches to the override of the given container's class, and reflection
        // failures propagate to getFinalView's caller.
        Method minnalMethod = ViewGroup.class.getDeclaredMethod("generateDefaultLayoutParams");
        minnalMethod.setAccessible(true);
        return (L) minnalMethod.invoke(view);
    }

    /**
     * Recursive. Each node resets the shared attribute set and loads it from its own style before
     * parsing, and it finishes parsing before any child reuses the set. Tags with no registered
     * class, and any exception while building a node, give null, which drops that node's whole
     * subtree. An IllegalStateException from searchTargetClass is raised before the try block and
     * so reaches the caller.
     */
    public static BaseView inflateViewBases(Element root, ViewAttributeSet baseAttr, Context context) {
        Class<? extends BaseView> viewClass = searchTargetClass(root);

        if (viewClass != null) {
            try {
                baseAttr.clearAttrbuteSet();
                Element style = root.getAttribute(ViewConstant.DIV_STYLE);
                baseAttr.loadAttribute(style != null ? style.getText() : null);
                // newInstance needs a public no-argument constructor on every registered class.
                BaseView view = viewClass.newInstance();
                view.parseAttribute(root, baseAttr, context);
                List<Element> childElements = root.getChildren();

                if (childElements != null) {
                    for (Element elf : childElements) {
                        BaseView childView = inflateViewBases(elf, baseAttr, context);

                        // Resolved children are kept only under a BaseGroup; under a leaf view
                        // they are built and then discarded.
                        if (childView != null && view instanceof BaseGroup) {
                            ((BaseGroup) view).addViewInternal(childView);
                        }
                    }
                }

                return view;
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    private static Class<? extends BaseView> searchTargetClass(Element target) {
        String type = target.getTag();
        Class<? extends BaseView> viewClass = null;
        // body and page resolve by tag alone, and div resolves by its type, defaulting to plain
        // "div". element requires a non-empty type and throws without one. An unknown type or any
        // other tag gives null.
        if (type.equals(ViewConstant.DIV_TYPE_BODY)) {
            viewClass = viewBaseMaps.get(type);
        } else if (type.equals(ViewConstant.DIV_TYPE_DIV)) {
            Element divType = target.getAttribute(ViewConstant.DIV_TAG_TYPE);
            String subType = divType != null ? divType.getText() : "";
            viewClass = viewBaseMaps.get(ViewConstant.DIV_TYPE_DIV + subType);
        } else if (type.equals(ViewConstant.DIV_TYPE_ELEMENT)) {
            String subType = null;
            try {
                // A missing type attribute shows up as a caught NullPointerException and leaves
                // subType null.
                subType = target.getAttribute(ViewConstant.DIV_TAG_TYPE).getText();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            if (subType != null && !TextUtils.isEmpty(subType)) {
                viewClass = viewBaseMaps.get(ViewConstant.DIV_TYPE_ELEMENT + subType);
            } else {
                throw new IllegalStateException("missing attribute in config xml");
            }
        } else if (type.equals(ViewConstant.DIV_TYPE_PAGE)) {
            viewClass = viewBaseMaps.get(ViewConstant.DIV_TYPE_PAGE);
        }
        return viewClass;
    }

    /**
     * @param templateRoot 模板根节点，实际模板为根节点下第一个可识别的子节点；
     * @return BaseView
     */
    public BaseView loadListTemplate(Element templateRoot, ViewAttributeSet baseAttr, Context context) {
        // Skips leading children that resolve to no class and inflates only the first that does.
        // Returns null if none resolves or if building that child fails. An element child without
        // a type throws here too.
        List<Element> childElements = templateRoot.getChildren();
        BaseView childView = null;

        for (int i = 0; i < childElements.size(); i++) {
            Element elf = childElements.get(i);
            Class<? extends BaseView> viewClass = searchTargetClass(childElements.get(i));

            if (viewClass != null) {
                childView = inflateViewBases(elf, baseAttr, context);
                break;
            }
        }
        return childView;
    }

    /**
     * Follows the same inflation rules as the main tree, but the result is returned without being
     * attached to the root.
     */
    public BaseView loadPageContent(Element elf, ViewAttributeSet baseAttr, Context context) {
        BaseView view = null;

        view = inflateViewBases(elf, baseAttr, context);

        return view;
    }

    public void setEventCallback(EventCallback eventCallback) {
        mEventCallback = eventCallback;
    }

    public void setNavigatorPageCreator(NavigatorPageCreator navigatorPageCreator) {
        mNavigatorPageCreator = navigatorPageCreator;
    }

    public void onPageSwitch(BaseInterface.PageSwitcherInterface view, int switchTo) {
        if (view != null)
            view.setCurrentPage(switchTo);
    }

    public void requestPageContent(BaseInterface.PageSwitcherInterface view, DataFieldUtil.Item item) {
        if (mEventCallback != null)
            mEventCallback.requestPageContent(view, item);
    }

    public void onContentSwitch(View v, DataFieldUtil.Item item) {
        if (mEventCallback != null)
            mEventCallback.onContentSwitch(v, item);
    }

    public void startActivity(View v, int actiontype, DataFieldUtil.Item item) {
        // The outer if governs both branches, so action type 25 scrolls the root to the top only
        // when a host callback is set. Otherwise the call is dropped.
        if (mEventCallback != null)
            if (actiontype == 25)
                snapToTop();
            else
                mEventCallback.startActivity(v, actiontype, item);
    }

    public void requestMore(View target, DataFieldUtil.Item ly) {
        if (mEventCallback != null)
            mEventCallback.requestMore(target, ly);
    }

    public SimpleDownlManager getDownloadManager() {
        return mEventCallback != null ? mEventCallback.getDownloadManager() : null;
    }

    public OrderManager getOrderManager() {
        // Null without a host callback; ExternalAttribute treats a null order manager as not
        // subscribed.
        return mEventCallback != null ? mEventCallback.getOrderManager() : null;
    }

    public void onUpdateList(boolean directModicate, DataFieldUtil.Item dataCache, BaseInterface.OnDataChangeListener listener) {
        if (mEventCallback != null)
            mEventCallback.onUpdateList(directModicate, dataCache, listener);
    }

    @Override
    public View[] createPreparedView(int pointerPosition) {
        // Delegates to the creator set with setNavigatorPageCreator, or returns null when none is
        // set.
        return mNavigatorPageCreator != null ? mNavigatorPageCreator.createPreparedView(pointerPosition) : null;
    }
}
