/*
 * Lists the products a bill produces, one row per Production passed in through the launching
 * Intent. onCreate reads the bill state and product list, then gives a linear RecyclerView a
 * ProductAdapter, which builds ProductHolder rows. Each holder fills its views in update and, when
 * tapped, opens WorkTaskUpdateRecordActivity for its product, using the unit chosen by the same
 * rule as in update. The bill state decides whether a row shows qualified and unqualified counts
 * and a produced total, or a produced value of zero.
 */
package com.jaltero.activity.task;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaltero.AppConstants;
import com.jaltero.activity.BaseViewActivity;
import com.jaltero.activity.worktask.WorkTaskUpdateRecordActivity;
import com.jaltero.bean.Production;
import com.jaltero.ncbase.systemconfig.SystemConfigHelper;
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration;
import com.jaltero.newcorepro.R;
import com.jaltero.util.DataFormatUtil;

import java.math.BigDecimal;
import java.util.List;

public class ProcedureProductActivity extends BaseViewActivity {
    private RecyclerView mRecyclerView;
    private List<Production> mProducts;
    private ProductAdapter mAdapter;
    private int mBillState;

    /**
     * Supplies the content view to the base activity; onCreate uses mRecyclerView right after
     * super.onCreate, so the view must exist by then.
     */
    @Override
    protected View onAppendView() {
        mRecyclerView = new RecyclerView(this);
        mRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRecyclerView.setBackgroundColor(Color.WHITE);
        return mRecyclerView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("工序产出产品");
        // A missing extra gives state 0, which each row compares with AppConstants.BILL_PENDING.
        mBillState = getIntent().getIntExtra("state", 0);
        // Without this extra the list is null, and getItemCount then reports zero rows instead of
        // failing.
        mProducts = getIntent().getParcelableArrayListExtra("products");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Dividers of size 1 in the line color, also drawn after the last row.
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).size(1).colorResId(R.color.line).showLastDivider().build());
        mAdapter = new ProductAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    class ProductAdapter extends RecyclerView.Adapter<ProductHolder> {

        @Override
        public ProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ProductHolder(getLayoutInflater().inflate(R.layout.item_production_product, parent, false));
        }

        @Override
        public void onBindViewHolder(ProductHolder holder, int position) {
            // Rows map one-to-one to mProducts positions; update keeps the Production so the row's
            // click handler can use it later.
            holder.update(mProducts.get(position));
        }

        @Override
        public int getItemCount() {
            return mProducts == null ? 0 : mProducts.size();
        }
    }

    class ProductHolder extends RecyclerView.ViewHolder {
        /**
         * The Production last passed to update; the click listener reads it at tap time, so a
         * recycled row sends its current item.
         */
        private Production itemValue;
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
        @BindView(R.id.unqualified_text)
        TextView itemUnqualifiedText;

        public ProductHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mSelfActivity, WorkTaskUpdateRecordActivity.class);

                    String unit;
                    // A non-null, non-zero production unit id selects the production unit name;
                    // otherwise the item's own unit is sent, matching the unit the row displays.
                    if (itemValue.getProduction_unit_id() != null && itemValue.getProduction_unit_id() != 0)
                        unit = itemValue.getProduction_unit_name();
                    else
                        unit = itemValue.getItem().getUnit();

                    intent.putExtra("productionId", itemValue.getId());
                    intent.putExtra("unit", unit);
                    startActivity(intent);
                }
            });
        }

        public void update(Production value) {
            itemValue = value;
            itemTitle.setText(value.getItem().getName());
            itemCode.setText("[" + value.getItem().getCode() + "]");
            itemAttributes.setText(AppConstants.formatAttributes(value.getItem().getAttributes()));
            BigDecimal quantity;
            String unit;
            // The same test picks the planned quantity and its unit together: id 3 gives
            // production_quantity with the production unit name, while null or 0 gives quantity
            // with the item's unit.
            if (value.getProduction_unit_id() != null && value.getProduction_unit_id() != 0) {
                quantity = value.getProduction_quantity();
                unit = value.getProduction_unit_name();
            } else {
                quantity = value.getQuantity();
                unit = value.getItem().getUnit();
            }
            // Stays 0 for pending bills, so a pending row shows zero before the slash.
            double produced = 0;
            if (mBillState == AppConstants.BILL_PENDING) {
                // GONE rather than hidden in place, so the pending row takes no space for the
                // counts.
                itemQualifiedText.setVisibility(View.GONE);
                itemUnqualifiedText.setVisibility(View.GONE);
            } else {
                itemQualifiedText.setVisibility(View.VISIBLE);
                itemUnqualifiedText.setVisibility(View.VISIBLE);
                itemQualifiedText.setText(DataFormatUtil.formatDecimal(value.getQualified_quantity(),SystemConfigHelper.INSTANCE.getLengthOfQuantity()));
                itemUnqualifiedText.setText(DataFormatUtil.formatDecimal(value.getUnqualified_quantity(),SystemConfigHelper.INSTANCE.getLengthOfQuantity()));
                // A null count is taken as zero, so qualified 3 with unqualified null gives
                // produced 3.
                double qualifiedQuantity = value.getQualified_quantity() == null ? 0 :value.getQualified_quantity().doubleValue();
                double ng = value.getUnqualified_quantity() == null ? 0 : value.getUnqualified_quantity().doubleValue();
                produced = qualifiedQuantity + ng;
            }
            // Text is produced, a slash, planned quantity and unit; with produced 5 and quantity
            // 10 it is the formatted 5, a slash, the formatted 10 and the unit.
            SpannableString spannableString = new SpannableString(DataFormatUtil.formatDecimal(produced,SystemConfigHelper.INSTANCE.getLengthOfQuantity()) + "/" + DataFormatUtil.formatDecimal(quantity,SystemConfigHelper.INSTANCE.getLengthOfQuantity()) + unit);
            int firstSlash = spannableString.toString().indexOf("/");
            // Only the part before the first slash is enlarged 1.6 times, so the produced figure
            // stands out while the planned quantity and unit keep normal size.
            spannableString.setSpan(new RelativeSizeSpan(1.6f), 0, firstSlash, 0);
            spannableString.setSpan(new RelativeSizeSpan(1f), firstSlash, spannableString.length(), 0);
            itemQuantity.setText(spannableString);
        }
    }
}
