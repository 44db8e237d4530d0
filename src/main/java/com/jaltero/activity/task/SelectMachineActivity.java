/*
 * Lets the user pick machines from a list and returns the picked ones as the activity result. The
 * list comes from the launching intent, or from RestAPI.getMachines for the procedure id when that
 * extra is missing or empty. Either way, initData turns it into mMachineIndex, a flat row list of
 * letter headers and machines ordered by pinyin, and seeds the selection from the intent's
 * preselected items. MachineAdapter renders mMachineIndex, each MachineItemHolder toggles its
 * machine in mSelectMachineList, and the confirm menu item returns that list.
 */
package com.jaltero.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaltero.activity.BaseViewActivity;
import com.jaltero.api.OnApiResponse;
import com.jaltero.api.RestAPI;
import com.jaltero.bean.MachineItem;
import com.jaltero.inventory.R;
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration;
import com.jaltero.util.DPUtil;
import com.jaltero.util.PinYinUtil;
import com.jaltero.widgets.IndexSection.IndexSideBar;
import com.jaltero.widgets.index.IndexBean;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SelectMachineActivity extends BaseViewActivity {
    private List<MachineItem> mMachineData;

    /**
     * Rows in display order, each either a letter header or a machine, rebuilt by
     * initMachineIndexData.
     */
    private List<IndexBean<MachineItem>> mMachineIndex = new ArrayList<>();

    /**
     * Current selection, shared by every row holder and returned on confirm; initData fills it
     * with instances taken from mMachineData, the same objects the rows bind.
     */
    private List<MachineItem> mSelectMachineList = new ArrayList<>();
    
    private Long mProcedureId;

    /**
     * Preselected machines from the "assignees" extra; only their ids are used, to pick matching
     * entries out of mMachineData.
     */
    private List<MachineItem> mOriginSelect;
    
    private Long mTaskId;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.indexSideBar)
    IndexSideBar mIndexSideBar;

    @BindView(R.id.empty_text)
    TextView mEmptyText;
    
    private MachineAdapter mAdapter;

    @Override
    protected View onAppendView() {
        // ButterKnife.bind fills the @BindView fields from this view, so they stay null until this
        // method has run.
        View view = getLayoutInflater().inflate(com.jaltero.newcorepro.R.layout.view_index_recyclerview, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("选择生产设备");

        mProcedureId = getIntent().getLongExtra("procedureId", 0L);
        mOriginSelect =getIntent().getParcelableArrayListExtra("assignees");
        mTaskId = getIntent().getLongExtra("procedurePSectionId", 0L);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .size(1).colorResId(com.jaltero.newcorepro.R.color.line).showLastDivider().build());
        mAdapter = new MachineAdapter();
        mRecyclerView.setAdapter(mAdapter);
        
        // Machines passed by the caller skip the network; a missing or empty list triggers
        // loadData, whose success path ends in the same initData.
        mMachineData = getIntent().getParcelableArrayListExtra("machines");
        if (mMachineData == null || mMachineData.isEmpty()) {
            loadData();
        } else {
            initData();
        }
    }

    /**
     * Groups machines by the string PinYinUtil.getPinyin returns for their name, sorts the groups
     * with String.compareTo through the TreeMap, and inserts a header whenever the key's first
     * character changes. With keys "ban", "bao" and "che" the rows are: header b, the ban
     * machines, the bao machines, header c, the che machines; machines sharing a key keep their
     * input order.
     */
    private void initMachineIndexData() {

        mMachineIndex.clear();
        // The adapter is still notified here, so rows left over from an earlier build are cleared.
        if (mMachineData == null || mMachineData.size() <= 0) {
            mAdapter.notifyDataSetChanged();
            return;
        }

        Map<String, List<MachineItem>> beanMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String name1, String name2) {
                return name1.compareTo(name2);
            }
        });

        List<MachineItem> dataNameList;
        for (MachineItem item : mMachineData) {
            String pinyin = PinYinUtil.getPinyin(item.getName());
            dataNameList = beanMap.get(pinyin);
            if (dataNameList == null) {
                dataNameList = new ArrayList<>();
                beanMap.put(pinyin, dataNameList);
            }

            dataNameList.add(item);
        }

        // Type 0 is an index letter row, type 1 a machine row
        Character indexName = null;
        // Keys arrive sorted, so comparing with the previous key's first character is enough to
        // start a new header; charAt(0) needs every key to be non-empty.
        for (String pinyin : beanMap.keySet()) {
            char firstName = pinyin.charAt(0);
            if (indexName == null || firstName != indexName) {
                IndexBean<MachineItem> titleIndex = new IndexBean<>(null, String.valueOf(firstName), 0);
                mMachineIndex.add(titleIndex);
                indexName = firstName;
            }

            List<MachineItem> datas = beanMap.get(pinyin);
            for (MachineItem data : datas) {
                IndexBean<MachineItem> contentIndex = new IndexBean<>(data, data.getName(), 1);
                mMachineIndex.add(contentIndex);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void initData() {
        // The index is built before the selection, and the notifyDataSetChanged at the end rebinds
        // the rows so preselected machines show as checked.
        initMachineIndexData();
        if(mOriginSelect!=null&&mOriginSelect.size()>0){
            // Matches with getId() == and adds the instance from mMachineData; an id that appears
            // twice in mOriginSelect adds the machine twice.
            for (MachineItem item:mMachineData) {
                for(MachineItem seItem:mOriginSelect) {
                    if (item.getId() == seItem.getId()) {
                        mSelectMachineList.add(item);
                    }
                }
            }
        }
        if (mMachineData == null || mMachineData.size() == 0) {
            mEmptyText.setVisibility(View.VISIBLE);
        } else {
            mEmptyText.setVisibility(View.GONE);
        }

        mAdapter.notifyDataSetChanged();
    }

    private void loadData() {
        // On success the response replaces mMachineData and goes through initData; on failure the
        // inherited mProgress shows the message, and its click handler calls loadData again on
        // each tap.
        RestAPI.getInstance(this).getMachines(mProcedureId, new OnApiResponse<List<MachineItem>>(){
            @Override
            public void success(List<MachineItem> response) {
                mProgress.hide();
                mMachineData = response;
                initData();
            }

            @Override
            public void failed(int code, String message) {
                mProgress.failed(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.jaltero.newcorepro.R.menu.menu_machine, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the confirm item builds a result: the selection under "machineList" plus the task
        // id read in onCreate, after which the activity closes. The cast holds because
        // mSelectMachineList is created as an ArrayList.
        if (item.getItemId() == com.jaltero.procedure.R.id.confirm) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("machineList", (ArrayList<? extends Parcelable>) mSelectMachineList);
            intent.putExtra("procedurePSectionId",mTaskId);
            setResult(RESULT_OK, intent);
            finish();
        }
        return true;
    }

    /**
     * itemValue is the machine last bound to this row; the click listener toggles that machine in
     * mSelectMachineList.
     */
    class MachineItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_check)
        CheckBox itemCheck;
        @BindView(R.id.item_text)
        TextView itemText;

        private MachineItem itemValue;

        public MachineItemHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // With the checkbox disabled, only a row click changes it, which keeps the checkbox,
            // the row's selected state and the selection list in step.
            itemCheck.setEnabled(false);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemCheck.isChecked()) {
                        itemCheck.setChecked(false);
                        itemView.setSelected(false);
                        if (mSelectMachineList.contains(itemValue)) {
                            mSelectMachineList.remove(itemValue);
                        }
                    } else {
                        itemCheck.setChecked(true);
                        itemView.setSelected(true);
                        // Adding only when absent stops repeated toggles from putting the same
                        // machine in twice.
                        if (!mSelectMachineList.contains(itemValue)) {
                            mSelectMachineList.add(itemValue);
                        }
                    }
                }
            });
        }

        /**
         * Holders are recycled, so the check and selected state are reset from mSelectMachineList
         * on every bind.
         */
        public void update(MachineItem machineItem) {
            itemValue = machineItem;
            itemText.setText(machineItem.getName());
            if (mSelectMachineList.contains(machineItem)) {
                itemView.setSelected(true);
                itemCheck.setChecked(true);
            } else {
                itemView.setSelected(false);
                itemCheck.setChecked(false);
            }
        }
    }

    class MachineAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemViewType(int position) {
            return mMachineIndex.get(position).getType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Headers are plain TextViews built in code, with 20 sp text and 10 dp of padding
            // converted to pixels by DPUtil.
            if (viewType == 0) {
                TextView textView = new TextView(SelectMachineActivity.this);
                textView.setTextSize(20);
                textView.setTextColor(ContextCompat.getColor(SelectMachineActivity.this,
                        com.jaltero.ncui.R.color.secondary_text));
                final int spacing = DPUtil.dpToPx(10, SelectMachineActivity.this);
                textView.setPadding(spacing, spacing, spacing, spacing);

                return new RecyclerView.ViewHolder(textView) {
                };
            } else if (viewType == 1) {
                return new MachineItemHolder(getLayoutInflater()
                        .inflate(com.jaltero.newcorepro.R.layout.item_simple_checkbox, parent, false));
            }

            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Header rows show the letter stored as the IndexBean name; machine rows pass their
            // MachineItem to the holder's update.
            if (getItemViewType(position) == 0) {
                ((TextView) holder.itemView).setText(mMachineIndex.get(position).getName());
            } else if (getItemViewType(position) == 1) {
                MachineItemHolder machineHolder = (MachineItemHolder) holder;
                machineHolder.update(mMachineIndex.get(position).getData());
            }
        }

        @Override
        public int getItemCount() {
            return mMachineIndex.size();
        }
    }
}
