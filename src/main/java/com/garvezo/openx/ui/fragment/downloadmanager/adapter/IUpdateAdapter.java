/*
 * Lets a list adapter refresh one changed data object in place.
 */
package com.garvezo.openx.ui.fragment.downloadmanager.adapter;

public interface IUpdateAdapter {
    
    /**
     * Notify DataChanged
     */
    public void updateSingleData(Object mData);

}
