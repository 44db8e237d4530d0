package com.jaltero.activity.customer;

import android.os.Bundle;

import com.jaltero.activity.EditTextActivity;

/**
 * Writes the remark of a new order: "comment" is the remark so far; confirm returns the remark
 * under "comment".
 */
public class CustomerCommentActivity extends EditTextActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("备注");
    }

    @Override
    protected String textKey() {
        return "comment";
    }
}
