/*
 * Shows one production bill in a RecyclerView: a header row with state, dates, assignee, tags,
 * comment and image count, followed by one row per production line with its produced versus
 * planned quantity. A caller passes the bill and system config through setData. setData stores
 * them in fields that the adapter and both holder classes read directly when rows are bound. The
 * recycler view and its adapter are set up in onActivityCreated, after onCreateView has bound the
 * views. Clicks in the header open separate screens for the comment text and the attached images.
 */
package com.jaltero.activity.task;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jaltero.AppConstants;
import com.jaltero.activity.CommonTextActivity;
import com.jaltero.activity.customer.ShowAttachInfoActivity;
import com.jaltero.bean.Bill;
import com.jaltero.bean.Production;
import com.jaltero.bean.SystemConfig;
import com.jaltero.bean.Tag;
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration;
import com.jaltero.procedure.R;
import com.jaltero.util.AppUtil;
import com.jaltero.util.DataFormatUtil;
import com.jaltero.widgets.ProgressView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProductionBaseInfoFragment extends Fragment {
    @BindView(R.id.layout_progress)
    ProgressView mProgress;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView, so each created
     * view gets a fresh one.
     */
    private Unbinder mUnbinder;
    /**
     * Read by the adapter and both holders; while it is null the list has no rows.
     */
    private Bill mBill;
    private InfoAdapter mAdapter;
    /**
     * May stay null, in which case quantity formatting falls back to 4 decimal places.
     */
    private SystemConfig mSystemConfig;

    public static ProductionBaseInfoFragment newInstance() {
        return new ProductionBaseInfoFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(com.jaltero.newcorepro.R.layout.fragment_recyclerview, container, false);
        mUnbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The progress view is hidden at once, because data arrives through setData rather than
        // being loaded here.
        mProgress.hide();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Draws a one-pixel divider in the line colour between rows, including after the last row.
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .colorResId(com.jaltero.newcorepro.R.color.line)
                .size(1)
                .showLastDivider()
                .build());
        mAdapter = new InfoAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    public void setData(Bill bill, SystemConfig systemConfig) {
        this.mSystemConfig = systemConfig;
        this.mBill = bill;
        // mRecyclerView is null before onCreateView binds it and after onDestroyView unbinds it;
        // in those cases only the fields change, and the next bind reads them.
        if (mRecyclerView != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Row 0 is the header and every later row maps to production position minus one, so there is
     * one more row than there are productions.
     */
    class InfoAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new HeaderHolder(LayoutInflater.from(getActivity()).inflate(com.jaltero.newcorepro.R.layout.production_baseinfo_header, parent, false));
            } else {
                return new ProductHolder(LayoutInflater.from(getActivity()).inflate(com.jaltero.newcorepro.R.layout.item_production_product, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                ((HeaderHolder) holder).update();
            } else {
                ((ProductHolder) holder).update(mBill.getProductions().get(position - 1));
            }
        }

        @Override
        public int getItemCount() {
            // For example, a bill with 3 productions gives 4 rows, and no bill gives 0 rows,
            // header included; getProductions must not return null once a bill is set.
            return mBill == null ? 0 : mBill.getProductions().size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the header and type 1 a product row; both onCreateViewHolder and
            // onBindViewHolder branch on these values.
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    class HeaderHolder extends RecyclerView.ViewHolder {

        @BindView(com.jaltero.newcorepro.R.id.ic_staff)
        ImageView icStaff;
        @BindView(com.jaltero.newcorepro.R.id.staff_name)
        TextView staffName;
        @BindView(com.jaltero.newcorepro.R.id.staff_layout)
        View staffLayout;
        @BindView(com.jaltero.newcorepro.R.id.ic_time)
        ImageView icTime;
        @BindView(com.jaltero.newcorepro.R.id.end_time)
        TextView itemEndDate;
        @BindView(com.jaltero.newcorepro.R.id.state_text)
        TextView itemState;
        @BindView(com.jaltero.newcorepro.R.id.ic_label)
        ImageView icLabel;
        @BindView(R.id.ic_comment)
        ImageView icComment;
        @BindView(R.id.ic_image)
        ImageView icImage;
        @BindView(R.id.item_comment)
        View itemComment;
        @BindView(com.jaltero.newcorepro.R.id.item_comment_text)
        TextView itemCommentText;
        @BindView(com.jaltero.newcorepro.R.id.item_images)
        View itemImages;
        @BindView(com.jaltero.newcorepro.R.id.item_image_count)
        TextView itemImageCount;
        @BindView(com.jaltero.newcorepro.R.id.tag_layout)
        View itemTagLayout;
        @BindView(R.id.tags_flow)
        TagFlowLayout itemTagsFlow;

        /**
         * update clears and refills this list and then notifies tagAdapter, so the tag flow shows
         * the current bill's tags.
         */
        private List<Tag> itemTags = new ArrayList<>();
        TagAdapter<Tag> tagAdapter = new TagAdapter<Tag>(itemTags) {
            @Override
            public View getView(FlowLayout parent, int position, Tag tag) {
                TextView tv = new TextView(getActivity());
                // A tag gets one background while the bill is neither finished nor abandoned and
                // another once it is, so the look follows the bill state each time tags are laid
                // out.
                if (mBill.getState() != AppConstants.BILL_FINISH && mBill.getState() != AppConstants.BILL_ABADON) {
                    tv.setBackgroundResource(R.drawable.tag_bg_s);
                } else {
                    tv.setBackgroundResource(com.jaltero.newcorepro.R.drawable.tag_bg_d);
                }
                tv.setTextSize(10);
                tv.setTextColor(Color.WHITE);
                tv.setGravity(Gravity.CENTER);
                tv.setText(tag.getName());
                // The dimensions are converted to pixels and truncated to int by the cast.
                int horizontal = (int) getResources().getDimension(com.jaltero.newcorepro.R.dimen.padding_tag_horizontal);
                int vertical = (int) getResources().getDimension(com.jaltero.newcorepro.R.dimen.padding_tag_vertical);
                tv.setPadding(horizontal, vertical, horizontal, vertical);
                return tv;
            }
        };

        public HeaderHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Icons are tinted once per holder because they do not depend on the bill.
            AppUtil.setImageViewTint(getActivity(), icStaff, com.jaltero.newcorepro.R.mipmap.ic_person_outline_black_18dp, R.color.blue_text_color);
            AppUtil.setImageViewTint(getActivity(), icTime, com.jaltero.newcorepro.R.mipmap.ic_access_time_white_18dp, R.color.blue_text_color);
            AppUtil.setImageViewTint(getActivity(), icLabel, com.jaltero.newcorepro.R.mipmap.ic_label_outline_black_18dp, R.color.blue_text_color);
            AppUtil.setImageViewTint(getActivity(), icComment, com.jaltero.newcorepro.R.mipmap.ic_attach_file_white_24dp, R.color.blue_text_color);
            AppUtil.setImageViewTint(getActivity(), icImage, com.jaltero.newcorepro.R.mipmap.ic_image_black_24dp, R.color.blue_text_color);
            // The adapter is attached before any tags are loaded; update fills itemTags later.
            itemTagsFlow.setAdapter(tagAdapter);
        }

        @OnClick(R.id.item_comment)
        void onCommentClick() {
            // Passes a title, the bill's comments and a hint to the text screen as extras.
            Intent intent = new Intent(getActivity(), CommonTextActivity.class);
            intent.putExtra("title", "备注信息");
            intent.putExtra("text", mBill.getComments());
            intent.putExtra("hint", "暂无备注信息");
            startActivity(intent);
        }

        @OnClick(com.jaltero.newcorepro.R.id.item_images)
        void onImagesClick() {
            Intent intent = new Intent(getActivity(), ShowAttachInfoActivity.class);
            // The image list is cast to ArrayList so it can be sent as a parcelable list under the
            // key attachFiles.
            intent.putParcelableArrayListExtra("attachFiles", (ArrayList) mBill.getImage());
            startActivity(intent);
        }

        public void update() {
            // Shows the start and due dates joined by a tilde, with the relative due date in
            // parentheses on a second line; the text colour also comes from the due date and
            // getUseDateHour.
            itemEndDate.setText(mBill.getStartDate() + " ~ " + mBill.getDueDate() + "\n(" + AppConstants.formatRelativeDate(mBill.getDueDate(), mBill.getUseDateHour())
                    + ")");
            itemEndDate.setTextColor(ContextCompat.getColor(getActivity(), AppConstants.formatDateColor(mBill.getDueDate(), mBill.getUseDateHour())));
            // Holders are reused across binds, so the staff row is made visible first; states 2
            // and 0 hide it again.
            staffLayout.setVisibility(View.VISIBLE);
            // States 1, 2, 100, 5 and 0 each set their own label and background; all but state 0
            // read the distributer name, so getDistributer must be non-null for them.
            switch (mBill.getState()) {
                case 1:
                    itemState.setText("生产中");
                    itemState.setBackgroundResource(com.jaltero.newcorepro.R.drawable.green_corner_rect);
                    staffName.setText(mBill.getDistributer().getName());
                    break;
                case 2:
                    itemState.setText("已废弃");
                    itemState.setBackgroundResource(com.jaltero.newcorepro.R.drawable.grey1_corner_rect);
                    staffName.setText(mBill.getDistributer().getName());
                    staffLayout.setVisibility(View.GONE);
                    break;
                case 100:
                    itemState.setText("已完成");
                    itemState.setBackgroundResource(com.jaltero.newcorepro.R.drawable.grey1_corner_rect);
                    staffName.setText(mBill.getDistributer().getName());
                    break;
                case 5:
                    itemState.setText("待备料");
                    itemState.setBackgroundResource(com.jaltero.newcorepro.R.drawable.green_corner_rect);
                    staffName.setText(mBill.getDistributer().getName());
                    break;
                case 0:
                    itemState.setText("待派发");
                    itemState.setBackgroundResource(com.jaltero.newcorepro.R.drawable.orange_corner_rect);
                    staffLayout.setVisibility(View.GONE);
                    break;
            }
            // A null or empty tag list hides the tag row and leaves itemTags unchanged.
            if (mBill.getTags() == null || mBill.getTags().size() <= 0) {
                itemTagLayout.setVisibility(View.GONE);
            } else {
                itemTagLayout.setVisibility(View.VISIBLE);
                itemTags.clear();
                itemTags.addAll(mBill.getTags());
                tagAdapter.notifyDataChanged();
            }
            // The comment and image rows are shown on every bind; only their text varies.
            itemComment.setVisibility(View.VISIBLE);
            if (mBill.getComments() != null && !mBill.getComments().isEmpty()) {
                itemCommentText.setText(mBill.getComments());
            } else {
                itemCommentText.setText("暂无备注");
            }
            itemImages.setVisibility(View.VISIBLE);
            if (mBill.getImage() != null && mBill.getImage().size() > 0) {
                // For example, three images give 3张; a null or empty list gives 0张.
                itemImageCount.setText(mBill.getImage().size() + "张");
            } else {
                itemImageCount.setText("0张");
            }
        }
    }

    /**
     * Shows one production line: item name, code in brackets, attributes, and produced over
     * planned quantity; the qualified and unqualified counts are hidden while the bill is pending.
     */
    class ProductHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_title)
        TextView itemTitle;
        @BindView(R.id.item_code)
        TextView itemCode;
        @BindView(R.id.item_attributes)
        TextView itemAttributes;
        @BindView(R.id.item_quantity)
        TextView itemQuantity;
        @BindView(R.id.qualified_text)
        TextView itemQualifiedText;
        @BindView(com.jaltero.inventory.R.id.unqualified_text)
        TextView itemUnqualifiedText;
        @BindView(com.jaltero.newcorepro.R.id.multi_unit_view)
        View itemMultiUnitView;
        @BindView(com.jaltero.newcorepro.R.id.multi_unit_quantity)
        TextView itemMultiUnitQuantity;

        public ProductHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void update(Production production) {
            itemTitle.setText(production.getItem().getName());
            itemCode.setText("[" + production.getItem().getCode() + "]");
            itemAttributes.setText(AppConstants.formatAttributes(production.getItem().getAttributes()));
            BigDecimal quantity;
            String text;
            // A null or zero production unit id means the line uses the item's own unit, so the
            // base quantity and unit are shown; otherwise the quantity and name of the production
            // unit are shown.
            if (production.getProduction_unit_id() == null || production.getProduction_unit_id().longValue() == 0) {
                quantity = production.getQuantity();
                text = production.getItem().getUnit();
            } else {
                quantity = production.getProduction_quantity();
                text = production.getProduction_unit_name();
            }
            // Stays zero for a pending bill, so the row reads 0 over the planned quantity.
            BigDecimal producedQuantity = BigDecimal.valueOf(0);
            if (mBill.getState() == AppConstants.BILL_PENDING) {
                itemQualifiedText.setVisibility(View.GONE);
                itemUnqualifiedText.setVisibility(View.GONE);
            } else {
                // Produced means qualified plus unqualified; both must be non-null outside the
                // pending state.
                producedQuantity = production.getQualified_quantity().add(production.getUnqualified_quantity());

                itemQualifiedText.setVisibility(View.VISIBLE);
                itemUnqualifiedText.setVisibility(View.VISIBLE);
                itemQualifiedText.setText(DataFormatUtil.formatDecimal(production.getQualified_quantity(), mSystemConfig == null ? 4 : mSystemConfig.getLength_of_quantity()));
                itemUnqualifiedText.setText(DataFormatUtil.formatDecimal(production.getUnqualified_quantity(), mSystemConfig == null ? 4 : mSystemConfig.getLength_of_quantity()));
            }
            // If formatDecimal renders produced 3 and planned 10 as 3 and 10 and the unit text is
            // kg, content is 3/10kg.
            String content = DataFormatUtil.formatDecimal(producedQuantity, mSystemConfig == null ? 4 : mSystemConfig.getLength_of_quantity()) + "/"
                    + DataFormatUtil.formatDecimal(quantity, mSystemConfig == null ? 4 : mSystemConfig.getLength_of_quantity()) + text;
            int index = content.indexOf("/");
            SpannableString mSpannableString = new SpannableString(content);
            // The produced part before the first slash is enlarged 1.6 times; the slash, planned
            // quantity and unit stay at normal size.
            mSpannableString.setSpan(new RelativeSizeSpan(1.6f), 0, index, 0);
            mSpannableString.setSpan(new RelativeSizeSpan(1.0f), index, content.length(), 0);
            itemQuantity.setText(mSpannableString);
        }
    }
}
