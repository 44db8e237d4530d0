/*
 * Shows a full-width dialog that lists warehouses, marks the one whose id was passed in, and
 * reports the tapped warehouse before closing. The list either comes from the caller or, when none
 * is given, is fetched from RestAPI.getWarehouseList. During the fetch the progress view covers
 * the list and offers a retry if the request fails. A flag can drop warehouses of type 3 from the
 * fetched list. WarehouseAdapter reads mWarehouseList and mSelectId directly, so both must be set
 * before notifyDataSetChanged for the rows to reflect them.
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

import java.util.Iterator;
import java.util.List;

public class BillListDialog extends Dialog {

    @BindView(R.id.empty_text)
    TextView mEmptyText;
    @BindView(com.jaltero.procedure.R.id.layout_progress)
    ProgressView mProgress;
    @BindView(com.jaltero.newcorepro.R.id.recycler_list)
    RecyclerView mRecyclerView;
    private WarehouseAdapter mAdapter;
    private List<Warehouse> mWarehouseList;
    //隐藏质检类型的仓库
    private boolean mHideQcWarehouse = false;

    /**
     * Passing no list makes the main constructor start loading from the server.
     */
    public BillListDialog(Context context) {
        this(context,(List<Warehouse>)null);
    }

    /**
     * 构造方法
     * @param context
     * @param hideQcWarehouse 隐藏质检类型的仓库
     */
    public BillListDialog(Context context, boolean hideQcWarehouse) {
        this(context,(List<Warehouse>)null);
        // loadData reads this flag when the server response arrives. It therefore filters the
        // fetched list if the response comes after this assignment.
        mHideQcWarehouse = hideQcWarehouse;
        if(mWarehouseList != null && mHideQcWarehouse){
            for(Warehouse warehouse : mWarehouseList){
                if(warehouse.getWarehouse_type() == 3){
                    mWarehouseList.remove(warehouse);
                    break;
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * A non-null warehouseList is shown as given, and nothing is fetched. A null list starts
     * loadData. The window is stretched to the screen width and its height wraps the content.
     */
    public BillListDialog(Context context, List<Warehouse> warehouseList) {
        super(context, com.minovia.materials.R.style.dialog_no_frame);
        setContentView(com.jaltero.newcorepro.R.layout.bill_dialog);
        ButterKnife.bind(this);
        WindowManager.LayoutParams attr  = getWindow().getAttributes();
        attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attr.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attr);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        mWarehouseList = warehouseList;

        mAdapter = new WarehouseAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
            .size(1)
            .colorResId(com.jaltero.ncui.R.color.button_grey)
            .showLastDivider()
            .build());
        mRecyclerView.setAdapter(mAdapter);

        if(mWarehouseList == null){
            loadData();
        }else{
            mProgress.hide();
        }
    }

    /**
     * On success, the server list replaces mWarehouseList and is filtered in place before the
     * adapter is refreshed.
     */
    private void loadData() {
        RestAPI.getInstance(getContext()).getWarehouseList(2,new OnApiResponse<List<Warehouse>>(){

            @Override
            public void success(List<Warehouse> result) {
                // Responses are applied even when the dialog is not showing, so a later show
                // displays the loaded list.
                mProgress.hide();
                mWarehouseList = result;
                if(mHideQcWarehouse){
                    // Every warehouse of type 3 is removed. Removal goes through the iterator so the
                    // loop can continue safely.
                    for(Iterator<Warehouse> it = mWarehouseList.iterator(); it.hasNext();){
                        if(it.next().getWarehouse_type() == 3){
                            it.remove();
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void failed(int code, String message) {
                // On failure, the progress view shows the message. Tapping it shows the spinner
                // again and repeats the same request, with no limit on retries.
                mProgress.failed(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgress.show();
                        loadData();
                    }
                });
            }
        });
    }

    private Long mSelectId;
    private OnWarehouseItemClickListener mListener;
    /**
     * warehouseId preselects the row whose id has the same long value, and null selects none. The
     * method returns this so it can be chained after construction.
     */
    public BillListDialog setOnWarehouseItemClickListener(OnWarehouseItemClickListener listener, Long warehouseId) {
        mListener = listener;
        mSelectId = warehouseId;
        return this;
    }

    class WarehouseHolder extends RecyclerView.ViewHolder{
        @BindView(com.jaltero.procedure.R.id.item_title)
        TextView itemTitle;
        @BindView(com.jaltero.ncoutsourcing.R.id.item_tick)
        ImageView itemTick;

        public WarehouseHolder(View view) {
            super(view);
            ButterKnife.bind(this,view);
        }
    }

    class WarehouseAdapter extends RecyclerView.Adapter<WarehouseHolder>{
        @Override
        public WarehouseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WarehouseHolder(getLayoutInflater().inflate(com.jaltero.newcorepro.R.layout.item_selection_info,parent,false));
        }

        @Override
        public void onBindViewHolder(WarehouseHolder holder, int position) {
            final Warehouse value = mWarehouseList.get(position);
            holder.itemTitle.setText(value.getName());
            // Only the row whose id equals mSelectId is marked selected. Every other row is reset
            // explicitly, so a recycled holder does not keep an old selection.
            if(mSelectId != null && mSelectId.longValue() == value.getId().longValue()){
                holder.itemTitle.setSelected(true);
                holder.itemTick.setSelected(true);
            }else{
                holder.itemTitle.setSelected(false);
                holder.itemTick.setSelected(false);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // A tap records the new selection, redraws the list, passes the tapped
                    // warehouse to the listener and closes the dialog.
                    mSelectId = value.getId();
                    mAdapter.notifyDataSetChanged();
                    if(mListener != null){
                        mListener.onWarehouseItemClick(value);
                    }
                    dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Until data arrives the list is null, and the adapter shows no rows.
            return mWarehouseList == null ? 0 : mWarehouseList.size();
        }
    }

    public interface OnWarehouseItemClickListener{
        void onWarehouseItemClick(Warehouse warehouse);
    }
}
