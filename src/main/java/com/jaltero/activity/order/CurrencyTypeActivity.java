/*
 * Shows the company's known currencies in a single-choice list once MultiCurrencyHelper reports
 * them loaded, and pre-checks the row whose id equals the "selectId" extra. A tap finishes the
 * activity and returns the tapped currency. mCurrencies is filled in the load callback and read by
 * the click listener by position, so both stay in row order. A tap before loading finds no rows to
 * click.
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
import com.jaltero.bean.MultiCurrency;
import com.jaltero.helper.CurrencyHelper;
import com.jaltero.helper.MultiCurrencyHelper;
import com.jaltero.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the currency of a new order; the extra "selectId" marks the current one. Returns the
 * currency under "multiCurrency".
 */
public class CurrencyTypeActivity extends BaseViewActivity {
    private ListView mList;
    /**
     * Row order of the adapter: index i here is list position i, which both the click handler and
     * the pre-check loop rely on.
     */
    private final List<MultiCurrency> mCurrencies = new ArrayList<>();

    @Override
    protected View onAppendView() {
        mList = new ListView(this);
        mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        return mList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("选择币种");
        // Defaults to 0 when the extra is absent; then no row is checked unless some currency has
        // id 0.
        final int selectId = getIntent().getIntExtra("selectId", 0);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(Activity.RESULT_OK, new Intent().putExtra("multiCurrency", mCurrencies.get(position)));
                finish();
            }
        });
        MultiCurrencyHelper.getInstance(this, new MultiCurrencyHelper.OnGetMultiCurrencyListener() {
            @Override
            public void onGetMultiCurrencySuccess() {
                // Cleared first so that a repeated success callback does not append duplicates and
                // shift the positions the click handler reads.
                mCurrencies.clear();
                mCurrencies.addAll(CurrencyHelper.INSTANCE.getKnown());
                List<String> names = new ArrayList<>();
                for (MultiCurrency currency : mCurrencies) {
                    names.add(currency.getSign() + " " + currency.getEngDesc() + " " + currency.getDesc());
                }
                mList.setAdapter(new ArrayAdapter<>(CurrencyTypeActivity.this, android.R.layout.simple_list_item_single_choice, names));
                // Every currency with a matching id is checked; in single-choice mode a later
                // match replaces an earlier one.
                for (int i = 0; i < mCurrencies.size(); i++) {
                    if (mCurrencies.get(i).getId() == selectId) {
                        mList.setItemChecked(i, true);
                    }
                }
            }

            @Override
            public void onGetMultiCurrencyFailed() {
                // The list stays empty after a failure, and nothing here retries the load.
                ToastUtil.show(CurrencyTypeActivity.this, "加载币种失败");
            }
        });
    }
}
