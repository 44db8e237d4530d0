package com.jaltero.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.jaltero.activity.BaseViewActivity;
import com.jaltero.newcorepro.R;

/**
 * Writes the remark of a new order: "comment" is the remark so far; confirm returns the remark
 * under "comment".
 */
public class CustomerCommentActivity extends BaseViewActivity {
    private EditText mEdit;

    @Override
    protected View onAppendView() {
        View view = getLayoutInflater().inflate(R.layout.view_edit_text, null);
        mEdit = view.findViewById(R.id.edit_text);
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("备注");
        mEdit.setText(getIntent().getStringExtra("comment"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm, menu);
        return true;
    }

    @Override
    protected void doOptionItemSelect(MenuItem item) {
        if (item.getItemId() == R.id.confirm) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("comment", mEdit.getText().toString()));
            finish();
        } else {
            super.doOptionItemSelect(item);
        }
    }
}
