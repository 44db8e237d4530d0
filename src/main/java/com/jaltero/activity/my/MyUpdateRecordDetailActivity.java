/*
 * Shows one report record, fetched by the processingId passed in the intent. onAppendView binds
 * the views first. loadData then stores the result in mDetail and initUI fills every view from it.
 * The QC detail row opens a further screen with the record's QC list and unit, and is shown only
 * when that list is non-empty.
 */
package com.jaltero.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltero.AppConstants;
import com.jaltero.activity.BaseViewActivity;
import com.jaltero.api.ApiManager;
import com.jaltero.api.ResultObserver;
import com.jaltero.api.RxSchedulers;
import com.jaltero.bean.ProcessRecordDetail;
import com.jaltero.newcorepro.R;
import com.jaltero.util.DataFormatUtil;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MyUpdateRecordDetailActivity extends BaseViewActivity {

    /**
     * Comes from the intent extra; it is 0 when the extra is missing.
     */
    private Long mProcessingId;
    private ProcessRecordDetail mDetail;

    @BindView(R.id.quantity_text)
    TextView quantityText;
    @BindView(R.id.unit_text)
    TextView unitText;
    @BindView(R.id.pending_qc_layout)
    View pendingQcLayout;
    @BindView(R.id.rate_layout)
    View rateLayout;
    @BindView(R.id.rate_text)
    TextView rateText;
    @BindView(R.id.name_text)
    TextView nameText;
    @BindView(R.id.attributes_text)
    TextView attributesText;
    @BindView(R.id.number_text)
    TextView numberText;
    @BindView(R.id.time_text)
    TextView timeText;
    @BindView(R.id.procedure_text)
    TextView procedureText;
    @BindView(R.id.remark_label)
    TextView remarkLabel;
    @BindView(R.id.remark_text)
    TextView remarkText;
    @BindView(R.id.remark_layout)
    View remarkLayout;
    @BindView(R.id.ic_right_sign)
    ImageView icRightSign;
    @BindView(R.id.qc_detail)
    RelativeLayout qcDetail;

    /**
     * Binding here fills the view fields that initUI writes to.
     */
    @Override
    protected View onAppendView() {
        View view = getLayoutInflater().inflate(R.layout.my_update_record_detail, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("报工详情");
        mProcessingId = getIntent().getLongExtra("processingId", 0);
        mProgress.show();
        loadData();
    }

    /**
     * On failure, the retry callback re-runs this same request.
     */
    private void loadData() {
        ApiManager.INSTANCE.getApiService(this).myProcessRecordDetail(mProcessingId)
                .compose(RxSchedulers.INSTANCE.io_main())
                .subscribe(new ResultObserver<ProcessRecordDetail>() {

                    @Override
                    protected void onSuccess(ProcessRecordDetail value) {
                        mProgress.hide();
                        // mDetail is set before initUI, and onViewClicked later reads it.
                        mDetail = value;
                        initUI();
                    }

                    @Override
                    protected void onFailed(int code, String msg) {
                        mProgress.failed(msg, v -> loadData());
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        mRequestDisposables.add(d);
                    }
                });
    }

    @OnClick(R.id.qc_detail)
    public void onViewClicked() {
        Intent intent = new Intent(this, MyQcDetailActivity.class);
        // The cast succeeds only if getQcDetail returns an ArrayList at runtime.
        intent.putParcelableArrayListExtra("qcDetailList", (ArrayList) mDetail.getQcDetail());
        intent.putExtra("unit", mDetail.getItem().getUnit());
        startActivity(intent);
    }

    private void initUI() {
        quantityText.setText(DataFormatUtil.formatNumber(mDetail.getProcessingNumber()));
        unitText.setText(mDetail.getItem().getUnit());
        // Uses the same qcStatus rule as the list row: 0 means pending QC, otherwise the yield
        // rate is shown.
        if (mDetail.getQcStatus() == 0) {
            pendingQcLayout.setVisibility(View.VISIBLE);
            rateLayout.setVisibility(View.GONE);
        } else {
            pendingQcLayout.setVisibility(View.GONE);
            rateLayout.setVisibility(View.VISIBLE);
            rateText.setText(DataFormatUtil.formatNumber(mDetail.getYield()));
        }
        nameText.setText(mDetail.getItem().getCode() + "  " + mDetail.getItem().getName());
        attributesText.setText(AppConstants.formatAttributes(mDetail.getItem().getAttributes()));
        numberText.setText(mDetail.getBillNumber());
        // Uses the same three-way time format as the list row; an unparsable value is shown raw.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date theDate = formatter.parse(mDetail.getCreateTime());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(theDate);
            int theYear = calendar.get(Calendar.YEAR);
            int theDay = calendar.get(Calendar.DAY_OF_YEAR);
            calendar.setTimeInMillis(System.currentTimeMillis());
            int year = calendar.get(Calendar.YEAR);
            int day = calendar.get(Calendar.DAY_OF_YEAR);
            if (theYear == year && theDay == day) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                timeText.setText(String.format("今天 " + simpleDateFormat.format(theDate)));
            } else {
                if (theYear == year) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
                    timeText.setText(simpleDateFormat.format(theDate));
                } else {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    timeText.setText(simpleDateFormat.format(theDate));
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
            timeText.setText(mDetail.getCreateTime());
        }
        procedureText.setText(mDetail.getProcedureName());
        // The remark block is hidden for a null or empty comment.
        if (mDetail.getComment() == null || mDetail.getComment().isEmpty()) {
            remarkLayout.setVisibility(View.GONE);
        } else {
            remarkLayout.setVisibility(View.VISIBLE);
            remarkText.setText(mDetail.getComment());
        }

        // The QC entry is shown only when there is at least one QC detail.
        if (mDetail.getQcDetail() == null || mDetail.getQcDetail().size() <= 0) {
            qcDetail.setVisibility(View.GONE);
        } else {
            qcDetail.setVisibility(View.VISIBLE);
        }
    }
}
