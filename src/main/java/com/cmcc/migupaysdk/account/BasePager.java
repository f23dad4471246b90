/*
 * Base for account pages: the constructor stores context and passId, builds the page view once
 * through createView and keeps it for getView, while loadData is the subclass hook that fetches
 * data.
 */
package com.cmcc.migupaysdk.account;

import android.content.Context;
import android.util.Log;
import android.view.View;

/**
 * 当前加载的fragment的基类，父类
 */

public abstract class BasePager {

    public Context context;//上下文
    public String passId;//用户标识
    private View view; // 当前页面getView的布局

    public BasePager(Context context, String passId) {
        super();
        this.context = context;
        try {
            this.passId = passId;
        } catch (Exception e) {
            Log.e("BasePager", "encrypt passid error");
            Log.e("BasePager", e.getLocalizedMessage(), e);
        }
        // createView runs inside this constructor, before subclass field initializers, so
        // subclasses may rely only on fields it assigns itself.
        view = createView();
    }

    /**
     * 由子类实现，创建页面布局
     */
    public abstract View createView();

    /**
     * 初始化数据的方法
     */
    public abstract void loadData(String anchorTime, String accountId);

    /**
     * 返回当前Page的布局，给外部调用
     */
    public final View getView() {
        return view;
    }

}
