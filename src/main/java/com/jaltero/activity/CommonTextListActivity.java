/*
 * Shows a list of strings, passed as the "textList" intent extra, in a vertical RecyclerView with
 * a thin divider under each row, and sets the toolbar title from the "title" extra. onAppendView
 * builds the RecyclerView during super.onCreate. onCreate then attaches the layout manager, the
 * divider and ItemAdapter, which reads mTextList directly.
 */
package com.jaltero.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration;
import com.jaltero.newcorepro.R;

import java.util.List;

public class CommonTextListActivity extends BaseViewActivity {
    private RecyclerView mRecyclerView;

    private ItemAdapter mAdapter;
    private List<String> mTextList;

    @Override
    protected View onAppendView() {
        mRecyclerView = new RecyclerView(this);
        // The list takes full width and wraps its height inside mContainer.
        mRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRecyclerView.setBackgroundColor(Color.WHITE);
        return mRecyclerView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mRecyclerView exists once this call returns, because onAppendView ran inside it.
        super.onCreate(savedInstanceState);
        String title =  getIntent().getStringExtra("title");
        mTextList = getIntent().getStringArrayListExtra("textList");
        getSupportActionBar().setTitle(title);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Dividers of size 1 in the line colour, with one also drawn after the last row.
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).
                size(1).
                colorResId(R.color.line).
                showLastDivider().
                build());
        mAdapter = new ItemAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_text, parent, false);
            return new ItemHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            String text = mTextList.get(position);
            holder.itemText.setText(text);
        }

        @Override
        public int getItemCount() {
            // A missing extra leaves mTextList null, which shows an empty list instead of failing.
            return mTextList == null ? 0 : mTextList.size();
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_text)
        TextView itemText;

        public ItemHolder(View itemView) {
            super(itemView);
            // Fills itemText from the inflated row view.
            ButterKnife.bind(this, itemView);
        }
    }
}
