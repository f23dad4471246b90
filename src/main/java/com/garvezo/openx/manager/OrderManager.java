/*
 * Reports whether the user is subscribed by calling a static isSubscribed method, found by
 * reflection on a helper class, and passes changes on to listeners. Once init has registered with
 * EventBus, each OrderEvent makes notifyListener call every live listener with a fresh
 * isSubscribed result.
 */
package com.garvezo.openx.manager;

import android.content.Context;

import com.garvezo.openx.eventbus.OrderEvent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

public class OrderManager {

    static Class<?> mOrderHelperClass = null;
    static Method mCheckAuthentication = null;
    static Method mIsSubscribeMethod = null;

    static {

        try {
            // Lookup failures are only printed. If the class or method is missing, the method
            // stays null and isSubscribed returns false. A throw from the trial call still leaves
            // the method set.
            mOrderHelperClass = Class.forName("com.garvezo.openx.util.OrderHelper");
            //check main method validation
            mIsSubscribeMethod = mOrderHelperClass.getMethod("isSubscribed");
            mIsSubscribeMethod.invoke(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    /**
     * References are weak, so registering does not keep a listener alive. Cleared entries are
     * removed the next time listeners are notified, and a listener registered twice is called
     * twice.
     */
    ArrayList<WeakReference<OnOrderStateChangeListener>> listeners = new ArrayList<WeakReference<OnOrderStateChangeListener>>();

    public void init() {
        EventBus.getDefault().register(this);
    }

    public void destroy() {
        EventBus.getDefault().unregister(this);
    }

    public void notifyListener() {
        Iterator<WeakReference<OnOrderStateChangeListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<OnOrderStateChangeListener> ref = iterator.next();
            OnOrderStateChangeListener listener = ref.get();
            if (listener != null) {
                // isSubscribed runs again for each listener.
                listener.onOrderStateChange(isSubscribed());
            } else {
                iterator.remove();
            }
        }
    }

    public void registerListener(OnOrderStateChangeListener listener) {
        listeners.add(new WeakReference<OnOrderStateChangeListener>(listener));
    }

    public void onEvent(OrderEvent evt) {
        notifyListener();
    }

    public boolean checkAuthentication(Context context) {
        return false;
    }

    public boolean isSubscribed() {
        if (mIsSubscribeMethod != null) {
            try {
                // Reflection errors are printed and end in false.
                Boolean result = (Boolean) mIsSubscribeMethod.invoke(null);
                return result.booleanValue();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public interface OnOrderStateChangeListener {

        public void onOrderStateChange(boolean subscribed);
    }
}
