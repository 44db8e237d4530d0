/*
 * Lets the user edit one order line (unit price with or without tax, tax rate, discount and
 * quantity), starting from the CartProduct, order status and optional MultiCurrency passed in the
 * Intent, and returns the edited product under the RESULT_OK extra "product". onCreate fills the
 * fields, attaches TextWatchers and draws the derived values. updateNoTaxPrice and updateTaxPrice
 * convert between the two prices through the rate, and totalPrice multiplies the tax-inclusive
 * price by the quantity. mTaxEditMode decides which price field is editable, and the switch
 * handler moves the watchers with it, so each conversion writes only into a field whose watcher is
 * detached. doOptionItemSelect reads the fields back into mProduct on save.
 */
package com.jaltero.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.jaltero.AppConstants;
import com.jaltero.ConstantsKt;
import com.jaltero.activity.BaseViewActivity;
import com.jaltero.api.ApiManager;
import com.jaltero.api.ResultObserver;
import com.jaltero.api.RxSchedulers;
import com.jaltero.bean.CartProduct;
import com.jaltero.bean.MultiCurrency;
import com.jaltero.bean.ParamObj;
import com.jaltero.bean.SystemConfig;
import com.jaltero.helper.MultiCurrencyHelper;
import com.jaltero.ncbase.systemconfig.SystemConfigHelper;
import com.jaltero.modules.order.entities.ProductPriceAndTaxrate;
import com.jaltero.newcorepro.R;
import com.jaltero.util.DataFormatUtil;
import com.jaltero.util.EditUtil;
import com.jaltero.util.ToastUtil;
import com.jaltero.widgets.NumberLayout;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class EditOrderProductActivity extends BaseViewActivity {

    @BindView(R.id.name_text)
    TextView mNameText;
    @BindView(R.id.currency_type)
    TextView mCurrencyType;
    @BindView(R.id.currency_type1)
    TextView mCurrencyType1;
    @BindView(R.id.currency_type2)
    TextView mCurrencyType2;
    @BindView(R.id.unit)
    TextView mUnit;
    @BindView(R.id.tax_price_edit)
    EditText mTaxPriceEdit;
    @BindView(R.id.no_tax_price_edit)
    EditText mNoTaxPriceEdit;
    @BindView(R.id.number_layout)
    NumberLayout mNumberLayout;
    @BindView(R.id.number_text)
    TextView mNumberText;
    @BindView(R.id.rate_edit)
    EditText mRateEdit;
    @BindView(R.id.discount_edit)
    EditText mDiscountEdit;
    @BindView(R.id.total_price_text)
    TextView mTotalPriceText;
    @BindView(R.id.tax_price_text)
    TextView mTaxPriceText;
    @BindView(R.id.no_tax_price_text)
    TextView mNoTaxPriceText;
    @BindView(R.id.tax_currency_type)
    TextView mTaxCurrencyType;
    @BindView(R.id.no_tax_currency_type)
    TextView mNoTaxCurrencyType;
    @BindView(R.id.switch_edit)
    View switchEditView;


    //0：编辑含税单价，1：编辑不含税单价
    private int mTaxEditMode = 0;
    /**
     * Filled only by loadSystemConfig; onCreate reads its settings through SystemConfigHelper
     * instead.
     */
    private SystemConfig mSystemConfig;
    private CartProduct mProduct;
    /**
     * Order status from the "orderStatus" extra, 0 when absent; status 5 together with the
     * verify-finished-order setting makes the quantity read-only.
     */
    private int mOrderStatus;
    /**
     * Currency from the "multiCurrency" extra; null means the currency labels are hidden and
     * amounts are formatted by DataFormatUtil.
     */
    private MultiCurrency mMultiCurrency;
    private long mSelectCustomerId;

    /**
     * Toggles which unit price is typed in. The price being edited keeps its watcher, and the
     * other price shows as read-only text. The other edit's watcher is removed so that the value
     * the active watcher writes into it does not fire a conversion back, which would loop. When
     * price changes are forbidden the switch is hidden, so this cannot run.
     */
    @OnClick(R.id.switch_edit)
    void onSwitchEditClick() {
        if (mTaxEditMode == 0) {
            mTaxEditMode = 1;
            mTaxCurrencyType.setVisibility(View.VISIBLE);
            mCurrencyType1.setVisibility(View.GONE);
            mTaxPriceEdit.setVisibility(View.GONE);
            mTaxPriceEdit.removeTextChangedListener(mTaxPriceEditWatcher);
            mTaxPriceText.setVisibility(View.VISIBLE);

            mNoTaxPriceEdit.setVisibility(View.VISIBLE);
            mNoTaxPriceEdit.addTextChangedListener(mNoTaxPriceEditWatcher);
            mCurrencyType2.setVisibility(View.VISIBLE);
            mNoTaxCurrencyType.setVisibility(View.GONE);
            mNoTaxPriceText.setVisibility(View.GONE);
        } else {
            mTaxEditMode = 0;
            mTaxPriceEdit.setVisibility(View.VISIBLE);
            mCurrencyType1.setVisibility(View.VISIBLE);
            mTaxCurrencyType.setVisibility(View.GONE);
            mTaxPriceText.setVisibility(View.GONE);
            mTaxPriceEdit.addTextChangedListener(mTaxPriceEditWatcher);

            mNoTaxPriceEdit.setVisibility(View.GONE);
            mNoTaxPriceEdit.removeTextChangedListener(mNoTaxPriceEditWatcher);
            mCurrencyType2.setVisibility(View.GONE);
            mNoTaxCurrencyType.setVisibility(View.VISIBLE);
            mNoTaxPriceText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected View onAppendView() {
        LayoutInflater layoutInflater = getLayoutInflater();
        View contentView = layoutInflater.inflate(R.layout.view_order_edit_product, null);
        ButterKnife.bind(this, contentView);
        return contentView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("编辑");
        // The extras must include "product", since the lines below dereference mProduct without a
        // check.
        mOrderStatus = getIntent().getIntExtra("orderStatus", 0);
        mMultiCurrency = getIntent().getParcelableExtra("multiCurrency");
        mProduct = getIntent().getParcelableExtra("product");
        mSelectCustomerId = getIntent().getLongExtra("mSelectCustomerId", 0);

        mNameText.setText(mProduct.getCode() + "  " + mProduct.getName());
        mUnit.setText("（" + mProduct.getUnit() + "）");
        //输入框小数限制
        EditUtil.decimalLimit(mRateEdit, R.id.rate_edit, 2);
        EditUtil.decimalLimit(mDiscountEdit, R.id.discount_edit, 2);

        //税率
        mRateEdit.setText(mProduct.getTax_rate().stripTrailingZeros().toPlainString());
        //折扣率
        if (mProduct.getDiscount().doubleValue() < 0) {
            // A negative discount stands for "no discount" and is shown as an empty field; saving
            // turns an empty field back into -1.
            mDiscountEdit.setText("");
        } else {
            mDiscountEdit.setText(DataFormatUtil.formatNumber(mProduct.getDiscount()));
        }
        //含税单位
        String price = String.valueOf(mProduct.getPrice().doubleValue());
        // The text is set before mTaxPriceEditWatcher is attached further down, so filling it here
        // triggers no conversion.
        mTaxPriceEdit.setText(price);
        mTaxPriceEdit.setSelection(price.length());
        mTaxPriceEdit.setFilters(AppConstants.priceInputFilters());
        // Rates above 100 are rejected by clearing the field, and setting the empty text fires
        // this watcher again. Any accepted rate recomputes the tax-exclusive price. In edit mode 1
        // that write reaches mNoTaxPriceEdit, whose watcher then recomputes the tax-inclusive
        // price from it.
        mRateEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (DataFormatUtil.formatByString(mRateEdit.getText().toString()) > 100) {
                    ToastUtil.show(getBaseContext(), "税率不能大于100");
                    mRateEdit.setText("");
                } else {
                    updateNoTaxPrice();
                }
            }
        });
        // The discount gets only the same 100 cap; it enters no calculation on this screen and is
        // read again only when saving.
        mDiscountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (DataFormatUtil.formatByString(mDiscountEdit.getText().toString()) > 100) {
                    ToastUtil.show(getBaseContext(), "折扣率不能大于100");
                    mDiscountEdit.setText("");
                }
            }
        });

        updateMultiCurrencyView();

        // Derives the starting tax-exclusive price and both read-only texts from the tax-inclusive
        // price before its watcher is attached, so mNoTaxPriceEdit starts consistent with it.
        updateNoTaxPrice();
        mTaxPriceEdit.addTextChangedListener(mTaxPriceEditWatcher);
        //核实完成的单据的商品数量只能读
        if (SystemConfigHelper.INSTANCE.getVerifyFinishedOrder() &&
                mOrderStatus == 5) {
            mNumberLayout.setVisibility(View.GONE);
            mNumberText.setVisibility(View.VISIBLE);
            mNumberText.setText(ConstantsKt.formatDecimal(mProduct.getNumber(),
                    SystemConfigHelper.INSTANCE.getLengthOfQuantity()));
            // The hidden NumberLayout is still loaded with the product quantity because
            // totalPrice() reads the quantity from it, not from mNumberText; for example, price
            // 113 and quantity 2 show a total of 226.
            mNumberLayout.setDecimalLimit(SystemConfigHelper.INSTANCE.getLengthOfQuantity());
            mNumberLayout.setNumber(mProduct.getNumber().doubleValue());
        } else {
            mNumberLayout.setVisibility(View.VISIBLE);
            mNumberText.setVisibility(View.GONE);
            mNumberLayout.setDecimalLimit(SystemConfigHelper.INSTANCE.getLengthOfQuantity());
            mNumberLayout.setNumber(mProduct.getNumber().doubleValue());
        }
        totalPrice();

        // Each quantity change recomputes only the total; neither price field is touched.
        mNumberLayout.setOnNumberChangedListener(new NumberLayout.OnNumberChangedListener() {
            @Override
            public void onNumberChanged(double newValue) {
                if (mMultiCurrency != null) {
                    mMultiCurrency.getId().intValue();
                }
                totalPrice();
            }
        });
        //禁止修改单价
        if (SystemConfigHelper.INSTANCE.getForbiddenModifyPrice()) {
            // Both price edits are hidden and the switch with them, so neither price can be typed
            // in.
            mTaxPriceEdit.setVisibility(View.GONE);
            mNoTaxPriceEdit.setVisibility(View.GONE);
            mTaxPriceText.setVisibility(View.VISIBLE);
            mNoTaxPriceText.setVisibility(View.VISIBLE);
            switchEditView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the currency captions from engDesc and sign, as "(engDesc sign)" above the edits, and
     * formats the tax-inclusive text to six decimals through MultiCurrencyHelper. Without a
     * currency all labels are hidden and DataFormatUtil formats the price.
     */
    private void updateMultiCurrencyView() {
        if (mMultiCurrency != null) {
            mCurrencyType.setText(mMultiCurrency.getEngDesc());
            mCurrencyType1.setText("(" + mMultiCurrency.getEngDesc() + " "
                    + mMultiCurrency.getSign() + ")");
            mCurrencyType2.setText("(" + mMultiCurrency.getEngDesc() + " "
                    + mMultiCurrency.getSign() + ")");
            mTaxCurrencyType.setText(mMultiCurrency.getEngDesc());
            mNoTaxCurrencyType.setText(mMultiCurrency.getEngDesc());
            mTaxPriceText.setText(MultiCurrencyHelper.getInstance(EditOrderProductActivity.this)
                    .getMultiCurrencyMoney(mMultiCurrency.getId(), mProduct.getPrice(), 6));
        } else {
            mCurrencyType.setVisibility(View.GONE);
            mCurrencyType1.setVisibility(View.GONE);
            mCurrencyType2.setVisibility(View.GONE);
            mTaxCurrencyType.setVisibility(View.GONE);
            mNoTaxCurrencyType.setVisibility(View.GONE);
            mTaxPriceText.setText(DataFormatUtil.formatSpecialMoney(mProduct.getPrice()));
        }
    }

    /**
     * Attached only in edit mode 0: a typed tax-inclusive price rewrites the tax-exclusive edit
     * and the total.
     */
    private TextWatcher mTaxPriceEditWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateNoTaxPrice();
            totalPrice();
        }
    };

    /**
     * Attached only in edit mode 1: a typed tax-exclusive price rewrites the tax-inclusive edit
     * and the total.
     */
    private TextWatcher mNoTaxPriceEditWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateTaxPrice();
            totalPrice();
        }
    };

    /**
     * Divides the tax-inclusive price by 1 + rate/100, treating empty fields as 0, so a price of
     * 113 at rate 13 gives 113 / 1.13 = 100. It refreshes both read-only texts and writes the
     * result into mNoTaxPriceEdit, rounded half-up to six decimals as 100.000000. In mode 0 that
     * edit has no watcher, so no reverse conversion follows.
     */
    private void updateNoTaxPrice() {
        //含税单位
        double taxPrice = mTaxPriceEdit.getText().toString().isEmpty() ? 0.0 :
                DataFormatUtil.formatByString(mTaxPriceEdit.getText().toString());
        //税率
        double taxRate = mRateEdit.getText().toString().isEmpty() ? 0.0 :
                DataFormatUtil.formatByString(mRateEdit.getText().toString());
        //去掉税率后的单价
        double noTaxPrice = taxPrice / ((taxRate / 100) + 1);
        if (mMultiCurrency != null) {
            mNoTaxPriceText.setText(MultiCurrencyHelper.getInstance(EditOrderProductActivity.this)
                    .getMultiCurrencyMoney(mMultiCurrency.getId(),
                            BigDecimal.valueOf(noTaxPrice), 6));
            mTaxPriceText.setText(MultiCurrencyHelper.getInstance(EditOrderProductActivity.this)
                    .getMultiCurrencyMoney(mMultiCurrency.getId(),
                            BigDecimal.valueOf(taxPrice), 6));
        } else {
            mNoTaxPriceText.setText(DataFormatUtil.formatSpecialMoney(noTaxPrice));
            mTaxPriceText.setText(DataFormatUtil.formatSpecialMoney(taxPrice));
        }

        mNoTaxPriceEdit.setText(BigDecimal.valueOf(noTaxPrice).setScale(6,
                BigDecimal.ROUND_HALF_UP).toPlainString());
    }

    /**
     * Inverse of updateNoTaxPrice: it multiplies the tax-exclusive price by 1 + rate/100, so 100
     * at rate 13 gives 113, written into mTaxPriceEdit as 113.000000. It runs only from
     * mNoTaxPriceEditWatcher, that is, in mode 1, when mTaxPriceEdit has no watcher to fire.
     */
    private void updateTaxPrice() {
        //不含税单位
        double noTaxPrice = mNoTaxPriceEdit.getText().toString().isEmpty() ? 0.0 :
                DataFormatUtil.formatByString(mNoTaxPriceEdit.getText().toString());
        //税率
        double taxRate = mRateEdit.getText().toString().isEmpty() ? 0.0 :
                DataFormatUtil.formatByString(mRateEdit.getText().toString());
        //加上税率后的单价
        double taxPrice = noTaxPrice * ((taxRate / 100) + 1);
        if (mMultiCurrency != null) {
            mTaxPriceText.setText(MultiCurrencyHelper.getInstance(EditOrderProductActivity.this)
                    .getMultiCurrencyMoney(mMultiCurrency.getId(),
                            BigDecimal.valueOf(taxPrice), 6));
            mNoTaxPriceText.setText(MultiCurrencyHelper.getInstance(EditOrderProductActivity.this)
                    .getMultiCurrencyMoney(mMultiCurrency.getId(),
                            BigDecimal.valueOf(noTaxPrice), 6));
        } else {
            mTaxPriceText.setText(DataFormatUtil.formatSpecialMoney(taxPrice));
            mNoTaxPriceText.setText(DataFormatUtil.formatSpecialMoney(noTaxPrice));
        }

        mTaxPriceEdit.setText(BigDecimal.valueOf(taxPrice).setScale(6,
                BigDecimal.ROUND_HALF_UP).toPlainString());
    }

    /**
     * The total is the tax-inclusive edit value times the NumberLayout quantity, whichever price
     * the user is typing, because both conversions keep mTaxPriceEdit current. With a currency,
     * its sign is prefixed to formatMoneyText; otherwise formatMoney is used.
     */
    private void totalPrice() {
        //含税单位
        double taxPrice = DataFormatUtil.formatByString(mTaxPriceEdit.getText().toString());
        //数量
        double number = mNumberLayout.getNumber();
        double total = taxPrice * number;
        if (mMultiCurrency != null) {
            mTotalPriceText.setText(
                    mMultiCurrency.getSign()
                            + DataFormatUtil.formatMoneyText(total));
        } else {
            mTotalPriceText.setText(DataFormatUtil.formatMoney(total));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.jaltero.procedure.R.menu.menu_confirm, menu);
        menu.findItem(com.jaltero.procedure.R.id.confirm).setTitle("保存");
        return true;
    }

    /**
     * On save, an empty price or rate becomes 0 and an empty discount becomes -1, the value
     * onCreate shows as empty. The quantity is written back only when it was editable, that is,
     * unless the status is 5 with verify-finished-order on. The updated product is returned under
     * "product" with RESULT_OK, and the screen closes.
     */
    @Override
    protected void doOptionItemSelect(MenuItem item) {
        super.doOptionItemSelect(item);
        if (item.getItemId() == com.jaltero.procedure.R.id.confirm) {
            double price = mTaxPriceEdit.getText().toString().isEmpty() ? 0.0 :
                    DataFormatUtil.formatByString(mTaxPriceEdit.getText().toString());
            double discount = mDiscountEdit.getText().toString().isEmpty() ? -1.0 :
                    DataFormatUtil.formatByString(mDiscountEdit.getText().toString());
            double taxRate = mRateEdit.getText().toString().isEmpty() ? 0.0 :
                    DataFormatUtil.formatByString(mRateEdit.getText().toString());
            mProduct.setPrice(BigDecimal.valueOf(price));
            if (mOrderStatus != 5
                    || !SystemConfigHelper.INSTANCE.getVerifyFinishedOrder()) {
                mProduct.setNumber(BigDecimal.valueOf(mNumberLayout.getNumber()));
            }
            mProduct.setDiscount(BigDecimal.valueOf(discount));
            mProduct.setTax_rate(BigDecimal.valueOf(taxRate));
            Intent intent = new Intent();
            intent.putExtra("product", mProduct);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Fetches the system config on the io_main schedulers and applies the same read-only quantity
     * rule as onCreate, here using the fetched verify_finished_order flag equal to 1. The progress
     * dialog is hidden on both success and failure, and the subscription is kept in
     * mRequestDisposables with the activity's other requests.
     */
    private void loadSystemConfig() {
        showProgressDialog();
        ApiManager.INSTANCE.getApiService(this).systemConfig()
                .compose(RxSchedulers.INSTANCE.io_main())
                .subscribe(new ResultObserver<SystemConfig>() {
                    @Override
                    protected void onSuccess(SystemConfig data) {
                        mSystemConfig = data;
                        //核实完成的单据的商品数量只能读
                        if (EditOrderProductActivity.this.mSystemConfig.getVerify_finished_order() == 1 &&
                                mOrderStatus == 5) {
                            mNumberLayout.setVisibility(View.GONE);
                            mNumberText.setVisibility(View.VISIBLE);
                            mNumberText.setText(ConstantsKt.formatDecimal(mProduct.getNumber(),
                                    SystemConfigHelper.INSTANCE.getLengthOfQuantity()));
                        } else {
                            mNumberLayout.setVisibility(View.VISIBLE);
                            mNumberText.setVisibility(View.GONE);
                            mNumberLayout.setDecimalLimit(SystemConfigHelper.INSTANCE.getLengthOfQuantity());
                            mNumberLayout.setNumber(mProduct.getNumber().doubleValue());
                        }
                        hideProgressDialog();
                    }

                    @Override
                    protected void onFailed(int code, String message) {
                        hideProgressDialog();
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        mRequestDisposables.add(d);
                    }
                });
    }

    /**
     * Requests the price and tax rate of one product at quantity num for the given customer and
     * currency. The query is a one-element JSON list of rootItemId and quantity, URL-encoded as
     * UTF-8; new BigDecimal(num) keeps the exact binary value of the double, so 0.1 becomes a long
     * expansion. Returns false without any request when customerId or product is null, and true
     * once the request is sent, before any answer arrives.
     */
    private boolean getProductsPriceLis(Long customerId, int currencyId,
                                        CartProduct product, double num) {
        if (customerId == null || null == product) {
            return false;
        }
        showProgressDialog();
        List<ParamObj> list = new ArrayList<>();
        ParamObj paramObj = new ParamObj();
        paramObj.rootItemId = product.getItem_id();
        paramObj.quantity = new BigDecimal(num);
        list.add(paramObj);
        Gson gson = new Gson();
        String params = gson.toJson(list);
        try {
            params = URLEncoder.encode(params, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ApiManager.INSTANCE.getApiService(this).getProductsPriceList(currencyId, params, customerId)
                .compose(RxSchedulers.INSTANCE.io_main())
                .subscribe(new ResultObserver<List<ProductPriceAndTaxrate>>() {
                    @Override
                    protected void onSuccess(List<ProductPriceAndTaxrate> data) {
                        hideProgressDialog();
                        setPriceAndtax(data, currencyId, num);
                    }

                    @Override
                    protected void onFailed(int code, String message) {
                        hideProgressDialog();
                        ToastUtil.show(EditOrderProductActivity.this.getBaseContext(), message);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }
                });
        return true;
    }

    /**
     * Uses only the first entry and ignores it unless its item id and quantity match the current
     * product and num, so an answer for other input changes nothing. BigDecimal.equals also
     * compares scale, so the quantity must equal the string form of num, for example 2.0 for num
     * 2.
     */
    private void setPriceAndtax(List<ProductPriceAndTaxrate> list, int currencyId, double num) {
        if (list == null || list.size() <= 0) {
            return;
        }

        ProductPriceAndTaxrate product = list.get(0);

        if (!product.getRootItemId().equals(mProduct.getItem_id())
                || !product.getQuantity().equals(new BigDecimal("" + num))) {
            return;
        }

        // The price for the currency id, keyed by its decimal string, goes into whichever
        // tax-inclusive view is visible; writing the edit fires its watcher, which refreshes the
        // derived prices and the total.
        if (product.getPriceMap() != null) {
            if (mTaxPriceEdit.getVisibility() == View.VISIBLE) {
                mTaxPriceEdit.setText("" + product.getPriceMap().get("" + currencyId).doubleValue());
            } else if (mTaxPriceText.getVisibility() == View.VISIBLE) {
                mTaxPriceText.setText("" + product.getPriceMap().get("" + currencyId).doubleValue());
            }
        }

        // Setting the rate fires the rate watcher, which applies the 100 cap and recomputes the
        // tax-exclusive price.
        mRateEdit.setText("" + product.getTaxRate());
    }
}
