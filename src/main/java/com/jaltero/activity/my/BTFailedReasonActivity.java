/*
 * Shows the view_btfailed_reason layout under a fixed action-bar title. It loads no data and
 * handles no input of its own.
 */
package com.jaltero.activity.my;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.jaltero.activity.BaseViewActivity;
import com.jaltero.newcorepro.R;

public class BTFailedReasonActivity extends BaseViewActivity {

    @Override
    protected View onAppendView() {
        View view = getLayoutInflater().inflate(R.layout.view_btfailed_reason, null);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("连接失败原因");
    }
}
