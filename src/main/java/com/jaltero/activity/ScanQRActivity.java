package com.jaltero.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration;
import com.jaltero.newcorepro.R;

/**
 * Desc : 扫描后以列表显示结果的扫描基类。
 * The main view is a list (mRecyclerView, one column, a divider under each row) under the scan
 * frame; subclasses set its adapter in onCreateMainView after calling super, and read the codes in
 * onDecodeResult.
 */
public abstract class ScanQRActivity extends BaseScanActivity {

    protected RecyclerView mRecyclerView;

    @Override
    protected View onCreateMainView() {
        mRecyclerView = new RecyclerView(this);
        mRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .size(1)
                .colorResId(R.color.line)
                .build());
        return mRecyclerView;
    }
}
