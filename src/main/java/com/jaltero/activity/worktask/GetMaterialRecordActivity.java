/*
 * Lists one bill's material records as an expandable list, with each record as a group row and its
 * item lines as child rows. onCreate wraps RecordAdapter in the expandable item manager, restoring
 * which groups were open from a saved bundle, and then requests the system config. Only once the
 * config arrives does loadData fetch the records, because child rows format quantities with the
 * config's decimal length. A load replaces the list and expands every group, and expanding a group
 * scrolls so the group fits on screen. A group's delete button appears only while none of its
 * items is confirmed; delete asks first, removes the batch, then reloads.
 */
package com.jaltero.activity.worktask;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;
import com.jaltero.AppConstants;
import com.jaltero.activity.BaseViewActivity;
import com.jaltero.api.ApiManager;
import com.jaltero.api.OnApiResponse;
import com.jaltero.api.RestAPI;
import com.jaltero.api.ResultObserver;
import com.jaltero.api.RxSchedulers;
import com.jaltero.bean.MaterialRecordItem;
import com.jaltero.bean.SystemConfig;
import com.jaltero.procedure.R;
import com.jaltero.util.AppUtil;
import com.jaltero.util.DPUtil;
import com.jaltero.util.DataFormatUtil;
import com.jaltero.util.ToastUtil;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.Iterator;
import java.util.List;

/**
 * 领料记录
 */
public class GetMaterialRecordActivity extends BaseViewActivity
        implements RecyclerViewExpandableItemManager.OnGroupCollapseListener, RecyclerViewExpandableItemManager.OnGroupExpandListener {

    /**
     * Bundle key under which the manager's expand and collapse state is saved, and read back in
     * onCreate.
     */
    private static final String SAVED_STATE_EXPANDABLE_ITEM_MANAGER = "RecyclerViewExpandableItemManager";

    /**
     * Bill whose records are listed. It comes from the "billId" intent extra and is 0 when the
     * extra is absent.
     */
    private Long mBillId;

    private RecyclerViewExpandableItemManager mRecyclerViewExpandableItemManager;

    /**
     * Created by onAppendView; onCreate then gives it its layout manager and the wrapped adapter.
     */
    RecyclerView mRecyclerView;

    private RecordAdapter mAdapter;

    /**
     * Null until the first successful load, so the adapter reports zero groups until then. Each
     * reload replaces the whole list.
     */
    private List<MaterialRecordItem> mRecordList;
    /**
     * Read by child rows for the number of quantity decimals. loadData is only reached after this
     * is set.
     */
    private SystemConfig mSystemConfig;

    /**
     * Returns the list view as this screen's content and keeps it in mRecyclerView for onCreate to
     * configure.
     */
    @Override
    protected View onAppendView() {
        mRecyclerView = new RecyclerView(this);
        mRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return mRecyclerView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("领料记录");
        // getLongExtra returns the default 0 when the caller passed no billId.
        mBillId = getIntent().getLongExtra("billId",0L);

        // On a fresh start there is no bundle, so the manager starts empty. After recreation it
        // restores which groups were open.
        final Parcelable eimSavedState = (savedInstanceState != null) ? savedInstanceState.getParcelable(SAVED_STATE_EXPANDABLE_ITEM_MANAGER) : null;
        mRecyclerViewExpandableItemManager = new RecyclerViewExpandableItemManager(eimSavedState);
        mRecyclerViewExpandableItemManager.setOnGroupExpandListener(this);
        mRecyclerViewExpandableItemManager.setOnGroupCollapseListener(this);

        mAdapter = new RecordAdapter();
        // The manager wraps RecordAdapter in an adapter that flattens groups and their children
        // into one row list.
        RecyclerView.Adapter wrappedAdapter = mRecyclerViewExpandableItemManager.createWrappedAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(wrappedAdapter);  // requires *wrapped* adapter
        mRecyclerView.setHasFixedSize(false);

        // Attaching lets the manager react to taps on group rows, and it asks
        // onCheckCanExpandOrCollapseGroup before toggling one.
        mRecyclerViewExpandableItemManager.attachRecyclerView(mRecyclerView);

        // Shows the loading state and starts the config-then-records chain.
        mProgress.show();
        loadSystemConfig();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mRecyclerViewExpandableItemManager != null) {
            // Saves under the same key that onCreate reads, so open groups survive recreation.
            outState.putParcelable(SAVED_STATE_EXPANDABLE_ITEM_MANAGER, mRecyclerViewExpandableItemManager.getSavedState());
        }
    }

    /**
     * Fetches the system config on an IO thread and handles the reply on the main thread. Success
     * stores the config and chains to loadData; failure shows a retry that repeats this call.
     */
    private void loadSystemConfig() {
        ApiManager.INSTANCE.getApiService(this).systemConfig()
                .compose(RxSchedulers.INSTANCE.io_main())
                .subscribe(new ResultObserver<SystemConfig>() {
                    @Override
                    protected void onSuccess(SystemConfig data) {
                        mSystemConfig = data;
                        loadData();
                    }

                    @Override
                    protected void onFailed(int code, String message) {
                        mProgress.failed(message, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mProgress.show();
                                loadSystemConfig();
                            }
                        });
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Registers the subscription in mRequestDisposables alongside the
                        // activity's other requests.
                        mRequestDisposables.add(d);
                    }
                });
    }

    /**
     * Fetches the bill's records through RestAPI's callback interface. Both callbacks return early
     * once the activity is finishing, so a late reply touches no views.
     */
    private void loadData(){
        RestAPI.getInstance(this).getMaterialRecords(mBillId, new OnApiResponse<List<MaterialRecordItem>>() {
            @Override
            public void success(List<MaterialRecordItem> data) {
                if(isFinishing()){
                    return;
                }
                hideProgressDialog();
                mProgress.hide();
                // The adapter reads mRecordList directly, so the list must be assigned before
                // notifyDataSetChanged. expandAll then opens every group.
                mRecordList = data;
                mAdapter.notifyDataSetChanged();
                mRecyclerViewExpandableItemManager.expandAll();
            }

            @Override
            public void failed(int code, String msg) {
                if(isFinishing()){
                    return;
                }
                hideProgressDialog();
                // On failure the previous list stays in place, and the retry reloads only the
                // records because the config is already held.
                mProgress.failed(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgress.show();
                        loadData();
                    }
                });
            }
        });
    }

    @Override
    public void onGroupExpand(int groupPosition, boolean fromUser, Object payload) {
        // Scrolls so the newly opened group and part of its children come into view.
        adjustScrollPositionOnGroupExpanded(groupPosition);
    }

    @Override
    public void onGroupCollapse(int groupPosition, boolean fromUser, Object payload) {
         // ignore
    }

    private void adjustScrollPositionOnGroupExpanded(int groupPosition) {
        // 展开Group后调整滚动位置
        int childItemHeight = DPUtil.dpToPx(160,this);
        // The top and bottom margins are 16dp converted with the display density. For example, at
        // density 3.0 each margin is 48px.
        final int topMargin = (int) (getResources().getDisplayMetrics().density * 16);
        final int bottomMargin = (int) (getResources().getDisplayMetrics().density * 16);

        // Reserves 160dp for the opened children when deciding how far to scroll.
        mRecyclerViewExpandableItemManager.scrollToGroup(groupPosition, childItemHeight, topMargin, bottomMargin);
    }


    /**
     * Serves mRecordList to the expandable manager. Group positions index the records, and child
     * positions index each record's item list. Every method reads the field live, so the list
     * should change only together with a notify call.
     */
    class RecordAdapter extends AbstractExpandableItemAdapter<MaterialGroupHolder, MaterialChildHolder> {

        public RecordAdapter() {
            // ExpandableItemAdapter requires stable ID, and also
            // have to implement the getGroupItemId()/getChildItemId() methods appropriately.
            setHasStableIds(true);
        }

        @Override
        public int getGroupCount() {
            return mRecordList==null?0:mRecordList.size();
        }

        @Override
        public int getChildCount(int groupPosition) {
            // A record whose item list is null counts as having no children, and returns 0 rather
            // than throwing.
            return mRecordList==null||mRecordList.get(groupPosition).getRecords()==null?0:mRecordList.get(groupPosition).getRecords().size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // This method need to return unique value within all group items.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return Long.valueOf(String.valueOf(groupPosition + childPosition));
        }

        /**
         * Groups and children each use a single view type, so the viewType arguments below are
         * always 0.
         */
        @Override
        public int getGroupItemViewType(int groupPosition) {
            return 0;
        }

        @Override
        public int getChildItemViewType(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public MaterialGroupHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching to the parent, because the RecyclerView adds the row
            // itself.
            return new MaterialGroupHolder(getLayoutInflater().inflate(com.jaltero.newcorepro.R.layout.item_material_record_group, parent, false));
        }

        @Override
        public MaterialChildHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
            return new MaterialChildHolder(getLayoutInflater().inflate(com.jaltero.newcorepro.R.layout.item_material_record_child, parent, false));
        }

        @Override
        public void onBindGroupViewHolder(MaterialGroupHolder holder, int groupPosition, int viewType) {
            // Each bind looks up the record by its current position, so the holder stores only the
            // record, not the position.
            holder.update(mRecordList.get(groupPosition));
        }

        @Override
        public void onBindChildViewHolder(MaterialChildHolder holder, int groupPosition, int childPosition, int viewType) {
            holder.update(mRecordList.get(groupPosition).getRecords().get(childPosition));
        }

        @Override
        public boolean onCheckCanExpandOrCollapseGroup(MaterialGroupHolder holder, int groupPosition, int x, int y, boolean expand) {
            // While the delete button is visible, touches from its left edge to the screen's right
            // edge do not toggle the group. A tap on delete therefore doesn't also expand or collapse it.
            if (holder.itemDelete.getVisibility() == View.VISIBLE &&
                    x >= holder.itemDelete.getX() &&
                    x < AppUtil.getScreenWidth(getBaseContext())) {
                return false;
            }
            return true;
        }
    }

    /**
     * Group row that shows the record's creation time and staff name, plus a delete button while
     * nothing in the record is confirmed. It keeps the bound record so a delete click knows which
     * batch to remove.
     */
    class MaterialGroupHolder extends AbstractExpandableItemViewHolder {
        @BindView(R.id.item_title)
        TextView itemTitle;
        @BindView(com.jaltero.newcorepro.R.id.item_delete)
        View itemDelete;

        private MaterialRecordItem mValue;

        public MaterialGroupHolder(View v){
            super(v);
            ButterKnife.bind(this,v);
        }

        public void update(MaterialRecordItem value){
            mValue = value;
            // A null staff name prints as empty, so the title ends with the time followed by a
            // space.
            String staffNameStr = value.getStaff_name()==null?"":value.getStaff_name();
            itemTitle.setText(value.getCreate_time() +" "+staffNameStr);
            boolean hasConfirm = false;
            if(value.getRecords()!=null){
                for(MaterialRecordItem.RecordItem recordItem:value.getRecords()){
                    // An item counts as confirmed when its state is 1 or its confirmed quantity is
                    // above zero. One such item is enough to stop the scan and hide delete.
                    if(recordItem.getState()==1||recordItem.getConfirm_quantity().doubleValue()>0){
                        //已确认或部分确认
                        hasConfirm = true;
                        break;
                    }
                }

                // Visibility is set in every branch, so a recycled holder never keeps the previous
                // record's button state.
                if(hasConfirm){
                    itemDelete.setVisibility(View.GONE);//有确认的不让删除。
                }else{
                    itemDelete.setVisibility(View.VISIBLE);//否则允许删除
                }
            }else{
                // A record with no item list also shows no delete button.
                itemDelete.setVisibility(View.GONE);
            }
        }

        @OnClick(com.jaltero.newcorepro.R.id.item_delete)
        void onDeleteClick(){
            // Asks before deleting. The cancel button only closes the dialog.
            new AlertDialog.Builder(GetMaterialRecordActivity.this).setMessage("确认删除这条记录？")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes by the batch id of the record this holder shows at the
                            // moment of confirmation.
                            RestAPI.getInstance(getBaseContext()).deleteMaterialRecord(mValue.getBatch_id(), new OnApiResponse() {
                                @Override
                                public void success(Object data) {
                                    if(isFinishing()){
                                        return;
                                    }
                                    hideProgressDialog();
                                    ToastUtil.show(getBaseContext(),"删除成功");
                                    // After a successful delete, a progress dialog goes up and the
                                    // list reloads. loadData's callbacks hide the dialog again.
                                    showProgressDialog();
                                    loadData();
                                }

                                @Override
                                public void failed(int code, String msg) {
                                    if(isFinishing()){
                                        return;
                                    }
                                    // On failure only the message is shown, and the list stays as
                                    // it was.
                                    hideProgressDialog();
                                    ToastUtil.show(getBaseContext(),msg);
                                }
                            });
                        }
                    }).setNegativeButton("取消",null).show();

        }
    }

    /**
     * Child row that shows one item's name, code, attributes and quantity with unit, plus a
     * colored confirmation state.
     */
    class MaterialChildHolder extends AbstractExpandableItemViewHolder {
        @BindView(R.id.item_title)
        TextView itemTitle;
        @BindView(R.id.item_code)
        TextView itemCode;
        @BindView(R.id.item_attributes)
        TextView itemAttributes;
        @BindView(com.jaltero.newcorepro.R.id.item_state)
        TextView itemState;
        @BindView(R.id.item_number)
        TextView itemNumber;

        public MaterialChildHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        public void update(MaterialRecordItem.RecordItem value){
            itemTitle.setText(value.getItem().getName());
            itemCode.setText(value.getItem().getCode());
            itemAttributes.setText(AppConstants.formatAttributes(value.getItem().getAttributes()));
            // Decimal places come from the system config fetched before any records. The unit is
            // appended directly after the number with no space.
            itemNumber.setText(DataFormatUtil.formatDecimal(value.getQuantity(),mSystemConfig.getLength_of_quantity())+value.getItem().getUnit());
            // State 1 takes priority and shows green "confirmed". Otherwise a positive confirmed
            // quantity shows yellow "partly confirmed", and zero or less shows pink "unconfirmed".
            // The green color comes from the inventory R class.
            if(value.getState()==1){
                itemState.setTextColor(ContextCompat.getColor(mSelfActivity, com.jaltero.inventory.R.color.tag_green));
                itemState.setText("已确认");
            }else{
                if(value.getConfirm_quantity().doubleValue()>0){
                    itemState.setTextColor(ContextCompat.getColor(mSelfActivity, com.jaltero.newcorepro.R.color.tag_yellow));
                    itemState.setText("部分确认");
                }else{
                    itemState.setTextColor(ContextCompat.getColor(mSelfActivity, com.jaltero.newcorepro.R.color.tag_pink));
                    itemState.setText("未确认");
                }
            }
        }
    }
}
