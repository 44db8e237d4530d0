/*
 * Full-width dialog that lists customers page by page from RestAPI.getEnterprises, with a
 * synthetic "all customers" entry at the top, and reports the tapped entry before closing. The
 * constructor starts loading page 0. Scrolling until the last row is fully visible asks for the
 * next page. mLoading keeps requests to one at a time, and mNoMoreData stops them after a short
 * page. Callers open the dialog with show(listener) so the tap is reported. The loader, the scroll
 * listener and the adapter all share mData, mPage and mSelectId.
 */
package com.jaltero.widgets;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaltero.api.OnApiResponse;
import com.jaltero.api.RestAPI;
import com.jaltero.bean.CustomerItem;
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration;
import com.jaltero.procedure.R;
import com.jaltero.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ClientsDialog extends Dialog {
    @BindView(com.jaltero.newcorepro.R.id.recycler_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.layout_progress)
    ProgressView mProgress;

    private ItemAdapter mAdapter;
    private Long mSelectId;

    /**
     * mPage is the next page to request, and it only advances after a full page.
     */
    private int mPage = 0;
    private boolean mNoMoreData = false;
    private boolean mLoading = false;
    private List<CustomerItem> mData = new ArrayList<>();

    public ClientsDialog(Context context) {
        super(context, com.minovia.materials.R.style.dialog_no_frame);
        setContentView(com.jaltero.newcorepro.R.layout.dialog_recyclerview);
        ButterKnife.bind(this);
        WindowManager.LayoutParams lay = this.getWindow().getAttributes();
        lay.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lay.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(lay);
        setCanceledOnTouchOutside(true);
        mAdapter = new ItemAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
            .size(1)
            .colorResId(com.jaltero.newcorepro.R.color.line)
            .showLastDivider()
            .build());
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView,newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // This fires when scrolling settles with the last row fully in view. onLoadMore
                // then decides whether a request is actually sent.
                if (layoutManager.findLastCompletelyVisibleItemPosition() == mAdapter.getItemCount() - 1) {
                    onLoadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView,dx,dy);

            }
        });
        mRecyclerView.setAdapter(mAdapter);
        loadData();
    }

    private void loadData() {
        mLoading = true;
        RestAPI.getInstance(getContext()).getEnterprises(1,mPage, null,
            new OnApiResponse<List<CustomerItem>>() {
                @Override
                public void success(List<CustomerItem> result) {
                    mLoading = false;
                    mProgress.hide();
                    // The first page resets the list and puts the "all customers" entry, which has
                    // only a name, at position 0.
                    if (mPage == 0) {
                        mData.clear();
                        CustomerItem customerAll = new CustomerItem();
                        customerAll.setName("全部客户");
                        mData.add(customerAll);
                    }

                    mData.addAll(result);
                    // A short page means there is nothing more to load
                    if (result.size() < 30) {
                        mNoMoreData = true;
                    } else {
                        // With the page size of 30, page 0 returning 30 items moves mPage to 1. If
                        // page 1 then returns 12 items, mNoMoreData is set and later scrolls send
                        // nothing.
                        mPage++;
                    }
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void failed(int code, String message) {
                    // Clearing mLoading also lets a later scroll retry. The progress view offers a
                    // retry of the same page, and a toast repeats the message.
                    mLoading = false;
                    mProgress.failed(message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mProgress.show();
                            loadData();
                        }
                    });
                    ToastUtil.show(getContext(), message);
                }
            });
    }

    private void onLoadMore() {
        if(!mNoMoreData && !mLoading){
            loadData();
        }
    }

    private OnSelectListener mListener;
    /**
     * Sets the listener and shows the dialog. The plain show() leaves any earlier listener in
     * place.
     */
    public void show(OnSelectListener listener) {
        mListener = listener;
        show();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_title)
        TextView itemTitle;
        private CustomerItem mValue;

        public ItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap stores the tapped entry's id as the selection, redraws the list,
                    // notifies the listener and closes the dialog.
                    mSelectId = mValue.getId();
                    mAdapter.notifyDataSetChanged();
                    if (mListener != null) {
                        mListener.onSelect(mValue);
                    }
                    dismiss();
                }
            });
        }

        /**
         * With no selection yet, position 0 (the "all customers" entry) is highlighted. Otherwise
         * only the entry whose non-null id equals mSelectId is highlighted. Each branch sets the
         * state explicitly because holders are recycled.
         */
        public void update(CustomerItem value, int i) {
            mValue = value;
            itemTitle.setText(value.getName());
            if (mSelectId == null && i == 0) {
                itemView.setSelected(true);
            } else {
                if (mSelectId != null && value.getId() != null && mSelectId.longValue() == value.getId().longValue()) {
                    itemView.setSelected(true);
                } else {
                    itemView.setSelected(false);
                }
            }
        }
    }

    class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {
        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(getLayoutInflater().inflate(com.jaltero.newcorepro.R.layout.item_selection_info, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            holder.update(mData.get(position), position);
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }

    public interface OnSelectListener {
        void onSelect(CustomerItem customer);
    }
}
