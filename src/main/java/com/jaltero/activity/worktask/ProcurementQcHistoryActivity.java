/*
 * Shows the paged quality-check history of one procurement record, picked by the recordId extra,
 * as a RecyclerView with pull-to-refresh and load-more from the base activity. onCreate loads the
 * system configuration first, and only its success starts the first page request, because each row
 * formats quantities with the configured decimal length. loadData puts pages of up to 30 entries
 * into mHistoryList, which the adapter reads directly, and advances mPage only after a full page.
 * Each row holder opens detail screens for failed items, comments and attachments, and can delete
 * its entry through the API, after which the list and mResult are updated.
 */
package com.jaltero.activity.worktask;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltero.activity.BaseRefreshAppBarActivity;
import com.jaltero.activity.CommonTextActivity;
import com.jaltero.activity.CommonTextListActivity;
import com.jaltero.activity.customer.ShowAttachInfoActivity;
import com.jaltero.api.ApiManager;
import com.jaltero.api.OnApiResponse;
import com.jaltero.api.RestAPI;
import com.jaltero.api.ResultObserver;
import com.jaltero.api.RxSchedulers;
import com.jaltero.bean.ProcurementQcHistory;
import com.jaltero.bean.SystemConfig;
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration;
import com.jaltero.newcorepro.R;
import com.jaltero.util.AppUtil;
import com.jaltero.util.DataFormatUtil;
import com.jaltero.util.ToastUtil;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ProcurementQcHistoryActivity extends BaseRefreshAppBarActivity {
    /**
     * Zero-based page index sent with the next history request; onRefresh resets it and loadData
     * raises it only after a full page.
     */
    private int mPage = 0;

    /**
     * Requests the page at mPage, which already points past the last full page loaded.
     */
    @Override
    protected void onLoadMore() {
        loadData();
    }

    /**
     * The base activity's item count is the adapter's, which is the size of mHistoryList.
     */
    @Override
    protected int getItemCount() {
        return mAdapter.getItemCount();
    }

    /**
     * Adapter backed directly by mHistoryList; every change to that list must be followed by a
     * notify call, as loadData and deleteHistoryItem do.
     */
    class HistoryAdapter extends RecyclerView.Adapter<HistoryItemHolder> {
        @Override
        public HistoryItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HistoryItemHolder(getLayoutInflater().inflate(R.layout.item_purchase_test_history, parent, false));
        }

        @Override
        public void onBindViewHolder(HistoryItemHolder holder, int position) {
            holder.update(mHistoryList.get(position));
        }

        @Override
        public int getItemCount() {
            return mHistoryList.size();
        }
    }

    class HistoryItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_title)
        TextView itemTitle;
        @BindView(R.id.item_date)
        TextView itemDate;
        @BindView(R.id.item_qualified_text)
        TextView itemQualifiedText;
        @BindView(R.id.unit)
        TextView itemUnit;
        @BindView(R.id.item_comment)
        View itemComment;
        @BindView(R.id.item_unqualified_text)
        TextView itemUnqualifiedText;
        @BindView(R.id.item_comment_text)
        TextView itemCommentText;
        @BindView(R.id.item_images)
        View itemImages;
        @BindView(R.id.item_images_text)
        TextView itemImagesText;
        @BindView(R.id.ic_unqualified_icon)
        ImageView itemUnqualifiedIcon;
        @BindView(R.id.ic_comment_icon)
        ImageView itemCommentIcon;
        @BindView(R.id.ic_images_icon)
        ImageView itemImagesIcon;
        @BindView(R.id.item_delete)
        ImageButton itemDelete;
        @BindView(R.id.item_unqualified)
        View itemUnqualified;

        /**
         * Entry shown by this row, replaced on each update as rows are recycled; the click and
         * delete handlers act on it.
         */
        private ProcurementQcHistory itemValue;

        /**
         * Asks for confirmation first; only the positive button runs deleteHistoryItem, and the
         * negative one just dismisses the dialog.
         */
        @OnClick(R.id.item_delete)
        void onItemDeleteClick() {
            new AlertDialog.Builder(mSelfActivity)
                    .setMessage("确定删除该记录？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteHistoryItem();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }

        @OnClick(R.id.item_unqualified)
        void onItemUnqualifiedClick() {
            Intent intent = new Intent(mSelfActivity, CommonTextListActivity.class);
            intent.putExtra("title", "不合格项");
            // The cast requires getFailed_qc_items to return an ArrayList, the only type
            // putStringArrayListExtra accepts.
            intent.putStringArrayListExtra("textList", (ArrayList<String>) itemValue.getFailed_qc_items());
            startActivity(intent);
        }

        @OnClick(R.id.item_comment)
        void onItemCommentClick() {
            Intent intent = new Intent(mSelfActivity, CommonTextActivity.class);
            intent.putExtra("title", "备注信息");
            intent.putExtra("text", itemValue.getComments());
            intent.putExtra("hint", "暂无备注信息");
            startActivity(intent);
        }

        /**
         * The attachment list is cast to an ArrayList of Parcelable, so it must be one for the
         * cast to hold.
         */
        @OnClick(R.id.item_images)
        void onItemImagesClick() {
            Intent intent = new Intent(mSelfActivity, ShowAttachInfoActivity.class);
            intent.putParcelableArrayListExtra("attachFiles", (ArrayList<? extends Parcelable>) itemValue.getAttachment());
            startActivity(intent);
        }

        /**
         * Binding comes before tinting because the icon fields stay null until ButterKnife.bind
         * fills them.
         */
        public HistoryItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            AppUtil.setImageViewTint(mSelfActivity, itemUnqualifiedIcon, R.mipmap.ic_find_in_page_black_24dp, R.color.blue_text_color);
            AppUtil.setImageViewTint(mSelfActivity, itemCommentIcon, R.mipmap.ic_attach_file_white_24dp, R.color.blue_text_color);
            AppUtil.setImageViewTint(mSelfActivity, itemImagesIcon, R.mipmap.ic_photo_camera_black_24dp, R.color.blue_text_color);
            AppUtil.setImageViewTint(mSelfActivity, itemDelete, R.mipmap.ic_close_black_24dp, R.color.grey_icon_color);
        }

        public void update(ProcurementQcHistory value) {
            itemValue = value;
            itemTitle.setText(value.getStaff().getName());
            itemDate.setText(value.getCreate_time());
            // The decimal length comes from mSystemConfig, which loadSystemConfig sets before the
            // first page is requested.
            itemQualifiedText.setText(DataFormatUtil.formatDecimal(value.getQuantity(), mSystemConfig.getLength_of_quantity()));
            // Type 0 labels the quantity as an update and hides the failed-items row; types 1 and
            // 2 label it as unqualified or returned and show that row. Any other type matches no
            // branch, so label and visibility stay as the recycled row last had them.
            if (value.getType() == 0) {
                itemUnit.setText("更新(" + mUnit + ")");
                itemUnqualified.setVisibility(View.GONE);
            } else if (value.getType() == 1) {
                itemUnit.setText("不合格(" + mUnit + ")");
                itemUnqualified.setVisibility(View.VISIBLE);
            } else if (value.getType() == 2) {
                itemUnit.setText("退货(" + mUnit + ")");
                itemUnqualified.setVisibility(View.VISIBLE);
            }
            // Failed items each get a trailing semicolon, so ["a", "b"] becomes "a;b;"; a null or
            // empty list gives empty text, which still overwrites what the recycled row showed.
            StringBuilder unqualifiedText = new StringBuilder();
            if (value.getFailed_qc_items() != null && value.getFailed_qc_items().size() > 0) {
                for (String item : value.getFailed_qc_items()) {
                    unqualifiedText.append(item).append(";");
                }
            }
            itemUnqualifiedText.setText(unqualifiedText.toString());
            // Null or empty comments hide the whole comment row; the comment text is only set when
            // the row is shown.
            if (value.getComments() == null || value.getComments().isEmpty()) {
                itemComment.setVisibility(View.GONE);
            } else {
                itemComment.setVisibility(View.VISIBLE);
                itemCommentText.setText(value.getComments());
            }
            // The attachment row shows a count, for example three attachments give "3张"; null or
            // empty hides it.
            if (value.getAttachment() == null || value.getAttachment().size() <= 0) {
                itemImages.setVisibility(View.GONE);
            } else {
                itemImages.setVisibility(View.VISIBLE);
                itemImagesText.setText(value.getAttachment().size() + "张");
            }
            // Deleting is offered only while the entry's receiving quantity is zero.
            if (value.getReceiving_quantity() == 0) {
                itemDelete.setVisibility(View.VISIBLE);
            } else {
                itemDelete.setVisibility(View.GONE);
            }
        }

        /**
         * A progress dialog stays up until the API answers.
         */
        private void deleteHistoryItem() {
            showProgressDialog();
            RestAPI.getInstance(mSelfActivity).deleteProcurementHistory(itemValue.getId(), new OnApiResponse() {
                @Override
                public void success(Object result) {
                    // Once the activity is finishing the response is ignored entirely, including
                    // hiding the dialog.
                    if (isFinishing()) {
                        return;
                    }
                    hideProgressDialog();
                    // RESULT_OK marks that the history changed; the entry is then removed by the
                    // list's equality check and the whole list is redrawn.
                    mResult = Activity.RESULT_OK;
                    mHistoryList.remove(itemValue);
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void failed(int code, String error) {
                    if (isFinishing()) {
                        return;
                    }
                    hideProgressDialog();
                    ToastUtil.show(mSelfActivity, error);
                }
            });
        }
    }

    /**
     * Record whose history is listed, read from the intent with 0 when the extra is missing.
     */
    private Long mRecordId;
    /**
     * Unit label placed in each row's quantity caption.
     */
    private String mUnit;
    private HistoryAdapter mAdapter;
    private SystemConfig mSystemConfig;

    private List<ProcurementQcHistory> mHistoryList = new ArrayList<>();

    @Override
    public void onRefresh() {
        // Going back to page 0 makes loadData clear the list before adding the fresh first page.
        mPage = 0;
        beginRefreshing();
        loadData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle("采购检验历史");
        mRecordId = getIntent().getLongExtra("recordId", 0);
        mUnit = getIntent().getStringExtra("unit");

        // Transparent dividers of padding_vertical height act as spacing between cards.
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .size((int) getResources().getDimension(R.dimen.padding_vertical))
                .color(Color.TRANSPARENT)
                .build());

        mAdapter = new HistoryAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // The progress view stays up until the config and the first page have loaded, or a failure
        // replaces it with a retry action.
        mProgress.show();
        loadSystemConfig();
    }

    private void loadSystemConfig() {
        ApiManager.INSTANCE
                .getApiService(this)
                .systemConfig()
                .compose(RxSchedulers.INSTANCE.io_main())
                .subscribe(new ResultObserver<SystemConfig>() {
                    @Override
                    protected void onSuccess(SystemConfig result) {
                        // The first history page is requested only here, so rows never bind
                        // without a config.
                        mSystemConfig = result;
                        loadData();
                    }

                    @Override
                    protected void onFailed(int code, String reason) {
                        // Retrying repeats the config request, which on success goes on to load
                        // data.
                        mProgress.failed(reason, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadSystemConfig();
                            }
                        });
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // The subscription is kept in mRequestDisposables alongside the screen's
                        // other requests.
                        mRequestDisposables.add(d);
                    }
                });
    }

    private void loadData() {
        RestAPI.getInstance(this).getProcurementHistory(mRecordId, mPage, new OnApiResponse<List<ProcurementQcHistory>>() {
            @Override
            public void success(List<ProcurementQcHistory> result) {
                if (isFinishing()) {
                    return;
                }

                mProgress.hide();

                // Page 0 replaces the list; later pages append to it.
                if (mPage == 0) {
                    mHistoryList.clear();
                }
                mHistoryList.addAll(result);

                // a page shorter than 30 entries is the last one
                if (result.size() < 30) {
                    endRefreshingWithNoMoreData();
                } else {
                    // For example a first page of 30 moves mPage to 1, and a second page of 12
                    // ends loading with mPage still 1.
                    mPage++;
                    endRefreshing();
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void failed(int code, String error) {
                if (isFinishing()) {
                    return;
                }

                // The retry action reloads the current mPage; the refresh indicator is also
                // stopped and the error shown as a toast.
                mProgress.failed(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mProgress.show();
                        loadData();
                    }
                });
                endRefreshing();
                ToastUtil.show(mSelfActivity, error);
            }
        });
    }

    /**
     * Search input has no effect on this list.
     */
    @Override
    protected void doSearch(@NonNull String searchString) {

    }

    /**
     * Adds no menu items of its own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
