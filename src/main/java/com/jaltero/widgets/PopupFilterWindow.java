/*
 * Full-screen transparent popup that lists filter options in a vertical RecyclerView with
 * one-pixel dividers. It closes when its bottom holder area is tapped, and the caller supplies the
 * rows later through setAdapter.
 */
package com.jaltero.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration;
import com.jaltero.newcorepro.R;

public class PopupFilterWindow extends PopupWindow {

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    /**
     * Taps on the bottom holder close the popup; the generated binding wires this handler.
     */
    @OnClick(R.id.bottom_holder)
    void onBottomHolderClick() {
        dismiss();
    }

    public PopupFilterWindow(Context context) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.popup_filter_view, null);
        setContentView(view);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Binding must run before mRecyclerView is used below, or the field would still be null.
        ButterKnife.bind(this, view);
        setOutsideTouchable(false);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // showLastDivider draws a line under the final row as well.
        mRecyclerView.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(context)
                .size(1)
                .colorResId(R.color.line)
                .showLastDivider()
                .build());
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }
}
