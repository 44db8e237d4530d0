/*
 * Shows the production progress of a bill in one vertical list. The list has a header with plan,
 * processing and pending quantities and a horizontal strip of procedures, then a title row naming
 * the selected procedure, then one row per material of that procedure. setData stores the state,
 * statistics and config, and onActivityCreated or setData picks mProductList from the task at
 * mSelectProcedureIndex. Tapping a procedure in the strip changes that index and mProductList and
 * refreshes the outer adapter, which rebinds the header and its strip. Quantities use the
 * configured decimal length, or 4 without a SystemConfig.
 */
package com.jaltero.activity.task;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jaltero.AppConstants;
import com.jaltero.bean.BillProcessTask;
import com.jaltero.bean.BillProduct;
import com.jaltero.bean.BillStatistic;
import com.jaltero.bean.Item;
import com.jaltero.bean.SystemConfig;
import com.jaltero.ncui.list.divider.VerticalDividerItemDecoration;
import com.jaltero.procedure.R;
import com.jaltero.util.DPUtil;
import com.jaltero.util.DataFormatUtil;
import com.jaltero.widgets.CircleProgressBar;
import com.jaltero.widgets.ProgressView;

import java.util.List;

/**
 * 显示生产进度的RecyclerView配置
 * 映射的数据：BillStatistic
 * <p>
 * 生成以下条目：
 * 生产信息一览（含各流程进度）
 * 当前选中的流程名称
 * * 物料1
 * * 物料2
 * * ...
 */
public class ProductionProcessingFragment extends Fragment {
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView; only the two
     * view fields below are bound through it.
     */
    private Unbinder mUnbinder;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.layout_progress)
    ProgressView mProgress;
    /**
     * Compared with AppConstants.BILL_FINISH in the header to decide whether the production and
     * qualified rate rows are shown.
     */
    private int mBillState;
    private BillStatistic mStatistics;
    private ProcessAdapter mAdapter;
    /**
     * Materials of the selected procedure; while this is null only the header row is listed,
     * because getItemCount returns 1.
     */
    private List<BillProduct> mProductList;
    /**
     * Index into getProcessing_tasks() of the procedure whose materials are listed; the title row,
     * the material rows and the selected state of each procedure item all read it.
     */
    private int mSelectProcedureIndex = 0;
    /**
     * May stay null, in which case every quantity is formatted with 4 decimal places.
     */
    private SystemConfig mSystemConfig;

    public static ProductionProcessingFragment newInsetance() {
        return new ProductionProcessingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.jaltero.newcorepro.R.layout.fragment_recyclerview, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls mRecyclerView and mProgress, so a later setData skips the list refresh and only
        // stores its fields.
        mUnbinder.unbind();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mProgress.hide();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new ProcessAdapter();
        // Covers data set before the view existed. When statistics hold at least one task, the
        // materials of the selected procedure are picked here; otherwise mProductList keeps its
        // value and, if null, the list shows only the header.
        if (mStatistics != null && mStatistics.getProcessing_tasks() != null && !mStatistics.getProcessing_tasks().isEmpty()) {
            mProductList = mStatistics.getProcessing_tasks().get(mSelectProcedureIndex).getProduction();
        }
        mRecyclerView.setAdapter(mAdapter);
    }

    public void setData(int state, BillStatistic statistics, SystemConfig systemConfig) {
        mBillState = state;
        mStatistics = statistics;
        mSystemConfig = systemConfig;
        // statistics must be non-null, because it is dereferenced without a check. Before the view
        // exists, mRecyclerView is null and only the fields are stored. The previous
        // mSelectProcedureIndex is kept while it is still in range for the new task list; else the
        // first procedure is selected, and an empty task list shows no products.
        if (mStatistics.getProcessing_tasks() != null && mSelectProcedureIndex >= mStatistics.getProcessing_tasks().size()) {
            mSelectProcedureIndex = 0;
        }
        if (mRecyclerView != null && mStatistics.getProcessing_tasks() != null) {
            // An empty task list clears mProductList, so the list falls back to the header alone.
            // For example, going from 3 tasks with index 2 to 2 tasks resets the index to 0 above,
            // and the list then shows task 0's materials.
            mProductList = mStatistics.getProcessing_tasks().isEmpty() ? null : mStatistics.getProcessing_tasks().get(mSelectProcedureIndex).getProduction();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses the raw RecyclerView.Adapter type, so onBindViewHolder casts each holder to the class
     * created for its view type.
     */
    class ProcessAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0:
                    return new ProcessHolder(parent);
                case 1:
                    // The title row is a plain TextView built in code and wrapped in an anonymous
                    // ViewHolder, since it needs no bound fields.
                    TextView title = new TextView(getActivity());
                    // RecyclerView.LayoutParams are used because the view is added directly to the
                    // RecyclerView; its width fills the row.
                    ViewGroup.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    title.setLayoutParams(params);
                    title.setBackgroundResource(com.jaltero.ncui.R.color.light_background);
                    title.setTextColor(ContextCompat.getColor(getActivity(), com.jaltero.ncui.R.color.primary_text));
                    title.setTextSize(16f);
                    title.setPadding((int) getResources().getDimension(com.jaltero.newcorepro.R.dimen.padding_horizontal), (int) getResources().getDimension(com.jaltero.newcorepro.R.dimen.padding_vertical), 0, (int) getResources().getDimension(com.jaltero.newcorepro.R.dimen.padding_vertical));
                    RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(title) {
                    };
                    return holder;
                case 2:
                    return new ProductionProcessHolder(LayoutInflater.from(getActivity()).inflate(com.jaltero.newcorepro.R.layout.item_production_process, parent, false));

            }
            // Reached only for a view type other than 0, 1 or 2, which getItemViewType never
            // returns.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case 0:
                    ProcessHolder processHolder = (ProcessHolder) holder;
                    processHolder.update();
                    break;
                // The title reads the selected task's procedure name. This row exists only while
                // mProductList is non-null, which happens only after a task's materials were
                // picked.
                case 1:
                    ((TextView) holder.itemView).setText(mStatistics.getProcessing_tasks().get(mSelectProcedureIndex).getProcedure_name());
                    break;
                case 2:
                    ProductionProcessHolder productionProcessHolder = (ProductionProcessHolder) holder;
                    // Material rows start at position 2, so position 2 shows mProductList.get(0)
                    // and position 5 shows get(3).
                    productionProcessHolder.update(mProductList.get(position - 2));
                    break;

            }
        }

        @Override
        public int getItemCount() {
            // A single header row appears when no materials are chosen. Otherwise the list has a
            // header, a title and one row per material, so 3 materials give 5 rows and an empty
            // list gives 2.
            return mProductList == null ? 1 : mProductList.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            }
            if (position == 1) {
                return 1;
            }
            return 2;
        }
    }

    class ProcessItem {
        public int type;
        public Object data;
    }

    /**
     * 物料的生产信息
     */
    class ProductionProcessHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_title)
        TextView itemTitle;
        @BindView(R.id.item_code)
        TextView itemCode;
        @BindView(R.id.item_attributes)
        TextView itemAttributes;
        @BindView(com.jaltero.newcorepro.R.id.pending_number)
        TextView itemPendingNumber;
        @BindView(com.jaltero.newcorepro.R.id.pending_unit)
        TextView itemPendingUnit;
        @BindView(com.jaltero.newcorepro.R.id.process_number)
        TextView itemProcessNumber;
        @BindView(com.jaltero.newcorepro.R.id.process_unit)
        TextView itemProcessUnit;
        @BindView(com.jaltero.newcorepro.R.id.plan_number)
        TextView itemPlanNumber;
        @BindView(com.jaltero.newcorepro.R.id.pending_progress)
        ProgressBar itemPendingProgress;
        @BindView(com.jaltero.newcorepro.R.id.process_progress)
        ProgressBar itemProcessProgress;

        public ProductionProcessHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * product, its item and its three quantity values are all dereferenced without checks.
         */
        public void update(BillProduct product) {
            final Item item = product.getItem();
            itemTitle.setText(item.getName());
            itemCode.setText("[" + item.getCode() + "]");
            String unit = item.getUnit();
            // A non-empty production unit name replaces the item's own unit in all three quantity
            // labels.
            if (product.getProduction_unit_name() != null && !product.getProduction_unit_name().isEmpty()) {
                unit = product.getProduction_unit_name();
            }
            itemAttributes.setText(AppConstants.formatAttributes(item.getAttributes()));
            itemPendingNumber.setText(DataFormatUtil.formatDecimal(product.getProcessing_qty(), mSystemConfig == null ? 4 : mSystemConfig.getLength_of_quantity()));
            itemPendingUnit.setText(unit);
            itemProcessNumber.setText(DataFormatUtil.formatDecimal(product.getPending_qc_qty(), mSystemConfig == null ? 4 : mSystemConfig.getLength_of_quantity()));
            itemProcessUnit.setText(unit);
            itemPlanNumber.setText("计划：" + DataFormatUtil.formatDecimal(product.getProduction_qty(), mSystemConfig == null ? 4 : mSystemConfig.getLength_of_quantity()) + unit);
            // Both bars use the planned quantity as their maximum. intValue truncates, so a plan
            // of 10.8 with 4.5 processing gives max 10 and progress 4.
            itemPendingProgress.setMax(product.getProduction_qty().intValue());
            itemPendingProgress.setProgress(product.getProcessing_qty().intValue());
            itemProcessProgress.setMax(product.getProduction_qty().intValue());
            itemProcessProgress.setProgress(product.getPending_qc_qty().intValue());
        }
    }

    /**
     * Header row showing overall bill quantities, the rate rows for finished bills, and a
     * horizontal list of procedures.
     */
    class ProcessHolder extends RecyclerView.ViewHolder {
        @BindView(com.jaltero.newcorepro.R.id.qualified_rate)
        TextView qualifiedRate;
        @BindView(com.jaltero.newcorepro.R.id.qualified_rate_item)
        RelativeLayout qualifiedRateItem;
        @BindView(com.jaltero.newcorepro.R.id.plan_quantity)
        TextView planQuantity;
        @BindView(com.jaltero.newcorepro.R.id.production_quantity)
        TextView productionQuantity;
        @BindView(com.jaltero.newcorepro.R.id.stock_quantity)
        TextView stockQuantity;
        @BindView(com.jaltero.newcorepro.R.id.production_rate)
        TextView productionRate;
        @BindView(com.jaltero.newcorepro.R.id.production_rate_item)
        RelativeLayout productionRateItem;
        private ProcedureAdapter procedureAdapter;
        @BindView(com.jaltero.newcorepro.R.id.process_view)
        RecyclerView itemProcessRecycler;

        public ProcessHolder(ViewGroup parent) {
            super(LayoutInflater.from(getActivity()).inflate(com.jaltero.newcorepro.R.layout.production_process_header, parent, false));
            ButterKnife.bind(this, itemView);
            procedureAdapter = new ProcedureAdapter();
            itemProcessRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            itemProcessRecycler.addItemDecoration(new VerticalDividerItemDecoration.Builder(getActivity()).color(Color.TRANSPARENT).size(DPUtil.dpToPx(8, getActivity())).build());
            itemProcessRecycler.setAdapter(procedureAdapter);
        }

        public void update() {
            // When no statistics were set, the previous texts stay in place and the strip is not
            // refreshed.
            if (mStatistics != null) {
                planQuantity.setText(DataFormatUtil.formatDecimal(mStatistics.getProduction_qty(), mSystemConfig == null ? 4 : mSystemConfig.getLength_of_quantity()));
                productionQuantity.setText(DataFormatUtil.formatDecimal(mStatistics.getProcessing_qty(), mSystemConfig == null ? 4 : mSystemConfig.getLength_of_quantity()));
                stockQuantity.setText(DataFormatUtil.formatDecimal(mStatistics.getPending_confirm_qty(), mSystemConfig == null ? 4 : mSystemConfig.getLength_of_quantity()));
                // Rates appear only for a finished bill; for any other state both rate rows are
                // removed from the layout with GONE.
                if (mBillState == AppConstants.BILL_FINISH) {
                    productionRateItem.setVisibility(View.VISIBLE);
                    qualifiedRateItem.setVisibility(View.VISIBLE);
                    productionRate.setText(DataFormatUtil.formatDecimal(mStatistics.getError_rate(), 2) + "%");
                    qualifiedRate.setText(DataFormatUtil.formatDecimal(mStatistics.getQualified_rate(), 2) + "%");
                } else {
                    productionRateItem.setVisibility(View.GONE);
                    qualifiedRateItem.setVisibility(View.GONE);
                }
                // Rebinding the strip whenever the header is bound keeps each item's selected
                // state in step with mSelectProcedureIndex.
                procedureAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Inner horizontal adapter with one item per processing task, in the order of
         * getProcessing_tasks().
         */
        class ProcedureAdapter extends RecyclerView.Adapter<ItemProcedureHolder> {

            @Override
            public ItemProcedureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ItemProcedureHolder(LayoutInflater.from(getActivity()).inflate(com.jaltero.newcorepro.R.layout.item_procedure_process, parent, false));
            }

            @Override
            public void onBindViewHolder(ItemProcedureHolder holder, int position) {
                // Positions equal task indices, which the click handler relies on through
                // itemPosition.
                BillProcessTask task = mStatistics.getProcessing_tasks().get(position);
                holder.update(task, position);
            }

            @Override
            public int getItemCount() {
                return mStatistics == null || mStatistics.getProcessing_tasks() == null ? 0 : mStatistics.getProcessing_tasks().size();
            }
        }

        /**
         * A single procedure in the strip, showing circular progress, its name, an outsourcing
         * marker and its selected state.
         */
        class ItemProcedureHolder extends RecyclerView.ViewHolder {
            @BindView(com.jaltero.newcorepro.R.id.progress_text)
            TextView itemProgressText;
            @BindView(com.jaltero.newcorepro.R.id.progress_bar)
            CircleProgressBar itemProgressBar;
            @BindView(com.jaltero.newcorepro.R.id.procedure_text)
            TextView itemProcedureText;
            @BindView(com.jaltero.newcorepro.R.id.out_source)
            View itemOutSource;
            /**
             * Adapter position of the task last bound here; update sets it and the click handler
             * reads it.
             */
            private int itemPosition;

            public ItemProcedureHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                itemProgressBar.setCircleWidth(DPUtil.dpToPx(8, getActivity()));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on an unselected procedure makes it current and switches
                        // mProductList to its materials. Tapping the already selected one changes
                        // nothing but still refreshes the list.
                        if (!itemView.isSelected()) {
                            mSelectProcedureIndex = itemPosition;
                            itemView.setSelected(true);
                            mProductList = mStatistics.getProcessing_tasks().get(mSelectProcedureIndex).getProduction();
                        }
                        // Refreshing the outer adapter rebinds the header, the title and the
                        // material rows; the header's update refreshes this strip, which clears
                        // the old item's selection.
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }

            public void update(BillProcessTask task, int position) {
                itemPosition = position;
                // Progress is cast to int, so 66.7 shows as 66% and fills the ring to 66.
                itemProgressText.setText((int) task.getProgress() + "%");
                itemProcedureText.setText(task.getProcedure_name());
                if (task.getOutsourcing() == 0) {
                    itemOutSource.setVisibility(View.GONE);
                } else {
                    itemOutSource.setVisibility(View.VISIBLE);
                }
                itemProgressBar.setProgress((int) task.getProgress());
                itemProgressBar.setBgColor(ContextCompat.getColor(getActivity(), R.color.progress_bg));
                itemProgressBar.setFgColor(ContextCompat.getColor(getActivity(), com.jaltero.newcorepro.R.color.progress_color1));
                // Selection is recomputed on every bind because holders are recycled between
                // positions.
                if (mSelectProcedureIndex == position) {
                    itemView.setSelected(true);
                } else {
                    itemView.setSelected(false);
                }
            }
        }
    }
}
