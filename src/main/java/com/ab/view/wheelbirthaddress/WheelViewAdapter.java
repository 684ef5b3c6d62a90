package com.ab.view.wheelbirthaddress;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface.
 */
public interface WheelViewAdapter {
	/**
     * Register an observer that is called when changes happen to the data used by this adapter.
	 */
	 public void registerDataSetObserver(DataSetObserver observer);
	 /**
     * Unregister an observer that has previously been registered with this adapter.
	 */
	 public void unregisterDataSetObserver(DataSetObserver observer);
	 
	/**
     * Gets items count 
	 */
	public int getItemsCount();
	
	/**
     * Get a View that displays an empty item. You can make use of the convertView,
     * which is a recycled View that is "almost" ready to be used again.
     * 
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);
	/**
     * Get a View that displays the data at the specified position in the data set. You can either
     * create a View manually or inflate it from an XML layout file. When the View is inflated, the
     * parent View (GridView, ListView...) will apply layout parameters defined in the XML file.
     * You can make use of the convertView, which is a recycled View of the same type (for instance,
     * one inflated by the same layout xml file) that is "almost" ready to be used again.
     * 
	 */
	public View getItem(int index, View convertView, ViewGroup parent) ;
}
