/*
 * Shows a list of quality-check records passed in the launching Intent, one card per record, below
 * a blank spacer row. onCreate reads the "qcDetailList" parcelable list and the "unit" string,
 * then attaches QcDetailAdapter to the RecyclerView built in onAppendView. The adapter maps
 * position 0 to the spacer and each later position p to record p-1, which it binds through
 * QcDetailHolder.update. Each card shows a pass/fail mark, the checker and a relative check time,
 * an optional remark and a horizontal thumbnail strip fed by its own ImageAdapter from the
 * holder's current record. Tapping the thumbnail row opens ShowAttachInfoActivity with that
 * record's attachments.
 */
package com.jaltero.activity.my;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltero.activity.BaseViewActivity;
import com.jaltero.activity.customer.ShowAttachInfoActivity;
import com.jaltero.bean.AttachInfo;
import com.jaltero.bean.ProcessRecordDetail;
import com.jaltero.newcorepro.R;
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration;
import com.jaltero.ncui.list.divider.VerticalDividerItemDecoration;
import com.jaltero.util.DataFormatUtil;
import com.jaltero.widgets.DashLine;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 我的检验详情
 */
public class MyQcDetailActivity extends BaseViewActivity {

    /**
     * Records from the Intent; null when the extra is absent, which the adapter treats as showing
     * no rows at all.
     */
    private List<ProcessRecordDetail.QcDetail> mDetailList;
    private RecyclerView mRecyclerView;
    private QcDetailAdapter mAdapter;
    /**
     * Unit label shared by every card and shown beside each quantity.
     */
    private String unit;

    /**
     * onCreate uses mRecyclerView right after super.onCreate, so this view must already exist by
     * then.
     */
    @Override
    protected View onAppendView() {
        mRecyclerView = new RecyclerView(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).sizeResId(R.dimen.margin_4).colorResId(R.color.light_background).build());
        return mRecyclerView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("检验详情");
        // getParcelableArrayListExtra yields null when the extra is missing; getItemCount guards
        // against that.
        mDetailList = getIntent().getParcelableArrayListExtra("qcDetailList");
        unit = getIntent().getStringExtra("unit");
        mAdapter = new QcDetailAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }
    
    class QcDetailAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                //顶部间距
                View view = new View(mSelfActivity);
                // The spacer height is the margin_16 dimension, truncated to whole pixels by the
                // int cast.
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.margin_16)));
                return new RecyclerView.ViewHolder(view) {
                };
            } else {
                return new QcDetailHolder();
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Position 0 is the spacer, so records are shifted by one: position 1 shows record 0,
            // position 2 shows record 1.
            if (getItemViewType(position) != 0) {
                ((QcDetailHolder) holder).update(mDetailList.get(position - 1));
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the spacer, so 3 records give a count of 4; a null list gives 0
            // and no spacer.
            return mDetailList == null ? 0 : mDetailList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    class QcDetailHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.mark_image)
        ImageView markImage;
        @BindView(R.id.item_line)
        View itemLine;
        @BindView(R.id.qc_items)
        LinearLayout qcItems;
        @BindView(R.id.qc_staff_time)
        TextView qcStaffTime;
        @BindView(R.id.unit_text)
        TextView unitText;
        @BindView(R.id.quantity_text)
        TextView quantityText;
        @BindView(R.id.item_quantity)
        RelativeLayout itemQuantity;
        @BindView(R.id.line)
        DashLine line;
        @BindView(R.id.remark_text)
        TextView remarkText;
        @BindView(R.id.item_remark)
        LinearLayout itemRemark;
        @BindView(R.id.label1)
        TextView label1;
        @BindView(R.id.image_layout)
        RecyclerView imageLayout;
        @BindView(R.id.ic_right)
        ImageView icRight;
        @BindView(R.id.item_image)
        RelativeLayout itemImage;

        /**
         * Shared between this holder and its ImageAdapter; it is refreshed in update, not
         * recreated per record.
         */
        private ImageAdapter imageAdapter;
        /**
         * Record currently shown. ImageAdapter and onViewClicked both read it, so update must set
         * it before either one runs.
         */
        private ProcessRecordDetail.QcDetail itemValue;

        public QcDetailHolder() {
            super(LayoutInflater.from(mSelfActivity).inflate(R.layout.item_my_qc_detail, null));
            // Binding fills the fields, and it must come before the next line, which dereferences
            // imageLayout.
            ButterKnife.bind(this, itemView);
            imageLayout.setLayoutManager(new LinearLayoutManager(mSelfActivity, LinearLayoutManager.HORIZONTAL, false));
            // A transparent divider of padding_divider width only adds gaps between thumbnails.
            imageLayout.addItemDecoration(new VerticalDividerItemDecoration.Builder(mSelfActivity).sizeResId(R.dimen.padding_divider).color(Color.TRANSPARENT).build());
            imageAdapter = new ImageAdapter();
            imageLayout.setAdapter(imageAdapter);
        }

        @OnClick(R.id.item_image)
        public void onViewClicked() {
            Intent intent = new Intent(mSelfActivity, ShowAttachInfoActivity.class);
            // The cast requires the record's image list to be an ArrayList; any other List type
            // throws ClassCastException here.
            intent.putParcelableArrayListExtra("attachFiles", (ArrayList<? extends Parcelable>) itemValue.getImageUrl());
            startActivity(intent);
        }

        public void update(ProcessRecordDetail.QcDetail detail) {
            itemValue = detail;
            // Holders are recycled, so the previous record's mark rows are removed before new ones
            // are added.
            qcItems.removeAllViews();
            // Status 0 is treated as failed: red mark and one row per failed item. Any other
            // status shows a single pass row with a green mark. A failed record with a null or
            // empty failed-item list shows no rows.
            if (detail.getStatus() == 0) {
                markImage.setImageResource(R.mipmap.ic_mark_unavailable);
                itemLine.setBackgroundColor(0xffee4a34);
                //不合格
                if (detail.getFailedItems() != null && detail.getFailedItems().size() > 0) {
                    List<String> failItems = detail.getFailedItems();
                    for (String qcItem : failItems) {
                        View layout = LayoutInflater.from(mSelfActivity).inflate(R.layout.item_qc_text, null);
                        TextView text = (TextView) layout.findViewById(R.id.text);
                        ImageView emoji = (ImageView) layout.findViewById(R.id.emoji);
                        text.setText(qcItem);
                        emoji.setImageResource(R.mipmap.ic_unavailable);
                        qcItems.addView(layout);
                    }
                }
            } else {
                markImage.setImageResource(R.mipmap.ic_mark_available);
                itemLine.setBackgroundColor(0xff58b958);
                //合格
                View layout = LayoutInflater.from(mSelfActivity).inflate(R.layout.item_qc_text, null);
                TextView text = (TextView) layout.findViewById(R.id.text);
                ImageView emoji = (ImageView) layout.findViewById(R.id.emoji);
                text.setText("合格");
                emoji.setImageResource(R.mipmap.ic_available);
                qcItems.addView(layout);
            }

            // Starts as the raw server string, so if parsing fails that unformatted text is what
            // gets shown.
            String retDate = detail.getCreateTime();
            SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date resultStartDate = DateFormat.parse(detail.getCreateTime());
                Calendar resultCalendar = Calendar.getInstance();
                resultCalendar.setTime(resultStartDate);
                // Today and same-year are decided by comparing year and day-of-year in the default
                // time zone, not by a 24-hour difference.
                int resultDay = resultCalendar.get(Calendar.DAY_OF_YEAR);
                int resultYear = resultCalendar.get(Calendar.YEAR);
                long currentMillis = System.currentTimeMillis();
                // The same Calendar is reused for the current time, after the record's day and
                // year have already been read out.
                resultCalendar.setTimeInMillis(currentMillis);
                int toDay = resultCalendar.get(Calendar.DAY_OF_YEAR);
                int toYear = resultCalendar.get(Calendar.YEAR);
                // Same day gives a prefixed "HH:mm", another day of this year gives "MM-dd HH:mm",
                // and an earlier or later year gives the full "yyyy-MM-dd HH:mm".
                if (resultYear == toYear && resultDay == toDay) {
                    SimpleDateFormat dateFormat2 = new SimpleDateFormat("HH:mm");
                    retDate = String.format("今天 " + dateFormat2.format(resultStartDate));
                } else if (resultYear == toYear) {
                    SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM-dd HH:mm");
                    retDate = dateFormat2.format(resultStartDate);
                } else {
                    SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    retDate = dateFormat2.format(resultStartDate);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            qcStaffTime.setText("检验人：" + detail.getStaffName() + "  " + retDate);

            // The remark block and its dashed separator are shown or hidden together; both an
            // empty and a null comment hide them.
            if (detail.getComment() == null || detail.getComment().isEmpty()) {
                itemRemark.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            } else {
                itemRemark.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                remarkText.setText(detail.getComment());
            }
            // The thumbnail row is hidden when there are no images. Otherwise the adapter is
            // refreshed so it reads the list of the newly assigned itemValue.
            if (detail.getImageUrl() == null || detail.getImageUrl().size() <= 0) {
                itemImage.setVisibility(View.GONE);
            } else {
                itemImage.setVisibility(View.VISIBLE);
                imageAdapter.notifyDataSetChanged();
            }
            quantityText.setText(DataFormatUtil.formatNumber(detail.getQuantity()));
            // The same unit string from the Intent is used for every record.
            unitText.setText(unit);
        }

        class ImageAdapter extends RecyclerView.Adapter {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView imageView = new ImageView(mSelfActivity);
                RecyclerView.LayoutParams params =
                        new RecyclerView.LayoutParams((int) getResources().getDimension(R.dimen.small_image_size), (int) getResources().getDimension(R.dimen.small_image_size));
                imageView.setLayoutParams(params);
                return new RecyclerView.ViewHolder(imageView) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The index matches getItemCount, which counts the same record's list, so position
                // stays in range.
                AttachInfo imgUrl = itemValue.getImageUrl().get(position);
                String url = imgUrl.getUrl();
                ImageView imageView = (ImageView) holder.itemView;
                // Picasso shows the small placeholder until the image loads, and retargets the
                // ImageView when the view is rebound.
                Picasso.with(mSelfActivity).load(url).placeholder(R.drawable.ic_placeholder_small).into(imageView);
            }

            @Override
            public int getItemCount() {
                // Zero before any record is bound or when the record has no image list, so the
                // strip stays empty until update runs.
                return itemValue == null || itemValue.getImageUrl() == null
                        ? 0 : itemValue.getImageUrl().size();
            }
        }
    }
}
