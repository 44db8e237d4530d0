/*
 * Lets the user edit the price, quantity, tax rate and discount of one CartProduct taken from the
 * launching Intent, and returns it as the activity result. onCreate fills the form from the
 * product and attaches watchers. The save menu item parses the fields back into that same product
 * instance. The shown total follows price times quantity, while the rate and discount watchers
 * only reject values above 100. A negative stored discount and an empty discount field stand for
 * each other in both directions.
 */
package com.jaltero.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaltero.AppConstants;
import com.jaltero.activity.BaseViewActivity;
import com.jaltero.bean.CartProduct;
import com.jaltero.newcorepro.R;
import com.jaltero.util.DataFormatUtil;
import com.jaltero.util.EditUtil;
import com.jaltero.util.ToastUtil;

import java.math.BigDecimal;

public class EditProductActivity extends BaseViewActivity {
    @BindView(com.jaltero.procedure.R.id.item_title)
    TextView mProductName;
    @BindView(com.jaltero.procedure.R.id.item_code)
    TextView mProductCode;
    @BindView(com.jaltero.procedure.R.id.item_attributes)
    TextView mProductAttrs;
    @BindView(R.id.price_edit)
    EditText mPriceEdit;
    @BindView(R.id.number_edit)
    EditText mNumberEdit;
    @BindView(R.id.rate_edit)
    EditText mRateEdit;
    @BindView(R.id.discount_edit)
    EditText mDiscountEdit;
    @BindView(R.id.total_price)
    TextView mTotalPrice;
    @BindView(R.id.unit)
    TextView mUnit;
    @BindView(R.id.discount_layout)
    View mDiscountLayout;

    /**
     * Read from the "product" extra and dereferenced at once in onCreate, so callers must supply
     * it. On save it is updated in place and sent back under the same key.
     */
    private CartProduct mProduct;
    /**
     * Set from the "isEditPurchaseProduct" extra. It only hides the discount row, so the hidden
     * field keeps its prefilled text and that text is still saved.
     */
    private boolean mEditPurchaseProduct;

    @Override
    protected View onAppendView() {
        View view = getLayoutInflater().inflate(R.layout.view_new_order_edit_product, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("编辑产品");
        mEditPurchaseProduct = getIntent().getBooleanExtra("isEditPurchaseProduct", false);
        mProduct = getIntent().getParcelableExtra("product");
        mProductName.setText(mProduct.getName());
        mProductCode.setText(mProduct.getCode());
        mProductAttrs.setText(AppConstants.formatAttributes(mProduct.getAttributes()));
        mUnit.setText(mProduct.getUnit());

        EditUtil.decimalLimit(mPriceEdit, R.id.price_edit, 6);
        EditUtil.decimalLimit(mNumberEdit, R.id.number_edit, 4);
        EditUtil.decimalLimit(mRateEdit, R.id.rate_edit, 2);
        EditUtil.decimalLimit(mDiscountEdit, R.id.discount_edit, 2);

        mPriceEdit.setText(String.valueOf(mProduct.getPrice()));
        mNumberEdit.setText(DataFormatUtil.formatNumber(mProduct.getNumber()));
        // stripTrailingZeros alone can give scientific notation: a rate of 10.00 becomes 1E+1,
        // which toPlainString prints as 10. A rate of 13.50 shows as 13.5.
        mRateEdit.setText(mProduct.getTax_rate().stripTrailingZeros().toPlainString());
        // A negative discount means none is set. It is shown as an empty field, and an empty field
        // is saved back as -1.
        if (mProduct.getDiscount().doubleValue() < 0) {
            mDiscountEdit.setText("");
        } else {
            mDiscountEdit.setText(DataFormatUtil.formatNumber(mProduct.getDiscount()));
        }

        if (mEditPurchaseProduct) {
            // Purchase products are edited without a discount
            mDiscountLayout.setVisibility(View.GONE);
        }

        // The watchers are attached after the fields are prefilled, so the setText calls above do
        // not fire them. That is why the total is computed once explicitly at the end of onCreate.
        mPriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                totalPrice();
            }
        });

        mNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                totalPrice();
            }
        });

        mRateEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Values above 100 are rejected by clearing the field, and that setText re-enters
                // this watcher with empty text. The total does not depend on this field.
                if (DataFormatUtil.formatByString(mRateEdit.getText().toString()) > 100.0) {
                    ToastUtil.show(getBaseContext(), "税率不能大于100");
                    mRateEdit.setText("");
                }
            }
        });

        mDiscountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (DataFormatUtil.formatByString(mDiscountEdit.getText().toString()) > 100.0) {
                    ToastUtil.show(getBaseContext(), "折扣率不能大于100");
                    mDiscountEdit.setText("");
                }
            }
        });

        totalPrice();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_product, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            // An empty rate is saved as 0, unlike an empty discount, which becomes the -1 marker.
            String rate = mRateEdit.getText().length() == 0 ? "0" : mRateEdit.getText().toString();
            mProduct.setTax_rate(BigDecimal.valueOf(DataFormatUtil.formatByString(rate)));
            if (mDiscountEdit.getText().length() == 0) {
                mProduct.setDiscount(BigDecimal.valueOf(-1));
            } else {
                mProduct.setDiscount(BigDecimal.valueOf(DataFormatUtil.formatByString(mDiscountEdit.getText().toString())));
            }
            mProduct.setPrice(BigDecimal.valueOf(DataFormatUtil.formatByString(mPriceEdit.getText().toString())));
            mProduct.setNumber(BigDecimal.valueOf(DataFormatUtil.formatByString(mNumberEdit.getText().toString())));
            // The updated instance goes back under "product" with RESULT_OK. finish closes the
            // screen, and the call still falls through to super.
            Intent intent = new Intent();
            intent.putExtra("product", mProduct);
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses only price and quantity, in double arithmetic; rate and discount do not enter the
     * total. Example: price 12.5 and quantity 4 give 50.0, which formatMoney renders.
     */
    private void totalPrice() {
        double price = DataFormatUtil.formatByString(mPriceEdit.getText().toString());
        double number = DataFormatUtil.formatByString(mNumberEdit.getText().toString());
        double total = price * number;
        mTotalPrice.setText(DataFormatUtil.formatMoney(total));
    }
}
