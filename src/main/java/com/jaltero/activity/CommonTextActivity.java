/*
 * Shows one text view whose title, text and hint come from the intent extras "title", "text" and
 * "hint"; onAppendView inflates the view and binds mText.
 */
package com.jaltero.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.avos.avospush.R;

/**
 * 这里创建一个TextView
 */
public class CommonTextActivity extends BaseViewActivity {
    @BindView(R.id.text)
    TextView mText;

    @Override
    protected View onAppendView() {
        View rootView = getLayoutInflater().inflate(com.jaltero.newcorepro.R.layout.view_common_text,null);
        ButterKnife.bind(this,rootView);
        return rootView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mText is bound during super.onCreate through onAppendView, so it is ready for the lines
        // below; a missing extra gives null.
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        String text = getIntent().getStringExtra("text");
        String hint = getIntent().getStringExtra("hint");

        getSupportActionBar().setTitle(title);
        mText.setText(text);
        mText.setHint(hint);
    }
}
