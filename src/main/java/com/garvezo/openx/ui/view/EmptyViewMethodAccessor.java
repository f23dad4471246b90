package com.garvezo.openx.ui.view;

import android.view.View;

/**
 * Contract for views that take an empty-state view through two setters.
 */
public interface EmptyViewMethodAccessor {

    /**
     * Sets the view to show if the adapter is empty
     */
    public void setEmptyView(View emptyView);

    /**
     * A second setter for the empty view, kept apart from setEmptyView.
     */
    public void setEmptyViewInternal(View emptyView);

}
