package com.eldaro.view.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Lets callers set the labels, drawable and typeface shown while pulling, at release and during
 * refresh.
 */
public interface ILoadingLayout {

    /**
     * Set the last updated text.
     *
     * @param lastUpdatedLabel The text to display
     */
    public void setLastUpdatedLabel(CharSequence lastUpdatedLabel);

    /**
     * Set the Drawable to be used in the Loading Layout.
     *
     * @param imageDrawable - Drawable to display
     */
    public void setLoadingDrawable(Drawable imageDrawable);

    /**
     * Set the text to display while the user is pulling.
     *
     * @param pullLabel The text to display
     */
    public void setPullLabel(CharSequence pullLabel);

    /**
     * Set the text to display while the Widget is currently refreshing the content.
     *
     * @param refreshingLabel - Text to display
     */
    public void setRefreshingLabel(CharSequence refreshingLabel);

    /**
     * Set the text to display when the user has pulled far enough to release.
     *
     * @param releaseLabel Text to display
     */
    public void setReleaseLabel(CharSequence releaseLabel);

    /**
     * Sets the typeface for this layout's text.
     */
    public void setTextTypeface(Typeface tf);

}
