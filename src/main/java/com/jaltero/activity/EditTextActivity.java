package com.jaltero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.jaltero.newcorepro.R;

/**
 * Edits one line of text: the extra "title" names it, "text" is the text to start with; confirm
 * returns the text under "text".
 */
public class EditTextActivity extends BaseViewActivity {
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
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        mEdit.setText(getIntent().getStringExtra(textKey()));
    }

    /** The extra the text comes in and goes back under. */
    protected String textKey() {
        return "text";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm, menu);
        return true;
    }

    @Override
    protected void doOptionItemSelect(MenuItem item) {
        if (item.getItemId() == R.id.confirm) {
            setResult(Activity.RESULT_OK, new Intent().putExtra(textKey(), mEdit.getText().toString().trim()));
            finish();
        } else {
            super.doOptionItemSelect(item);
        }
    }
}
