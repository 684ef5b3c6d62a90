package com.ab.view.wheelbirthaddress;

/**
 * <p>Title: OnWheelScrollListener.java</p>
 * <p>Description:
 * onScrollingStarted(...):
 * Callback method to be invoked when scrolling started;
 *
 * onScrollingFinished(...):
 * Callback method to be invoked when scrolling ended;
 * </p>
	 */

public interface OnWheelScrollListener {
	/*
	 * Callback method to be invoked when scrolling started;
	 */
    void onScrollingStarted(WheelView wheel);
    
    /*
     * Callback method to be invoked when scrolling ended;
     */
    void onScrollingFinished(WheelView wheel);
}
