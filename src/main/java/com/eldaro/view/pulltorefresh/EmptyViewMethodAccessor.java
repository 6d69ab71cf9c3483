package com.eldaro.view.pulltorefresh;

import android.view.View;

/**
 * Exposes both a public setter and an internal one for the empty view.
 */
public interface EmptyViewMethodAccessor {

    /**
     * Sets the empty view.
     *
     * @param emptyView - Empty View to set.
     */
    public void setEmptyView(View emptyView);

    /**
     * Sets the empty view internally.
     *
     * @param emptyView - Empty View to set.
     */
    public void setEmptyViewInternal(View emptyView);

}
