/*
 * Shows the productions of one process task as a list, filtered by a search text that is either
 * typed or scanned, and ends the list with a row showing the task's comments. onCreate reads the
 * task and mode flags from the intent, builds the list and requests the system config. Nothing is
 * listed until that config arrives, because rows take the image mode and the number of decimal
 * places from it. doSearch rebuilds mProductions from the task and refreshes the adapter, which
 * puts a production row at every position but the last. Tapping a row opens that production's
 * update record screen.
 */
package com.jaltero.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.avos.avospush.R;
import com.jaltero.AppConstants;
import com.jaltero.activity.BaseSearchViewActivity;
import com.jaltero.activity.worktask.WorkTaskUpdateRecordActivity;
import com.jaltero.api.ApiManager;
import com.jaltero.api.ResultObserver;
import com.jaltero.api.RxSchedulers;
import com.jaltero.bean.ProcessTask;
import com.jaltero.bean.Production;
import com.jaltero.bean.SystemConfig;
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration;
import com.jaltero.util.DPUtil;
import com.jaltero.util.DataFormatUtil;
import com.jaltero.util.ImageUtil;
import com.jaltero.widgets.PhotoDialog;
import com.squareup.picasso.Picasso;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class DispatchDetailActivity extends BaseSearchViewActivity {

    /**
     * Request code whose successful result carries scanned text in the "content" extra, which is
     * parsed into a search keyword.
     */
    private static final int QRCODE_REQUEST = 1;
    /**
     * Request code used when a row opens the update record screen; onActivityResult takes no
     * action for it.
     */
    private static final int HISTORY_RECORD_REQUEST = 2;

    /**
     * Task from the "task" extra; its productions are the unfiltered source that every search runs
     * against.
     */
    private ProcessTask mTask;
    /**
     * Productions shown right now; the adapter reads this list, so searches clear and refill it in
     * place rather than replacing it.
     */
    private List<Production> mProductions = new ArrayList<>();
    private DetailAdapter mAdapter;
    private EditText mHeaderSearchEdit;
    private boolean mAudit;
    private Long mBillId;
    /**
     * A null value means no filter. An empty string also lets every production through, because
     * contains("") is always true.
     */
    private String mSearch;
    private boolean mNeedQc;
    /**
     * Stays null until the config request succeeds; doSearch does nothing while it is null.
     */
    private SystemConfig mSystemConfig;

    /**
     * onCreate uses this after super.onCreate returns, so it depends on onAppendView having
     * created it by then.
     */
    RecyclerView mRecyclerView;

    @Override
    protected void doSearch(String content) {
        mSearch = content;
        doSearch();
    }

    @Override
    protected View onAppendView() {
        // The list is built in code, full width with wrapping height, and is returned for the base
        // activity to place.
        mRecyclerView = new RecyclerView(this);
        mRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return mRecyclerView;
    }

    /**
     * Collects request subscriptions so onDestroy can cancel them before any callback reaches a
     * destroyed screen.
     */
    private CompositeDisposable mRequestDisposables = new CompositeDisposable();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTask = getIntent().getParcelableExtra("task");
        mBillId = getIntent().getLongExtra("billId", 0L);
        mAudit = getIntent().getBooleanExtra("audit", false);
        mNeedQc = getIntent().getBooleanExtra("needQc", false);

        // Without a task, no list is set up and no config is requested, so the screen stays empty.
        if (mTask == null) {
            return;
        }

        getSupportActionBar().setTitle(mTask.getProcedure().getProcedureName());

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // An 8dp divider with color 0 is fully transparent, so it only adds spacing between rows.
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .size(DPUtil.dpToPx(8, this)).color(0).build());
        mAdapter = new DetailAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // The progress view stays up until the config request succeeds or fails.
        mProgress.show();

        loadSystemConfig();
    }

    @Override
    protected void onDestroy() {
        mRequestDisposables.clear();
        super.onDestroy();
    }

    private void doSearch() {
        // Rows cannot be bound without the config, so searching waits; the config success callback
        // runs the first search.
        if (mSystemConfig == null) {
            return;
        }
        mProductions.clear();
        if (mTask != null) {
            // Matching is a case-sensitive substring test on the item name or code; for example,
            // the search "A1" matches the code "PA12".
            if (mSearch != null) {
                for (Production production : mTask.getProductions()) {
                    if (production.getItem().getName().contains(mSearch) ||
                            production.getItem().getCode().contains(mSearch)) {
                        mProductions.add(production);
                    }
                }
            } else {
                mProductions.addAll(mTask.getProductions());
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == QRCODE_REQUEST && resultCode == RESULT_OK) {
            String content = data.getStringExtra("content");
            if (content == null || content.isEmpty()) {
                return;
            }

            // Scanned content is "keyword|..." or "x|type|keyword|..."; only type 1 carries a keyword
            String[] splits = content.split("\\|");
            String keyword = "";
            // "P100|x" splits into two parts and gives "P100". "a|1|P100|b" has type 1 and also
            // gives "P100". Any other shape or type leaves the keyword empty, which then matches
            // every production.
            if (splits.length == 2) {
                keyword = splits[0];
            } else if (splits.length >= 4) {
                try {
                    int billType = Integer.valueOf(splits[1]);
                    if (billType == 1) {
                        keyword = splits[2];
                    }
                } catch (NumberFormatException e) {
                    keyword = "";
                }
            }

            // Even an empty keyword is stored, so an unusable scan resets the list to show all
            // productions.
            mSearch = keyword;
            if (mHeaderSearchEdit != null) {
                mHeaderSearchEdit.setText(mSearch);
            }
            doSearch();
        }
    }

    private void loadSystemConfig() {
        ApiManager.INSTANCE.getApiService(this).systemConfig()
                .compose(RxSchedulers.INSTANCE.io_main())
                .subscribe(new ResultObserver<SystemConfig>() {
                    @Override
                    protected void onSuccess(SystemConfig data) {
                        // On success the config is stored before doSearch runs, because doSearch
                        // and row binding both need it.
                        mSystemConfig = data;
                        mProgress.hide();
                        doSearch();
                    }

                    @Override
                    protected void onFailed(int errorCode, String error) {
                        // On failure the progress view shows the error with a retry action that
                        // sends the whole request again.
                        mProgress.failed(error, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadSystemConfig();
                            }
                        });
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Each subscription is registered so it is cancelled in onDestroy.
                        mRequestDisposables.add(d);
                    }
                });
    }

    /**
     * Row for one production; update sets mValue before any click, and both click handlers read
     * it.
     */
    class DetailViewHolder extends RecyclerView.ViewHolder {

        @BindView(com.jaltero.newcorepro.R.id.item_image)
        ImageView itemImage;

        @BindView(com.jaltero.newcorepro.R.id.item_icon)
        ImageView itemIcon;

        @BindView(com.jaltero.procedure.R.id.item_title)
        TextView itemTitle;

        @BindView(com.jaltero.newcorepro.R.id.item_no)
        TextView itemNo;

        @BindView(com.jaltero.newcorepro.R.id.item_text)
        TextView itemText;

        @BindView(com.jaltero.newcorepro.R.id.data_total_layout)
        View dataTotalLayout;

        @BindView(com.jaltero.newcorepro.R.id.data_update_layout)
        View dataUpdateLayout;

        @BindView(com.jaltero.ncui.R.id.line)
        View line;

        @BindView(com.jaltero.newcorepro.R.id.item_nums)
        TextView itemNums;

        @BindView(com.jaltero.newcorepro.R.id.unit)
        TextView itemUnit;

        @BindView(com.jaltero.newcorepro.R.id.item_qualified)
        TextView itemQualified;

        @BindView(com.jaltero.newcorepro.R.id.unit1)
        TextView itemUnit1;

        @BindView(com.jaltero.newcorepro.R.id.check_data_layout)
        View checkDataLayout;

        @BindView(com.jaltero.newcorepro.R.id.accept_text)
        TextView acceptText;

        @BindView(com.jaltero.newcorepro.R.id.unaccept_text)
        TextView unacceptText;

        public DetailViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            // A tap anywhere on the row opens the update record screen with this production's id,
            // unit and QC flag.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DispatchDetailActivity.this, WorkTaskUpdateRecordActivity.class);
                    intent.putExtra("productionId", mValue.getId());
                    // The production unit name is used when the production unit id is non-null and
                    // non-zero; otherwise the item's base unit is used.
                    if (mValue.getProduction_unit_id() != null && mValue.getProduction_unit_id() != 0) {
                        intent.putExtra("unit", mValue.getProduction_unit_name());
                    } else {
                        intent.putExtra("unit", mValue.getItem().getUnit());
                    }
                    // The QC flag comes from whether this production has a commit value, not from
                    // the activity's mNeedQc.
                    intent.putExtra("needQc", mValue.getCommit() != null);
                    startActivityForResult(intent, HISTORY_RECORD_REQUEST);
                }
            });

        }

        private Production mValue;

        @OnClick(com.jaltero.newcorepro.R.id.item_image)
        void onImageClick() {
            // Without an image URL a tap does nothing.
            if (mValue.getItem().getImageUrl() == null || mValue.getItem().getImageUrl().isEmpty()) {
                return;
            }

            new PhotoDialog(DispatchDetailActivity.this).show(mValue.getItem().getImageUrl());
        }

        public void update(Production value) {
            mValue = value;
            // A show_image_url value of 1 shows the item image, with a placeholder when there is
            // no URL; any other value shows the generic icon.
            if (mSystemConfig.getShow_image_url() == 1) {
                itemImage.setVisibility(View.VISIBLE);
                itemIcon.setVisibility(View.GONE);
                if (mValue.getItem().getImageUrl() != null && !mValue.getItem().getImageUrl().isEmpty()) {
                    // A thumbnail URL is built from the item's URL and loaded with the small
                    // placeholder shown until it arrives.
                    String urlImage = ImageUtil.getQiniuThumbnail(mValue.getItem().getImageUrl());
                    Picasso.with(DispatchDetailActivity.this)
                            .load(urlImage)
                            .placeholder(com.jaltero.ncui.R.drawable.ic_placeholder_small)
                            .into(itemImage);
                } else {
                    itemImage.setImageResource(com.jaltero.ncui.R.drawable.ic_placeholder_small);
                }
            } else {
                itemImage.setVisibility(View.GONE);
                itemIcon.setVisibility(View.VISIBLE);
            }
            itemTitle.setText(value.getItem().getName());
            itemNo.setText(value.getItem().getCode());
            // Attribute values are joined with " | ", for example red and L give "red | L". count
            // stops one short of the size, so the last value gets no separator. The order is the
            // attribute map's value order.
            StringBuilder builder = new StringBuilder();
            if (value.getItem().getAttributes() != null) {
                int count = 0;
                for (String attr : value.getItem().getAttributes().values()) {
                    builder.append(attr);
                    if (count < value.getItem().getAttributes().values().size() - 1) {
                        builder.append(" | ");
                        count ++;
                    }
                }
            }
            itemText.setText(builder.toString());
            // Not auditing shows only the totals block. Auditing without QC shows the update and
            // check blocks. Auditing with QC shows all three blocks and the line between them.
            if (!mAudit) {
                dataUpdateLayout.setVisibility(View.GONE);
                dataTotalLayout.setVisibility(View.VISIBLE);
                checkDataLayout.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                // A positive production unit id selects the production quantity and unit name;
                // otherwise the base quantity and item unit are used. Decimal places come from the
                // config's length_of_quantity.
                if (mValue.getProduction_unit_id() != null && mValue.getProduction_unit_id() > 0) {
                    itemNums.setText(DataFormatUtil.formatDecimal(value.getProduction_quantity(), mSystemConfig.getLength_of_quantity()));
                    itemUnit.setText("总数" + "(" + value.getProduction_unit_name() + ")");
                } else {
                    itemNums.setText(DataFormatUtil.formatDecimal(value.getQuantity(), mSystemConfig.getLength_of_quantity()));
                    itemUnit.setText(getString(com.jaltero.newcorepro.R.string.total) + "(" + value.getItem().getUnit() + ")");
                }

            } else {
                if (!mNeedQc) {
                    dataTotalLayout.setVisibility(View.GONE);
                    dataUpdateLayout.setVisibility(View.VISIBLE);
                    checkDataLayout.setVisibility(View.VISIBLE);
                    line.setVisibility(View.GONE);
                    if (mValue.getProduction_unit_id() != null && mValue.getProduction_unit_id() > 0) {
                        // In this mode the total goes into the qualified field next to the
                        // accepted and unaccepted counts.
                        itemQualified.setText(DataFormatUtil.formatDecimal(value.getProduction_quantity(), mSystemConfig.getLength_of_quantity()));
                        itemUnit1.setText("总数" + "(" + value.getProduction_unit_name() + ")");
                    } else {
                        itemQualified.setText(DataFormatUtil.formatDecimal(value.getQuantity(), mSystemConfig.getLength_of_quantity()));
                        itemUnit1.setText(getString(com.jaltero.newcorepro.R.string.total) + "(" + value.getItem().getUnit() + ")");
                    }
                    acceptText.setText(DataFormatUtil.formatDecimal(value.getQualifiedNumber(), mSystemConfig.getLength_of_quantity()));
                    unacceptText.setText(DataFormatUtil.formatDecimal(value.getUnqualifiedNumber(), mSystemConfig.getLength_of_quantity()));
                } else {
                    dataTotalLayout.setVisibility(View.VISIBLE);
                    dataUpdateLayout.setVisibility(View.VISIBLE);
                    checkDataLayout.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                    if (mValue.getProduction_unit_id() != null && mValue.getProduction_unit_id() > 0) {
                        itemNums.setText(DataFormatUtil.formatDecimal(value.getProduction_quantity(), mSystemConfig.getLength_of_quantity()));
                        itemUnit.setText("总数" + "(" + value.getProduction_unit_name() + ")");
                        itemUnit1.setText("更新" + "(" + value.getProduction_unit_name() + ")");
                    } else {
                        itemNums.setText(DataFormatUtil.formatDecimal(value.getQuantity(), mSystemConfig.getLength_of_quantity()));
                        itemUnit.setText(getString(com.jaltero.newcorepro.R.string.total) + "(" + value.getItem().getUnit() + ")");
                        itemUnit1.setText(getString(com.jaltero.newcorepro.R.string.update) + "(" + value.getItem().getUnit() + ")");
                    }
                    // With QC, the commit value fills the update field, and the accepted field
                    // shows the qualified amount.
                    itemQualified.setText(DataFormatUtil.formatDecimal(value.getCommit(), mSystemConfig.getLength_of_quantity()));
                    acceptText.setText(DataFormatUtil.formatDecimal(value.getQualified(), mSystemConfig.getLength_of_quantity()));
                    // The unaccepted text is built from the storing, repaired and processing
                    // amounts; each is unboxed with doubleValue, so none of them may be null here.
                    unacceptText.setText(AppConstants.getQcUnaulifiedString(DispatchDetailActivity.this, value.getStoring().doubleValue(),
                            value.getRepaired().doubleValue(), value.getProcessing().doubleValue(), mSystemConfig.getLength_of_quantity()));
                }
            }
        }
    }

    class RemarkHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.text)
        TextView itemText;

        public RemarkHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    class DetailAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemViewType(int position) {
            // The last position is always the remark row. With 3 productions the count is 4, so
            // positions 0 to 2 are production rows and 3 is the remark; an empty filter result
            // still shows the remark.
            if (position == getItemCount() - 1) {
                return 1;
            }
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType only ever returns 0 or 1.
            if (viewType == 0) {
                return new DetailViewHolder(getLayoutInflater().inflate(com.jaltero.newcorepro.R.layout.item_dispatch_detail, parent, false));
            } else if (viewType == 1) {
                return new RemarkHolder(getLayoutInflater().inflate(com.jaltero.newcorepro.R.layout.item_list_text, parent, false));
            }

            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == 1) {
                RemarkHolder remarkHolder = (RemarkHolder) holder;
                remarkHolder.itemText.setText("技术要求：" + mTask.getComments());
            } else if (type == 0) {
                DetailViewHolder detailHolder = (DetailViewHolder) holder;
                // Production rows use the same index as mProductions, because the remark row is
                // placed after them.
                detailHolder.update(mProductions.get(position));
            }
        }

        @Override
        public int getItemCount() {
            // One is added to the production count for the trailing remark row.
            return mProductions == null ? 0 : mProductions.size() + 1;
        }
    }

}
