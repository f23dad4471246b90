/*
 * An abstract container node in a tree of BaseView virtual views, holding ordinary children and
 * window children in separate lists. addViewInternal asks the subclass for layout params and
 * routes each child by its style. Building, measuring, index and data binding, link preparation,
 * layout requests and cloning all run this node's own step first, then recurse into ordinary
 * children, then window children. Subclasses build ordinary children through addBaseChildren.
 * Window children are built here and handed to mLayoutParser.
 */
package com.garvezo.openx.parse.virtualView;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.garvezo.openx.util.DataFieldUtil;

import java.util.ArrayList;

public abstract class BaseGroup extends BaseView {

    /**
     * Ordinary children in insertion order; never null.
     */
    ArrayList<BaseView> mChildren = new ArrayList<>();
    /**
     * Created on the first window child, so every traversal checks it for null.
     */
    ArrayList<BaseView> mWindowChildren = null;

    public void addViewInternal(BaseView baseView) {
        // The subclass decides the params type, so each child carries params matching this group's
        // kind before it is stored.
        ViewGroup.LayoutParams layoutParams = generateLayoutParameter(baseView);
        baseView.setLayoutParameter(layoutParams);
        if (!baseView.mViewStyle.isWindowView()) {
            mChildren.add(baseView);
        } else {
            if (mWindowChildren == null)
                mWindowChildren = new ArrayList<>();
            mWindowChildren.add(baseView);
        }
    }

    @Override
    public View getLayout(Context context, BaseGroup parent) {
        super.getLayout(context, parent);

        addBaseChildren(context, parent);
        addWindowChildren(context, parent);

        return getView();
    }

    /**
     * Hook for subclasses to build and attach ordinary children; the default builds none.
     */
    public void addBaseChildren(Context context, BaseGroup parent) {

    }

    public void addWindowChildren(Context context, BaseGroup parent) {
        if (mWindowChildren != null) {
            for (BaseView baseView: mWindowChildren) {
                // Each window child is built with this group's own parent, not with this group,
                // and is then registered with mLayoutParser.
                baseView.getLayout(context, parent);
                mLayoutParser.addWindowView(context, baseView);
            }
        }
    }

    @Override
    public void measureRealSize(int parentWidth, int parentHeight) {
        super.measureRealSize(parentWidth, parentHeight);

        measureBaseChildSize(parentWidth, parentHeight);

        measureWindowChildSize(parentWidth, parentHeight);
    }

    public void measureBaseChildSize(int parentWidth, int parentHeight) {
        for (BaseView baseView: mChildren) {
            baseView.measureRealSize(parentWidth, parentHeight);
        }
    }

    public void measureWindowChildSize(int parentWidth, int parentHeight) {
        if (mWindowChildren != null) {
            for (BaseView baseView : mWindowChildren) {
                baseView.measureRealSize(parentWidth, parentHeight);
            }
        }
    }

    public abstract ViewGroup.LayoutParams generateLayoutParameter(BaseView baseView);

    @Override
    public void bindIndex(int index) {
        super.bindIndex(index);
        dispatchIndexBind(index);
    }

    public void dispatchIndexBind(int index) {
        for (BaseView baseView : mChildren) {
            baseView.bindIndex(index);
        }
        if (mWindowChildren != null) {
            for (BaseView baseView : mWindowChildren) {
                baseView.bindIndex(index);
            }
        }
    }

    public void dispatchDataBind(DataFieldUtil.Item item) {
        for (BaseView baseView : mChildren) {
            baseView.bindData(item);
        }
        if (mWindowChildren != null) {
            for (BaseView baseView : mWindowChildren) {
                baseView.bindData(item);
            }
        }
    }

    /**
     * Left empty: a group shows no content itself, and bindData passes the item on to its
     * children.
     */
    @Override
    public void bindContentData(DataFieldUtil.Item item) {
    }

    @Override
    public BaseView findViewByID(int id) {
        // An id of -1 counts as no id, so a group with id -1 never matches itself, even when -1 is
        // searched. The search runs depth first, ordinary children before window children, and the
        // first match wins.
        BaseView baseView;
        if (-1 == mId || id != mId) {
            for (BaseView childView: mChildren) {
                baseView = childView.findViewByID(id);
                if (baseView != null)
                    return baseView;
            }
            if (mWindowChildren != null) {
                for (BaseView childView : mWindowChildren) {
                    baseView = childView.findViewByID(id);
                    if (baseView != null)
                        return baseView;
                }
            }

            return null;
        } else {
            baseView = this;
        }
        return baseView;
    }

    @Override
    public BaseView findViewByTag(String tag) {
        BaseView baseView;
        // Tags are matched against mExpandType; a group with an empty type never matches itself.
        if (TextUtils.isEmpty(mExpandType) || !mExpandType.equals(tag)) {
            for (BaseView childView: mChildren) {
                baseView = childView.findViewByTag(tag);
                if (baseView != null)
                    return baseView;
            }
            if (mWindowChildren != null) {
                for (BaseView childView : mWindowChildren) {
                    baseView = childView.findViewByTag(tag);
                    if (baseView != null)
                        return baseView;
                }
            }
            return null;
        } else {
            baseView = this;
        }
        return baseView;
    }

    @Override
    public void prepareViewLinked(BaseView rootView) {
        // Every descendant receives the same rootView.
        super.prepareViewLinked(rootView);
        for (BaseView baseView : mChildren) {
            baseView.prepareViewLinked(rootView);
        }
        if (mWindowChildren != null) {
            for (BaseView baseView : mWindowChildren) {
                baseView.prepareViewLinked(rootView);
            }
        }
    }

    @Override
    public void bindData(DataFieldUtil.Item item) {
        super.bindData(item);
        dispatchDataBind(item);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        for (BaseView child : mChildren) {
            child.requestLayout();
        }
        if (mWindowChildren != null) {
            for (BaseView child : mWindowChildren) {
                child.requestLayout();
            }
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Each child is cloned into new lists, so the copy's tree shares no list objects with this
        // one. If there are no window children, the copy keeps whatever value super.clone gave it.
        BaseGroup baseGroup = (BaseGroup) super.clone();
        ArrayList<BaseView> list = new ArrayList<>();
        for (BaseView baseView : mChildren) {
            list.add((BaseView) baseView.clone());
        }
        baseGroup.mChildren = list;
        if (mWindowChildren != null) {
            ArrayList<BaseView> winList = new ArrayList<>();
            for (BaseView baseView : mWindowChildren) {
                winList.add((BaseView) baseView.clone());
            }
            baseGroup.mWindowChildren = winList;
        }
        return baseGroup;
    }
}
