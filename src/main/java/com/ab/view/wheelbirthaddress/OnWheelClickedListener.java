package com.ab.view.wheelbirthaddress;

/**
 * <p>Title: OnWheelClickedListener.java</p>
 * <p>Description: onItemClicked(...)</p>
 */
public interface OnWheelClickedListener {
    /*
     * Callback method to be invoked when current item clicked
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
