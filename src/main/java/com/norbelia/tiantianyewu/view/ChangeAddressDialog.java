/*
 * Three-wheel province, city and district dialog fed by a province array and two maps keyed by
 * names. Changing the province wheel refills the city wheel and resets it to its first entry,
 * which in turn refills the districts. initDatas starts that chain, so it must run before
 * changeDefault can match city and district names. 确定 passes the three selected names to the
 * listener.
 */
package com.norbelia.tiantianyewu.view;

import android.content.Context;

import com.ab.view.wheelbirthaddress.OnWheelChangedListener;
import com.ab.view.wheelbirthaddress.WheelDialog;
import com.ab.view.wheelbirthaddress.WheelView;

import java.util.HashMap;

/**
 * Province / city / district picker. Cities are looked up by province name, districts by city name.
 */
public class ChangeAddressDialog extends WheelDialog {

    public interface OnAddressCListener {
        void onClick(String province, String city, String home);
    }

    /**
     * mCities maps a province name to its city names, and mDistricts maps a city name to its
     * district names. Two cities of the same name in different provinces therefore share one
     * district entry.
     */
    private HashMap<String, String[]> mCities;
    private HashMap<String, String[]> mDistricts;
    private OnAddressCListener mListener;

    public ChangeAddressDialog(Context context) {
        super(context, 3);
        wheels[0].addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateCities();
            }
        });
        wheels[1].addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDistricts();
            }
        });
    }

    /** provinces may be null while the region data is still loading: the wheels stay empty. */
    public void initDatas(String[] provinces, HashMap<String, String[]> cities, HashMap<String, String[]> districts) {
        mCities = cities;
        mDistricts = districts;
        adapters[0].setItems(provinces);
        // setCurrentItem fires nothing when the index is already 0, so updateCities is called
        // directly.
        wheels[0].setCurrentItem(0);
        updateCities();
    }

    /** Preselects the given names where they are present. */
    public void changeDefault(String province, String city, String district) {
        // Order matters: selecting the province refills the cities through the wheel listener
        // before the city name is searched, and likewise for districts. A name that is not found
        // keeps that wheel's current item.
        select(0, province);
        select(1, city);
        select(2, district);
    }

    public void setAddresskListener(OnAddressCListener listener) {
        mListener = listener;
    }

    private void updateCities() {
        adapters[1].setItems(lookup(mCities, getSelected(0)));
        // If the wheel was already on item 0, nothing fires, hence the direct call below.
        // Otherwise the listener also runs updateDistricts, so districts are filled twice.
        wheels[1].setCurrentItem(0);
        updateDistricts();
    }

    private void updateDistricts() {
        adapters[2].setItems(lookup(mDistricts, getSelected(1)));
        wheels[2].setCurrentItem(0);
    }

    private static String[] lookup(HashMap<String, String[]> map, String key) {
        // A missing key also gives null, which setItems turns into an empty wheel.
        return map == null ? null : map.get(key);
    }

    @Override
    protected void onConfirm() {
        // With no provinces loaded, 确定 just closes without calling the listener.
        if (mListener != null && adapters[0].getItemsCount() > 0) {
            mListener.onClick(getSelected(0), getSelected(1), getSelected(2));
        }
    }
}
