/*
 * Shows a bill's material list in a RecyclerView: a header row with two settings from the bill and
 * a link to the material record screen, then one row per Assemble entry. The host passes the bill
 * and system config through setData, which refreshes the adapter once the view exists; until a
 * bill is set, getItemCount returns 0. onCreateView binds views and keeps the Unbinder,
 * onActivityCreated sets up the list, and onDestroyView unbinds. Product rows show
 * used-minus-returned against planned quantity plus tags.
 */
package com.jaltero.activity.task;

import android.content.Intent;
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jaltero.AppConstants;
import com.jaltero.activity.worktask.GetMaterialRecordActivity;
import com.jaltero.bean.Assemble;
import com.jaltero.bean.Bill;
import com.jaltero.bean.SystemConfig;
import com.jaltero.bean.Tag;
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration;
import com.jaltero.procedure.R;
import com.jaltero.util.DataFormatUtil;
import com.jaltero.widgets.ProgressView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class ProductionAssembleFragment extends Fragment {
    @BindView(R.id.layout_progress)
    ProgressView mProgress;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    private Unbinder mUnbinder;
    private AssembleAdapter mAdapter;
    private Bill mBill;
    private SystemConfig mSystemConfig;

    /**
     * Takes no arguments; the bill and config arrive later through setData.
     */
    public static ProductionAssembleFragment newInstance() {
        return new ProductionAssembleFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.jaltero.newcorepro.R.layout.fragment_recyclerview, container, false);
        // The Unbinder is kept so onDestroyView can clear the bound view fields.
        mUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, mRecyclerView is null again, which is what setData checks before
        // notifying.
        mUnbinder.unbind();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The progress view is hidden at once, since this fragment shows only what setData hands
        // it.
        mProgress.hide();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).colorResId(com.jaltero.newcorepro.R.color.line).size(1).showLastDivider().build());
        mAdapter = new AssembleAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Fields are stored whether or not the view exists, and the adapter reads them when it next
     * binds; notifying happens only while mRecyclerView is bound.
     */
    public void setData(Bill value, SystemConfig systemConfig) {
        mSystemConfig = systemConfig;
        mBill = value;
        if (mRecyclerView != null)
            mAdapter.notifyDataSetChanged();
    }

    class AssembleAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 is the header layout, and any other type is a product row.
            if (viewType == 0)
                return new HeaderHolder(LayoutInflater.from(getActivity()).inflate(com.jaltero.newcorepro.R.layout.production_assemble_header, parent, false));
            return new ProductHolder(LayoutInflater.from(getActivity()).inflate(com.jaltero.newcorepro.R.layout.item_production_product, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Position 0 is the header, so product rows are offset by one: position 3 shows
            // mBill.getAssemble().get(2).
            if (getItemViewType(position) == 0) {
                ((HeaderHolder) holder).update();
            } else {
                ((ProductHolder) holder).update(mBill.getAssemble().get(position - 1));
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the header, so a bill with 2 assemble entries gives 3 rows; once a
            // bill is set, getAssemble() must be non-null.
            return mBill == null ? 0 : mBill.getAssemble().size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return 0;
            return 1;
        }
    }

    class ProductHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_title)
        TextView itemTitle;
        @BindView(R.id.item_code)
        TextView itemCode;
        @BindView(R.id.item_attributes)
        TextView itemAttributes;
        @BindView(R.id.item_quantity)
        TextView itemQuantity;
        @BindView(R.id.item_qualified_text)
        TextView itemQualifiedText;
        @BindView(com.jaltero.inventory.R.id.unqualified_text)
        TextView itemUnqualifiedText;
        @BindView(R.id.tags_flow)
        TagFlowLayout itemTagsFlow;
        @BindView(R.id.ic_good)
        View icGood;
        @BindView(R.id.ic_bad)
        View icBad;

        /**
         * Each holder owns its tag list and adapter; update refills the list in place and
         * notifies, so the flow layout keeps one adapter across rebinds.
         */
        private List<Tag> itemTags = new ArrayList<>();
        TagAdapter<Tag> tagAdapter = new TagAdapter<Tag>(itemTags) {
            @Override
            public View getView(FlowLayout parent, int position, Tag tag) {
                // Builds a new TextView for each tag chip, with padding read from dimension
                // resources and truncated to whole pixels.
                TextView textView = new TextView(getActivity());
                textView.setBackgroundResource(R.drawable.tag_blue_line);
                textView.setTextSize(8);
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_text_color));
                textView.setGravity(Gravity.CENTER);
                textView.setText(tag.getName());
                int paddingHorizontal = (int) getResources().getDimension(com.jaltero.newcorepro.R.dimen.padding_tag_horizontal);
                int paddingVertical = (int) getResources().getDimension(com.jaltero.newcorepro.R.dimen.padding_tag_vertical);
                textView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
                return textView;
            }
        };

        public ProductHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // This list never shows qualified, unqualified or good/bad markers from the shared row
            // layout, so they are hidden once here and update never shows them again.
            itemQualifiedText.setVisibility(View.GONE);
            itemUnqualifiedText.setVisibility(View.GONE);
            icGood.setVisibility(View.GONE);
            icBad.setVisibility(View.GONE);
            itemTagsFlow.setAdapter(tagAdapter);
        }

        public void update(Assemble value) {
            itemTitle.setText(value.getItem().getName());
            itemCode.setText("[" + value.getItem().getCode() + "]");
            itemAttributes.setText(AppConstants.formatAttributes(value.getItem().getAttributes()));
            // The enlarged figure is used minus returned: used 10, returned 3, quantity 12 gives
            // the formatted 7, a slash, the formatted 12 and the unit. Without a system config the
            // length argument falls back to 4.
            SpannableString spannableString = new SpannableString(DataFormatUtil.formatDecimal(value.getUsed_quantity().subtract(value.getReturn_quantity()), mSystemConfig == null ? 4 : mSystemConfig.getLength_of_quantity()) + "/" + DataFormatUtil.formatDecimal(value.getQuantity(), mSystemConfig == null ? 4 : mSystemConfig.getLength_of_quantity()) + value.getItem().getUnit());
            int firstSlash = spannableString.toString().indexOf("/");
            spannableString.setSpan(new RelativeSizeSpan(1.6f), 0, firstSlash, 0);
            spannableString.setSpan(new RelativeSizeSpan(1f), firstSlash, spannableString.length(), 0);
            itemQuantity.setText(spannableString);
            // Holders are recycled, so visibility is set on both branches; a null or empty tag
            // list hides the flow layout.
            if (value.getTags() != null && value.getTags().size() > 0) {
                itemTagsFlow.setVisibility(View.VISIBLE);
                itemTags.clear();
                itemTags.addAll(value.getTags());
                tagAdapter.notifyDataChanged();
            } else
                itemTagsFlow.setVisibility(View.GONE);
        }
    }

    class HeaderHolder extends RecyclerView.ViewHolder {
        @BindView(com.jaltero.newcorepro.R.id.assemble_text1)
        TextView itemAssembleText1;
        @BindView(com.jaltero.newcorepro.R.id.assemble_text2)
        TextView itemAssembleText2;

        /**
         * Reads mBill at click time, so it opens the record screen for the bill currently set.
         */
        @OnClick(R.id.item_record)
        void onRecordClick() {
            Intent intent = new Intent(getActivity(), GetMaterialRecordActivity.class);
            intent.putExtra("billId", mBill.getId());
            startActivity(intent);
        }

        public HeaderHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void update() {
            // A prepare_material value other than 1 or 0 leaves this label with whatever text it
            // had before.
            if (mBill.getPrepare_material() == 1)
                itemAssembleText1.setText("领料");
            else if (mBill.getPrepare_material() == 0)
                itemAssembleText1.setText("发料");
            // Only the value 1 selects the first text; every other value, including 0, selects the
            // second.
            if (mBill.getUse_production_warehouse() == 1) {
                itemAssembleText2.setText("使用");
            } else
                itemAssembleText2.setText("不使用");
        }
    }
}
