/*
 * Ties a container's visibility to the order manager's subscription state when the attribute value
 * is "subscribe". The constructor hides the container at once if it is already subscribed.
 * startObserver must be called afterwards; it registers a listener that hides the view while
 * subscribed and shows it otherwise, and it applies the current state immediately.
 */
package com.garvezo.openx.parse;

import android.view.View;

import com.garvezo.openx.manager.OrderManager;
import com.garvezo.openx.parse.virtualView.BaseView;

public class ExternalAttribute implements Cloneable {
    BaseView mContaner = null;

    boolean mHasSubscribeEvent = false;

    OrderManager.OnOrderStateChangeListener mOrderStateListener = null;
    EventCallback mEventCallback = null;

    public ExternalAttribute(BaseView container, String attribueValue, EventCallback eventWrapper) {
        mContaner = container;
        mEventCallback = eventWrapper;

        if ("subscribe".equals(attribueValue)) {
            mHasSubscribeEvent = true;

            // A null order manager counts as not subscribed, so the view is left as it is.
            boolean isSubscribed = mEventCallback.getOrderManager() == null ? false : mEventCallback.getOrderManager().isSubscribed();

            if (isSubscribed)
                container.setVisibility(View.GONE);
        }

    }

    public void startObserver() {
        if (mHasSubscribeEvent && mEventCallback.getOrderManager() != null) {
            mOrderStateListener = new SubscribeListener();
            mEventCallback.getOrderManager().registerListener(mOrderStateListener);
            // the page is parsed before the host is attached, so the state is applied here
            mOrderStateListener.onOrderStateChange(mEventCallback.getOrderManager().isSubscribed());
        }
    }

    private class SubscribeListener implements OrderManager.OnOrderStateChangeListener {

        @Override
        public void onOrderStateChange(boolean isSubscribed) {
            // requestLayout follows so the parent re-measures once the view appears or disappears.
            mContaner.setVisibility(isSubscribed ? View.GONE : View.VISIBLE);
            mContaner.requestLayout();
        }
    }
}
