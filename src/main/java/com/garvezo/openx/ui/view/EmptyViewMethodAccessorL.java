package com.garvezo.openx.ui.view;

import android.view.View;

public interface EmptyViewMethodAccessorL {

    /**
     * Sets the view to show if the adapter is empty
     */
    public void setEmptyView(View emptyView);

    public void setEmptyViewInternal(View emptyView);

}
