/*
 * Shows a form for creating a customer address, or for editing one passed in as the "address"
 * extra, and saves it through the API service, finishing with RESULT_OK. The region is not typed
 * in: tapping the city row opens ProvinceCityPickActivity, and its result fills the four region
 * ids and the joined region text. The calling code comes from a three-position spinner whose
 * positions map to fixed strings. On save, whether mAddress is set decides between updating that
 * address by id and adding one for mCustomerId. Either request shows a progress dialog, which is
 * hidden on success or on failure.
 */
package com.jaltero.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltero.activity.BaseViewActivity;
import com.jaltero.api.ApiManager;
import com.jaltero.api.ResultObserver;
import com.jaltero.api.RxSchedulers;
import com.jaltero.bean.OrderAddress;
import com.jaltero.newcorepro.R;
import com.jaltero.util.ToastUtil;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

public class NewAddressActivity extends BaseViewActivity {
    /**
     * Request code checked in onActivityResult, so only the picker's result changes the region
     * fields.
     */
    private static final int CITY_PICK_REQUEST = 1;

    @BindView(R.id.addr_label_edit)
    EditText mAddrLabelEdit;
    @BindView(R.id.city_text)
    TextView mCityText;
    @BindView(R.id.addr_full_edit)
    EditText mAddrEdit;
    @BindView(R.id.receiver_edit)
    EditText mReceiverEdit;
    @BindView(R.id.contact_edit)
    EditText mContactEdit;
    @BindView(R.id.calling_code_spinner)
    AppCompatSpinner mCallingCodeSpinner;

    @Override
    protected View onAppendView() {
        // The @BindView fields are set from this inflated view rather than from the window, so
        // they stay null until this method has run.
        View view = getLayoutInflater().inflate(R.layout.view_new_address, null);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Non-null only in edit mode; its id is what updateCustomerAddress targets.
     */
    private OrderAddress mAddress;
    /**
     * Region ids sent with the save request; they come from the edited address or from the picker
     * result, and stay null if neither supplies them.
     */
    private Integer mCountryId;
    private Integer mProvinceId;
    private Integer mCityId;
    private Integer mDistrictId;
    /**
     * Calling code sent on save; only the spinner listener changes it, so "86" stands until a
     * selection is reported.
     */
    private String mCallingCode = "86";
    /**
     * Owner of a new address; null is sent when no customer id was passed.
     */
    private Long mCustomerId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLongExtra returns 0 when the extra is missing, so 0 is treated as no customer and
        // mapped to null below.
        mCustomerId = getIntent().getLongExtra("customerId", 0);
        if (mCustomerId == 0) {
            mCustomerId = null;
        }
        mAddress = getIntent().getParcelableExtra("address");
        if (mAddress == null) {
            getSupportActionBar().setTitle(R.string.new_address);
        } else {
            getSupportActionBar().setTitle(R.string.edit_address);
            mAddrLabelEdit.setText(mAddress.getLabel());
            mAddrEdit.setText(mAddress.getAddress());
            mReceiverEdit.setText(mAddress.getContacts());
            mContactEdit.setText(mAddress.getMobile());
            // Region names are joined with no separator; for example, province "X" and city "Y"
            // give "XY", the same form of text the picker returns.
            StringBuilder stringBuilder = new StringBuilder();
            if (mAddress.getCountry() != null) {
                stringBuilder.append(mAddress.getCountry().getName());
                mCountryId = mAddress.getCountry().getId();
            }
            if (mAddress.getProvince() != null) {
                stringBuilder.append(mAddress.getProvince().getName());
                mProvinceId = mAddress.getProvince().getId();

            }
            if (mAddress.getCity() != null) {
                stringBuilder.append(mAddress.getCity().getName());
                mCityId = mAddress.getCity().getId();
            }
            if (mAddress.getDistrict() != null) {
                stringBuilder.append(mAddress.getDistrict().getName());
                mDistrictId = mAddress.getDistrict().getId();
            }
            mCityText.setText(stringBuilder.toString());
            // This mapping must mirror the listener below: "86" is position 0, "49" is 1 and "00"
            // is 2. Any other code leaves the spinner at its default position.
            if (mAddress.getCalling_code().equals("86")) {
                mCallingCodeSpinner.setSelection(0);
            } else if (mAddress.getCalling_code().equals("49")) {
                mCallingCodeSpinner.setSelection(1);
            } else if (mAddress.getCalling_code().equals("00")) {
                mCallingCodeSpinner.setSelection(2);
            }
        }
        mCallingCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Maps the spinner position to the code string sent on save; any other position
                // leaves mCallingCode unchanged.
                switch (i) {
                    case 0:
                        mCallingCode = "86";
                        break;
                    case 1:
                        mCallingCode = "49";
                        break;
                    case 2:
                        mCallingCode = "00";
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @OnClick(R.id.item_city)
    void onCityClick() {
        // The picker walks the country, province and city levels and returns the chosen ids
        // together with the joined region text.
        startActivityForResult(new Intent(this, ProvinceCityPickActivity.class), CITY_PICK_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CITY_PICK_REQUEST && resultCode == RESULT_OK) {
            // Missing extras fall back to 1 for the country and 0 for the others. For example, a
            // city with no districts returns no districtId, so 0 is stored.
            mCountryId = data.getIntExtra("countryId", 1);
            mProvinceId = data.getIntExtra("provinceId", 0);
            mCityId = data.getIntExtra("cityId", 0);
            mDistrictId = data.getIntExtra("districtId", 0);
            final String address = data.getStringExtra("address");
            mCityText.setText(address);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_address, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            if (!checkInput()) {
                ToastUtil.show(this, getString(R.string.full_info_toast));
                return true;
            }
            // Whichever request follows hides this dialog in both onSuccess and onFailed.
            showProgressDialog();
            // Edit mode updates the existing address by its id; otherwise a new address is added
            // for mCustomerId.
            if (mAddress != null) {
                ApiManager.INSTANCE.getApiService(this).updateCustomerAddress(mAddress.getId(), mAddrLabelEdit.getText().toString(),
                        mAddrEdit.getText().toString(), mReceiverEdit.getText().toString(), mContactEdit.getText().toString(),
                        null, mCountryId, mProvinceId, mCityId, mDistrictId, mCallingCode)
                        .compose(RxSchedulers.INSTANCE.io_main()).subscribe(new ResultObserver() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // The subscription is kept in the base class's mRequestDisposables with
                        // the other request subscriptions.
                        mRequestDisposables.add(d);
                    }

                    @Override
                    protected void onSuccess(Object data) {
                        hideProgressDialog();
                        // RESULT_OK tells the calling screen that the address was saved.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    protected void onFailed(int errcode, String errmsg) {
                        hideProgressDialog();
                        ToastUtil.show(NewAddressActivity.this, errmsg);
                    }
                });
            } else {
                ApiManager.INSTANCE.getApiService(this).addCustomerAddress(mCustomerId, mAddrLabelEdit.getText().toString(),
                        mAddrEdit.getText().toString(), mReceiverEdit.getText().toString(), mContactEdit.getText().toString(),
                        null, mCountryId, mProvinceId, mCityId, mDistrictId, mCallingCode)
                        .compose(RxSchedulers.INSTANCE.io_main()).subscribe(new ResultObserver() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        mRequestDisposables.add(d);
                    }

                    @Override
                    protected void onSuccess(Object data) {
                        hideProgressDialog();
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    protected void onFailed(int errcode, String errmsg) {
                        hideProgressDialog();
                        ToastUtil.show(NewAddressActivity.this, errmsg);
                    }
                });
            }
        }
        // Every menu item is reported as handled, including items other than save.
        return true;
    }

    /**
     * Only the contact and receiver fields must be non-empty; the label, the full address and the
     * region are not checked here.
     */
    private boolean checkInput() {
        String contact = mContactEdit.getText().toString();
        String receiver = mReceiverEdit.getText().toString();
        return !(contact.isEmpty() || receiver.isEmpty());
    }
}
