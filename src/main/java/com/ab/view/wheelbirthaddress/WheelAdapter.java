package com.ab.view.wheelbirthaddress;

/**
 * <p>Title: WheelAdapter.java </p>
 * <p>Description:
 * Wheel adapter interface
 * <br>getItemsCount(): wheel items count
 * <br>getItem(index): wheel item by index
 * <br>getMaximumLength(): the maximum size of the wheel item text, it is used to apply the layout options to the components
 * </p>
 */
public interface WheelAdapter {
	/**
     * Gets items count 
	 */
    int getItemsCount();
    
    /**
     * Gets a wheel item by index.
     *
     * @param index the item index
     * @return the wheel item text or null
     */
    public String getItem(int index);

    /**
     * Gets maximum item length. It is used to determine the wheel width 
     * If -1 is returned there will be used the default wheel width
     * 
     * @return the maximum item length or -1
     */
    public int getMaximumLength();
}
