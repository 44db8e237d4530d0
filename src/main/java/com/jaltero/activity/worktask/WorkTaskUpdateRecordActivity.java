/*
 * Shows the report-history records of one production task in a pull-to-refresh list and lets the
 * user delete a record or change its quantities. Startup reads options from the launching intent,
 * then loads the system configuration, and only after that the records, because row binding and
 * the edit dialog both read the configured decimal precision. Each successful load replaces the
 * list data, rebuilds the shared edit dialog and redraws the rows. Rows show different fields and
 * validation rules depending on whether quality checking is needed. A successful edit or delete
 * sets the result code returned when the user goes back.
 */
package com.jaltero.activity.worktask;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltero.AppConstants;
import com.jaltero.activity.BaseViewActivity;
import com.jaltero.api.ApiManager;
import com.jaltero.api.OnApiResponse;
import com.jaltero.api.RestAPI;
import com.jaltero.api.ResultObserver;
import com.jaltero.api.RxSchedulers;
import com.jaltero.bean.ProcedureUpdateRecord;
import com.jaltero.bean.SystemConfig;
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration;
import com.jaltero.newcorepro.R;
import com.jaltero.push.CustomReceiver;
import com.jaltero.util.DPUtil;
import com.jaltero.util.DataFormatUtil;
import com.jaltero.util.ToastUtil;
import com.jaltero.widgets.NumberLayoutBig;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class WorkTaskUpdateRecordActivity extends BaseViewActivity
        implements SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    private RecordAdapter mAdapter;
    /**
     * Records from the last successful load. It is null until then, which the adapter reports as
     * zero rows, and a delete removes entries from this list directly.
     */
    private List<ProcedureUpdateRecord> mData;
    /**
     * Task whose records are listed; it is also sent along with each delete request.
     */
    private Long mProductionId;
    private String mUnit;
    private boolean mPreProcessing;
    private double mLeftQualifiedNum = 0L;
    private double mLeftUnqualifiedNum = 0L;
    private boolean mNeedQc = false;
    /**
     * Result code handed back on Back. It stays 0 unless a modify or delete succeeds, which sets
     * it to RESULT_OK.
     */
    private int mResult = 0;
    /**
     * Loaded before any records. It supplies the decimal precision used by every formatDecimal
     * call here and by the number inputs.
     */
    private SystemConfig mSystemConfig;
    private boolean mIsStore; // 显示并校验已入库数
    private boolean mFinishRepaired; // 生产更新完工数不统计返修数
    private int mOutsource; // 为 1 时不可删除记录，为 0 时显示完成设备
    private boolean mIsModify = true; // 允许修改更新数

    /**
     * One dialog shared by all rows: each row's modify click fills mModifyView with its record and
     * shows the dialog. Both are rebuilt by initUI on every successful load.
     */
    private AlertDialog mModifyDlg;
    private ModifyView mModifyView;
    /**
     * Inflates the refresh-list layout and binds mRecyclerView and mRefreshLayout from it.
     * onCreate uses both after super.onCreate returns.
     */
    @Override
    protected View onAppendView() {
        View view = getLayoutInflater().inflate(R.layout.view_refresh_recyclerview, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing production id becomes 0, and a missing outsource extra keeps the field's
        // default of 0. The modify extra defaults to true, so editing stays allowed unless the
        // caller turns it off.
        mProductionId = getIntent().getLongExtra("productionId", 0);
        mUnit = getIntent().getStringExtra("unit");
        mPreProcessing = getIntent().getBooleanExtra("preProcessing", false);
        mNeedQc = getIntent().getBooleanExtra("needQc", false);
        mIsStore = getIntent().getBooleanExtra("isStore", false);
        mFinishRepaired = getIntent().getBooleanExtra("finishRepaired", false);
        mOutsource = getIntent().getIntExtra("outsource", mOutsource);
        mIsModify = getIntent().getBooleanExtra("modify", true);

        getSupportActionBar().setTitle("报工历史");

        mRefreshLayout.setColorSchemeResources(R.color.primary);
        mRefreshLayout.setOnRefreshListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Transparent 8dp dividers, including one after the last row, act only as spacing between
        // rows.
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .size(DPUtil.dpToPx(8, this))
                .color(Color.TRANSPARENT)
                .showLastDivider()
                .build());
        mAdapter = new RecordAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // Progress stays shown through both the configuration request and the records request;
        // only loadData's success hides it.
        mProgress.show();
        loadSystemConfig();
        CustomReceiver.stopAlertSound();
    }

    /**
     * First network step. On success it stores the configuration and then requests the records, so
     * mSystemConfig is set before any row is bound. On failure the progress view offers a retry
     * that repeats this request.
     */
    private void loadSystemConfig() {
        ApiManager.INSTANCE.getApiService(this).systemConfig()
                .compose(RxSchedulers.INSTANCE.io_main())
                .subscribe(new ResultObserver<SystemConfig>() {
                    @Override
                    protected void onSuccess(SystemConfig result) {
                        mSystemConfig = result;
                        loadData();
                    }

                    @Override
                    protected void onFailed(int code, String message) {
                        mProgress.failed(message, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadSystemConfig();
                            }
                        });
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Registered in the base activity's mRequestDisposables alongside its
                        // other requests.
                        mRequestDisposables.add(d);
                    }
                });
    }

    /**
     * Builds the modify dialog around a fresh ModifyView. It must run after mSystemConfig is set,
     * because the ModifyView constructor reads the precision from it. loadData calls it on every
     * success, so each reload replaces the previous dialog and view.
     */
    private void initUI() {
        mModifyView = new ModifyView(this);
        mModifyDlg = new AlertDialog.Builder(this)
                .setView(mModifyView)
                .setTitle("修改数量")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Invalid input already showed a toast inside checkNumber, and no request
                        // is sent.
                        if (!mModifyView.checkNumber()) {
                            return;
                        }
                        ProcedureUpdateRecord record = mModifyView.getRecord();
                        // In QC mode the first input holds the update quantity rather than a
                        // qualified count. Both inputs are sent as they stand.
                        Double qualified = mModifyView.getQualified();
                        Double unqualified = mModifyView.getUnqualified();
                        showProgressDialog();
                        RestAPI.getInstance(getBaseContext())
                                .updateProcessingQuantity(record.getId(), qualified, unqualified, new OnApiResponse() {
                                    @Override
                                    public void success(Object object) {
                                        // Skips all view work if the activity started finishing
                                        // while the request was in flight.
                                        if (isFinishing()) {
                                            return;
                                        }
                                        hideProgressDialog();
                                        ToastUtil.show(getBaseContext(), "修改成功");
                                        // Shows the refresh spinner during the reload; loadData's
                                        // callbacks clear it on success or failure.
                                        mRefreshLayout.setRefreshing(true);
                                        loadData();
                                        mResult = RESULT_OK;
                                    }

                                    @Override
                                    public void failed(int code, String message) {
                                        if (isFinishing()) {
                                            return;
                                        }
                                        hideProgressDialog();
                                        ToastUtil.show(getBaseContext(), message);
                                    }
                                });
                    }
                }).setNegativeButton("取消", null)
                .create();
    }

    /**
     * Fetches all records for mProductionId and replaces mData wholesale. It is called at startup
     * after the configuration loads, on pull-to-refresh, after a successful edit, and from the
     * retry button.
     */
    private void loadData() {
        RestAPI.getInstance(this).getNewProcessing(mProductionId,
                new OnApiResponse<List<ProcedureUpdateRecord>>() {
                    @Override
                    public void success(List<ProcedureUpdateRecord> object) {
                        if (isFinishing()) {
                            return;
                        }
                        mRefreshLayout.setRefreshing(false);
                        mProgress.hide();
                        mData = object;
                        // initUI runs before the redraw, so rows bound from this data open a
                        // dialog built in the same pass.
                        initUI();
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void failed(int code, String message) {
                        if (isFinishing()) {
                            return;
                        }
                        // On failure the content is replaced with the error and a retry that shows
                        // progress again before reloading. The toast repeats the same message.
                        mProgress.failed(message, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mProgress.show();
                                loadData();
                            }
                        });
                        mRefreshLayout.setRefreshing(false);
                        ToastUtil.show(WorkTaskUpdateRecordActivity.this, message);
                    }
                });
    }

    /**
     * Pull-to-refresh reloads the records only; the configuration is not fetched again.
     */
    @Override
    public void onRefresh() {
        loadData();
    }

    /**
     * Returns RESULT_OK only if a record was modified or deleted here. Otherwise it returns 0, the
     * value of RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        setResult(mResult);
        finish();
    }

    /**
     * Row count is zero while mData is null, so no row is bound before both the configuration and
     * the records have loaded.
     */
    class RecordAdapter extends RecyclerView.Adapter<RecordViewHolder> {

        @Override
        public RecordViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            return new RecordViewHolder(getLayoutInflater().inflate(R.layout.item_update_record, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(RecordViewHolder viewHolder, int i) {
            viewHolder.update(mData.get(i));
        }

        @Override
        public int getItemCount() {
            return mData == null ? 0 : mData.size();
        }
    }


    /**
     * One history row. update fills it from a record using the activity's mode flags, and both
     * click handlers act on the record last passed to update.
     */
    class RecordViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ic_rework)
        ImageView itemRework; // 返修
        @BindView(R.id.item_title)
        TextView itemTitle;
        @BindView(R.id.item_label)
        TextView itemLabel;
        @BindView(R.id.unit)
        TextView itemUnit;
        @BindView(R.id.item_date)
        TextView itemDate;
        @BindView(R.id.qualified)
        TextView itemQualified;
        @BindView(R.id.item_delete)
        View itemDelete;
        @BindView(R.id.item_remark)
        TextView itemRemark;
        @BindView(R.id.check_data_layout)
        View checkDataLayout;
        @BindView(R.id.accept_text)
        TextView itemAcceptText;
        @BindView(R.id.unaccept_text)
        TextView itemUnAcceptText;
        @BindView(R.id.data_layout)
        View itemDataLayout;
        @BindView(R.id.remark_layout)
        View itemRemarkLayout;
        @BindView(R.id.device_name)
        TextView itemDeviceName;
        @BindView(R.id.choose_machine)
        View itemChooseMachine;
        @BindView(R.id.quantity_layout)
        View itemQuantityLayout; // 是否有入库数
        @BindView(R.id.modify_text)
        TextView itemModifyText;
        @BindView(R.id.confirm_qualified_text)
        TextView itemQualifiedText; // 已入库合格数
        @BindView(R.id.unqualified_text)
        TextView itemUnqualifiedText; // 已入库不合格
        @BindView(R.id.unit2)
        TextView itemUnit2; // 已入库合格
        @BindView(R.id.unit3)
        TextView itemUnit3; // 已入库不合格
        @BindView(R.id.sn_text)
        TextView itemSn;
        @BindView(R.id.item_modify)
        View itemModifyView;
        /**
         * Record last bound to this row. Holders are recycled, so it changes whenever the row is
         * rebound to another position.
         */
        private ProcedureUpdateRecord mValue;


        @OnClick(R.id.item_modify)
        void onModifyClick() {
            // Loads this row's record into the shared dialog view before showing it, so confirm
            // sends this record's id and checkNumber validates against its counts.
            mModifyView.update(mValue);
            mModifyDlg.show();
        }

        /**
         * Asks for confirmation, then deletes on the server. On success the record is removed from
         * mData locally without a reload, and the result code is set.
         */
        @OnClick(R.id.item_delete)
        void onDeleteClick() {
            new AlertDialog.Builder(WorkTaskUpdateRecordActivity.this)
                    .setMessage(R.string.dialog_delete_update_record)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showProgressDialog();
                            RestAPI.getInstance(WorkTaskUpdateRecordActivity.this)
                                    .deleteProcessing(mValue.getId(), mProductionId, new OnApiResponse() {
                                        @Override
                                        public void success(Object object) {
                                            if (isFinishing()) {
                                                return;
                                            }
                                            mResult = RESULT_OK;
                                            hideProgressDialog();
                                            ToastUtil.show(WorkTaskUpdateRecordActivity.this,
                                                    getString(R.string.delete_success));
                                            // List.remove(Object) drops the first element equal to
                                            // the bound record, and notifyDataSetChanged then
                                            // redraws every row.
                                            mData.remove(mValue);
                                            mAdapter.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void failed(int code, String message) {
                                            if (isFinishing()) {
                                                return;
                                            }
                                            hideProgressDialog();
                                            ToastUtil.show(WorkTaskUpdateRecordActivity.this, message);
                                        }
                                    });
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }

        public RecordViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Sets every row view from the record. Each visibility is set in both branches of its
         * check because holders are recycled and would otherwise keep a previous record's state.
         * The delete button is decided in several steps, and the later checks can only hide it.
         */
        public void update(ProcedureUpdateRecord value) {
            mValue = value;

            if (mIsModify) {
                itemModifyView.setVisibility(View.VISIBLE);
            } else {
                itemModifyView.setVisibility(View.GONE);
            }

            // A record with no staff shows the undispatched text as its title.
            if (value.getStaff() == null) {
                itemTitle.setText(R.string.undispatch);
            } else {
                itemTitle.setText(value.getStaff().getName());
            }
            itemDate.setText(value.getCreate_time());
            itemUnit.setText(getString(R.string.update) + "(" + mUnit + ")");
            itemUnit2.setText(mUnit);
            itemUnit3.setText(mUnit);
            if (value.getComments() == null || value.getComments().isEmpty()) {
                itemRemarkLayout.setVisibility(View.GONE);
            } else {
                itemRemarkLayout.setVisibility(View.VISIBLE);
                itemRemark.setText(getString(R.string.remark2)
                        + value.getComments());
            }
            // Each serial goes on its own line under the SN: heading, so two serials give three
            // lines of text.
            if (value.getSn() == null || value.getSn().size() <= 0) {
                itemSn.setVisibility(View.GONE);
            } else {
                itemSn.setVisibility(View.VISIBLE);
                StringBuilder snText = new StringBuilder("SN：");
                for (String s : value.getSn()) {
                    snText.append("\n").append(s);
                }
                itemSn.setText(snText.toString());
            }

            // QC mode: the status comes from comparing the reported quantity with the qualified,
            // storing, repaired and processing counts.
            if (mNeedQc) {
                //报工数=合格数+不合格数+正在返修+待返修
                double totalQc = value.getStoring() + value.getRepaired() + value.getProcessing();
                // Example: qualified 6, storing 2, repaired 1 and processing 1 give totalQc 4 and
                // totalDone 10. Against a quantity of 10, that is the done case.
                double totalDone = value.getQualified() + totalQc;
                itemQualified.setText(DataFormatUtil.formatDecimal(value.getQuantity(), mSystemConfig.getLength_of_quantity()));
                // Compared at the configured quantity precision, so the record counts as done when
                // the sums match as shown.
                if (DataFormatUtil.formatDecimal(value.getQuantity(), mSystemConfig.getLength_of_quantity())
                        .equals(DataFormatUtil.formatDecimal(totalDone, mSystemConfig.getLength_of_quantity()))) {
                    itemLabel.setText(R.string.check_done);
                    itemLabel.setBackgroundResource(R.drawable.ic_done);
                    // Delete is hidden for fully checked records.
                    itemDelete.setVisibility(View.GONE);
                    checkDataLayout.setVisibility(View.VISIBLE);
                    itemAcceptText.setText(DataFormatUtil.formatDecimal(value.getQualified(),
                            mSystemConfig.getLength_of_quantity()));
                    double unqualified = value.getRepaired();
                    // With finishRepaired set, the repaired count is passed as 0 only to the
                    // unqualified text; the record itself is unchanged.
                    if (mFinishRepaired) {
                        unqualified = 0;
                    }
                    itemUnAcceptText.setText(AppConstants.getQcUnaulifiedString(WorkTaskUpdateRecordActivity.this, value.getStoring(),
                            unqualified, value.getProcessing(),
                            mSystemConfig.getLength_of_quantity()));
                    itemDataLayout.setBackgroundResource(R.drawable.ic_data_grey);
                } else if (totalDone == 0) {
                    itemLabel.setText(R.string.check_none);
                    itemLabel.setBackgroundResource(R.drawable.ic_undo);
                    itemDelete.setVisibility(View.VISIBLE);
                    checkDataLayout.setVisibility(View.GONE);
                    itemDataLayout.setBackgroundResource(R.drawable.ic_data_blue);
                } else {
                    itemLabel.setText(R.string.checking);
                    itemLabel.setBackgroundResource(R.drawable.ic_doing);
                    itemDelete.setVisibility(View.GONE);
                    checkDataLayout.setVisibility(View.VISIBLE);
                    itemAcceptText.setText(DataFormatUtil.formatDecimal(value.getQualified(),
                            mSystemConfig.getLength_of_quantity()));

                    double unqualified = value.getRepaired();
                    if (mFinishRepaired) {
                        unqualified = 0;
                    }
                    itemUnAcceptText.setText(AppConstants.getQcUnaulifiedString(WorkTaskUpdateRecordActivity.this, value.getStoring(),
                            unqualified, value.getProcessing(),
                            mSystemConfig.getLength_of_quantity()));
                    itemDataLayout.setBackgroundResource(R.drawable.ic_data_blue);
                }
                // The rework icon depends only on the repaired count, whichever status applied.
                if (this.mValue.getRepaired() > 0) {
                    itemRework.setVisibility(View.VISIBLE);
                } else {
                    itemRework.setVisibility(View.GONE);
                }
                itemModifyText.setText("修改更新数");
                // In QC mode the stored-quantity section is always hidden, regardless of isStore.
                itemQuantityLayout.setVisibility(View.GONE);
            } else {
                itemLabel.setVisibility(View.GONE);
                // Outsource value 1 hides delete in non-QC mode; otherwise it is shown here and the
                // checks below may still hide it.
                if (mOutsource == 1) {
                    itemDelete.setVisibility(View.GONE);
                } else {
                    itemDelete.setVisibility(View.VISIBLE);
                }
                itemDataLayout.setBackgroundResource(R.drawable.ic_data_grey);
                checkDataLayout.setVisibility(View.VISIBLE);
                // The total shown is qualified plus unqualified; for example, 8 and 2 show 10.
                itemQualified.setText(DataFormatUtil.formatDecimal(value.getQualified()
                                + value.getUnqualified(),
                        mSystemConfig.getLength_of_quantity()));
                itemAcceptText.setText(DataFormatUtil.formatDecimal(value.getQualified(),
                        mSystemConfig.getLength_of_quantity()));
                itemUnAcceptText.setText(DataFormatUtil.formatDecimal(
                        value.getUnqualified(),
                        mSystemConfig.getLength_of_quantity()));
                itemModifyText.setText("修改合格/不合格数");

                // The stored-quantity section appears only in non-QC mode and only when isStore is
                // set.
                if (mIsStore) {
                    itemQuantityLayout.setVisibility(View.VISIBLE);
                } else {
                    itemQuantityLayout.setVisibility(View.GONE);
                }
            }

            // Missing confirmed counts are treated as zero, both for display and for the delete
            // check below.
            double confirm_qualified = value.getConfirm_qualified() == null ? 0.0 : value.getConfirm_qualified();
            double confirm_unqualified = value.getConfirm_unqualified() == null ? 0.0 : value.getConfirm_unqualified();
            itemQualifiedText.setText(DataFormatUtil.formatDecimal(confirm_qualified,
                    mSystemConfig.getLength_of_quantity()));
            itemUnqualifiedText.setText(DataFormatUtil.formatDecimal(confirm_unqualified,
                    mSystemConfig.getLength_of_quantity()));

            // Delete is hidden for pre-processing tasks or once any quantity is confirmed. For
            // example, 3 confirmed qualified and 0 unqualified hides it even with outsource 0.
            if (mPreProcessing || confirm_qualified + confirm_unqualified > 0) {
                itemDelete.setVisibility(View.GONE);
            }
            // The finishing-machine row appears only when a machine is set and outsource is 0; any
            // other outsource value hides it.
            if (mValue.getMachine() != null && mOutsource == 0) {
                itemChooseMachine.setVisibility(View.VISIBLE);
                itemDeviceName.setText("完成设备：" + mValue.getMachine().getName());
            } else {
                itemChooseMachine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Content of the modify dialog. It shows a summary of one record plus editable number inputs,
     * and checkNumber enforces the input rules for the current mode. getRecord, getQualified and
     * getUnqualified hand the edited values to the dialog's confirm handler.
     */
    class ModifyView extends FrameLayout {
        @BindView(R.id.item_title)
        TextView itemTitle;
        @BindView(R.id.unit)
        TextView itemUnit;
        @BindView(R.id.item_label)
        TextView itemLabel;
        @BindView(R.id.item_date)
        TextView itemDate;
        @BindView(R.id.qualified)
        TextView itemQualified;
        @BindView(R.id.check_data_layout)
        View checkDataLayout;
        @BindView(R.id.accept_text)
        TextView itemAcceptText;
        @BindView(R.id.unaccept_text)
        TextView itemUnAcceptText;
        @BindView(R.id.data_layout)
        View itemDataLayout;
        @BindView(R.id.qualified_label)
        TextView itemQualifiedLabel;
        @BindView(R.id.qualified_num)
        NumberLayoutBig itemQualifiedNum;
        @BindView(R.id.unqualified_layout)
        View itemUnqualifiedLayout;
        @BindView(R.id.unqualified_num)
        NumberLayoutBig itemUnqualifiedNum;
        /**
         * Record loaded by update, and read by checkNumber and getRecord; update must therefore
         * run before the dialog is shown.
         */
        private ProcedureUpdateRecord mValue;

        @BindView(R.id.quantity_layout)
        View itemQuantityLayout; // 是否有入库数
        @BindView(R.id.confirm_qualified_text)
        TextView itemQualifiedText; // 已入库合格数
        @BindView(R.id.unqualified_text)
        TextView itemUnqualifiedText; // 已入库不合格
        @BindView(R.id.unit2)
        TextView itemUnit2; // 已入库合格
        @BindView(R.id.unit3)
        TextView itemUnit3; // 已入库不合格

        /**
         * Inflates its layout into itself and binds fields with this view as both target and root.
         * It reads mSystemConfig, so it can only be built after the configuration has loaded. Both
         * inputs revalidate on every change.
         */
        public ModifyView(Context context) {
            super(context);
            getLayoutInflater().inflate(R.layout.dialog_modify_task_record, this);
            ButterKnife.bind(this, this);
            itemQualifiedNum.setDecimalLimit(mSystemConfig.getLength_of_quantity());
            itemUnqualifiedNum.setDecimalLimit(mSystemConfig.getLength_of_quantity());
            itemQualifiedNum.setOnNumberChangedListener(new NumberLayoutBig.OnNumberChangedListener() {
                @Override
                public void onNumberChanged(double num) {
                    // The boolean result is ignored here; calling it only surfaces the rule toast
                    // while the user edits.
                    checkNumber();
                }
            });

            itemUnqualifiedNum.setOnNumberChangedListener(new NumberLayoutBig.OnNumberChangedListener() {
                @Override
                public void onNumberChanged(double num) {
                    checkNumber();
                }
            });
        }

        /**
         * Returns false and shows a toast for the first rule broken, or true otherwise. In QC mode
         * the update quantity must be nonzero and at least qualified plus storing, repaired and
         * processing; for example, 6, 2, 1 and 1 make 10, so 9 is rejected. In non-QC mode
         * qualified plus unqualified must be nonzero, and with isStore each value must also be at
         * least its confirmed stored count.
         */
        public boolean checkNumber() {
            if (mNeedQc) {
                // 更新数 >= 检验合格数 + 不合格数
                double confirmQualified = mValue.getStoring() == null ? 0.0 : mValue.getStoring();
                double confirmUnqualified = mValue.getRepaired() == null ? 0.0 : mValue.getRepaired();
                double confirmProcessing = mValue.getProcessing() == null ? 0.0 : mValue.getProcessing();
                if (itemQualifiedNum.getNumber() == 0) {
                    ToastUtil.show(getContext(), "更新数不得等于0");
                    return false;
                } else if (itemQualifiedNum.getNumber() < mValue.getQualified() + confirmQualified + confirmUnqualified + confirmProcessing) {
                    ToastUtil.show(getContext(), "更新数不可小于检验合格数与不合格数之和");
                    return false;
                }
            } else {
                // Inside this branch mNeedQc is already false, so mIsStore alone picks the rule
                // set.
                if (!mNeedQc && mIsStore) {
                    // 合格数 + 不合格数 > 0
                    // 合格数 >= 入库的数
                    // 不合格数 >= 入库不合格数
                    if (itemQualifiedNum.getNumber() + itemUnqualifiedNum.getNumber() == 0) {
                        ToastUtil.show(getContext(), "合格数与不合格数之和不得等于0");
                        return false;
                    } else if (mValue.getConfirm_qualified() != null && itemQualifiedNum.getNumber() < mValue.getConfirm_qualified()) {
                        ToastUtil.show(getContext(), "合格数不得小于已入库合格数");
                        return false;
                    } else if (mValue.getConfirm_unqualified() != null && itemUnqualifiedNum.getNumber() < mValue.getConfirm_unqualified()) {
                        ToastUtil.show(getContext(), "不合格数不得小于已入库不合格数");
                        return false;
                    }
                } else {
                    if (!mNeedQc && !mIsStore) {
                        if (itemQualifiedNum.getNumber() + itemUnqualifiedNum.getNumber() == 0) {
                            ToastUtil.show(getContext(), "合格数与不合格数之和不得等于0");
                            return false;
                        }
                    }
                }
            }
            return true;
        }

        /**
         * Fills the summary the same way as a list row, then primes the inputs. In QC mode one
         * input, labelled as the update count, holds the quantity and the unqualified input is
         * hidden. Otherwise the two inputs hold the qualified and unqualified counts.
         */
        public void update(ProcedureUpdateRecord value) {
            mValue = value;
            if (value.getStaff() == null) {
                itemTitle.setText(R.string.undispatch);
            } else {
                itemTitle.setText(value.getStaff().getName());
            }
            itemDate.setText(value.getCreate_time());
            itemUnit.setText(getString(R.string.update) + "(" + mUnit + ")");
            itemUnit2.setText(mUnit);
            itemUnit3.setText(mUnit);
            if (mIsStore) {
                itemQuantityLayout.setVisibility(View.VISIBLE);
            } else {
                itemQuantityLayout.setVisibility(View.GONE);
            }
            // Status logic matches the row's QC branch, except that the repaired count is passed
            // unchanged here even when finishRepaired is set.
            if (mNeedQc) {
                //报工数=合格数+不合格数+正在返修+待返修
                double totalQcNum = value.getStoring() + value.getRepaired() + value.getProcessing();
                double totalDone = value.getQualified() + totalQcNum;
                itemQualified.setText(DataFormatUtil.formatDecimal(value.getQuantity(), mSystemConfig.getLength_of_quantity()));
                if (DataFormatUtil.formatDecimal(value.getQuantity(), mSystemConfig.getLength_of_quantity())
                        .equals(DataFormatUtil.formatDecimal(totalDone, mSystemConfig.getLength_of_quantity()))) {
                    itemLabel.setText(R.string.check_done);
                    itemLabel.setBackgroundResource(R.drawable.ic_done);
                    checkDataLayout.setVisibility(View.VISIBLE);
                    itemAcceptText.setText(DataFormatUtil.formatDecimal(value.getQualified(),
                            mSystemConfig.getLength_of_quantity()));
                    itemUnAcceptText.setText(AppConstants.getQcUnaulifiedString(WorkTaskUpdateRecordActivity.this, value.getStoring(),
                            value.getRepaired(), value.getProcessing(),
                            mSystemConfig.getLength_of_quantity()));
                    itemDataLayout.setBackgroundResource(R.drawable.ic_data_grey);
                } else if (totalDone == 0) {
                    itemLabel.setText(R.string.check_none);
                    itemLabel.setBackgroundResource(R.drawable.ic_undo);
                    checkDataLayout.setVisibility(View.GONE);
                    itemDataLayout.setBackgroundResource(R.drawable.ic_data_blue);
                } else {
                    itemLabel.setText(R.string.checking);
                    itemLabel.setBackgroundResource(R.drawable.ic_doing);
                    checkDataLayout.setVisibility(View.VISIBLE);
                    itemAcceptText.setText(DataFormatUtil.formatDecimal(value.getQualified(),
                            mSystemConfig.getLength_of_quantity()));
                    itemUnAcceptText.setText(AppConstants.getQcUnaulifiedString(WorkTaskUpdateRecordActivity.this, value.getStoring(),
                            value.getRepaired(), value.getProcessing(),
                            mSystemConfig.getLength_of_quantity()));
                    itemDataLayout.setBackgroundResource(R.drawable.ic_data_blue);
                }
                itemQualifiedLabel.setText("更新数");
                itemQualifiedNum.setNumber(value.getQuantity());
                // In QC mode update hides the unqualified input and does not set its number.
                itemUnqualifiedLayout.setVisibility(View.GONE);
            } else {
                itemLabel.setVisibility(View.GONE);
                itemDataLayout.setBackgroundResource(R.drawable.ic_data_grey);
                checkDataLayout.setVisibility(View.VISIBLE);
                itemQualified.setText(DataFormatUtil.formatDecimal(value.getQualified() + value.getUnqualified(),
                        mSystemConfig.getLength_of_quantity()));
                itemAcceptText.setText(DataFormatUtil.formatDecimal(value.getQualified(),
                        mSystemConfig.getLength_of_quantity()));
                itemUnAcceptText.setText(DataFormatUtil.formatDecimal(value.getUnqualified(),
                        mSystemConfig.getLength_of_quantity()));

                itemQualifiedLabel.setText("合格数");
                itemQualifiedNum.setNumber(value.getQualified());
                itemUnqualifiedNum.setNumber(value.getUnqualified());
                itemUnqualifiedLayout.setVisibility(View.VISIBLE);
            }

            // Absent confirmed counts are shown as zero.
            itemQualifiedText.setText(DataFormatUtil.formatDecimal(value.getConfirm_qualified() == null ? 0.0 : value.getConfirm_qualified(),
                    mSystemConfig.getLength_of_quantity()));
            itemUnqualifiedText.setText(DataFormatUtil.formatDecimal(value.getConfirm_unqualified() == null ? 0.0 : value.getConfirm_unqualified(),
                    mSystemConfig.getLength_of_quantity()));

        }

        public ProcedureUpdateRecord getRecord() {
            return mValue;
        }
        /**
         * In QC mode this is the edited update quantity, not a qualified count.
         */
        public Double getQualified() {
            return itemQualifiedNum.getNumber();
        }

        /**
         * In QC mode update hides this input and leaves its number unchanged.
         */
        public Double getUnqualified() {
            return itemUnqualifiedNum.getNumber();
        }
    }
}
