/*
 * Shows one procurement quality-check record and submits a check result for it. onCreate builds
 * the dialogs, then loadSystemConfig starts the detail request and a warehouse lookup; each
 * successful detail load stores mDetail and rebuilds the screen in initUI, which also creates one
 * CheckItemView per plan item. The user enters a quantity either by typing a number or by scanning
 * QR codes, ticks plan items into mSelectPlanItems, and can pick an inspector, a batch and
 * attachments. The confirm menu checks the input and shows either the pass dialog or the fail
 * dialog, whose confirm button calls commitUpdate with type 0, or with 1 or 2. mDetail is null
 * until the first load succeeds, so handlers that read it need that load to have finished.
 */
package com.jaltero.activity.worktask;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minovia.nccomponents.photoview.ViewPhotosActivity;
import com.minovia.nccomponents.photoview.model.ViewPhotoModel;
import com.jaltero.AppConstants;
import com.jaltero.activity.BaseViewActivity;
import com.jaltero.activity.customer.AttachInfoActivity;
import com.jaltero.api.ApiConstants;
import com.jaltero.api.ApiManager;
import com.jaltero.api.OnApiResponse;
import com.jaltero.api.RestAPI;
import com.jaltero.api.ResultObserver;
import com.jaltero.api.RxSchedulers;
import com.jaltero.bean.AttachInfo;
import com.jaltero.bean.AttachItem;
import com.jaltero.bean.ProcurementQcDetail;
import com.jaltero.bean.ProcurementQcRecord;
import com.jaltero.bean.ProductionStaff;
import com.jaltero.bean.QcPlan;
import com.jaltero.bean.QcPlanItem;
import com.jaltero.bean.Warehouse;
import com.jaltero.helper.AuthUserHelper;
import com.jaltero.modules.inventory.SelectBatchActivity;
import com.jaltero.modules.inventory.entities.CustomStockBatchItem;
import com.jaltero.ncbase.systemconfig.SystemConfigHelper;
import com.jaltero.ncbase.utils.FormatUtilKt;
import com.jaltero.newcorepro.R;
import com.jaltero.util.AppUtil;
import com.jaltero.util.ImageUtil;
import com.jaltero.util.ToastUtil;
import com.jaltero.widgets.CheckItemIndicator;
import com.jaltero.widgets.ItemDataView;
import com.jaltero.widgets.NewStaffDialog;
import com.jaltero.widgets.NumberLayoutBig;
import com.jaltero.widgets.PhotoDialog;
import com.squareup.picasso.Picasso;

import io.reactivex.disposables.Disposable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProcurementQcDetailActivity extends BaseViewActivity {
    /**
     * The two input modes; mInputMode holds one of them and decides which quantity is checked and
     * submitted.
     */
    private static final int INPUT_MODE_NUMBER = 0;
    private static final int INPUT_MODE_QRCODE = 1;
    /**
     * Request codes for startActivityForResult, matched against requestCode in onActivityResult.
     */
    private static final int REFRESH_REQUEST = 1;
    private static final int SCAN_REQUEST = 2;
    private static final int IMAGE_REQUEST = 3;
    private static final int SELECT_QC_MAN = 4;
    private static final int SELECT_BATCH = 5;


    @BindView(R.id.ic_test_man)
    ImageView mTestManIcon;

    @BindView(R.id.test_man_text)
    TextView mTestManText;

    @BindView(R.id.ic_stock_man)
    ImageView mStockManIcon;

    @BindView(R.id.stock_man_text)
    TextView mStockManText;

    @BindView(R.id.stock_time)
    TextView mStockTimeText;

    @BindView(R.id.check_layout)
    View mCheckItemLayout;

    @BindView(R.id.ic_test_icon)
    ImageView mTestIcon;

    @BindView(R.id.supplier_name)
    TextView mSupplierName;

    @BindView(R.id.purchase_number)
    TextView mPurchaseNumber;

    @BindView(R.id.ic_comment_icon)
    ImageView mCommentIcon;

    @BindView(R.id.ic_image_icon)
    ImageView mImageIcon;

    @BindView(R.id.ic_history_icon)
    ImageView mHistoryIcon;

    @BindView(R.id.item_comment_text)
    TextView mProductCommentText;

    @BindView(R.id.item_data_view)
    ItemDataView mDataView;

    @BindView(R.id.test_select_all)
    CheckBox mSelectAll;

    @BindView(R.id.test_container)
    LinearLayout mQcContainer;

    @BindView(R.id.check_item_indicator)
    CheckItemIndicator mCheckIndicator;

    @BindView(R.id.number_input)
    NumberLayoutBig mNumber;

    @BindView(R.id.scanned_num)
    TextView mScannedNumber;

    @BindView(R.id.ic_product_image)
    ImageView mProductImage;

    @BindView(com.jaltero.procedure.R.id.item_title)
    TextView mProductName;

    @BindView(com.jaltero.procedure.R.id.item_code)
    TextView mProductCode;

    @BindView(com.jaltero.procedure.R.id.item_attributes)
    TextView mProductAttributes;

    @BindView(R.id.comment_edit)
    EditText mCommentEdit;

    @BindView(R.id.image_nums)
    TextView mImageNums;

    @BindView(R.id.batch_tv)
    TextView mBatchTv;

    @BindView(R.id.comment_clear_btn)
    ImageButton mCommentClearBtn;

    @BindView(R.id.swap_input)
    ImageButton mSwapInputBtn;

    @BindView(R.id.test_expand_collapse)
    ImageButton mExpandCollapseBtn;

    @BindView(R.id.scan_input)
    View mScanInputView;

    @BindView(R.id.ic_comment_text_icon)
    ImageView mProductCommentIcon;

    @BindView(R.id.item_comment)
    View mProductCommentView;

    /**
     * The dialog bodies and dialogs are created once in initDialog and reused for every submit, so
     * their content is reset through setComment or setData before each show.
     */
    private QCValiableView mQCValiableView;

    private QCUnvaliableView mQCUnvaliableView;

    private AlertDialog mValiableDlg;

    private AlertDialog mUnvaliableDlg;

    /**
     * Record id taken from the launching intent; it is 0 when the extra is missing.
     */
    private Long mId;

    /**
     * Null until the first successful loadData; each later successful load replaces it.
     */
    private ProcurementQcDetail mDetail;

    private int mInputMode = INPUT_MODE_NUMBER;

    private NewStaffDialog mStaffDlg;

    /**
     * Plan items the user has ticked. Their count is compared with the plan's item count to choose
     * between pass and fail. The list is kept across reloads, so initCheckItems ticks matching
     * rows again.
     */
    private List<QcPlanItem> mSelectPlanItems = new ArrayList<>();

    /**
     * Inspector id sent with the update. initUI sets it to the logged-in staff member, and a pick
     * in the staff dialog replaces it.
     */
    private Long mSelectQcStaffId;

    /**
     * Name and url pairs derived from mAttachItems; commitUpdate encodes them as JSON only when
     * the list is not empty.
     */
    private List<AttachInfo> mAttachList = new ArrayList<>();

    /**
     * Sum of all per-code quantities in mScanQuantity; it is 0 when nothing has been scanned or
     * the scan data was cleared.
     */
    private double mQRQuantity = 0;

    /**
     * Scanned quantities keyed by code, as returned by the scan screen; they are passed back to
     * that screen on the next scan.
     */
    private Bundle mScanQuantity;

    private List<String> mQrCodes;

    private List<AttachItem> mAttachItems;

    /**
     * Image rows of the current check items, shown or hidden together by the expand/collapse
     * button; initCheckItems rebuilds the list.
     */
    private List<View> mCheckItemImageLayouts = new ArrayList<>();
    /**
     * 默认的测试仓库 id
     */
    private Long mQcWarehouseId = null;
    /**
     * Batch chosen in the batch screen; it stays null, and is sent as null, until a batch is
     * picked.
     */
    private Long mSelectBatchId = null;

    /**
     * Clearing the text triggers the watcher added in onCreate, which then hides this button.
     */
    @OnClick(R.id.comment_clear_btn)
    void onCommentClearClick() {
        mCommentEdit.setText("");
    }

    @OnClick(R.id.ic_product_image)
    void onImageClick() {
        // Reads through mDetail, so this needs the detail to be loaded; a null or empty URL opens
        // no dialog.
        String image = mDetail.getQcRecord().getItem().getImageUrl();
        if (image != null && !image.isEmpty()) {
            PhotoDialog dlg = new PhotoDialog(this);
            dlg.show(image);
        }
    }

    @OnClick(R.id.swap_input)
    void onSwapInputClick() {
        // A confirmation is asked for only when the current mode holds data, because the confirmed
        // switch discards that data; with no data the mode flips at once.
        if (mNumber.getNumber() > 0 || mQRQuantity > 0) {
            new AlertDialog.Builder(this)
                    .setMessage("切换后将清空当前录入数据，是否继续？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // QR to number: drops the scanned codes and quantities so they are
                            // neither shown nor submitted.
                            if (mInputMode == INPUT_MODE_QRCODE) {
                                mInputMode = INPUT_MODE_NUMBER;
                                mQRQuantity = 0;
                                mQrCodes = null;
                                mScanQuantity = null;
                                mScannedNumber.setText("0.0");
                                mNumber.setVisibility(View.VISIBLE);
                                mScanInputView.setVisibility(View.GONE);
                            } else {
                                if (mInputMode == INPUT_MODE_NUMBER) {
                                    // Number to QR: zeroes the typed number before the number
                                    // widget is hidden.
                                    mNumber.setNumber(0);
                                    mInputMode = INPUT_MODE_QRCODE;
                                    mNumber.setVisibility(View.GONE);
                                    mScanInputView.setVisibility(View.VISIBLE);
                                }
                            }

                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        } else {
            if (mInputMode == INPUT_MODE_QRCODE) {
                mInputMode = INPUT_MODE_NUMBER;
                mNumber.setVisibility(View.VISIBLE);
                mScanInputView.setVisibility(View.GONE);
            } else {
                if (mInputMode == INPUT_MODE_NUMBER) {
                    mInputMode = INPUT_MODE_QRCODE;
                    mNumber.setVisibility(View.GONE);
                    mScanInputView.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    @OnClick(R.id.scan)
    void onScanClick() {
        // Passes the previous codes and quantities so the scan screen can start from them; its
        // result arrives under SCAN_REQUEST.
        Intent intent = new Intent(this, QRProcurementQcUpdateActivity.class);
        intent.putExtra("item", mDetail.getQcRecord().getItem());
        intent.putStringArrayListExtra("qrCodes", (ArrayList<String>) mQrCodes);
        intent.putExtra("quantity", mScanQuantity);
        startActivityForResult(intent, SCAN_REQUEST);
    }

    @OnCheckedChanged(R.id.test_select_all)
    void onSelectChanged(boolean check) {
        // Setting each row's checkbox makes that row's onCheckChanged update the indicator and
        // mSelectPlanItems one item at a time.
        mCheckIndicator.setItemsAllSelected(check);
        // The cast holds because initCheckItems adds only CheckItemView children to mQcContainer.
        for (int i = 0; i < mQcContainer.getChildCount(); i++) {
            ((CheckItemView) mQcContainer.getChildAt(i)).itemCheck.setChecked(check);
        }
    }

    @OnClick(R.id.test_expand_collapse)
    void onExpandCollapseClick() {
        // The button's selected state serves as the collapsed flag: when it is selected, the image
        // rows are hidden.
        if (mExpandCollapseBtn.isSelected()) {
            mExpandCollapseBtn.setSelected(false);
            AppUtil.setImageViewTint(this, mExpandCollapseBtn, R.mipmap.ic_remove_white_24dp,
                    com.jaltero.procedure.R.color.blue_text_color);
            for (View view : mCheckItemImageLayouts) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            mExpandCollapseBtn.setSelected(true);
            AppUtil.setImageViewTint(this, mExpandCollapseBtn, R.mipmap.ic_drag_handle_white_24dp,
                    com.jaltero.procedure.R.color.blue_text_color);
            for (View view : mCheckItemImageLayouts) {
                view.setVisibility(View.GONE);
            }
        }


    }

    @OnClick(R.id.image_layout)
    void onImagesClick() {
        Intent intent = new Intent(this, AttachInfoActivity.class);
        // Existing attachments are passed only when there are some, so the first visit opens the
        // attach screen without any.
        if (mAttachItems != null && mAttachItems.size() > 0) {
            intent.putParcelableArrayListExtra("attachItems", (ArrayList<AttachItem>) mAttachItems);
        }

        startActivityForResult(intent, IMAGE_REQUEST);
    }

    @OnClick(R.id.qc_staff)
    void onQcStaffClick() {
        // A null result leaves both the inspector id and the label unchanged.
        mStaffDlg.show("选择检验人：", mSelectQcStaffId, new NewStaffDialog.OnResultCallback() {
            @Override public void onResult(ProductionStaff result) {
                if (result != null) {
                    mSelectQcStaffId = result.getId();
                    mTestManText.setText("检验：" + result.getName());
                }
            }
        });
    }

    @OnClick(R.id.history)
    void onHistoryClick() {
        Intent intent = new Intent(this, ProcurementQcHistoryActivity.class);
        // Returns under REFRESH_REQUEST, where RESULT_OK reloads the detail.
        intent.putExtra("recordId", mId);
        intent.putExtra("unit", mDetail.getQcRecord().getItem().getUnit());
        startActivityForResult(intent, REFRESH_REQUEST);
    }

    /**
     * 选择批次号
     */
    @OnClick(R.id.batch_layout)
    void onBatchClick() {
        // Filters batches by the item's root id and by the warehouse found in loadSystemConfig.
        // mQcWarehouseId is still null if that request has not returned or found no warehouse of
        // type 3.
        Intent intent = SelectBatchActivity.Companion.newIntent(this,
                null,
                null,
                null,
                null,
                null,
                mDetail.getQcRecord().getItem().getRootItemId(),
                mQcWarehouseId,
                true,
                null
        );
        startActivityForResult(intent, SELECT_BATCH);
    }

    @Override
    protected View onAppendView() {
        View view = getLayoutInflater().inflate(R.layout.view_purchase_test_detail, null);

        // Binds every @BindView field of the activity against this view; onCreate uses these
        // fields after super.onCreate returns, so the binding must have happened by then.
        ButterKnife.bind(this, view);

        AppUtil.setImageViewTint(this, mProductCommentIcon, R.mipmap.ic_attach_file_white_18dp,
                com.jaltero.procedure.R.color.icon_grey);
        AppUtil.setImageViewTint(this, mSwapInputBtn, R.mipmap.ic_swap_horiz_black_24dp,
                com.jaltero.procedure.R.color.blue_text_color);

        AppUtil.setImageViewTint(this, mStockManIcon, R.mipmap.ic_account_box_black_24dp,
                com.jaltero.procedure.R.color.icon_grey);

        AppUtil.setImageViewTint(this, mCommentIcon, R.mipmap.ic_attach_file_white_24dp,
                com.jaltero.procedure.R.color.blue_text_color);
        AppUtil.setImageViewTint(this, mImageIcon, R.mipmap.ic_photo_camera_black_24dp,
                com.jaltero.procedure.R.color.blue_text_color);

        AppUtil.setImageViewTint(this, mTestManIcon, R.mipmap.ic_account_box_black_24dp,
                R.color.tag_yellow);
        AppUtil.setImageViewTint(this, mTestIcon, R.mipmap.ic_find_in_page_black_24dp,
                com.jaltero.procedure.R.color.blue_text_color);
        AppUtil.setImageViewTint(this, mHistoryIcon, R.mipmap.ic_restore_black_24dp,
                com.jaltero.procedure.R.color.blue_text_color);

        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("采购检验");

        // Defaults to 0 when the launcher passed no id.
        mId = getIntent().getLongExtra("id", 0L);

        AppUtil.setImageViewTint(this, mCommentClearBtn, R.mipmap.ic_cancel_white_18dp,
                com.jaltero.procedure.R.color.icon_grey);
        // Keeps the clear button visible only while the comment has text.
        mCommentEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override public void afterTextChanged(Editable s) {
                if (mCommentEdit.getText().length() == 0) {
                    mCommentClearBtn.setVisibility(View.GONE);
                } else {
                    mCommentClearBtn.setVisibility(View.VISIBLE);
                }
            }
        });

        // The dialogs must exist before any load result or menu action can show them.
        initDialog();

        // The inline progress view stays up until loadData either succeeds, which hides it, or
        // fails, which turns it into a retry prompt.
        mProgress.show();
        loadSystemConfig();

    }

    private void initDialog() {
        mQCValiableView = new QCValiableView(this);
        mQCUnvaliableView = new QCUnvaliableView(this);
        // The pass dialog always submits type 0.
        mValiableDlg = new AlertDialog.Builder(this)
                .setView(mQCValiableView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        commitUpdate(0);
                    }
                })
                .setNegativeButton("取消", null)
                .create();


        // The fail dialog submits whichever type, 1 or 2, is selected in QCUnvaliableView when it
        // is confirmed.
        mUnvaliableDlg = new AlertDialog.Builder(this)
                .setView(mQCUnvaliableView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        commitUpdate(mQCUnvaliableView.getType());
                    }
                })
                .setNegativeButton("取消", null)
                .create();

        mStaffDlg = new NewStaffDialog(
                this,
                3,
                0,
                0L
        );
    }


    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.jaltero.procedure.R.menu.menu_confirm, menu);
        MenuItem item = menu.findItem(com.jaltero.procedure.R.id.confirm);
        item.setTitle("提交");
        return true;
    }

    @Override protected void doOptionItemSelect(MenuItem item) {
        super.doOptionItemSelect(item);
        if (item.getItemId() == com.jaltero.procedure.R.id.confirm) {

            // The checks run in this order: inspector chosen, quantity not 0, quantity not above
            // the pending amount; the first failed check shows a toast and stops the submit.
            if (mSelectQcStaffId == null) {
                ToastUtil.show(this, "请选择检验人");
                return;
            }

            double quantity = 0;
            // The quantity comes only from the active mode, so data left in the other mode is
            // ignored.
            if (mInputMode == INPUT_MODE_NUMBER) {
                quantity = mNumber.getNumber();
            } else {
                if (mInputMode == INPUT_MODE_QRCODE) {
                    quantity = mQRQuantity;
                }
            }

            if (quantity == 0) {
                ToastUtil.show(this, "请输入更新数量");
                return;
            }

            // Handled is qualified plus unqualified plus returning. For example, a quantity of 100
            // with 60, 5 and 10 handled leaves 25 pending, so 30 is refused and 25 is accepted.
            BigDecimal handled = mDetail.getQcRecord().getQualified().add(
                    mDetail.getQcRecord().getUnqualified()).add(
                    mDetail.getQcRecord().getReturning());

            double pending = mDetail.getQcRecord()
                    .getQuantity()
                    .subtract(handled)
                    .doubleValue();

            if (quantity > pending) {
                ToastUtil.show(this, "更新数量不能大于待检验数量");
                return;
            }

            // Pass when there is no plan, the plan has no item list, or the ticked count equals
            // the plan size. The size test relies on mSelectPlanItems holding no duplicates, which
            // onCheckChanged ensures with a contains check before adding.
            if (mDetail.getQcPlan() == null || mDetail.getQcPlan().getQcItems() == null
                    || mSelectPlanItems.size() == mDetail.getQcPlan().getQcItems().size()) {
                mQCValiableView.setComment(mCommentEdit.getText().toString());
                mValiableDlg.show();
            } else {

                // Collects the unticked plan items, in plan order, for the fail dialog, using
                // equals to match them against the ticked ones.
                List<QcPlanItem> planItems = new ArrayList<>();
                if (mDetail.getQcPlan() != null
                        && mDetail.getQcPlan().getQcItems() != null
                        && mDetail.getQcPlan().getQcItems().size() > 0) {
                    for (QcPlanItem planItem : mDetail.getQcPlan().getQcItems()) {
                        boolean find = false;
                        for (QcPlanItem planItem1 : mSelectPlanItems) {
                            if (planItem.equals(planItem1)) {
                                find = true;
                                break;
                            }
                        }

                        if (!find) {
                            planItems.add(planItem);
                        }
                    }
                }
                mQCUnvaliableView.setData(planItems, mCommentEdit.getText().toString());
                mUnvaliableDlg.show();
            }
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCAN_REQUEST && resultCode == RESULT_OK) {
            // Totals the per-code quantities; for example, two codes with 5 and 2.5 give 7.5,
            // shown with the configured number of quantity decimals.
            mScanQuantity = data.getBundleExtra("quantity");
            mQRQuantity = 0;
            for (String key : mScanQuantity.keySet()) {
                mQRQuantity += mScanQuantity.getDouble(key);
            }
            mQrCodes = data.getStringArrayListExtra("qrCodes");

            mScannedNumber.setText(FormatUtilKt.ncFormatDouble(
                    mQRQuantity,
                    SystemConfigHelper.INSTANCE.getLengthOfQuantity()
            ));
        } else if (requestCode == IMAGE_REQUEST && resultCode == RESULT_OK) {
            mAttachItems = data.getParcelableArrayListExtra("attachItems");
            // The attachment list is rebuilt from scratch each time, so removing every image in
            // the attach screen empties it here too.
            mAttachList.clear();
            if (mAttachItems != null && mAttachItems.size() > 0) {
                for (AttachItem item : mAttachItems) {
                    String name = item.getImageInfo().getName();
                    // The URL is the static base from ApiConstants followed directly by the image
                    // name.
                    String url = ApiConstants.getStaticUrl(this) + name;
                    AttachInfo attachInfo = new AttachInfo();
                    attachInfo.setName(name);
                    attachInfo.setUrl(url);
                    mAttachList.add(attachInfo);
                }
                mImageNums.setText(mAttachItems.size() + "张");
            } else {
                mImageNums.setText("0张");
            }
        } else if (requestCode == REFRESH_REQUEST && resultCode == RESULT_OK) {
            // Reloads the whole detail; initUI then rebuilds the counts and the check rows.
            showProgressDialog();
            loadData();
        } else if (requestCode == SELECT_BATCH && resultCode == RESULT_OK) {
            CustomStockBatchItem batchItem = data.getParcelableExtra("selectItem");
            // Both the id and the displayed number come from the stock batch item inside the
            // returned selection.
            mSelectBatchId = batchItem.getStockBatchItem().getId();
            mBatchTv.setText(batchItem.getStockBatchItem().getNumber());
        }
    }

    private void loadSystemConfig() {
        // 加载仓库
        loadData();
        ApiManager.INSTANCE
                .getApiService(mSelfActivity)
                .getWarehouse(1)
                .compose((RxSchedulers.INSTANCE.io_main()))
                .subscribe(new ResultObserver<List<Warehouse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    protected void onSuccess(@Nullable List<Warehouse> result) {
                        // Takes the first warehouse whose type is 3; if none matches,
                        // mQcWarehouseId stays null.
                        for (Warehouse warehouse : result) {
                            if (warehouse.getWarehouse_type() == 3) {
                                // 选取测试仓库 id
                                mQcWarehouseId = warehouse.getId();
                                break;
                            }
                        }
                    }

                    // A failed warehouse request is ignored and leaves mQcWarehouseId unchanged.
                    @Override
                    protected void onFailed(int code, @NotNull String message) {

                    }
                });
    }

    private void loadData() {

        RestAPI.getInstance(this).getProcurementQcDetail(mId, new OnApiResponse<ProcurementQcDetail>() {
            @Override
            public void success(ProcurementQcDetail qcDetail) {
                // The response can arrive after the activity has started finishing, so the
                // callback then returns without touching any views.
                if (isFinishing())  {
                    return;
                }

                mProgress.hide();
                hideProgressDialog();

                // Each success replaces mDetail and rebuilds the whole screen, including the check
                // rows.
                mDetail = qcDetail;
                initUI();
            }

            @Override
            public void failed(int code, String message) {
                if (isFinishing())  {
                    return;
                }

                hideProgressDialog();
                // On failure the progress view offers a retry, which shows the spinner again and
                // repeats loadData.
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

    /**
     * Sends the record update with the given result type, 0 from the pass dialog or 1 or 2 from
     * the fail dialog. On success it finishes with RESULT_OK; on failure it stays open and shows
     * the server message. The quantity is read again from the current input mode, so it matches
     * what doOptionItemSelect checked.
     */
    private void commitUpdate(int type) {
        showProgressDialog();

        Double quantity = null;
        if (mInputMode == INPUT_MODE_NUMBER ) {
            quantity = mNumber.getNumber();
        } else if (mInputMode == INPUT_MODE_QRCODE) {
            quantity = mQRQuantity;
        }

        // An empty comment is sent as null, not as an empty string.
        String comment = null;
        if (mCommentEdit.getText().length() > 0) {
            comment = mCommentEdit.getText().toString();
        }

        String unvaliableItems = null;
        Gson gson = new Gson();
        // Names of unticked plan items are sent as a JSON array only when the ticked count differs
        // from the plan size, and as null otherwise. For example, plan A, B, C with only B ticked
        // sends the names of A and C.
        if (mDetail.getQcPlan() != null &&
                mDetail.getQcPlan().getQcItems() != null &&
                mSelectPlanItems.size() != mDetail.getQcPlan().getQcItems().size()) {
            List<String> items = new ArrayList<>();
            for (QcPlanItem planItem : mDetail.getQcPlan().getQcItems()) {
                boolean find = false;
                for (QcPlanItem planItem1 : mSelectPlanItems) {
                    if (planItem.equals(planItem1)) {
                        find = true;
                    }
                }
                if (!find) {
                    items.add(planItem.getName());
                }
            }
            unvaliableItems = gson.toJson(items, new TypeToken<List<QcPlanItem>>(){}.getType());
        }

        // Each optional list is JSON-encoded only when it is not empty, and is sent as null
        // otherwise.
        String attachImages = null;
        if (mAttachList.size() > 0) {
            attachImages = gson.toJson(mAttachList, new TypeToken<List<AttachInfo>>(){}.getType());
        }

        String scanQrCodes = null;
        if (mQrCodes != null && mQrCodes.size() > 0) {
            scanQrCodes = gson.toJson(mQrCodes, new TypeToken<List<String>>(){}.getType());
        }

        RestAPI.getInstance(this).updateProcurementQc(
                mId,
                type,
                quantity,
                comment,
                mSelectQcStaffId,
                unvaliableItems,
                attachImages,
                scanQrCodes,
                mSelectBatchId,
                new OnApiResponse() {
                    @Override
                    public void success(Object o) {
                        if (isFinishing())  {
                            return;
                        }
                        hideProgressDialog();
                        ToastUtil.show(mSelfActivity, "提交成功");
                        // Finishes with RESULT_OK, so a screen that started this one for a result
                        // sees a success.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void failed(int code, String message) {
                        if (isFinishing())  {
                            return;
                        }
                        hideProgressDialog();
                        ToastUtil.show(mSelfActivity, message);
                    }
                });
    }


    private void initUI() {
        String unit;
        // The decimal limit and every formatted quantity below use the same configured quantity
        // precision.
        mNumber.setDecimalLimit(SystemConfigHelper.INSTANCE.getLengthOfQuantity());
        mSupplierName.setText(mDetail.getSupplierName());
        mPurchaseNumber.setText(mDetail.getOrderNumber());

        ProcurementQcRecord record = mDetail.getQcRecord();
        // The product image is shown only when the system config enables it; an empty URL shows
        // the placeholder without starting a load.
        if (SystemConfigHelper.INSTANCE.getShowImageUrl()) {
            mProductImage.setVisibility(View.VISIBLE);
            String imageUrl = record.getItem().getImageUrl();
            if (imageUrl == null || imageUrl.isEmpty()) {
                mProductImage.setImageResource(com.jaltero.ncui.R.drawable.ic_placeholder_small);
            } else {
                Picasso.with(mSelfActivity)
                        .load(imageUrl)
                        .placeholder(com.jaltero.ncui.R.drawable.ic_placeholder_small)
                        .into(mProductImage);
            }
        } else {
            mProductImage.setVisibility(View.GONE);
        }

        mProductName.setText(record.getItem().getName());
        mProductCode.setText("["+ record.getItem().getCode() + "]");
        mProductAttributes.setText(AppConstants.formatAttributes(record.getItem().getAttributes()));
        if (record.getComments() != null && !record.getComments().isEmpty()) {
            mProductCommentView.setVisibility(View.VISIBLE);
            mProductCommentText.setText(record.getComments());
        } else {
            mProductCommentView.setVisibility(View.GONE);
        }

        unit = record.getItem().getUnit();
        // The purchase unit name replaces the item unit only when a purchase unit with a positive
        // id is present.
        if (record.getPurchaseUnit() != null
                && record.getPurchaseUnit().getUnitId() != null
                && record.getPurchaseUnit().getUnitId().intValue() > 0) {
            unit = record.getPurchaseUnit().getUnitName();
        }

        // check is the handled total, and pending is quantity minus check. For example, a quantity
        // of 50 with 40 qualified, 0 unqualified and 5 returning shows 5 pending and 45 checked.
        BigDecimal check = record.getQualified()
                .add(record.getUnqualified())
                .add(record.getReturning());

        String dataRight = FormatUtilKt.ncFormatDecimal(
                record.getQuantity().subtract(check),
                SystemConfigHelper.INSTANCE.getLengthOfQuantity()
        );
        String dataLeft = FormatUtilKt.ncFormatDecimal(
                check,
                SystemConfigHelper.INSTANCE.getLengthOfQuantity()
        );
        mDataView.setDataNum(
                dataRight,
                dataLeft,
                unit,
                "待检",
                "已检"
        );
        StringBuilder builder = new StringBuilder();

        // The secondary line lists the unqualified and returning amounts only when they are
        // positive; when both are zero it is an empty string.
        if (record.getUnqualified().doubleValue() > 0) {
            builder.append("不合格:"
                    + FormatUtilKt.ncFormatDecimal(
                    record.getUnqualified(),
                    SystemConfigHelper.INSTANCE.getLengthOfQuantity()
            )
                    + " ");
        }
        if (record.getReturning().doubleValue() > 0) {
            builder.append("退货:"
                    + FormatUtilKt.ncFormatDecimal(
                    record.getReturning(),
                    SystemConfigHelper.INSTANCE.getLengthOfQuantity()
            ));
        }

        mDataView.setCheckData(
                true,
                FormatUtilKt.ncFormatDecimal(
                        record.getQualified(),
                        SystemConfigHelper.INSTANCE.getLengthOfQuantity()
                ),
                builder.toString()
        );

        mStockManText.setText(mDetail.getOperator());
        mStockTimeText.setText(mDetail.getCreateTime());
        // Visibility follows the current mode, so a reload keeps the mode the user chose.
        mScanInputView.setVisibility(mInputMode == INPUT_MODE_QRCODE ? View.VISIBLE : View.GONE);
        mNumber.setVisibility(mInputMode == INPUT_MODE_QRCODE ? View.GONE : View.VISIBLE);

        // When nothing is pending, the check section is hidden and the data view is marked
        // finished, so no check rows are built.
        if (record.getQuantity().subtract(check).doubleValue() <= 0) {
            mCheckItemLayout.setVisibility(View.GONE);
            mDataView.setFinish(true);
        } else {
            mCheckItemLayout.setVisibility(View.VISIBLE);
            AppUtil.setImageViewTint(this, mExpandCollapseBtn, R.mipmap.ic_remove_white_24dp,
                    com.jaltero.procedure.R.color.blue_text_color);
            initCheckItems();
        }

        // Every load resets the inspector to the logged-in staff member, replacing any pick made
        // before a reload.
        mTestManText.setText("检验：" + AuthUserHelper.getAuthUser(this).getStaffName());
        mSelectQcStaffId = AuthUserHelper.getAuthUser(this).getStaffId();

    }

    private void initCheckItems() {
        // Rows are rebuilt on every call, and the image-layout list is cleared below to match the
        // new rows.
        mQcContainer.removeAllViews();
        QcPlan plan = mDetail.getQcPlan();
        // With no plan or an empty item list, the container is hidden and holds no rows.
        if (plan != null && plan.getQcItems().size() > 0) {
            mQcContainer.setVisibility(View.VISIBLE);
            mCheckIndicator.setCount(plan.getQcItems().size());
            mCheckItemImageLayouts.clear();
            for (int i = 0; i < plan.getQcItems().size(); i++) {
                CheckItemView checkItemView = new CheckItemView(this);
                mCheckItemImageLayouts.add(checkItemView.itemImageLayout);
                QcPlanItem planItem = plan.getQcItems().get(i);
                // setData runs before the checkbox is set, so onCheckChanged sees the right index
                // and plan item.
                checkItemView.setData(i, planItem);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                params.topMargin = (int)getResources().getDimension(R.dimen.margin_8);
                checkItemView.setLayoutParams(params);

                // Restores ticks from mSelectPlanItems using equals. setChecked(true) fires
                // onCheckChanged and so updates the indicator, while setChecked(false) on a new,
                // unchecked box changes nothing and fires no callback.
                if (mSelectPlanItems.contains(planItem)) {
                    checkItemView.itemCheck.setChecked(true);
                } else {
                    checkItemView.itemCheck.setChecked(false);
                }

                mQcContainer.addView(checkItemView);
            }
        } else {
            mQcContainer.setVisibility(View.GONE);
        }
    }


    /**
     * One tickable row per plan item. Ticking strikes through the title, changes the background
     * and adds the item to mSelectPlanItems; unticking reverses all three. The row also shows the
     * item's reference images, and each image opens a full-screen viewer at its own position.
     */
    class CheckItemView extends FrameLayout {

        @BindView(com.jaltero.procedure.R.id.item_title)
        TextView itemTitle;

        @BindView(R.id.item_check)
        CheckBox itemCheck;

        @BindView(R.id.item_image_layout)
        View itemImageLayout;

        @BindView(R.id.item_image_container)
        LinearLayout itemImageContainer;

        private int mIndex;

        private QcPlanItem itemPlanItem;

        @OnCheckedChanged(R.id.item_check)
        void onCheckChanged(boolean check) {
            // The indicator is updated on every change, even when the set of selected items stays
            // the same.
            mCheckIndicator.setItemSelected(mIndex, check);
            if (check) {
                itemTitle.getPaint().setStrikeThruText(true);
                itemTitle.setTextColor(ContextCompat.getColor(getContext(), com.jaltero.ncui.R.color.secondary_text));
                setBackgroundResource(R.color.check_item_select);
                // The contains check prevents duplicates, which would break the size comparison
                // that decides between pass and fail.
                if (!mSelectPlanItems.contains(itemPlanItem)) {
                    mSelectPlanItems.add(itemPlanItem);
                    if (mSelectPlanItems.size() == mDetail.getQcPlan().getQcItems().size()) {
                        mCheckIndicator.setItemsAllSelected(true);
                    }
                }
            } else {
                itemTitle.getPaint().setStrikeThruText(false);
                itemTitle.setTextColor(ContextCompat.getColor(getContext(), com.jaltero.ncui.R.color.primary_text));
                setBackgroundResource(android.R.color.white);
                if (mSelectPlanItems.contains(itemPlanItem)) {
                    mSelectPlanItems.remove(itemPlanItem);
                    // Any untick clears the all-selected state of the indicator.
                    mCheckIndicator.setItemsAllSelected(false);
                }
            }
        }

        public CheckItemView(@NonNull Context context) {
            super(context);
            setBackgroundResource(android.R.color.white);
            // Inflates into this frame and binds the fields, so they are set as soon as
            // construction finishes.
            getLayoutInflater().inflate(R.layout.view_check_qc_item_new, this);
            ButterKnife.bind(this, this);
        }

        public void setData(int index, QcPlanItem planItem) {
            mIndex = index;
            itemPlanItem = planItem;
            itemTitle.setText(planItem.getName());

            // With a null or empty image list, the image row is hidden.
            if (planItem.getImage() != null && planItem.getImage().size() > 0) {
                itemImageLayout.setVisibility(View.VISIBLE);
                itemImageContainer.removeAllViews();
                for (int i = 0; i < planItem.getImage().size(); i++) {
                    AttachInfo attachInfo = planItem.getImage().get(i);
                    ImageView imageView = new ImageView(getContext());
                    int size = (int) getResources().getDimension(R.dimen.image_size);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                    params.leftMargin = (int) getResources().getDimension(R.dimen.margin_8);
                    imageView.setLayoutParams(params);

                    if (attachInfo.getUrl() == null || attachInfo.getUrl().isEmpty()) {
                        imageView.setImageResource(com.jaltero.ncui.R.drawable.ic_placeholder_small);
                    } else {
                        // Loads a 300 by 300 thumbnail URL derived from the full URL, while the
                        // viewer below uses the full URLs.
                        Picasso.with(getContext())
                                .load(ImageUtil.formatQiniuThumbnail(attachInfo.getUrl(), 300, 300))
                                .placeholder(com.jaltero.ncui.R.drawable.ic_placeholder_small)
                                .into(imageView);
                    }

                    itemImageContainer.addView(imageView);

                    // Copied into a final local so the click listener opens the viewer at this
                    // image's position.
                    final int position = i;
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<ViewPhotoModel> viewPhotoModels = new ArrayList<>();
                            // A null URL becomes Uri.EMPTY, so the viewer list keeps the same
                            // positions as the thumbnails.
                            for (AttachInfo ai : planItem.getImage()) {
                                viewPhotoModels.add(new ViewPhotoModel(ai.getUrl() == null ? Uri.EMPTY : Uri.parse(ai.getUrl()), ai.getName(), ai.getType()));
                            }

                            Intent intent = ViewPhotosActivity.Companion.newIntent(
                                    mSelfActivity,
                                    viewPhotoModels,
                                    position
                            );
                            startActivity(intent);
                        }
                    });
                }
            } else {
                itemImageLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Body of the pass dialog: a green done icon and an optional comment line.
     */
    class QCValiableView extends FrameLayout {
        @BindView(R.id.ic_done)
        ImageView icDone;

        @BindView(com.jaltero.procedure.R.id.comment_text)
        TextView itemCommentText;

        public QCValiableView(@NonNull Context context) {
            super(context);
            getLayoutInflater().inflate(R.layout.dialog_qc_valiable, this);
            ButterKnife.bind(this, this);
            AppUtil.setImageViewTint(context, icDone, R.mipmap.ic_done_black_48dp,
                    com.jaltero.inventory.R.color.tag_green);
        }

        /**
         * A null or empty comment hides the line instead of showing an empty label.
         */
        public void setComment(String comment) {
            if (comment != null && !comment.isEmpty()) {
                itemCommentText.setVisibility(View.VISIBLE);
                itemCommentText.setText("备注：" + comment);
            } else {
                itemCommentText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Body of the fail dialog. It lists the unticked plan items and lets the user choose between
     * stock-in, type 1, and return, type 2; getType reads that choice when the dialog is
     * confirmed.
     */
    class QCUnvaliableView extends FrameLayout {
        @BindView(R.id.ic_error)
        ImageView icError;

        @BindView(R.id.ic_tip)
        ImageView icTip;

        @BindView(R.id.unvaliable_items_container)
        LinearLayout itemUnvaliableItemsContainer;

        @BindView(com.jaltero.procedure.R.id.comment_text)
        TextView itemCommentText;

        @BindView(R.id.ic_stock_in_done)
        ImageView icStockInDone;

        @BindView(R.id.ic_return_done)
        ImageView icReturnDone;

        /**
         * Starts at 1, the stock-in choice. setData does not reset it, so it keeps its last value
         * on later shows of the dialog.
         */
        private int itemType = 1;

        @OnClick(R.id.item_stock_in)
        void onStockInClick() {
            // The two done icons act as a radio pair: each click shows one icon and hides the
            // other.
            icStockInDone.setVisibility(View.VISIBLE);
            icReturnDone.setVisibility(View.GONE);
            itemType = 1;
        }

        @OnClick(R.id.item_return)
        void onReturnClick() {
            icStockInDone.setVisibility(View.GONE);
            icReturnDone.setVisibility(View.VISIBLE);
            itemType = 2;
        }

        /**
         * One row naming an unticked plan item, next to a red cancel icon.
         */
        class UnvaliableItem extends FrameLayout {
            @BindView(R.id.ic_unvaliable)
            ImageView icUnavaliable;

            @BindView(R.id.item_unvaliable_text)
            TextView unvaliableText;

            public UnvaliableItem(@NonNull Context context) {
                super(context);
                getLayoutInflater().inflate(R.layout.item_qc_unvaliable, this);
                ButterKnife.bind(this, this);
                AppUtil.setImageViewTint(context, icUnavaliable, R.mipmap.ic_cancel_white_24dp, R.color.tag_red);
            }
        }

        public QCUnvaliableView(@NonNull Context context) {
            super(context);
            getLayoutInflater().inflate(R.layout.dialog_qc_unvaliable, this);
            ButterKnife.bind(this, this);
            AppUtil.setImageViewTint(context, icError, R.mipmap.ic_error_black_48dp, R.color.tag_red);
            AppUtil.setImageViewTint(context, icTip, R.mipmap.ic_feedback_black_24dp,
                    com.jaltero.procedure.R.color.blue_text_color);
        }

        public int getType() {
            return itemType;
        }

        /**
         * Rebuilds the list on every call and puts a one-pixel divider between rows but not after
         * the last; for example, three items give item, line, item, line, item.
         */
        public void setData(List<QcPlanItem> items, String comment) {
            if (comment != null && !comment.isEmpty()) {
                itemCommentText.setVisibility(View.VISIBLE);
                itemCommentText.setText("备注：" + comment);
            } else {
                itemCommentText.setVisibility(View.GONE);
            }

            itemUnvaliableItemsContainer.removeAllViews();
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    QcPlanItem planItem = items.get(i);
                    UnvaliableItem view = new UnvaliableItem(getContext());
                    view.unvaliableText.setText(planItem.getName());
                    itemUnvaliableItemsContainer.addView(view);
                    if (i < items.size() - 1) {
                        View line = new View(getContext());
                        line.setBackgroundResource(R.color.line);
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                1
                        );
                        line.setLayoutParams(layoutParams);
                        itemUnvaliableItemsContainer.addView(line);
                    }
                }
            }
        }
    }
}
