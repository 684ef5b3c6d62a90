/*
 * Collects a new merchant's storefront details, license details, two photos and one location fix,
 * then sends them as a single form request. onCreate starts the location client and loads a
 * province/city/district tree, either from a cached string or from a request. A background thread
 * flattens that tree into three maps, which the two address dialogs read. Clicks on the date,
 * address and photo views fill the text views and the two path fields. onCommitClick checks every
 * field in a fixed order; ProgressBarAsyncTask then compresses and base64-encodes both photos off
 * the main thread, and its onPostExecute calls addBusiness. addBusiness posts the form and turns
 * the server's state code into a toast.
 */
package com.norbelia.tiantianyewu.activity.business;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.activity.ImageBaseActivity;
import com.ab.activity.listener.HttpUtilListener;
import com.ab.activity.listener.ImageListener;
import com.ab.http.wolf.GetDataCallBack;
import com.ab.util.AbImageUtil;
import com.ab.util.AbSharedUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.JsonUtil;
import com.ab.view.bannerimages.ImageDisplay;
import com.ab.view.wheelbirthaddress.ChangeTimeDialog;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norbelia.tiantianyewu.R;
import com.norbelia.tiantianyewu.bean.AddressBean;
import com.norbelia.tiantianyewu.bean.BaseData;
import com.norbelia.tiantianyewu.bean.CityBean;
import com.norbelia.tiantianyewu.bean.DistrictBean;
import com.norbelia.tiantianyewu.bean.ProvinceBean;
import com.norbelia.tiantianyewu.constant.Constant;
import com.norbelia.tiantianyewu.constant.ImageToBase64String;
import com.norbelia.tiantianyewu.http.HttpUtil;
import com.norbelia.tiantianyewu.util.zxing.activity.CaptureActivity;
import com.norbelia.tiantianyewu.view.ChangeAddressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 类似于注册
 */
public class BusinessAddActivity extends ImageBaseActivity {
    @ViewInject(R.id.title_center)
    private TextView mTitle;
    @ViewInject(R.id.title_left)
    private ImageView mLeft;
    @ViewInject(R.id.name_value)
    private EditText mNameEdit;
    @ViewInject(R.id.province_value)
    private TextView mProvinceEdit;
    @ViewInject(R.id.city_value)
    private TextView mCityEdit;
    @ViewInject(R.id.address_value)
    private EditText mAddressEdit;
    @ViewInject(R.id.hometown_value)
    private TextView mHometownEdit;
    @ViewInject(R.id.mentou_value)
    private EditText mMenTouEdit;
    @ViewInject(R.id.business_response_phone_value)
    private EditText mResponsePhoneEdit;
    @ViewInject(R.id.business_license_num_input)
    private EditText mBusinessLicenseNumEdit;
    @ViewInject(R.id.business_license_company_input)
    private EditText mBusinessLicenseCompanyEdit;
    @ViewInject(R.id.business_license_province_input)
    private TextView mBusinessLicenseProvinceEdit;
    @ViewInject(R.id.business_license_city_input)
    private TextView mBusinessLicenseCityEdit;
    @ViewInject(R.id.business_license_hometown_input)
    private TextView mBusinessLicenseHometownEdit;
    @ViewInject(R.id.business_license_fanwei_input)
    private EditText mBusinessLicenseFanweiEdit;
    @ViewInject(R.id.business_license_start_input)
    private TextView mBusinessLicenseStartEdit;
    @ViewInject(R.id.business_license_finish_input)
    private TextView mBusinessLicenseFinishEdit;
    @ViewInject(R.id.business_mentou_photo_icon)
    private ImageView mMenTouImg;
    @ViewInject(R.id.business_license_icon)
    private ImageView mLicenseImg;
    @ViewInject(R.id.title_right_text)
    private TextView mRightTv;
    //门头照
    private String mMenTouIconPath = "";
    //营业执照
    private String mLicenseIconPath = "";
    /**
     * Base64 text of the compressed storefront photo. setIconPath fills it on the worker thread
     * during submit, and it is sent as _doorHeadPicture; it stays empty until the task has run.
     */
    private String mMenTouIconBasePath = "";
    private String mLicenseIconBasePath = "";
    //首次定位，后台不做定位
    private LocationClient mLocationClient;
    /**
     * Both are 0.0 until the first location fix arrives. The listener stops the client after that
     * fix, so only the first reading is ever sent.
     */
    private double lat, lon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised with the application context before the layout is inflated and
        // before the location client is built.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_add_business);
        ViewUtils.inject(this);
        mTitle.setText(R.string.business_add);
        mTitle.setVisibility(View.VISIBLE);
        mRightTv.setText(R.string.qr_add);
        mRightTv.setVisibility(View.VISIBLE);
        mLeft.setVisibility(View.VISIBLE);
        //定位
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(new MyLocationListener());
        mLocationClient.start();

        // The address maps are filled asynchronously, so an address dialog opened straight after
        // launch may still find them empty.
        getAddress();
    }

    @Override
    protected HttpUtilListener getHttpUtilListener() {
        return null;
    }

    @OnClick(value = {R.id.title_left})
    private void onBackClick(View v) {
        this.finish();
    }

    @OnClick(value = {R.id.province_value})
    private void onProvinceClick(View v) {
        // All three storefront address views open the same picker, and a pick always sets
        // province, city and district together.
        showAddressChoose();
    }

    @OnClick(value = {R.id.city_value})
    private void onCityClick(View v) {
        showAddressChoose();
    }

    @OnClick(value = {R.id.hometown_value})
    private void onHometownClick(View v) {
        showAddressChoose();
    }

    @OnClick(value = {R.id.business_license_province_input})
    private void onBusinessProvinceClick(View v) {
        showbusinessAddressChoose();
    }

    @OnClick(value = {R.id.business_license_city_input})
    private void onBusinessCityClick(View v) {
        showbusinessAddressChoose();
    }

    @OnClick(value = {R.id.business_license_hometown_input})
    private void onBusinessHometownClick(View v) {
        showbusinessAddressChoose();
    }

    @OnClick(value = {R.id.business_add_confirm})
    private void onCommitClick(View v) {
        // Checks run top to bottom and stop at the first empty field, so only one toast shows per
        // tap. The photos are checked before any text, and the picker and date fields show their
        // own hint as the message.
        if (TextUtils.isEmpty(mMenTouIconPath)) {
            AbToastUtil.showToast(this, R.string.input_mentou_icon);
        } else if (TextUtils.isEmpty(mLicenseIconPath)) {
            AbToastUtil.showToast(this, R.string.input_zhizhao_icon);
        } else if (TextUtils.isEmpty(mMenTouEdit.getText().toString())) {
            AbToastUtil.showToast(this, R.string.input_mentouname);
        } else if (TextUtils.isEmpty(mNameEdit.getText().toString())) {
            AbToastUtil.showToast(this, R.string.input_fuzeren);
        } else if (TextUtils.isEmpty(mResponsePhoneEdit.getText().toString())) {
            AbToastUtil.showToast(this, R.string.business_response_phone_input);
        } else if (TextUtils.isEmpty(mAddressEdit.getText().toString())) {
            AbToastUtil.showToast(this, R.string.input_address);
        } else if (TextUtils.isEmpty(mProvinceEdit.getText().toString())) {
            AbToastUtil.showToast(this, mProvinceEdit.getHint().toString());
        } else if (TextUtils.isEmpty(mCityEdit.getText().toString())) {
            AbToastUtil.showToast(this, mCityEdit.getHint().toString());
        } else if (TextUtils.isEmpty(mHometownEdit.getText().toString())) {
            AbToastUtil.showToast(this, mHometownEdit.getHint().toString());
        } else if (TextUtils.isEmpty(mBusinessLicenseNumEdit.getText().toString())) {
            AbToastUtil.showToast(this, R.string.input_zhizhao_num);
        } else if (TextUtils.isEmpty(mBusinessLicenseCompanyEdit.getText().toString())) {
            AbToastUtil.showToast(this, R.string.input_zhizhao_name);
        } else if (TextUtils.isEmpty(mBusinessLicenseProvinceEdit.getText().toString())) {
            AbToastUtil.showToast(this, mBusinessLicenseProvinceEdit.getHint().toString());
        } else if (TextUtils.isEmpty(mBusinessLicenseCityEdit.getText().toString())) {
            AbToastUtil.showToast(this, mBusinessLicenseCityEdit.getHint().toString());
        } else if (TextUtils.isEmpty(mBusinessLicenseHometownEdit.getText().toString())) {
            AbToastUtil.showToast(this, mBusinessLicenseHometownEdit.getHint().toString());
        } else if (TextUtils.isEmpty(mBusinessLicenseFanweiEdit.getText().toString())) {
            AbToastUtil.showToast(this, mBusinessLicenseFanweiEdit.getHint().toString());
        } else if (TextUtils.isEmpty(mBusinessLicenseStartEdit.getText().toString())) {
            AbToastUtil.showToast(this, mBusinessLicenseStartEdit.getHint().toString());
        } else if (TextUtils.isEmpty(mBusinessLicenseFinishEdit.getText().toString())) {
            AbToastUtil.showToast(this, mBusinessLicenseFinishEdit.getHint().toString());
        } else {
            // Reached only when every field is filled; compression, encoding and the upload all
            // happen from the task.
            new ProgressBarAsyncTask().execute();
        }
    }

    @OnClick(value = {R.id.business_mentou_photo})
    private void onMenTouPhotoIconClick(View v) {
        // Type 0 marks the storefront photo; setImg stores any other type as the license photo.
        setImg(0, mMenTouImg);
    }

    @OnClick(value = {R.id.business_license_start_layout})
    //选择营业开始执照时间
    private void onLicenseStartClick(View v) {
        final ChangeTimeDialog dialog = new ChangeTimeDialog(this);
        // The dialog is seeded only when the text is neither empty nor the "请输入" placeholder. The text is then
        // expected to be the year-month-day form written by the listener below, which splits into
        // three integer parts.
        if (mBusinessLicenseStartEdit.length() > 0 && !mBusinessLicenseStartEdit.getText().toString().contains("请输入")) {
            // Text of the form a-b-c, with three integers, becomes setDate(a, b, c); text in any
            // other form would fail to parse here.
            String data[] = mBusinessLicenseStartEdit.getText().toString().split("-");
            dialog.setDate(Integer.parseInt(data[0]), Integer.parseInt(data[1]), Integer.parseInt(data[2]));
        }
        dialog.setBirthdayListener(new ChangeTimeDialog.OnBirthListener() {
            @Override
            public void onClick(String year, String month, String day) {
                mBusinessLicenseStartEdit.setText(year + "-" + month + "-" + day);
            }
        });
        dialog.show();
    }

    @OnClick(value = {R.id.business_license_finish_layout})
    //选择营业结束执照时间
    private void onLicenseFinishClick(View v) {
        final ChangeTimeDialog dialog = new ChangeTimeDialog(this);
        String msg = mBusinessLicenseFinishEdit.getText().toString();
        // Besides empty and placeholder text, this also skips the "长期" value, which is a single
        // word with no dash-separated numbers.
        if (!msg.isEmpty() && !msg.contains("请输入") && !msg.contains("长期")) {
            String data[] = mBusinessLicenseFinishEdit.getText().toString().split("-");
            dialog.setDate(Integer.parseInt(data[0]), Integer.parseInt(data[1]), Integer.parseInt(data[2]));
        }
        dialog.setBirthdayListener(new ChangeTimeDialog.OnBirthListener() {
            @Override
            public void onClick(String year, String month, String day) {
                // When the dialog reports "长期" as the year, the field holds only that word, and
                // addBusiness sends it unchanged as licenseValidityEnd.
                if (year.equals("长期")) {
                    mBusinessLicenseFinishEdit.setText("长期");
                } else {
                    mBusinessLicenseFinishEdit.setText(year + "-" + month + "-" + day);
                }
            }
        });
        // Only the end-date dialog sets this flag; the listener above is what handles the "长期"
        // year it may return.
        dialog.setLongTime(true);
        dialog.show();
    }

    /**
     * The three maps are written by the thread in initAddressData and read by both address
     * dialogs. mProvince has one entry under "p" holding all province names. mCity maps a province
     * name to its city names, and mDistrict maps a city name to its district names. If two
     * provinces have a city with the same name, the later put replaces the earlier district list.
     */
    private HashMap<String, String[]> mProvince = new HashMap<>();
    private HashMap<String, String[]> mCity = new HashMap<>();
    private HashMap<String, String[]> mDistrict = new HashMap<>();

    private void showAddressChoose() {
        final ChangeAddressDialog dialog = new ChangeAddressDialog(this);
        dialog.initDatas(mProvince.get("p"), mCity, mDistrict);
        // The dialog is preselected from the current views only when the province text does not
        // hold the placeholder.
        if (!mProvinceEdit.getText().toString().contains("请输入")) {
            dialog.changeDefault(mProvinceEdit.getText().toString(), mCityEdit.getText().toString(), mHometownEdit.getText().toString());
        }
        dialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {
            @Override
            public void onClick(String province, String city, String home) {
                mProvinceEdit.setText(province);
                mCityEdit.setText(city);
                mHometownEdit.setText(home);
            }
        });
        dialog.show();
    }

    private void showbusinessAddressChoose() {
        final ChangeAddressDialog dialog = new ChangeAddressDialog(this);
        dialog.initDatas(mProvince.get("p"), mCity, mDistrict);
        // The license address is stored apart from the storefront address but is picked from the
        // same province/city/district data.
        if (!mBusinessLicenseProvinceEdit.getText().toString().contains("请输入")) {
            dialog.changeDefault(mBusinessLicenseProvinceEdit.getText().toString(), mBusinessLicenseCityEdit.getText().toString(),
                    mBusinessLicenseHometownEdit.getText().toString());
        }
        dialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {
            @Override
            public void onClick(String province, String city, String home) {
                mBusinessLicenseProvinceEdit.setText(province);
                mBusinessLicenseCityEdit.setText(city);
                mBusinessLicenseHometownEdit.setText(home);
            }
        });
        dialog.show();
    }


    @OnClick(value = {R.id.business_license_icon_layout})
    private void onLicenseIconClick(View v) {
        setImg(1, mLicenseImg);
    }

    private void setImg(final int type, final ImageView v) {
        // Only the first returned path is used; an empty list leaves both the path and the preview
        // as they were.
        showAlbumDialog(this, 1, new ImageListener() {
            @Override
            public void allImages(List<String> paths) {
                if (paths.size() > 0) {
                    String headIconPath = paths.get(0);
                    // Only the original path is stored here. Compression and base64 encoding wait
                    // until submit, inside ProgressBarAsyncTask.
                    if (type == 0) {
                        mMenTouIconPath = headIconPath;
                    } else {
                        mLicenseIconPath = headIconPath;
                    }

                    // The chosen image is previewed in the same ImageView that was tapped.
                    ImageDisplay.display(BusinessAddActivity.this, v,
                            headIconPath, 0);
                }
            }
        });
    }

    @OnClick(value = {R.id.title_right_text})
    private void onRightClick(View v) {
        // The right title action opens CaptureActivity with startActivity, so this screen gets no
        // result back from it.
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivity(intent);
    }

    /**
     * 商户注册接口：
     * 参数名（Name） 描述（Describe）
     * name 门店名称
     * province 所在省
     * city 所在市
     * districts 所在区
     * address 详细地址，此处的地址为用户输入
     * lng 门店经度
     * lat 门店纬度
     * principalName 负责人姓名
     * principalPhone 负责人电话
     * licenseNumber 营业执照编号
     * licenseProvince 营业执照所在省
     * licenseCity 营业执照所在市
     * licenseDistricts 营业执照所在区
     * businessScope 经营范围
     * licenseValidityStart 营业执照有效期(开始)
     * licenseValidityEnd 营业执照有效期(截止)
     * licenseCompany 营业执照公司名称
     * _doorHeadPicture 门头照（base64编码）
     * _licensePicture 营业执照（base64编码）
     */
    private void addBusiness() {
        // Keys follow the parameter list above. Every value is the view's current text, and
        // validation has already ensured none is empty.
        HashMap<String, String> map = new HashMap<>();
        map.put("name", mMenTouEdit.getText().toString());
        map.put("province", mProvinceEdit.getText().toString());
        map.put("city", mCityEdit.getText().toString());
        map.put("districts", mHometownEdit.getText().toString());
        map.put("address", mAddressEdit.getText().toString());
        // String concatenation gives Java's double text; with no fix yet, both coordinates are
        // sent as "0.0".
        map.put("lng", lon + "");
        map.put("lat", lat + "");
        map.put("principalName", mNameEdit.getText().toString());
        map.put("principalPhone", mResponsePhoneEdit.getText().toString());
        map.put("licenseNumber", mBusinessLicenseNumEdit.getText().toString());
        map.put("licenseProvince", mBusinessLicenseProvinceEdit.getText().toString());
        map.put("licenseCity", mBusinessLicenseCityEdit.getText().toString());
        map.put("licenseDistricts", mBusinessLicenseHometownEdit.getText().toString());
        map.put("businessScope", mBusinessLicenseFanweiEdit.getText().toString());
        map.put("licenseValidityStart", mBusinessLicenseStartEdit.getText().toString());
        map.put("licenseValidityEnd", mBusinessLicenseFinishEdit.getText().toString());
        map.put("licenseCompany", mBusinessLicenseCompanyEdit.getText().toString());
        // Both base64 strings are already set here, because onPostExecute runs only after
        // doInBackground has returned.
        map.put("_licensePicture", mLicenseIconBasePath);
        map.put("_doorHeadPicture", mMenTouIconBasePath);
        Log.e("Map", map.toString());
        HttpUtil.sendRequest(Constant.ADD_BUSINESS, map, new GetDataCallBack() {
            @Override
            public void success(String content) {
                super.success(content);
                closeProgressDialog();
                // A state of 1 closes the screen. The codes -8, -10, -16 and -17 each get their
                // own message, and any other code gets a generic failure. In every case except 1
                // the form stays open with its input, so it can be corrected and sent again.
                BaseData data = JsonUtil.toObject(content, BaseData.class);
                if (data.getState() == 1) {
                    AbToastUtil.showToast(BusinessAddActivity.this, "申请成功，等待通过审核");
                    BusinessAddActivity.this.finish();
                } else if (data.getState() == -8) {
                    AbToastUtil.showToast(BusinessAddActivity.this, "手机号已注册");
                } else if (data.getState() == -10) {
                    AbToastUtil.showToast(BusinessAddActivity.this, "商户已存在");
                } else if (data.getState() == -16) {
                    AbToastUtil.showToast(BusinessAddActivity.this, "商户正在审核中");
                } else if (data.getState() == -17) {
                    AbToastUtil.showToast(BusinessAddActivity.this, "商户审核被拒绝");
                } else {
                    AbToastUtil.showToast(BusinessAddActivity.this, "申请失败");
                }
            }

            @Override
            public void failure() {
                // On a network failure the progress dialog is closed and every entered value is
                // kept.
                AbToastUtil.showToast(BusinessAddActivity.this, "发布失败，请检查网络连接");
                closeProgressDialog();
            }

            @Override
            public void start() {
                // The progress text changes to the upload message while the request runs; success
                // and failure both close the dialog.
                super.start();
                showProgressDialog("正在努力上传图片");
            }
        });
    }

    private void getAddress() {
        // The raw address JSON is cached in shared preferences under "address". An empty default
        // means nothing is cached yet, so the tree is fetched.
        String data = AbSharedUtil.getString(this, "address", "");
        if (!"".equals(data)) {
            initAddressData(data);
        } else {
            // Only success is handled. The raw response is parsed and then cached, so later visits
            // skip this request.
            HttpUtil.sendRequest(Constant.GET_ADDRESS, null, new GetDataCallBack() {
                @Override
                public void success(String content) {
                    super.success(content);
                    initAddressData(content);
                    AbSharedUtil.putString(BusinessAddActivity.this, "address", content);
                }
            });
        }
    }

    private void initAddressData(String content) {
        // JSON parsing runs on the calling thread; only the flattening into the maps runs on the
        // new thread.
        final AddressBean data = JsonUtil.toObject(content, AddressBean.class);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<ProvinceBean> mProvinceList = data.getProvinces();
                // For example, a province with 2 cities of 3 districts each produces one 2-element
                // entry in mCity and two 3-element entries in mDistrict, keyed by those city
                // names.
                String mp[] = new String[mProvinceList.size()];
                for (int i = 0; i < mProvinceList.size(); ++i) {
                    mp[i] = mProvinceList.get(i).getProv_name();
                    //城市
                    ArrayList<CityBean> mCityList = mProvinceList.get(i).getCitys();
                    String mc[] = new String[mCityList.size()];
                    for (int j = 0; j < mCityList.size(); ++j) {
                        mc[j] = mCityList.get(j).getCity_name();
                        //地区
                        ArrayList<DistrictBean> mDistrictList = mCityList.get(j).getDistricts();
                        String md[] = new String[mDistrictList.size()];
                        for (int k = 0; k < mDistrictList.size(); ++k) {
                            md[k] = mDistrictList.get(k).getDistrict_name();
                        }
                        // Districts are keyed by city name only, so the district lookup does not
                        // depend on which province the city belongs to.
                        mDistrict.put(mCityList.get(j).getCity_name(), md);
                    }
                    mCity.put(mProvinceList.get(i).getProv_name(), mc);
                }
                // The province list is written after both inner loops finish.
                mProvince.put("p", mp);
            }
        }).start();
    }

    private void setIconPath(int type, String path) {
        // The photo is first compressed into a cache folder, and the compressed file, not the
        // original, is what gets encoded.
        path = AbImageUtil.getCompressImage(path, "yicheng/cache/");
        if (type == 0) {
            mMenTouIconBasePath = ImageToBase64String.imageToBase64(path);
        } else {
            mLicenseIconBasePath = ImageToBase64String.imageToBase64(path);
        }
    }

    //子线程压缩图片
    private class ProgressBarAsyncTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
            // Validation already requires both paths, so on the submit path both calls run.
            if (!"".equals(mMenTouIconPath)) {
                setIconPath(0, mMenTouIconPath);
            }
            if (!"".equals(mLicenseIconPath)) {
                setIconPath(1, mLicenseIconPath);
            }
            return "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This progress dialog stays up through encoding and is replaced by the upload message
            // when the request starts.
            showProgressDialog("正在处理，请稍候");
        }

        @Override
        protected void onPostExecute(String compressPath) {
            // Runs on the main thread after both encodings finish, so the request always sees the
            // encoded strings.
            addBusiness();
        }
    }

    /**
     * 定位SDK监听函数
     */
    class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only the first fix is stored, because stopping the client here ends further
            // callbacks.
            lat = location.getLatitude();
            lon = location.getLongitude();
            mLocationClient.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A fix may not have come yet: stop the client so it no longer holds this screen.
        mLocationClient.stop();
    }
}
