/*
 * Runs the screen for creating a sales order. The user picks a customer, adds product rows and
 * optional extra charges, and sets dates, address, currency, payment terms and review flow, then
 * submits. Most choices open another screen with startActivityForResult and come back through
 * onActivityResult, which updates shared state such as mProducts, mSelectCustomerId and
 * mSelectMultiCurrency. Every change to the product list ends in initProductContainer, which
 * applies prices fetched by getProductsPriceLis, redraws one ProductView per line and recalculates
 * totals. Submission passes through doOptionItemSelect, then commitOrder's duplicate check, then
 * postData's validation, which posts a CreateOrderParam. Accounts with paid_type 0 get a fixed
 * customer and no special price or review flow.
 */
package com.jaltero.activity.order;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.jaltero.AppConstants;
import com.jaltero.ConstantsKt;
import com.jaltero.activity.BaseViewActivity;
import com.jaltero.activity.EditTextActivity;
import com.jaltero.activity.customer.AddressManagerActivity;
import com.jaltero.activity.customer.AttachInfoActivity;
import com.jaltero.activity.customer.CustomerCommentActivity;
import com.jaltero.activity.customer.OrderAddProductActivity;
import com.jaltero.api.ApiConstants;
import com.jaltero.api.ApiManager;
import com.jaltero.api.OnApiResponse;
import com.jaltero.api.RestAPI;
import com.jaltero.api.ResultObserver;
import com.jaltero.bean.AttachItem;
import com.jaltero.bean.CartProduct;
import com.jaltero.bean.CustomerItem;
import com.jaltero.bean.ExtraPrice;
import com.jaltero.bean.ItemNameId;
import com.jaltero.bean.MultiCurrency;
import com.jaltero.bean.OrderAddress;
import com.jaltero.bean.ParamObj;
import com.jaltero.bean.Staff;
import com.jaltero.helper.AuthUserHelper;
import com.jaltero.helper.MultiCurrencyHelper;
import com.jaltero.ncbase.systemconfig.SystemConfigHelper;
import com.jaltero.modules.order.PayConditionActivity;
import com.jaltero.modules.order.ReviewFlowListActivity;
import com.jaltero.modules.order.entities.ApprovalProcesses;
import com.jaltero.modules.order.entities.CreateOrderParam;
import com.jaltero.modules.order.entities.ProductPriceAndTaxrate;
import com.jaltero.modules.order.entities.ReviewFlowBean;
import com.jaltero.modules.order.entities.SaleUnitBean;
import com.jaltero.modules.order.widgets.OrderStaffDialog;
import com.jaltero.ncbase.network.ResponseObserver;
import com.jaltero.ncbase.network.RxSchedulers;
import com.jaltero.ncbase.utils.AnalyticsUtil;
import com.jaltero.ncbase.utils.FormatUtilKt;
import com.jaltero.newcorepro.R;
import com.jaltero.util.DataFormatUtil;
import com.jaltero.util.EditUtil;
import com.jaltero.util.ImageUtil;
import com.jaltero.util.ToastUtil;
import com.jaltero.widgets.NumberLayout;
import com.squareup.picasso.Picasso;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NewOrderActivity extends BaseViewActivity {

  /**
   * These views are filled by ButterKnife.bind in onAppendView. onCreate uses them right after
   * super.onCreate, so they must be bound by then.
   */
  @BindView(R.id.customer_name) TextView mCustomerName;
  @BindView(R.id.invoice_select) Switch mInvoiceSwitch;
  @BindView(R.id.multi_date_switch) Switch mMultiDateSwitch;
  @BindView(R.id.pay_condition_text) TextView mPayConditionText;
  @BindView(R.id.products_container) LinearLayout mProductsContainer;
  @BindView(R.id.add_product_btn) Button mAddProductBtn;
  @BindView(R.id.scan_add_product_btn) Button mScanAddProductBtn;
  @BindView(R.id.add_extra_price_btn) Button mAddExtraPriceBtn;
  @BindView(R.id.extra_price_container) LinearLayout mExtraPriceContainer;
  @BindView(R.id.contact) TextView mContact;
  @BindView(R.id.remark) TextView mRemarkText;
  @BindView(R.id.dead_line_text) TextView mDeadLineText;
  @BindView(R.id.item_dead_line) View mItemDeadLine;
  @BindView(R.id.dead_line_arrow) View mDeadLineArrow;
  @BindView(R.id.need_dead_line_view) View mNeedDeadLineView;
  @BindView(R.id.need_dead_line_text) TextView mNeedDeadLineText;
  @BindView(R.id.receive_address_text) TextView mReceiveAddressText;
  @BindView(R.id.receive_contact) TextView mReceiveContact;
  @BindView(com.jaltero.inventory.R.id.empty_text) View mEmptyText;
  @BindView(R.id.should_pay_view) View mShouldPayView;
  @BindView(R.id.should_total_price) TextView mShouldTotalPrice;
  @BindView(R.id.special_price_switch) Switch mSpecialPriceSwitch;
  @BindView(R.id.special_price_edit) EditText mSpecialPriceEdit;
  @BindView(R.id.special_edit_layout) View mSpecialEditLayout;
  @BindView(R.id.old_should_pay) TextView mOldShouldPay;
  @BindView(R.id.invoice_label) TextView mInvoiceLabel;
  @BindView(R.id.multi_currency_layout) View mMultiCurrencyLayout;
  @BindView(R.id.currency_type_1) TextView mCurrencyType1;

  @BindView(R.id.tvReviewName) TextView mTvReviewName;
  @BindView(R.id.rlReviewFlow) View rlReviewFlow;

  /**
   * Holds only the latest subscription, because each request overwrites it. mDisposables keeps
   * every price and address subscription so onDestroy can dispose them.
   */
  private Disposable mRequestDisposable;
  private final CompositeDisposable mDisposables = new CompositeDisposable();
  private MenuItem mCommitMenuItem;
  /**
   * Null until a customer is chosen. checkStatus and getProductsPriceLis treat null as no
   * customer, which keeps the add buttons disabled and skips price requests.
   */
  private Long mSelectCustomerId;
  /**
   * The dates are yyyy-MM-dd strings from the date pickers. mDeadLine is the order-wide delivery
   * date, which postData requires unless multi-date is on.
   */
  private String mComment, mDeadLine, mCustomerRequestDeadLine;
  /**
   * Set from the pay-condition picker or from the customer's default, and sent as is. It stays
   * null if neither supplies one.
   */
  private Long payConditionId = null;
  /**
   * A null mAddressId means no address. loadAddressInfo resets it to null before loading the new
   * customer's default.
   */
  private Long mContactId, mAddressId;
  /**
   * The order lines in display order. addProducts gives each line a copyId, so copies of one item
   * can be told apart when an edit comes back.
   */
  private List<CartProduct> mProducts = new ArrayList<>();
  /**
   * mAttachItems holds the list returned by the attach screen. mAttachList is rebuilt from it with
   * full file URLs for submission.
   */
  private List<AttachItem> mAttachItems;
  private List<com.jaltero.bean.AttachInfo> mAttachList = new ArrayList<>();
  /**
   * These rows match the children of mExtraPriceContainer one for one. Both are emptied together
   * when a customer is picked.
   */
  private List<ExtraPriceView> mExtraPriceViews = new ArrayList<>();
  /**
   * Keyed by item id and written by each row's remark watcher. Copies of one item share a key, so
   * the copy edited last decides the entry.
   */
  private Map<String, String> mCommentMap = new HashMap<>();
  /**
   * onActivityResult dispatches on these codes, so each one must be distinct.
   */
  private static final int SELECT_CUSTOMER_REQUEST = 1;
  private static final int COMMENT_REQUEST = 3;
  private static final int EDIT_PRODUCT_REQUEST = 2;
  private static final int ADDRESS_REQUEST = 6;
  private static final int ADD_PRODUCT_REQUEST = 7;
  private static final int ATTACH_INFO_REQUEST = 8;
  private static final int SELECT_CURRENCY = 9;
  private static final int SELECT_PAY_CONDITION_REQUEST = 10;
  private static final int CUSTOM_ORDER_NUMBER_REQUEST = 11;
  private static final int CUSTOMER_ORDER_NUMBER_REQUEST = 12;
  private static final int REVIEW_FLOW_REQUEST=13;
  /**
   * Null until entered. When the custom order number setting is on, doOptionItemSelect refuses to
   * submit while this is null.
   */
  private String orderNumber = null;
  private String customerOrderNumber = null;
  /**
   * Starts as id 1 with rate 1, set in onCreate. The currency picker or the customer's currency
   * can replace it. Its id keys both the price request and the priceMap lookup.
   */
  private MultiCurrency mSelectMultiCurrency;
  @BindView(R.id.rate_edit) EditText mRateEdit;
  @BindView(R.id.currency_type) TextView mCurrencyType;
  @BindView(R.id.rate_edit_layout) View mRateEditLayout;
  @BindView(R.id.custom_number_text) TextView customNumberText;
  @BindView(R.id.customer_order_number_text) TextView mCustomerOrderNumberText;
  @BindView(R.id.item_custom_number) View itemCustomNumber;
  @BindView(R.id.item_customer_order_number) View mItemCustomerOrderNumber;
  /**
   * Null until a customer supplies its staff list. The contact picker opens only when this is
   * non-null.
   */
  private List<Staff> mSalesStaffs = null;
  /**
   * The latest server prices, waiting to be applied by the next initProductContainer call with
   * isEdit false.
   */
  private  List<ProductPriceAndTaxrate> productPriceAndTaxrates;
  //新建订单 复核流程
  private ReviewFlowBean reviewFlowBean;



  /**
   * Opens the text editor prefilled with the current customer order number. The result comes back
   * under CUSTOMER_ORDER_NUMBER_REQUEST.
   */
  @OnClick(R.id.item_customer_order_number) void onItemCustomerOrderNumberClick() {
    Intent intent = new Intent(this, EditTextActivity.class);
    if (customerOrderNumber != null) {
      intent.putExtra("text", customerOrderNumber);
    }
    intent.putExtra("title", "客户订单号");
    startActivityForResult(intent, CUSTOMER_ORDER_NUMBER_REQUEST);
  }

  /**
   * Follows the same pattern for the order's own number. A null number opens an empty editor.
   */
  @OnClick(R.id.item_custom_number) void onCustomNumberClick() {
    Intent intent = new Intent(this, EditTextActivity.class);
    if (orderNumber != null) {
      intent.putExtra("text", orderNumber);
    }
    intent.putExtra("title", "订单编号");
    startActivityForResult(intent, CUSTOM_ORDER_NUMBER_REQUEST);
  }

  /**
   * Passes the current currency id so the list can mark it. The choice returns as a MultiCurrency
   * under SELECT_CURRENCY.
   */
  @OnClick(R.id.item_currency_type) void onCurrencyTypeClick() {
    Intent intent = new Intent(this, CurrencyTypeActivity.class);
    if (mSelectMultiCurrency != null) {
      intent.putExtra("selectId", mSelectMultiCurrency.getId());
    }
    startActivityForResult(intent, SELECT_CURRENCY);
  }

  /**
   * Sends the current customer id, which is null on the first pick, so the list can highlight the
   * current customer.
   */
  @OnClick(R.id.select_customer) void onSelectCustomer() {
    Intent intent = new Intent(this, CustomersActivity.class);
    intent.putExtra("customerId", mSelectCustomerId);
    intent.putExtra("clientType", 1);
    startActivityForResult(intent, SELECT_CUSTOMER_REQUEST);
  }

  /**
   * The current payConditionId, possibly null, goes into the picker's intent. The result returns
   * an id and a display name.
   */
  @OnClick(R.id.pay_condition) void onPayConditionClick() {
    startActivityForResult(PayConditionActivity.Companion.newIntent(this, payConditionId),
        SELECT_PAY_CONDITION_REQUEST);
  }

  /**
   * This button and the scan button both return under ADD_PRODUCT_REQUEST, so one merge path in
   * onActivityResult handles either source.
   */
  @OnClick(R.id.add_product_btn) void onAddProductClick() {
    Intent intent = new Intent(this, OrderAddProductActivity.class);
    List<String> itemIds = new ArrayList<>();
    for (CartProduct product : this.mProducts) {
      itemIds.add(product.getItem_id());
    }
    intent.putExtra("customerId", mSelectCustomerId);
    intent.putExtra("clientType", 1);
    intent.putExtra("from", "order");
    startActivityForResult(intent, ADD_PRODUCT_REQUEST);
  }

  @OnClick(R.id.scan_add_product_btn) void onQrCodeClick() {
    Intent intent = new Intent(this, ScanAddProductActivity.class);
    intent.putExtra("customerId", mSelectCustomerId);
    intent.putExtra("orderType", 1);
    intent.putExtra("clientType", 1);
    startActivityForResult(intent, ADD_PRODUCT_REQUEST);
  }

  @OnClick(R.id.add_extra_price_btn) void onAddExtraPriceClick() {
    addExtraPrice();
  }

  /**
   * Shows a toast when no customer is chosen. When the customer brought no staff list, the click
   * does nothing.
   */
  @OnClick(R.id.item_contact) void onContactClick() {
    if (mSelectCustomerId == null) {
      ToastUtil.show(this, "请选择客户");
      return;
    }
    if (mSalesStaffs != null) {
      OrderStaffDialog dialog = new OrderStaffDialog();
      dialog.show(this, mSelectCustomerId, mContactId, new OrderStaffDialog.OnSelectStaffListener() {
        @Override public void onSelectStaff(Staff staff) {
          // A null staff from the dialog keeps the previous contact id and name.
          if (staff != null) {
            mContactId = staff.getId();
            mContact.setText(staff.getName());
          }
        }
      });
    }
  }

  /**
   * Passes the current remark so the editor starts from it. The result returns under
   * COMMENT_REQUEST.
   */
  @OnClick(R.id.item_remark) void onRemarkClick() {
    Intent intent = new Intent(this, CustomerCommentActivity.class);
    intent.putExtra("comment", mComment);
    startActivityForResult(intent, COMMENT_REQUEST);
  }

  /**
   * The picker opens on today's date. DatePicker's month and Calendar.set are both zero-based, so
   * no adjustment is needed; for example, month index 2 becomes 03 in the yyyy-MM-dd text.
   */
  @OnClick(R.id.item_dead_line) void onDeadLineClick() {
    Calendar cal = Calendar.getInstance();
    new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
      @Override public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        mDeadLine = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        mDeadLineText.setText(mDeadLine);
      }
    }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
  }

  /**
   * Uses the same picker flow for the customer-requested date, which is kept separately in
   * mCustomerRequestDeadLine.
   */
  @OnClick(R.id.need_dead_line_view) void onNeedDeadLineClick() {
    Calendar cal = Calendar.getInstance();
    new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
      @Override public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        mCustomerRequestDeadLine = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        mNeedDeadLineText.setText(mCustomerRequestDeadLine);
      }
    }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
  }

  /**
   * Sends the current address and customer ids. A result without a valid id is turned into a null
   * mAddressId in onActivityResult.
   */
  @OnClick(R.id.select_address) void onReceiveClick() {
    Intent intent = new Intent(this, AddressManagerActivity.class);
    intent.putExtra("addressId", mAddressId);
    intent.putExtra("customerId", mSelectCustomerId);
    startActivityForResult(intent, ADDRESS_REQUEST);
  }

  /**
   * Existing attachments are passed only when there are some, so otherwise the attach screen
   * starts empty. The cast holds for lists that came from getParcelableArrayListExtra, which
   * returns an ArrayList.
   */
  @OnClick(R.id.item_attach) void onAttachClick() {
    Intent intent = new Intent(this, AttachInfoActivity.class);
    if (mAttachItems != null && mAttachItems.size() > 0) {
      intent.putParcelableArrayListExtra("attachItems", (ArrayList<AttachItem>) mAttachItems);
    }
    startActivityForResult(intent, ATTACH_INFO_REQUEST);
  }

  /**
   * When each line carries its own date, the order-level date rows are hidden. The redraw lets
   * ProductView.setData show or hide each line's date fields.
   */
  @OnCheckedChanged(R.id.multi_date_switch) void onMultiDateChanged(boolean isCheck) {
    if (isCheck) {
      mItemDeadLine.setVisibility(View.GONE);
      mNeedDeadLineView.setVisibility(View.GONE);
    } else {
      mItemDeadLine.setVisibility(View.VISIBLE);
      mNeedDeadLineView.setVisibility(View.VISIBLE);
    }
    initProductContainer(false);
  }

  //选择审核流程
  @OnClick(R.id.reviewFlow) void onSelectReviewFlow() {
    // processId is null when no flow has been chosen yet. The selected flow comes back under
    // REVIEW_FLOW_REQUEST.
    Long processId = reviewFlowBean != null ? reviewFlowBean.getSourceData().getId() : null;
    startActivityForResult(ReviewFlowListActivity.Companion.newIntent(this, processId, 1), REVIEW_FLOW_REQUEST);
  }

  /**
   * The overloads all lead to the BigDecimal form, with 2 digits by default.
   * BigDecimal.valueOf(double) goes through the double's shortest text, so 0.1 stays 0.1.
   */
  private String getMultiCurrencyMoney(double money) {
    return getMultiCurrencyMoney(BigDecimal.valueOf(money));
  }

  private String getMultiCurrencyMoney(BigDecimal money) {
    return getMultiCurrencyMoney(money, 2);
  }

  private String getMultiCurrencyMoney(double money, int digits) {
    return getMultiCurrencyMoney(BigDecimal.valueOf(money), digits);
  }

  /**
   * With a currency held, the result is its sign plus ncFormatMoney(money, digits). Without one,
   * it falls back to China-locale currency formatting. Null money shows as zero with the matching
   * sign.
   */
  private String getMultiCurrencyMoney(BigDecimal money, int digits) {
    if (money == null) {
      if (mSelectMultiCurrency != null) {
        return mSelectMultiCurrency.getSign() + "0.00";
      } else {
        return "￥0.00";
      }
    }
    if (mSelectMultiCurrency != null) {
      return mSelectMultiCurrency.getSign() + FormatUtilKt.ncFormatMoney(money,digits);

    } else {
      // A new instance is created on each call, so the digit limit set here affects only this
      // call.
      NumberFormat format = NumberFormat.getCurrencyInstance(Locale.CHINA);
      format.setMaximumFractionDigits(digits);
      return format.format(money);
    }
  }

  @Override protected View onAppendView() {
    View view = getLayoutInflater().inflate(R.layout.view_supplier_new_order, null);
    ButterKnife.bind(this, view);
    //加载默认审核流程
    loadDefaultFlow();
    return view;
  }

  /**
   * Loads the approval processes of type 1 and selects the one flagged isDefault == 1. If several
   * are flagged, the last one wins. A failed request is ignored and leaves no flow chosen.
   */
  private void loadDefaultFlow() {
    ApiManager.INSTANCE.getApiService(this)
            .getApprovalRocesses(1)
            .compose(RxSchedulers.INSTANCE.io_main())
            .subscribe(new ResponseObserver<List<ApprovalProcesses>>() {
              @Override
              public void onSubscribe(Disposable d) {

              }

              @Override
              protected void onSuccess(@Nullable List<ApprovalProcesses> approvalProcesses) {
                // A hidden review flow (freeCustomer) keeps no default flow.
                if (approvalProcesses != null && rlReviewFlow.getVisibility() == View.VISIBLE) {
                  for (int i = 0; i < approvalProcesses.size(); i++) {
                    // The loop does not stop at the first match, so each flagged process
                    // overwrites reviewFlowBean and the label in turn.
                    if (approvalProcesses.get(i).isDefault() == 1) {
                      //设置默认审核流程
                      reviewFlowBean = new ReviewFlowBean(approvalProcesses.get(i), true);
                      mTvReviewName.setText(reviewFlowBean.getSourceData().getName());
                    }
                  }
                }
              }

              @Override
              protected void onFailed(int code, @NotNull String reason) {

              }
            });
  }

  /**
   * Sets up listeners, the default currency and contact, and the visibility rules from
   * configuration. It then hands off to freeCustomer, which may pick a customer asynchronously.
   */
  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getSupportActionBar().setTitle("新建订单");

    // Turning the special price on or off shows or hides its input. The recalculation then shows
    // or hides the struck-through old total.
    mSpecialPriceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          mSpecialEditLayout.setVisibility(View.VISIBLE);
        } else {
          mSpecialEditLayout.setVisibility(View.GONE);
        }
        updateTotalPrice();
      }
    });
    mSpecialPriceEdit.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      // A typed special price goes straight into the total without running updateTotalPrice. An
      // empty field counts as 0.
      @Override public void afterTextChanged(Editable s) {
        double specialPrice = 0;
        if (!mSpecialPriceEdit.getText().toString().isEmpty()) {
          specialPrice = Double.valueOf(mSpecialPriceEdit.getText().toString());
        }
        // In multi-currency mode the amount carries the selected currency's sign. Otherwise
        // DataFormatUtil formats it.
        if (SystemConfigHelper.INSTANCE.isMultiCurrency()) {
          mShouldTotalPrice.setText(getMultiCurrencyMoney(specialPrice));
        } else {
          mShouldTotalPrice.setText(DataFormatUtil.formatMoney(specialPrice));
        }
      }
    });

    // The default currency is id 1 with rate 1. This lets prices be requested before the user
    // picks a currency and gives getMultiCurrencyMoney a sign to show.
    mSelectMultiCurrency = new MultiCurrency();
    mSelectMultiCurrency.setId(1);
    mSelectMultiCurrency.setDesc("人民币");
    mSelectMultiCurrency.setEngDesc("CNY");
    mSelectMultiCurrency.setSign("￥");
    mSelectMultiCurrency.setRate(BigDecimal.valueOf(1));

    // The strike-through shows mOldShouldPay as the amount before discount or special price.
    mOldShouldPay.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    // Limits the special price input to 2 decimal places.
    EditUtil.decimalLimit(mSpecialPriceEdit, R.id.special_price_edit, 2);

    // The logged-in staff member is the default contact, until the contact dialog picks another.
    mContactId = AuthUserHelper.getAuthUser(this).getStaffId();
    mContact.setText(AuthUserHelper.getAuthUser(this).getStaffName());

    // No customer exists yet, so this disables the add buttons. The menu item does not exist yet
    // and is skipped.
    checkStatus();

    // Configuration flags decide which optional rows appear.
    if (SystemConfigHelper.INSTANCE.getCustomOrderNumber()) {
      itemCustomNumber.setVisibility(View.VISIBLE);
    } else {
      itemCustomNumber.setVisibility(View.GONE);
    }

    if (SystemConfigHelper.INSTANCE.getInputCustomerOrderNumber()) {
      mItemCustomerOrderNumber.setVisibility(View.VISIBLE);
    } else {
      mItemCustomerOrderNumber.setVisibility(View.GONE);
    }

    // The invoice switch starts from the configured default. Choosing a currency other than id 1
    // later forces it off.
    if (SystemConfigHelper.INSTANCE.getNeedInvoice()) {
      mInvoiceSwitch.setChecked(true);
    } else {
      mInvoiceSwitch.setChecked(false);
    }

    if (SystemConfigHelper.INSTANCE.getInputCustomerRequestDeadLine()) {
      mNeedDeadLineView.setVisibility(View.VISIBLE);
    } else {
      mNeedDeadLineView.setVisibility(View.GONE);
    }

    if (SystemConfigHelper.INSTANCE.isMultiCurrency()) {
      mMultiCurrencyLayout.setVisibility(View.VISIBLE);
    } else {
      mMultiCurrencyLayout.setVisibility(View.GONE);
    }

    //如果是免费版，设置默认客户
    freeCustomer();
  }

  /**
   * For paid_type 0 accounts, hides the special price and review flow and loads a fixed customer.
   * Other accounts keep the review-flow row visible and pick customers manually.
   */
  private void freeCustomer(){
    // Customer selection starts enabled. For paid_type 0 it is locked only after the fixed
    // customer arrives.
    findViewById(R.id.customer_arrow).setVisibility(View.VISIBLE);
    findViewById(R.id.select_customer).setEnabled(true);
    if (AuthUserHelper.getAuthUser(this).getPaid_type() == 0) {
      //隐藏特价选项
      findViewById(R.id.rlSpecialOfferLayout).setVisibility(View.GONE);
      // Requests the first page of customers and uses the first entry. An empty or failed result
      // leaves selection enabled.
      RestAPI.getInstance(this)
              .getFreeEnterprises(1, 0, "", new OnApiResponse<List<CustomerItem>>() {
                @Override
                public void success(List<CustomerItem> data) {
                  // The response can arrive after the activity started finishing. Returning early
                  // avoids updating its views.
                  if (isFinishing()) {
                    return;
                  }
                  if (data != null && !data.isEmpty()) {
                    CustomerItem customer = data.get(0);
                    mSelectCustomerId = customer.getId();
                    String name = customer.getName();
                    int currency = customer.getCurrency();
                    // The customer's staff list enables the contact picker in onContactClick.
                    mSalesStaffs = customer.getSalesStaffs();
                    mCustomerName.setText(name);
                    findViewById(R.id.customer_arrow).setVisibility(View.GONE);
                    findViewById(R.id.select_customer).setEnabled(false);

                    // The customer's default pay condition is applied by afterSelectedCustomer if
                    // present.
                    ItemNameId payContdition = customer.getDefaultPayCondition();

                    afterSelectedCustomer(currency, payContdition);
                  }
                }

                @Override
                public void failed(int code, String reason) {
                }
              });
      // With the flow row hidden and reviewFlowBean null, postData sends no approval process id.
      rlReviewFlow.setVisibility(View.GONE);
      reviewFlowBean=null;
    }else {
      rlReviewFlow.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Disposing stops pending price and address callbacks from reaching the views of a destroyed
   * activity.
   */
  @Override protected void onDestroy() {
    if (mRequestDisposable != null) {
      mRequestDisposable.dispose();
    }
    mDisposables.dispose();
    super.onDestroy();
  }

  /**
   * Every branch requires RESULT_OK, so a cancelled picker changes nothing.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == COMMENT_REQUEST && resultCode == RESULT_OK) {
      mComment = data.getStringExtra("comment");
      mRemarkText.setText(mComment);
    } else if (requestCode == ADD_PRODUCT_REQUEST && resultCode == RESULT_OK) {
      // After the merge, new prices are requested. If the request was skipped for lack of a
      // customer, currency or products, the rows are redrawn here; otherwise the response redraws
      // them.
      List<CartProduct> products = data.getParcelableArrayListExtra("products");
      addProducts(products);
      boolean priceRequestSent = getProductsPriceLis(null);
      if(!priceRequestSent){
        initProductContainer(false);
      }
    } else if (requestCode == ADDRESS_REQUEST && resultCode == RESULT_OK) {
      // A missing extra defaults to -1 and is stored as null.
      mAddressId = data.getLongExtra("addressId", -1);
      if (mAddressId < 0) {
        mAddressId = null;
      }
      String fullAddress = data.getStringExtra("fullAddress");
      mReceiveAddressText.setText(fullAddress);
      OrderAddress address =
          data.getParcelableExtra("orderAddress");
      if (address != null) {
        // The contact line comes from the returned address object and is left unchanged if that
        // object is missing.
        mReceiveContact.setText(address.getContacts() + " " + address.getMobile());
      }
    } else if (requestCode == ATTACH_INFO_REQUEST && resultCode == RESULT_OK) {
      // mAttachList is rebuilt from scratch each time, so removed attachments do not linger.
      mAttachItems = data.getParcelableArrayListExtra("attachItems");
      mAttachList.clear();
      if (mAttachItems != null && mAttachItems.size() > 0) {
        for (AttachItem item : mAttachItems) {
          // Each URL is the static base URL followed by the image name.
          String fileString = ApiConstants.getStaticUrl(this)  + item.getImageInfo().getName();
          String fileName = item.getImageInfo().getName();
          com.jaltero.bean.AttachInfo info = new com.jaltero.bean.AttachInfo();
          info.setName(fileName);
          info.setUrl(fileString);
          mAttachList.add(info);
        }
      }
    } else if (requestCode == SELECT_CUSTOMER_REQUEST && resultCode == RESULT_OK) {
      //选择客户/供应商
      mSelectCustomerId = data.getLongExtra("customerId", 0L);
      // The picker also returns the customer's currency code and default pay condition, which
      // afterSelectedCustomer applies.
      String name = data.getStringExtra("customerName");
      int currency = data.getIntExtra("currency", 0);
      mSalesStaffs = data.getParcelableArrayListExtra("salesStaffs");
      mCustomerName.setText(name);
      ItemNameId payCondition=data.getParcelableExtra("payCondition");
      afterSelectedCustomer(currency, payCondition);
    } else if (requestCode == EDIT_PRODUCT_REQUEST && resultCode == RESULT_OK) {
      // Lines are matched on both item id and copyId, because copies of one item share an item id.
      CartProduct orderProduct = data.getParcelableExtra("product");
      boolean isDelete = data.getBooleanExtra("isDelete", false);
      if (isDelete) {
        //删除商品
        for (CartProduct product : mProducts) {
          if (product.getItem_id().contentEquals(orderProduct.getItem_id())&&product.copyId.contentEquals(orderProduct.copyId)) {
            // The break ends the loop right after removal. Continuing the for-each over a list
            // that was just modified would throw ConcurrentModificationException.
            mProducts.remove(product);
            break;
          }
        }
      } else {
        for (CartProduct product : mProducts) {
          if (product.getItem_id().contentEquals(orderProduct.getItem_id())&&product.copyId.contentEquals(orderProduct.copyId)) {
            // Only price, quantity, tax rate, discount and comment are copied back from the edited
            // line. Every other field of the existing line stays as it was.
            product.setPrice(orderProduct.getPrice());
            product.setNumber(orderProduct.getNumber());
            product.setTax_rate(orderProduct.getTax_rate());
            product.setDiscount(orderProduct.getDiscount());
            product.setComment(orderProduct.getComment());
            break;
          }
        }
      }
      // Passing isEdit true stops cached server prices from overwriting the values just edited.
      initProductContainer(true);
    } else if (requestCode == SELECT_CURRENCY && resultCode == RESULT_OK) {
      // The new currency's sign and code are shown, and its rate fills the rate field. Prices are
      // then requested again in that currency.
      mSelectMultiCurrency = data.getParcelableExtra("multiCurrency");
      String sign = mSelectMultiCurrency.getSign();
      String currencyTypeStr = mSelectMultiCurrency.getEngDesc();
      mCurrencyType.setText(sign + " " + currencyTypeStr);
      mCurrencyType1.setText(currencyTypeStr);
      // toPlainString avoids exponent notation, so the rate field never shows something like 1E-3.
      mRateEdit.setText(mSelectMultiCurrency.getRate().toPlainString());
      boolean priceRequestSent = getProductsPriceLis(null);
      if(!priceRequestSent){
        initProductContainer(false);
      }
      // Currency id 1 hides the rate field and allows an invoice. Any other currency shows the
      // rate field and turns the invoice off and disables it.
      if (mSelectMultiCurrency.getId() == 1) {
        mRateEditLayout.setVisibility(View.GONE);
        mInvoiceSwitch.setEnabled(true);
        mInvoiceLabel.setText("开具发票");
      } else {
        mRateEditLayout.setVisibility(View.VISIBLE);
        mInvoiceSwitch.setEnabled(false);
        mInvoiceSwitch.setChecked(false);
        mInvoiceLabel.setText("外币暂不支持开发票");
      }
    } else if (requestCode == SELECT_PAY_CONDITION_REQUEST && resultCode == RESULT_OK) {
      // The id defaults to 0 if the extra is missing.
      payConditionId = data.getLongExtra("id", 0L);
      String payCondition = data.getStringExtra("name");
      mPayConditionText.setText(payCondition);
    } else if (requestCode == CUSTOM_ORDER_NUMBER_REQUEST && resultCode == RESULT_OK) {
      // The edited text is kept even if it is empty. Only null blocks submission.
      orderNumber = data.getStringExtra("text");
      customNumberText.setText(orderNumber);
    } else if (requestCode == CUSTOMER_ORDER_NUMBER_REQUEST && resultCode == RESULT_OK) {
      customerOrderNumber = data.getStringExtra("text");
      mCustomerOrderNumberText.setText(customerOrderNumber);
    }else if (requestCode == REVIEW_FLOW_REQUEST && resultCode == RESULT_OK) {
      reviewFlowBean = data.getParcelableExtra("reviewFlowBean");

      if (reviewFlowBean != null) {
        mTvReviewName.setText(reviewFlowBean.getSourceData().getName());
      }
    }
  }

  /**
   * Resets everything that depends on the previous customer. It loads prices, currency, address
   * and pay condition for the new one.
   */
  private void afterSelectedCustomer(int currency,ItemNameId payCondition) {
    // Redraws the rows at once unless multi-currency is on with no currency held. It then asks for
    // the new customer's prices, and their arrival redraws the rows again.
    if (!SystemConfigHelper.INSTANCE.isMultiCurrency()
        || mSelectMultiCurrency != null) {
      initProductContainer(false);
    }
    getProductsPriceLis(null);
    // loadAddressInfo's response hides this progress dialog.
    showProgressDialog();
    if (SystemConfigHelper.INSTANCE.isMultiCurrency()) {
      // In multi-currency mode, the customer's currency code is looked up once the currency list
      // has loaded. CNY hides the rate field and enables invoices. Any other currency with a known
      // rate shows that rate and turns invoices off. An unknown code keeps the previous currency.
      MultiCurrencyHelper.getInstance(this, new MultiCurrencyHelper.OnGetMultiCurrencyListener() {
        @Override public void onGetMultiCurrencySuccess() {
          MultiCurrencyHelper helper =
              MultiCurrencyHelper.getInstance(mSelfActivity);
          MultiCurrency currencyItem =
              helper.getMultiCurrency(currency);
          if (currencyItem != null) {
            mSelectMultiCurrency = currencyItem;
            mCurrencyType.setText(
                mSelectMultiCurrency.getSign() + " " + mSelectMultiCurrency.getEngDesc());
            mCurrencyType1.setText(mSelectMultiCurrency.getEngDesc());
          }
          // The rate field is hidden for CNY, so postData keeps rate 1.0 for it.
          if (currency == AppConstants.CURRENCY_TYPE_CNY) {
            mRateEditLayout.setVisibility(View.GONE);
            mInvoiceSwitch.setEnabled(true);
            mInvoiceLabel.setText("开具发票");
          } else {
            // A foreign currency without a rate leaves the rate field and invoice switch as they
            // were.
            if (currencyItem != null && currencyItem.getRate() != null) {
              mRateEditLayout.setVisibility(View.VISIBLE);
              mRateEdit.setText(DataFormatUtil.formatNumber(currencyItem.getRate()));
              mInvoiceSwitch.setEnabled(false);
              mInvoiceSwitch.setChecked(false);
              mInvoiceLabel.setText("外币暂不支持开发票");
            }
          }
        }

        @Override public void onGetMultiCurrencyFailed() {

        }
      });
    }

    //选择客户后，把之前选择的特价填写金额刷新
    mSpecialEditLayout.setVisibility(View.GONE);
    mSpecialPriceEdit.setText("");
    mSpecialPriceSwitch.setChecked(false);
    // Extra charges are cleared from both the container and the list, because updateTotalPrice and
    // postData read the list.
    mExtraPriceContainer.removeAllViews();
    mExtraPriceViews.clear();
    loadAddressInfo();
    // A customer without a default pay condition keeps the previously chosen one.
    if (payCondition != null) {
      payConditionId = payCondition.getId();
      mPayConditionText.setText(payCondition.getName());
    }
  }

  /**
   * Keeps the add buttons and the commit item in step with state. Adding needs a customer, and
   * committing also needs at least one line.
   */
  private void checkStatus() {
    if (mSelectCustomerId != null) {
      mAddProductBtn.setEnabled(true);
      mScanAddProductBtn.setEnabled(true);
      mAddExtraPriceBtn.setEnabled(true);
      if (mCommitMenuItem != null) {
        // mCommitMenuItem is null until onCreateOptionsMenu runs, so before then only the buttons
        // are updated.
        if (mProducts.size() > 0) {
          mCommitMenuItem.setEnabled(true);
        } else {
          mCommitMenuItem.setEnabled(false);
        }
      }
    } else {
      mAddProductBtn.setEnabled(false);
      mScanAddProductBtn.setEnabled(false);
      mAddExtraPriceBtn.setEnabled(false);
      if (mCommitMenuItem != null) {
        mCommitMenuItem.setEnabled(false);
      }
    }
  }

  /**
   * The commit item starts disabled. It changes only when a later initProductContainer runs
   * checkStatus.
   */
  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_supplier_new_order, menu);
    mCommitMenuItem = menu.findItem(R.id.commit);
    mCommitMenuItem.setEnabled(false);
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * With custom order numbers on, a null number stops submission with a toast. Otherwise both
   * paths go to commitOrder's duplicate check.
   */
  @Override protected void doOptionItemSelect(MenuItem item) {
    super.doOptionItemSelect(item);
    if (item.getItemId() == R.id.commit) {
      if (SystemConfigHelper.INSTANCE.getCustomOrderNumber()) {
        if (orderNumber == null) {
          ToastUtil.show(this, "请输入订单编号");
          return;
        }
        commitOrder();
      } else {
        commitOrder();
      }
    }
  }

  /**
   * Two lines count as the same when they share item id, code, attributes, name, price, tax rate,
   * discount and comment. Dates matter only with multi-date on, and null counts as empty. Lines
   * with different item ids are never the same.
   */
  private boolean compareSameProduct(CartProduct productA, CartProduct productB) {
    if (productA.getItem_id().equals(productB.getItem_id())) {
      if (!productA.getCode().equals(productB.getCode())) {
        return false;
      }
      if (!productA.getAttributes().equals(productB.getAttributes())) {
        return false;
      }
      if (!productA.getName().equals(productB.getName())) {
        return false;
      }
      // Price is a BigDecimal, and its equals also compares scale, so 10.0 and 10.00 count as
      // different.
      if (!productA.getPrice().equals(productB.getPrice())) {
        return false;
      }
      if (!productA.getTax_rate().equals(productB.getTax_rate())) {
        return false;
      }
      if (!productA.getDiscount().equals(productB.getDiscount())) {
        return false;
      }
      if (!productA.getComment().contentEquals(productB.getComment())) {
        return false;
      }
      // In multi-date mode, two otherwise equal lines with different dates stay separate lines.
      if (mMultiDateSwitch.isChecked()) {
        String deadLineA = productA.getDeadLine() == null ? "" : productA.getDeadLine();
        String deadLineB = productB.getDeadLine() == null ? "" : productB.getDeadLine();
        if (!deadLineA.contentEquals(deadLineB)) {
          return false;
        }
        String customerRequestDeadLineA = productA.getCustomerRequestDeadLine() == null ? ""
            : productA.getCustomerRequestDeadLine();
        String customerRequestDeadLineB = productB.getCustomerRequestDeadLine() == null ? ""
            : productB.getCustomerRequestDeadLine();
        if (!customerRequestDeadLineA.equals(customerRequestDeadLineB)) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Merges incoming lines into mProducts. An incoming line equal to an existing one adds its
   * quantity to it, so existing 2 plus incoming 3 gives 5. Any other line gets a fresh copyId and
   * is appended. Incoming lines are compared only with lines already present, not with each other.
   */
  private void addProducts(List<CartProduct> products) {
    if (mProducts.size() > 0) {
      List<CartProduct> newProducts = new ArrayList<>();
      for (CartProduct product : products) {
        boolean isSame = false;
        for (CartProduct productOld : mProducts) {
          if (compareSameProduct(product, productOld)) {
            isSame = true;
            BigDecimal quantity = productOld.getNumber().add(product.getNumber());
            productOld.setNumber(quantity);
            break;
          }
        }
        if (!isSame) {
          // The copyId is what onActivityResult uses to find this exact line after an edit.
          product.copyId = ConstantsKt.simpleUUID();
          newProducts.add(product);
        }
      }
      mProducts.addAll(newProducts);
    } else {
      for (CartProduct product : products) {
        product.copyId = ConstantsKt.simpleUUID();
      }
      mProducts.addAll(products);
    }
  }

  /**
   * Validates the form and builds a CreateOrderParam. It sends the order to the free or paid
   * endpoint depending on paid_type. Each failed check shows a toast and returns before the
   * progress dialog appears.
   */
  private void postData() {
    // In multi-date mode each line carries its own date, so the order-wide date is required only
    // otherwise.
    if (!mMultiDateSwitch.isChecked()) {
      if (mDeadLine == null) {
        ToastUtil.show(this, "请选择交货日期");
        return;
      }
    }
    double price =0d;
    List<ExtraPrice> extraPrices = new ArrayList<>();
    if (mExtraPriceViews.size() > 0) {
      for (ExtraPriceView view : mExtraPriceViews) {
        String name = view.getName();
        double value = view.getPrice();
        // The sum is built as the loop goes, but any incomplete row returns early, so a partial
        // sum is never used.
        price += value;
        if (name.isEmpty() || value == 0) {
          ToastUtil.show(this, "请输入完整额外收费项信息");
          return;
        } else {
          ExtraPrice extraPrice = new ExtraPrice();
          extraPrice.setName(name);
          extraPrice.setPrice(BigDecimal.valueOf(value));
          extraPrices.add(extraPrice);
        }
      }
      //有额外收费时，特价不能低于额外费用合计
      if (mSpecialPriceSwitch.isChecked()) {
        // For example, extras of 30 and 20 sum to 50. A special price of 40 is rejected, while 50
        // or more passes.
        double specialPrice = DataFormatUtil.formatByString(mSpecialPriceEdit.getText().toString());
        if (specialPrice < price) {
          ToastUtil.show(this, "特价价格不能低于额外费用");
          return;
        }
      }
    }
    // The rate defaults to 1.0. It is read from the field only while the field is visible and
    // filled.
    double rate = 1.0d;
    if (mRateEdit != null && mRateEdit.getVisibility() == View.VISIBLE
        && !mRateEdit.getText().toString().isEmpty()) {
      rate = Double.valueOf(mRateEdit.getText().toString());
    }
    Integer currency = 1;
    if (SystemConfigHelper.INSTANCE.isMultiCurrency()) {
      // In multi-currency mode, a currency other than id 1 needs a non-zero rate, and id 1 always
      // sends 1. Without multi-currency, currency stays 1 and the rate is whatever was read above.
      if (mSelectMultiCurrency.getId() != 1 && rate == 0) {
        ToastUtil.show(this, "请设置汇率");
        return;
      }
      if (mSelectMultiCurrency.getId() == 1) {
        rate = 1d;
      }
      currency = mSelectMultiCurrency.getId();
    }
    // The dialog appears only after all checks pass, and callback hides it on success or failure.
    showProgressDialog();

    // The special price is sent as the raw field text, and as null with the switch off.
    String specialPrice = null;
    int isSpecialPrice = 0;
    if (mSpecialPriceSwitch.isChecked()) {
      specialPrice = mSpecialPriceEdit.getText().toString();
      isSpecialPrice = 1;
    }

    CreateOrderParam param = new CreateOrderParam();
    param.setOrderNumber(orderNumber);
    param.setCustomerOrderNumber(customerOrderNumber);
    param.setCustomerId(mSelectCustomerId);
    //复核流程
    if(reviewFlowBean!=null){
    // Only a chosen flow sends an approval process id. paid_type 0 accounts always have none.
    param.setApprovalProcessId(reviewFlowBean.getSourceData().getId());
    }
    param.setComment(mComment);
    param.setCustomerAddressId(mAddressId);
    param.setSalesStaffId(mContactId);
    param.setDeadLine(mDeadLine);
    param.setCustomerRequestDeadLine(mCustomerRequestDeadLine);
    // 1 tells the server that the lines carry their own dates.
    param.setHasMoreDeadLine(mMultiDateSwitch.isChecked() ? 1 : 0);
    param.setPayConditionId(payConditionId);
    // An unchecked or disabled switch sends NO_INVOICE.
    param.setInvoiceType(mInvoiceSwitch.isChecked() ? AppConstants.NORMAL_INVOICE : AppConstants.NO_INVOICE);
    param.setCurrency(currency);
    param.setExchangeRate(rate);
    param.setHasSpecialPrice(isSpecialPrice);
    param.setSpecialPrice(specialPrice);
    List<CreateOrderParam.ProductsBean> products = new ArrayList<>();
    // One ProductsBean is built per line, in display order. BigDecimal amounts are sent as
    // doubles.
    for (CartProduct product : mProducts) {
      CreateOrderParam.ProductsBean item = new CreateOrderParam.ProductsBean();
      item.setItemId(product.getItem_id());
      item.setPrice(product.getPrice().doubleValue());
      item.setQuantity(product.getNumber().doubleValue());
      item.setDiscount(product.getDiscount().doubleValue());
      // Each row sends its own comment; an empty comment is sent as none.
      item.setComment(product.getComment() == null || product.getComment().isEmpty() ? null : product.getComment());
      item.setTaxRate(product.getTax_rate().doubleValue());
      item.setDeadLine(product.getDeadLine());
      item.setCustomerRequestDeadLine(product.getCustomerRequestDeadLine());
      // A line uses a sale unit only when its unit has a sale_unit_id above 0. It then sends the
      // unit id, name and both conversion quantities; otherwise useSaleUnit is 0.
      if (product.getProductUnit() != null
          && product.getProductUnit().getSale_equivalent() != null
          && product.getProductUnit().getSale_equivalent().getSale_unit_id() != null
          && product.getProductUnit().getSale_equivalent().getSale_unit_id() > 0) {
        item.setUseSaleUnit(1);
        SaleUnitBean saleUnitBean = new SaleUnitBean();
        saleUnitBean.setSaleUnitId(product.getProductUnit().getSale_equivalent().getSale_unit_id());
        saleUnitBean.setSaleUnitName(
            product.getProductUnit().getSale_equivalent().getSale_unit_name());
        saleUnitBean.setBaseUnitQuantity(
            product.getProductUnit().getSale_equivalent().getBase_to_sale_quantity());
        saleUnitBean.setSaleUnitQuantity(
            product.getProductUnit().getSale_equivalent().getSale_to_base_quantity());
        item.setSaleUnit(saleUnitBean);
      } else {
        item.setUseSaleUnit(0);
      }
      products.add(item);
    }
    param.setProducts(products);
    param.setExtraPrice(extraPrices);
    param.setAttachFiles(mAttachList);
    // paid_type 0 accounts post to createOrderFree and all others to createOrder. Both report to
    // callback.
    if (AuthUserHelper.getAuthUser(this).getPaid_type() == 0) {
      ApiManager.INSTANCE.getApiService(this).createOrderFree(param)
              .compose(RxSchedulers.INSTANCE.io_main())
              .subscribe(callback);
    } else {
      ApiManager.INSTANCE.getApiService(this).createOrder(param)
              .compose(RxSchedulers.INSTANCE.io_main())
              .subscribe(callback);
    }
  }

  /**
   * Checks every ordered pair of lines that share an item id. Identical pairs put the name in
   * sameProductList and block submission. Differing pairs put it in productList and ask for
   * confirmation before postData. For example, two identical "A" lines block, while two "A" lines
   * with different discounts only warn.
   */
  private void commitOrder() {
    List<String> sameProductList = new ArrayList<>();
    List<String> productList = new ArrayList<>();
    for (CartProduct product : mProducts) {
      for (CartProduct item : mProducts) {
        // Each pair is seen twice, as (a, b) and (b, a). The contains checks keep each name once.
        if (item != product && item.getItem_id().equals(product.getItem_id())) {
          if (compareSameProduct(item, product)) {
            if (!sameProductList.contains(item.getName())) {
              sameProductList.add(item.getName());
            }
          } else {
            if (!productList.contains(item.getName())) {
              productList.add(item.getName());
            }
          }
        }
      }
    }
    if (sameProductList.size() > 0) {
      // The names are coloured between start and end, so only they take the primary colour inside
      // the message.
      SpannableStringBuilder ssb = new SpannableStringBuilder("您添加了");
      int start = ssb.length();
      for (int i = 0; i < sameProductList.size(); i++) {
        ssb.append(sameProductList.get(i));
        if (i < sameProductList.size() - 1) {
          ssb.append("、");
        }
      }
      int end = ssb.length();
      ssb.setSpan(
          new ForegroundColorSpan(ContextCompat.getColor(this, com.jaltero.ncui.R.color.primary)),
          start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      // Identical lines get only an acknowledge button, so the user must edit or delete a line
      // before trying again.
      ssb.append("信息相同的同一产品，请修改后提交");
      new AlertDialog.Builder(this).setMessage(ssb)
          .setTitle("提示")
          .setPositiveButton("确定", null)
          .show();
    } else if (productList.size() > 0) {
      SpannableStringBuilder ssb = new SpannableStringBuilder("您添加了");
      int start = ssb.length();
      for (int i = 0; i < productList.size(); i++) {
        ssb.append(productList.get(i));
        if (i < productList.size() - 1) {
          ssb.append("、");
        }
      }
      int end = ssb.length();
      ssb.setSpan(
          new ForegroundColorSpan(ContextCompat.getColor(this, com.jaltero.ncui.R.color.primary)),
          start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      // Differing lines can still be submitted. Only the positive button reaches postData.
      ssb.append("多个包含不同信息的同一产品，点击确定继续提交");
      new AlertDialog.Builder(this).setMessage(ssb)
          .setTitle("提示")
          .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
              postData();
            }
          })
          .setNegativeButton("取消", null)
          .show();
    } else {
      // No item id repeats, so nothing needs confirming.
      postData();
    }
  }

  /**
   * Returns false without a request when there is no customer, currency or line; callers then
   * redraw the rows themselves. Otherwise it sends the lines, or just the given one, as a
   * URL-encoded JSON list of rootItemId and quantity, and returns true. The response stores the
   * prices and redraws the rows.
   */
  private boolean getProductsPriceLis(CartProduct product) {
    if (mSelectCustomerId == null || mSelectMultiCurrency == null) {
      return false;
    }
    // An empty list sends nothing, so no progress dialog appears for it.
    if (mProducts == null || mProducts.size() == 0) {
      return false;
    }
    List<CartProduct> productList = new ArrayList<>();
    // A single line is re-priced after its quantity changes. A null product re-prices every line.
    if (product != null) {
      productList.add(product);
    } else {
      productList.addAll(mProducts);
    }
    showProgressDialog();
    List<ParamObj> paramObj = new ArrayList<>();
    for (int i = 0; i < productList.size(); i++) {
      CartProduct cartProduct = productList.get(i);
      ParamObj obj = new ParamObj();
      obj.rootItemId = cartProduct.getRootItemId();
      obj.quantity = cartProduct.getNumber();
      paramObj.add(obj);
    }
    Gson gson = new Gson();
    String json = gson.toJson(paramObj);
    try {
      // The JSON is URL-encoded for the request. Java requires UTF-8 support, so this catch does
      // not run in practice.
      json = URLEncoder.encode(json, "utf-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    ApiManager.INSTANCE.getApiService(this)
        .getProductsPriceList(mSelectMultiCurrency.getId(),json, mSelectCustomerId)
        .compose(RxSchedulers.INSTANCE.io_main())
        .subscribe(new ResultObserver<List<ProductPriceAndTaxrate>>() {
          @Override
          public void onSubscribe(@NonNull Disposable disposable) {
            // Each call overwrites mRequestDisposable, and the composite keeps every subscription
            // for onDestroy.
            mRequestDisposable = disposable;
            mDisposables.add(disposable);
          }

          @Override
          protected void onSuccess(List<ProductPriceAndTaxrate> result) {
            hideProgressDialog();
            // Stored so initProductContainer can copy tax rates and prices into matching lines.
            productPriceAndTaxrates = result;
            initProductContainer(false);
          }

          @Override
          protected void onFailed(int code, String reason) {
            // On failure the old prices stay and the server's reason is shown.
            hideProgressDialog();
            ToastUtil.show(getBaseContext(), reason);
          }
        });

    return true;

  }

  /**
   * Sums each line rounded to 2 decimals. A discount of 0 or more is a percentage applied to
   * shouldPay, while oldShouldPay keeps the full amount; a negative discount means none. For
   * example, price 100, discount 90 and quantity 2 give shouldPay 180.00 and oldShouldPay 200.00.
   * Extra charges add to both totals, and an active special price replaces shouldPay.
   */
  private void updateTotalPrice() {
    boolean hasPriceFactor = false;
    double oldShouldPay = 0;
    double shouldPay = 0;
    for (CartProduct product : mProducts) {
      if (product.getDiscount().doubleValue() >= 0) {
        hasPriceFactor = true;
        shouldPay +=
            product.getPrice()
                .multiply(BigDecimal.valueOf(product.getDiscount().doubleValue() / 100))
                .multiply(product.getNumber())
                .setScale(2, RoundingMode.HALF_UP)
                .doubleValue();
        oldShouldPay +=
            product.getPrice().multiply(product.getNumber()).setScale(2, RoundingMode.HALF_UP).doubleValue();
      } else {
        oldShouldPay +=
            product.getPrice().multiply(product.getNumber()).setScale(2, RoundingMode.HALF_UP).doubleValue();
        shouldPay +=
            product.getPrice().multiply(product.getNumber()).setScale(2, RoundingMode.HALF_UP).doubleValue();
      }
    }
    if (mExtraPriceViews.size() > 0){
      for (ExtraPriceView view : mExtraPriceViews){
        oldShouldPay += view.getPrice();
        shouldPay += view.getPrice();
      }
    }
    // With a special price on, the old total always shows, and the typed amount (0 when empty)
    // becomes the total. Without it, the old total shows only if some line has a discount of 0 or
    // more.
    if (mSpecialPriceSwitch.isChecked()) {
      mOldShouldPay.setVisibility(View.VISIBLE);
      double specialPrice = 0;
      if (!mSpecialPriceEdit.getText().toString().isEmpty()) {
        specialPrice = Double.valueOf(mSpecialPriceEdit.getText().toString());
      }
      shouldPay = specialPrice;
      if (SystemConfigHelper.INSTANCE.isMultiCurrency()) {
        mOldShouldPay.setText(getMultiCurrencyMoney(oldShouldPay));
      } else {
        mOldShouldPay.setText(DataFormatUtil.formatMoney(oldShouldPay));
      }
    } else if (hasPriceFactor) {
      mOldShouldPay.setVisibility(View.VISIBLE);
      if (SystemConfigHelper.INSTANCE.isMultiCurrency()) {
        mOldShouldPay.setText(getMultiCurrencyMoney(oldShouldPay));
      } else {
        mOldShouldPay.setText(DataFormatUtil.formatMoney(oldShouldPay));
      }
    } else {
      mOldShouldPay.setVisibility(View.GONE);
    }
    // The same currency formatting rule as the special price watcher applies, so both writers of
    // mShouldTotalPrice look alike.
    if (SystemConfigHelper.INSTANCE.isMultiCurrency()) {
      mShouldTotalPrice.setText(getMultiCurrencyMoney(shouldPay));
    } else {
      mShouldTotalPrice.setText(DataFormatUtil.formatMoney(shouldPay));
    }
  }

  /**
   * Central redraw. It updates button state, applies pending server prices unless isEdit is true,
   * rebuilds every row and recalculates totals. An empty list shows the empty text instead.
   */
  private void initProductContainer(boolean isEdit) {
    checkStatus();
    if (mProducts == null || mProducts.size() == 0) {
      mEmptyText.setVisibility(View.VISIBLE);
      mProductsContainer.setVisibility(View.GONE);
      mShouldPayView.setVisibility(View.GONE);
    } else {
      // Server prices are matched on root item id and quantity. Every matching line takes the tax
      // rate and, when a price map exists, the price for the current currency id. A line whose
      // quantity changed since the request does not match and keeps its price.
      if (productPriceAndTaxrates != null && !isEdit) {
        for (int i = 0; i < productPriceAndTaxrates.size(); i++) {
          ProductPriceAndTaxrate productPriceAndTaxrate = productPriceAndTaxrates.get(i);
          for (int j = 0; j < mProducts.size(); j++) {
            CartProduct product = mProducts.get(j);
            if (productPriceAndTaxrate.getRootItemId().equals(product.getRootItemId()) && productPriceAndTaxrate
                    .getQuantity()
                    .equals(product.getNumber())) {
              product.setTax_rate(productPriceAndTaxrate.getTaxRate());
              if (productPriceAndTaxrate.getPriceMap() != null) {
                // The price map is keyed by the currency id as text.
                product.setPrice(productPriceAndTaxrate.getPriceMap().get(mSelectMultiCurrency.getId().toString()));
              }
            }
          }
        }
        // The cached list is applied once, so later rebuilds keep prices edited since.
        productPriceAndTaxrates = null;
      }
      mEmptyText.setVisibility(View.GONE);
      mProductsContainer.setVisibility(View.VISIBLE);
      mShouldPayView.setVisibility(View.VISIBLE);
      // Rows are rebuilt from scratch each time, so only mProducts carries line state across
      // redraws. A 1-pixel line follows each row.
      mProductsContainer.removeAllViews();
      for (CartProduct product : mProducts) {
        ProductView pv = new ProductView(this);
        pv.setData(product);
        mProductsContainer.addView(pv);
        View line = new View(this);
        line.setLayoutParams(
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        line.setBackgroundResource(R.color.line);
        mProductsContainer.addView(line);
      }
    }
    updateTotalPrice();
  }

  /**
   * The view for one order line. It changes its CartProduct in place and calls the activity to
   * redraw, re-price or edit. Each instance gets exactly one product, since initProductContainer
   * creates new rows on every redraw.
   */
  class ProductView extends FrameLayout {

    @BindView(R.id.item_name_text) TextView itemNameText;
    @BindView(R.id.item_attributes_text) TextView itemAttributesText;
    @BindView(com.jaltero.ncui.R.id.image_view) ImageView itemImageView;
    @BindView(R.id.item_price_label) TextView itemPriceLabel;
    @BindView(R.id.currency_type_1) TextView itemCurrencyType1;
    @BindView(R.id.currency_type_2) TextView itemCurrencyType2;
    @BindView(R.id.item_currency_1) TextView itemCurrency1;
    @BindView(R.id.item_currency_2) TextView itemCurrency2;
    @BindView(R.id.item_rate_2) TextView itemRate2;
    @BindView(R.id.number_layout) NumberLayout itemNumberLayout;
    @BindView(R.id.item_total_rate_price) TextView itemTotalRatePrice;
    @BindView(R.id.currency_type) TextView itemCurrencyType;
    @BindView(R.id.item_remark_edit) EditText itemRemarkEdit;
    @BindView(R.id.item_deadline) View itemDeadLine;
    @BindView(R.id.deadline_text) TextView deadLineText;
    @BindView(R.id.item_need_deadline) View itemNeedDeadlineView;
    @BindView(R.id.need_deadline_text) TextView itemNeedDeadlineText;
    @BindView(R.id.deadline_arrow) View itemDeadlineArrow;

    /**
     * The same object that mProducts holds, so changes made here change the order directly.
     */
    private CartProduct itemProduct;



    /**
     * remove(Object) drops the first element equal to itemProduct. The redraw then updates totals
     * and the commit button.
     */
    @OnClick(R.id.delete_btn) void onDeleteClick() {
      mProducts.remove(itemProduct);
      initProductContainer(false);
    }

    /**
     * paid_type 0 accounts cannot open the line editor. Others send the product, the currency when
     * multi-currency is on, and the customer id, and the result returns under
     * EDIT_PRODUCT_REQUEST.
     */
    @OnClick(R.id.order_modify) void onModifyClick() {
      if (AuthUserHelper.getAuthUser(NewOrderActivity.this).getPaid_type() == 0) {
        return;
      }
      Intent intent = new Intent(getBaseContext(), EditOrderProductActivity.class);
      intent.putExtra("product", itemProduct);
      if (SystemConfigHelper.INSTANCE.isMultiCurrency()) {
        intent.putExtra("multiCurrency", mSelectMultiCurrency);
      }
      intent.putExtra("mSelectCustomerId", mSelectCustomerId);
      NewOrderActivity.this.startActivityForResult(intent, EDIT_PRODUCT_REQUEST);
    }

    /**
     * The copy is inserted at this line's index, so it appears above and the original moves down
     * one place. The search uses CartProduct.equals, so the first equal element is the one found.
     */
    @OnClick(R.id.copy) void onCopyClick() {
      for (int i = 0;i < mProducts.size(); i ++){
        if (itemProduct.equals(mProducts.get(i))){
          mProducts.add(i,itemProduct.copy());
          break;
        }
      }
      initProductContainer(false);
    }

    /**
     * The chosen per-line delivery date is stored on the product and shown at once, without a
     * redraw.
     */
    @OnClick(R.id.item_deadline) void onDeadlineClick() {
      Calendar cal = Calendar.getInstance();
      new DatePickerDialog(mSelfActivity, new DatePickerDialog.OnDateSetListener() {
        @Override public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
          Calendar calendar = Calendar.getInstance();
          calendar.set(year, month, dayOfMonth);
          String date = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
          deadLineText.setText(date);
          itemProduct.setDeadLine(date);
        }
      }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Works like the delivery date, but for the customer-requested date of this line.
     */
    @OnClick(R.id.item_need_deadline) void onNeedDeadlineClick() {
      Calendar cal = Calendar.getInstance();
      new DatePickerDialog(mSelfActivity, new DatePickerDialog.OnDateSetListener() {
        @Override public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
          Calendar calendar = Calendar.getInstance();
          calendar.set(year, month, dayOfMonth);
          String date = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
          itemNeedDeadlineText.setText(date);
          itemProduct.setCustomerRequestDeadLine(date);
        }
      }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Inflates and binds the row, then sets the quantity input's decimal places from
     * configuration. It also keeps the product's comment and mCommentMap in step with the remark
     * field.
     */
    public ProductView(@android.support.annotation.NonNull Context context) {
      super(context);
      getLayoutInflater().inflate(R.layout.new_order_product, this);
      ButterKnife.bind(this, this);
      // The number of decimals the quantity input accepts comes from configuration.
      itemNumberLayout.setDecimalLimit(SystemConfigHelper.INSTANCE.getLengthOfQuantity());
      itemRemarkEdit.addTextChangedListener(new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // An empty remark removes the map entry but still stores the empty text on the product.
        @Override public void afterTextChanged(Editable s) {
          String comment = itemRemarkEdit.getText().toString();
          if (comment.isEmpty()) {
            mCommentMap.remove(itemProduct.getItem_id());
          } else {
            mCommentMap.put(itemProduct.getItem_id(), comment);
          }
          itemProduct.setComment(comment);
        }
      });

      // This is the constructor's default. setData may change it again depending on the multi-date
      // switch.
      if (SystemConfigHelper.INSTANCE.getInputCustomerRequestDeadLine()) {
        itemNeedDeadlineView.setVisibility(View.VISIBLE);
      } else {
        itemNeedDeadlineView.setVisibility(View.GONE);
      }
    }

    /**
     * Fills the row from a product and attaches the quantity listener. In multi-date mode it can
     * also write the order-wide dates into the product.
     */
    public void setData(CartProduct product) {
      // Assigned first because the setText calls below fire the remark watcher, which reads
      // itemProduct.
      itemProduct = product;
      itemNameText.setText(product.getCode() + "  " + product.getName());
      itemAttributesText.setText(AppConstants.formatAttributes(product.getAttributes()));
      // Picasso loads a thumbnail URL built from the product's image. The placeholder shows while
      // loading and when the product has no image.
      if (SystemConfigHelper.INSTANCE.getShowImageUrl()) {
        itemImageView.setVisibility(View.VISIBLE);
        if (product.getImageUrl() != null && !product.getImageUrl().isEmpty()) {
          String imageUrl = ImageUtil.getQiniuThumbnail(product.getImageUrl());
          Picasso.with(getContext())
              .load(imageUrl)
              .placeholder(com.jaltero.ncui.R.drawable.ic_placeholder_small)
              .into(itemImageView);
        } else {
          itemImageView.setImageResource(com.jaltero.ncui.R.drawable.ic_placeholder_small);
        }
      } else {
        itemImageView.setVisibility(View.GONE);
      }
      // The number is set before this listener is attached, so this listener never sees the
      // initial value.
      itemNumberLayout.setNumber(product.getNumber().doubleValue());
      itemNumberLayout.setOnNumberChangedListener(new NumberLayout.OnNumberChangedListener() {
        // A quantity change updates the row total at once and stores the new quantity. It then
        // asks the server for this line's price at that quantity and recalculates the order total;
        // the price response later redraws every row.
        @Override public void onNumberChanged(double number) {
          itemTotalRatePrice.setText(DataFormatUtil.formatMoney(
              itemProduct.getPrice().doubleValue() * number));
          itemProduct.setNumber(BigDecimal.valueOf(number));
          getProductsPriceLis(itemProduct);
          updateTotalPrice();
        }
      });

      if (product.getComment() != null && !product.getComment().isEmpty()) {
        itemRemarkEdit.setText(product.getComment());
      } else {
        itemRemarkEdit.setText("");
      }
      // The label shows the tax rate, so a 13 rate reads as 13%.
      itemPriceLabel.setText("含税(" + product.getTax_rate() + "%)单价");
      // A negative discount means none and shows blank.
      if (product.getDiscount().doubleValue() < 0) {
        itemRate2.setText("");
      } else {
        itemRate2.setText(DataFormatUtil.formatNumber(product.getDiscount()) + "%");
      }
      BigDecimal totalPrice = product.getPrice().multiply(product.getNumber());
      // The tax-exclusive unit price is price / (1 + rate / 100). For example, 113 at a 13 rate
      // gives 100.
      double noTaxPrice = product.getPrice().doubleValue() / (1 + product.getTax_rate().doubleValue() / 100);
      if (SystemConfigHelper.INSTANCE.isMultiCurrency()
          && mSelectMultiCurrency != null) {
          itemTotalRatePrice.setText(getMultiCurrencyMoney(totalPrice));
          itemCurrencyType.setVisibility(View.VISIBLE);
          itemCurrencyType1.setVisibility(View.VISIBLE);
          itemCurrencyType2.setVisibility(View.VISIBLE);
          itemCurrencyType.setText(mSelectMultiCurrency.getEngDesc());
          itemCurrencyType1.setText(mSelectMultiCurrency.getEngDesc());
          itemCurrencyType2.setText(mSelectMultiCurrency.getEngDesc());
          // Unit prices show up to 6 decimals, while the line total uses the 2-digit default.
          itemCurrency1.setText(getMultiCurrencyMoney(product.getPrice(),6));
          itemCurrency2.setText(getMultiCurrencyMoney(noTaxPrice, 6));
      }else {
        itemTotalRatePrice.setText(DataFormatUtil.formatMoney(totalPrice));
        itemCurrencyType.setVisibility(View.GONE);
        itemCurrencyType1.setVisibility(View.GONE);
        itemCurrencyType2.setVisibility(View.GONE);
        itemCurrency1.setText(DataFormatUtil.formatSpecialMoney(product.getPrice()));
        itemCurrency2.setText(DataFormatUtil.formatSpecialMoney(noTaxPrice));
      }

      if (mMultiDateSwitch.isChecked()) {
        itemDeadLine.setVisibility(View.VISIBLE);
        // In multi-date mode, a line without a date takes the order-wide date and keeps it, so
        // later changes to the order date no longer reach that line.
        if (product.getDeadLine() == null && mDeadLine != null) {
          deadLineText.setText(mDeadLine);
          product.setDeadLine(mDeadLine);
        } else {
          deadLineText.setText(product.getDeadLine());
        }
        if (SystemConfigHelper.INSTANCE.getInputCustomerRequestDeadLine()) {
          itemNeedDeadlineView.setVisibility(View.VISIBLE);
          if (product.getCustomerRequestDeadLine() == null && mCustomerRequestDeadLine != null) {
            itemNeedDeadlineText.setText(mCustomerRequestDeadLine);
            product.setCustomerRequestDeadLine(mCustomerRequestDeadLine);
          } else {
            itemNeedDeadlineText.setText(product.getCustomerRequestDeadLine());
          }
        }
      } else {
        itemDeadLine.setVisibility(View.GONE);
        // Outside multi-date mode the per-line customer date row is hidden, leaving the
        // order-level row in use.
        if (SystemConfigHelper.INSTANCE.getInputCustomerRequestDeadLine()) {
          itemNeedDeadlineView.setVisibility(View.GONE);
        }
      }
    }
  }

  /**
   * Adds a blank extra-charge row to both the container and mExtraPriceViews. Its close callback
   * removes it from both, hides the container once empty and recalculates.
   */
  private void addExtraPrice() {
    mExtraPriceContainer.setVisibility(View.VISIBLE);
    ExtraPriceView priceView = new ExtraPriceView(this);
    priceView.setOnCloseListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        mExtraPriceContainer.removeView(v);
        // v is the ExtraPriceView itself, because onCloseClick passes this, so remove(Object)
        // finds it in the list.
        mExtraPriceViews.remove(v);
        if (mExtraPriceViews.size() == 0) {
          mExtraPriceContainer.setVisibility(View.GONE);
        }
        updateTotalPrice();
      }
    });
    mExtraPriceContainer.addView(priceView);
    mExtraPriceViews.add(priceView);
  }

  /**
   * One editable extra charge. updateTotalPrice and postData read its name and amount when they
   * need them.
   */
  class ExtraPriceView extends FrameLayout {

    @BindView(R.id.name_edit) EditText nameEdit;
    @BindView(R.id.price_edit) EditText priceEdit;
    @BindView(R.id.currency_label) TextView currencyLabel;
    private OnClickListener closeListener;

    @OnClick(R.id.close_btn) void onCloseClick() {
      if (closeListener != null) {
        closeListener.onClick(this);
      }
    }

    public ExtraPriceView(Context context) {
      super(context);
      getLayoutInflater().inflate(R.layout.item_add_extra_price, this);
      ButterKnife.bind(this, this);
      // The sign appears only in multi-currency mode, and it is set once, so a row keeps the sign
      // it was created with.
      if (SystemConfigHelper.INSTANCE.isMultiCurrency() && mSelectMultiCurrency != null) {
        currencyLabel.setText(mSelectMultiCurrency.getSign());
      }

      // Limits the amount to 2 decimal places, like the special price.
      EditUtil.decimalLimit(priceEdit, R.id.price_edit, 2);
      priceEdit.addTextChangedListener(new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Each edit of the amount recalculates the order total.
        @Override public void afterTextChanged(Editable s) {
          updateTotalPrice();
        }
      });
    }

    public void setOnCloseListener(OnClickListener listener) {
      this.closeListener = listener;
    }

    public String getName() {
      return nameEdit.getText().toString();
    }

    /**
     * The amount is parsed from the current text on every call, so no value is cached.
     */
    public double getPrice() {
      return DataFormatUtil.formatByString(priceEdit.getText().toString());
    }
  }

  /**
   * Clears the previous address, then loads the customer's addresses and shows the one flagged
   * default_address == 1. Its country, province, city, district and street are joined without
   * separators. Either outcome hides the progress dialog from afterSelectedCustomer.
   */
  private void loadAddressInfo() {
    // Cleared first, so a customer with no default address does not keep the previous customer's
    // address.
    mAddressId = null;
    mReceiveAddressText.setText("");
    mReceiveContact.setText("");
    ApiManager.INSTANCE.getApiService(this).orderAddress(mSelectCustomerId)
            .compose(RxSchedulers.INSTANCE.io_main())
            .subscribe(new ResultObserver<List<OrderAddress>>() {
              @Override
              protected void onSuccess(List<OrderAddress> data) {
                hideProgressDialog();
                if (data != null && data.size() > 0) {
                  for (OrderAddress address : data) {
                    // The loop does not stop at the first match, so with several flagged addresses
                    // the last one fills the fields.
                    if (address.getDefault_address() == 1) {
                      mAddressId = address.getId();
                      StringBuilder builder = new StringBuilder();
                      // Each part is added only when present, so missing parts simply drop out of
                      // the text.
                      if (address.getCountry() != null) {
                        builder.append(address.getCountry().getName());
                      }
                      if (address.getProvince() != null) {
                        builder.append(address.getProvince().getName());
                      }
                      if (address.getCity() != null) {
                        builder.append(address.getCity().getName());
                      }
                      if (address.getDistrict() != null) {
                        builder.append(address.getDistrict().getName());
                      }
                      if (address.getAddress() != null) {
                        builder.append(address.getAddress());
                      }
                      mReceiveAddressText.setText(builder.toString());
                      mReceiveContact.setText(address.getContacts() + " " + address.getMobile());
                    }
                  }
                }
              }

              @Override
              protected void onFailed(int code, String reason) {
                hideProgressDialog();
              }

              @Override
              public void onSubscribe(@NonNull Disposable disposable) {
                mRequestDisposable = disposable;
                mDisposables.add(disposable);
              }
            });
  }

  /**
   * A plain holder for one line's order fields, with getters and setters. Boxed fields start as
   * null, and taxRate and useSaleUnit start at 0.
   */
  class ProductItem {
    private String id;
    private Double quantity;
    private Double price;
    private String comment;
    private Double discount;
    private String deadLine;
    private double taxRate;
    private String customerRequestDeadLine;
    private int useSaleUnit;
    private Long saleUnitId;
    private String saleUnitName;
    private BigDecimal baseUnitQuantity;
    private BigDecimal saleUnitQuantity;

    public String getCustomerRequestDeadLine() {
      return customerRequestDeadLine;
    }

    public void setCustomerRequestDeadLine(String customerRequestDeadLine) {
      this.customerRequestDeadLine = customerRequestDeadLine;
    }

    public int getUseSaleUnit() {
      return useSaleUnit;
    }

    public void setUseSaleUnit(int useSaleUnit) {
      this.useSaleUnit = useSaleUnit;
    }

    public Long getSaleUnitId() {
      return saleUnitId;
    }

    public void setSaleUnitId(Long saleUnitId) {
      this.saleUnitId = saleUnitId;
    }

    public String getSaleUnitName() {
      return saleUnitName;
    }

    public void setSaleUnitName(String saleUnitName) {
      this.saleUnitName = saleUnitName;
    }

    public BigDecimal getBaseUnitQuantity() {
      return baseUnitQuantity;
    }

    public void setBaseUnitQuantity(BigDecimal baseUnitQuantity) {
      this.baseUnitQuantity = baseUnitQuantity;
    }

    public BigDecimal getSaleUnitQuantity() {
      return saleUnitQuantity;
    }

    public void setSaleUnitQuantity(BigDecimal saleUnitQuantity) {
      this.saleUnitQuantity = saleUnitQuantity;
    }

    public String getDeadLine() {
      return deadLine;
    }

    public void setDeadLine(String deadLine) {
      this.deadLine = deadLine;
    }

    public Double getDiscount() {
      return discount;
    }

    public void setDiscount(Double discount) {
      this.discount = discount;
    }

    public double getTaxRate() {
      return taxRate;
    }

    public void setTaxRate(double taxRate) {
      this.taxRate = taxRate;
    }

    public String getId() {
      return id;
    }

    public void setId(String id) {
      this.id = id;
    }

    public Double getQuantity() {
      return quantity;
    }

    public void setQuantity(Double quantity) {
      this.quantity = quantity;
    }

    public Double getPrice() {
      return price;
    }

    public void setPrice(Double price) {
      this.price = price;
    }

    public String getComment() {
      return comment;
    }

    public void setComment(String comment) {
      this.comment = comment;
    }
  }

  /**
   * Shared observer for both create endpoints. On success it hides progress, confirms, returns
   * RESULT_OK, logs an analytics event and closes the screen. On failure it shows the server's
   * reason and keeps the form open for another try.
   */
  private ResultObserver callback = new ResultObserver() {
    @Override
    public void onSubscribe(@NonNull Disposable disposable) {
      mRequestDisposable = disposable;
    }

    @Override
    protected void onSuccess(Object result) {
      hideProgressDialog();
      ToastUtil.show(getBaseContext(), getString(R.string.order_commit_success));
      setResult(RESULT_OK);
      AnalyticsUtil.INSTANCE.createOrderEvent(mSelfActivity);
      finish();
    }

    @Override
    protected void onFailed(int code, String reason) {
      hideProgressDialog();
      ToastUtil.show(getBaseContext(), reason);
    }
  };
}
