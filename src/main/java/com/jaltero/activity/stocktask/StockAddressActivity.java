/*
 * Shows, read-only, a contact and address passed in by the caller. onCreate takes a title, a
 * customer name and a StockAddress parcel from the intent, then composes them into the two bound
 * text views.
 */
package com.jaltero.activity.stocktask;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaltero.activity.BaseViewActivity;
import com.jaltero.bean.StockAddress;
import com.jaltero.newcorepro.R;

public class StockAddressActivity extends BaseViewActivity {
    @BindView(R.id.company_txt) TextView mCompanyText;
    @BindView(R.id.address_info) TextView mAddressInfo;

    @Override
    protected View onAppendView() {
        View contentView = getLayoutInflater().inflate(R.layout.view_stock_address, null);
        ButterKnife.bind(this, contentView);
        return contentView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String mTitle = getIntent().getStringExtra("title");
        getSupportActionBar().setTitle(mTitle);
        String mCompany = getIntent().getStringExtra("customer");
        mCompanyText.setText(mCompany);

        // The address extra is dereferenced without a check, so the caller must always supply it.
        StockAddress bean = getIntent().getParcelableExtra("address");
        StringBuilder address = new StringBuilder();
        // The first line is contact and mobile separated by four spaces. The second line joins the
        // non-null parts from country down to street address with no separator; for example,
        // province P, city C, district null and address A give PCA.
        address.append(bean.getContacts()+"    "+bean.getMobile()+"\n");
        if(bean.getCountry() != null) {
            address.append(bean.getCountry());
        }
        if(bean.getProvince() != null) {
            address.append(bean.getProvince());
        }
        if(bean.getCity() != null) {
            address.append(bean.getCity());
        }
        if(bean.getDistrict() != null) {
            address.append(bean.getDistrict());
        }
        if(bean.getAddress() != null) {
            address.append(bean.getAddress());
        }

        mAddressInfo.setText(address.toString());

    }

}
