/*
 * Lists the customers or suppliers fetched through RestAPI.getEnterprises for the "clientType"
 * extra, which defaults to 1. A tap finishes with the chosen row's id, name, currency, sales staff
 * and default pay condition. mCustomers holds the rows in adapter order: the success callback
 * fills it and the click listener reads it by position. The list is requested once in onCreate,
 * and a failure only shows the server's reason.
 */
package com.jaltero.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jaltero.activity.BaseViewActivity;
import com.jaltero.api.OnApiResponse;
import com.jaltero.api.RestAPI;
import com.jaltero.bean.CustomerItem;
import com.jaltero.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the customer (clientType 1) or supplier (2) of a new order. Returns customerId,
 * customerName, currency, salesStaffs and payCondition (the customer's default terms).
 */
public class CustomersActivity extends BaseViewActivity {
    private ListView mList;
    private final List<CustomerItem> mCustomers = new ArrayList<>();

    @Override
    protected View onAppendView() {
        mList = new ListView(this);
        return mList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any value other than 2 gets the customer title, but it is still passed to the API
        // unchanged.
        int clientType = getIntent().getIntExtra("clientType", 1);
        getSupportActionBar().setTitle(clientType == 2 ? "选择供应商" : "选择客户");
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mCustomers directly because the adapter's names were built
                // from it in the same order.
                CustomerItem customer = mCustomers.get(position);
                Intent data = new Intent();
                data.putExtra("customerId", customer.getId());
                data.putExtra("customerName", customer.getName());
                data.putExtra("currency", customer.getCurrency());
                // salesStaffs goes as a parcelable list, so the receiver must read it with
                // getParcelableArrayListExtra.
                data.putParcelableArrayListExtra("salesStaffs", customer.getSalesStaffs());
                data.putExtra("payCondition", customer.getDefaultPayCondition());
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        RestAPI.getInstance(this).getEnterprises(clientType, 0, "", new OnApiResponse<List<CustomerItem>>() {
            @Override
            public void success(List<CustomerItem> data) {
                mCustomers.clear();
                // A null response is treated as an empty list, giving a blank list instead of a
                // crash on addAll.
                if (data != null) {
                    mCustomers.addAll(data);
                }
                List<String> names = new ArrayList<>();
                for (CustomerItem item : mCustomers) {
                    names.add(item.getName());
                }
                mList.setAdapter(new ArrayAdapter<>(CustomersActivity.this, android.R.layout.simple_list_item_1, names));
            }

            @Override
            public void failed(int code, String reason) {
                // The reason is shown as given, and the list keeps whatever it already held, which
                // is empty on the first load.
                ToastUtil.show(CustomersActivity.this, reason);
            }
        });
    }
}
