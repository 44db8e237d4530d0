package com.jaltero.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
 * Picks a customer ("clientType" 1) or a supplier (2) from the enterprise list; the one tapped goes
 * back as "customerId" and "customerName" with RESULT_OK.
 */
public class CustomersActivity extends BaseViewActivity {
    private ListView mList;
    private final List<CustomerItem> mData = new ArrayList<>();

    @Override
    protected View onAppendView() {
        mList = new ListView(this);
        return mList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int clientType = getIntent().getIntExtra("clientType", 1);
        getSupportActionBar().setTitle(clientType == 2 ? "选择供应商" : "选择客户");
        mList.setOnItemClickListener((parent, view, position, id) -> {
            CustomerItem item = mData.get(position);
            Intent intent = new Intent();
            intent.putExtra("customerId", item.getId());
            intent.putExtra("customerName", item.getName());
            setResult(RESULT_OK, intent);
            finish();
        });
        RestAPI.getInstance(this).getEnterprises(clientType, 0, null, new OnApiResponse<List<CustomerItem>>() {
            @Override
            public void success(List<CustomerItem> data) {
                mData.clear();
                mData.addAll(data);
                List<String> names = new ArrayList<>();
                for (CustomerItem item : data) {
                    names.add(item.getName());
                }
                mList.setAdapter(new ArrayAdapter<>(CustomersActivity.this, android.R.layout.simple_list_item_1, names));
            }

            @Override
            public void failed(int code, String msg) {
                ToastUtil.show(CustomersActivity.this, msg);
            }
        });
    }
}
