/*
 * Lets the user pick one warehouse from a full-width, cancelable list and reports the choice to a
 * listener. A list may be passed in; otherwise the two-argument constructor starts a fetch. The
 * fetch's success callback can drop warehouses for which isWarehouseBinOpened() is true and those
 * of type 3, then redraws. WarehouseAdapter reads mWarehouseList for its counts and rows, and each
 * WarehouseHolder highlights the row whose id equals mSelectId. A tap stores the new id, calls the
 * listener set through setOnWarehouseItemClickListener and dismisses the dialog; a failed fetch
 * offers a retry.
 */
package com.jaltero.widgets;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaltero.api.OnApiResponse;
import com.jaltero.api.RestAPI;
import com.jaltero.bean.Warehouse;
import com.jaltero.inventory.R;
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WarehouseDialog extends Dialog {

    private List<Warehouse>  mWarehouseList;
    @BindView(com.jaltero.procedure.R.id.layout_progress)
    ProgressView             mProgress;
    @BindView(R.id.empty_text)
    TextView                 mEmptyText;
    @BindView(com.jaltero.newcorepro.R.id.recycler_list)
    RecyclerView             mRecyclerView;
    private WarehouseAdapter mAdapter;

    private OnWarehouseItemClickListener mListener;
    private Long                         mSelectId;

    /**
     * Both flags are read inside loadData's success callback, at the time the response arrives,
     * not when the request is sent.
     */
    private boolean mHideQcWarehouse       = false;
    private boolean mFilterLocationWarehouse = false;

    public WarehouseDialog(Context context) {
        this(context, null);
    }

    /**
     * All other constructors delegate here. With a non-null list nothing is fetched and the
     * progress view is hidden at once; that list is used as given, with neither filter applied.
     */
    public WarehouseDialog(Context context, List<Warehouse> list) {
        super(context, com.minovia.materials.R.style.dialog_no_frame);
        setContentView(com.jaltero.newcorepro.R.layout.dialog_recyclerview);
        ButterKnife.bind(this);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        getWindow().setAttributes(layoutParams);

        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);

        mWarehouseList = list;

        mAdapter = new WarehouseAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext()).size(1)
            .colorResId(com.jaltero.ncui.R.color
                .button_grey)
            .showLastDivider()
            .build());

        mRecyclerView.setAdapter(mAdapter);
        if (mWarehouseList == null) {
            loadData();
        } else {
            mProgress.hide();
        }

    }

    /**
     * Delegates with a null list, so a fetch has already started. mWarehouseList stays null unless
     * that response has already come back, and the removal below runs only when a list is present.
     */
    public WarehouseDialog(Context context, boolean hideQcWarehouse) {
        this(context, null);
        mHideQcWarehouse = hideQcWarehouse;

        if (mWarehouseList != null && mHideQcWarehouse) {
            // Removes only the first type-3 entry it finds. Breaking right after remove keeps the
            // for-each loop from advancing over the changed list.
            for (Warehouse warehouse : mWarehouseList) {
                if (warehouse.getWarehouse_type() == 3) {
                    mWarehouseList.remove(warehouse);
                    break;
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Also sets the bin flag. As with the other boolean constructor, loadData filters the fetched
     * list by both flags when it arrives.
     */
    public WarehouseDialog(Context context, boolean hideQcWarehouse, boolean filterLocationWarehouse) {
        this(context, null);
        mFilterLocationWarehouse = filterLocationWarehouse;
        mHideQcWarehouse = hideQcWarehouse;

        if (mWarehouseList != null && mHideQcWarehouse) {
            for (Warehouse warehouse : mWarehouseList) {
                if (warehouse.getWarehouse_type() == 3) {
                    mWarehouseList.remove(warehouse);
                    break;
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns this so calls can be chained. selectId may be null, and then no row is highlighted
     * until the user taps one.
     */
    public WarehouseDialog setOnWarehouseItemClickListener(OnWarehouseItemClickListener listener, Long selectId) {
        mListener = listener;
        mSelectId = selectId;
        return this;
    }

    private void loadData() {
        RestAPI.getInstance(getContext()).getWarehouseList(2, new OnApiResponse<List<Warehouse>>() {
            @Override
            public void success(List<Warehouse> result) {
                // Responses are applied even when the dialog is not showing, so a later show
                // displays the loaded list.
                mProgress.hide();
                mWarehouseList = result;

                //Filter location warehouse
                if (mFilterLocationWarehouse) {
                    // Builds a new list rather than editing result in place. For example, a result
                    // of [A with bin opened, B of type 3, C] with both flags on gives [B, C] here
                    // and [C] after the type-3 pass.
                    List<Warehouse> filterWarehouse = new ArrayList<>();
                    for (Warehouse warehouse : mWarehouseList) {
                        if (!warehouse.isWarehouseBinOpened()) {
                            filterWarehouse.add(warehouse);
                        }
                    }
                    mWarehouseList = filterWarehouse;
                }

                if (mHideQcWarehouse) {
                    // Every warehouse of type 3 is removed, through the iterator. This runs after
                    // the bin filter and acts on its result.
                    for (Iterator<Warehouse> it = mWarehouseList.iterator(); it.hasNext();) {
                        if (it.next().getWarehouse_type() == 3) {
                            it.remove();
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void failed(int code, String error) {
                // Retry shows the progress view again and repeats the same request, and both
                // filters apply to the new result.
                mProgress.failed(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgress.show();
                        loadData();
                    }
                });

            }
        });
    }

    class WarehouseHolder extends RecyclerView.ViewHolder {

        @BindView(com.jaltero.procedure.R.id.item_title)
        TextView  itemTitle;
        @BindView(com.jaltero.ncoutsourcing.R.id.item_tick)
        ImageView itemTick;

        public WarehouseHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void update(WarehouseHolder holder, final Warehouse value) {
            holder.itemTitle.setText(value.getName());

            // mSelectId is unboxed for a numeric comparison, so an mSelectId of 7 matches an item
            // with id 7 even when the two Long objects are distinct.
            if (mSelectId != null && mSelectId == value.getId().longValue()) {
                holder.itemTitle.setSelected(true);
                holder.itemTick.setSelected(true);
            } else {
                holder.itemTitle.setSelected(false);
                holder.itemTick.setSelected(false);
            }

            // The click listener is attached again on every bind, so it captures the item now
            // shown in this recycled row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectId = value.getId();
                    mAdapter.notifyDataSetChanged();
                    if (mListener != null) {
                        mListener.onWarehouseItemClick(value);
                    }
                    dismiss();
                }
            });
        }
    }

    class WarehouseAdapter extends RecyclerView.Adapter<WarehouseHolder> {

        @Override
        public WarehouseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WarehouseHolder(getLayoutInflater().inflate(com.jaltero.newcorepro.R.layout.item_selection_info, parent, false));
        }

        @Override
        public void onBindViewHolder(WarehouseHolder holder, int position) {
            holder.update(holder, mWarehouseList.get(position));
        }

        @Override
        public int getItemCount() {
            // The list is null until one is loaded or passed in, and in that case the dialog shows
            // an empty list instead of failing.
            return mWarehouseList == null ? 0 : mWarehouseList.size();
        }
    }

    public interface OnWarehouseItemClickListener {
        void onWarehouseItemClick(Warehouse warehouse);

    }

}
