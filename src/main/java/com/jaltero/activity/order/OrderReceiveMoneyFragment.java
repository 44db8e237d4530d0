/*
 * Shows one order's receive-money record as a list: a header row with the customer name and the
 * total, paid and unpaid amounts, then one row per payment. Once the activity exists, the fragment
 * reads the order id and type from its arguments. It fetches the system configuration first and
 * only then the record, because both kinds of row read the multi-currency flag from that
 * configuration. The inner adapter and holders read the fragment's fields directly. A single
 * Disposable tracks the latest request so it can be cancelled when the view is destroyed.
 */
package com.jaltero.activity.order;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jaltero.AppConstants;
import com.jaltero.api.ApiManager;
import com.jaltero.api.ResultObserver;
import com.jaltero.api.RxSchedulers;
import com.jaltero.bean.AuthUser;
import com.jaltero.bean.OrderReceiveMoney;
import com.jaltero.bean.SystemConfig;
import com.jaltero.helper.AuthUserHelper;
import com.jaltero.helper.MultiCurrencyHelper;
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration;
import com.jaltero.procedure.R;
import com.jaltero.util.DataFormatUtil;
import com.jaltero.widgets.ProgressView;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

public class OrderReceiveMoneyFragment extends Fragment {

  /**
   * Both are filled by the binding class during onCreateView and nulled in onDestroyView.
   */
  @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
  @BindView(R.id.layout_progress) ProgressView mProgress;
  private Unbinder unbinder;
  private String mCustomerName;
  /**
   * This is the header's customer-name view, handed over by HeaderHolder's constructor so that
   * setCustomerNameAndStatus can update it directly. It stays null until the header row is first
   * created.
   */
  private TextView mCustomerNameText;
  /**
   * Holds the handle of the most recently subscribed request, which onDestroyView disposes.
   */
  private Disposable mRequestDisposable;
  private RecordAdapter mAdapter;
  private int mType;
  private OrderReceiveMoney mData;
  private Long mOrderId;
  private MultiCurrencyHelper mCurrencyHelper;
  /**
   * Set before any record request is made. Every header and row bind reads its multi-currency
   * flag.
   */
  private SystemConfig mSystemConfig;
  private AuthUser mUser;

  /**
   * Sets no arguments. The caller must attach an int "type" and a long "orderId" before
   * onActivityCreated reads them from getArguments(). A missing long key reads as 0.
   */
  public static OrderReceiveMoneyFragment newInstance() {
    return new OrderReceiveMoneyFragment();
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View rootView = inflater.inflate(com.jaltero.newcorepro.R.layout.fragment_recyclerview, null);
    unbinder = ButterKnife.bind(this, rootView);
    return rootView;
  }

  @Override public void onDestroyView() {
    // Unbinding clears mRecyclerView and mProgress first. Disposing the pending request afterwards
    // stops its callbacks from reaching those cleared fields.
    unbinder.unbind();
    if (mRequestDisposable != null) mRequestDisposable.dispose();
    super.onDestroyView();
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    mType = getArguments().getInt("type");
    mOrderId = getArguments().getLong("orderId");
    mUser = AuthUserHelper.getAuthUser(getActivity());

    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    // The transparent dividers of padding_divider height only add spacing between rows, including
    // after the last row.
    mRecyclerView.addItemDecoration(
        new HorizontalDividerItemDecoration.Builder(getActivity())
            .size((int) getResources().getDimension(com.jaltero.newcorepro.R.dimen.padding_divider))
            .color(Color.TRANSPARENT)
            .showLastDivider()
            .build());

    mAdapter = new RecordAdapter();
    mRecyclerView.setAdapter(mAdapter);
    mCurrencyHelper = MultiCurrencyHelper.getInstance(getActivity());
    // Starts the chain: the configuration loads first, and its success callback then calls
    // loadData.
    loadSystemConfig();
  }

  /**
   * Stores the name for later header binds. If the header already exists, the name shows at once,
   * falling back to the purchase_no_supplier text in red when the name is null or empty.
   */
  public void setCustomerNameAndStatus(String customerName, int status) {
    mCustomerName = customerName;
    if (mCustomerNameText != null) {
      if (mCustomerName == null || mCustomerName.isEmpty()) {
        mCustomerNameText.setText(com.jaltero.newcorepro.R.string.purchase_no_supplier);
        mCustomerNameText.setTextColor(
            ContextCompat.getColor(getActivity(), com.jaltero.inventory.R.color.text_red));
      } else {
        mCustomerNameText.setText(mCustomerName);
        mCustomerNameText.setTextColor(
            ContextCompat.getColor(getActivity(), com.jaltero.ncui.R.color.primary_text));
      }
    }
    // Reloads the record only once the configuration has arrived. Before that, the configuration
    // callback will load the record anyway.
    if (mSystemConfig != null) loadData();
  }

  private void loadSystemConfig() {
    ApiManager.INSTANCE.getApiService(getActivity())
        .systemConfig()
        .compose(RxSchedulers.INSTANCE.io_main())
        .subscribe(new ResultObserver<SystemConfig>() {
          @Override protected void onSuccess(SystemConfig systemConfig) {
            mSystemConfig = systemConfig;
            loadData();
          }

          // Shows the error in the progress view with a retry action that restarts from the
          // configuration request.
          @Override protected void onFailed(int code, String error) {
            mProgress.failed(error, new View.OnClickListener() {
              @Override public void onClick(View view) {
                mProgress.show();
                loadSystemConfig();
              }
            });
          }

          @Override public void onSubscribe(@NonNull Disposable d) {
            mRequestDisposable = d;
          }
        });
  }

  private void loadData() {
    ApiManager.INSTANCE.getApiService(getActivity())
        .receiveMoneyRecord(mOrderId, mType)
        .compose(RxSchedulers.INSTANCE.io_main())
        .subscribe(new ResultObserver<OrderReceiveMoney>() {
          @Override protected void onSuccess(OrderReceiveMoney orderReceiveMoney) {
            mProgress.hide();
            mData = orderReceiveMoney;
            // When the multi-currency flag is 0, the record's currency is forced to the CNY
            // constant. Every amount formatted later then uses that currency, whatever the server
            // sent.
            if (mSystemConfig.getMulti_currency() == 0) mData.setCurrency(AppConstants.CURRENCY_TYPE_CNY);
            mAdapter.notifyDataSetChanged();
          }

          @Override protected void onFailed(int code, String error) {
            mProgress.failed(error, new View.OnClickListener() {
              @Override public void onClick(View view) {
                mProgress.show();
                loadData();
              }
            });
          }

          @Override public void onSubscribe(@NonNull Disposable d) {
            // Only one request is tracked, so a new load cancels the previous one. For example, a
            // reload from setCustomerNameAndStatus replaces a load that is still in flight.
            if (mRequestDisposable != null) mRequestDisposable.dispose();
            mRequestDisposable = d;
          }
        });
  }

  class RecordAdapter extends RecyclerView.Adapter {
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      if (viewType == 0) {
        return new HeaderHolder(LayoutInflater.from(getActivity())
            .inflate(com.jaltero.newcorepro.R.layout.header_order_receive_money, parent, false));
      } else {
        return new RecordHolder(LayoutInflater.from(getActivity())
            .inflate(com.jaltero.newcorepro.R.layout.order_receive_money_record, parent, false));
      }
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // Position 0 is the header, so payment i sits at adapter position i + 1. After this shift,
      // position 3 binds payments.get(2). The type check adds the 1 back so it tests the original
      // position.
      position -= 1;
      if (getItemViewType(position + 1) == 0) {
        HeaderHolder headerHolder = (HeaderHolder) holder;
        headerHolder.update();
      } else {
        OrderReceiveMoney.Payment data = mData.getPayments().get(position);
        RecordHolder recordHolder = (RecordHolder) holder;
        recordHolder.update(data);
      }
    }

    @Override public int getItemCount() {
      // Counts one header row plus one row per payment. Before a record arrives there are zero
      // rows, so no holder is bound while mData is null.
      return mData == null ? 0 : mData.getPayments().size() + 1;
    }

    @Override public int getItemViewType(int position) {
      if (position == 0) return 0;
      return 1;
    }
  }

  class HeaderHolder extends RecyclerView.ViewHolder {
    @BindView(com.jaltero.newcorepro.R.id.customer_name) TextView customerName;
    @BindView(com.jaltero.newcorepro.R.id.currency_type1) TextView itemCurrencyType1;
    @BindView(com.jaltero.newcorepro.R.id.currency_type2) TextView itemCurrencyType2;
    @BindView(com.jaltero.newcorepro.R.id.currency_type3) TextView itemCurrencyType3;
    @BindView(com.jaltero.newcorepro.R.id.delivery_money) TextView deliveryMoney;
    @BindView(com.jaltero.newcorepro.R.id.paid_money) TextView paidMoney;
    @BindView(com.jaltero.newcorepro.R.id.unpaid_money) TextView unpaidMoney;
    @BindView(com.jaltero.newcorepro.R.id.paid_label) TextView paidLabel;
    @BindView(com.jaltero.newcorepro.R.id.unpaid_label) TextView unpaidLabel;
    @BindView(com.jaltero.newcorepro.R.id.extra_paid) TextView extraPaid;
    @BindView(com.jaltero.newcorepro.R.id.pay_header2) View itemPayHeader2;

    public HeaderHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      mCustomerNameText = customerName;

      // Chooses the first pair of label texts when type is 1 with a nonzero paid type, or when the
      // client type is 2. Otherwise it uses the second pair. The same test later picks the wording
      // of the extra-paid line.
      if ((mType == 1 && mUser.getPaid_type() != 0) || (mUser.getClient_type() == 2)) {
        paidLabel.setText("已收");
        unpaidLabel.setText("尚未");
      } else {
        paidLabel.setText("已付");
        unpaidLabel.setText("尚未");
      }
    }

    public void update() {
      if (mCustomerName == null || mCustomerName.isEmpty()) {
        mCustomerNameText.setText(com.jaltero.newcorepro.R.string.purchase_no_supplier);
        mCustomerNameText.setTextColor(
            ContextCompat.getColor(getActivity(), com.jaltero.inventory.R.color.text_red));
      } else {
        mCustomerNameText.setText(mCustomerName);
        mCustomerNameText.setTextColor(
            ContextCompat.getColor(getActivity(), com.jaltero.ncui.R.color.primary_text));
      }

      // A flag of 1 shows the currency's English description beside all three amounts. Any other
      // value hides the three labels.
      if (mSystemConfig.getMulti_currency() == 1) {
        itemCurrencyType1.setVisibility(View.VISIBLE);
        itemCurrencyType2.setVisibility(View.VISIBLE);
        itemCurrencyType3.setVisibility(View.VISIBLE);
        String currencyDesc =
            mCurrencyHelper.getMultiCurrency(mData.getCurrency()).getEngDesc();
        itemCurrencyType1.setText(currencyDesc);
        itemCurrencyType2.setText(currencyDesc);
        itemCurrencyType3.setText(currencyDesc);
      } else {
        itemCurrencyType1.setVisibility(View.GONE);
        itemCurrencyType2.setVisibility(View.GONE);
        itemCurrencyType3.setVisibility(View.GONE);
      }
      deliveryMoney.setText(
          mCurrencyHelper.getMultiCurrencyMoney(mData.getCurrency(), mData.getRealPrice()));
      paidMoney.setText(
          mCurrencyHelper.getMultiCurrencyMoney(mData.getCurrency(), mData.getPaid_price()));
      // The unpaid amount is the real price minus the paid price, computed in doubles. A negative
      // result means overpayment: with a real price of 100 and paid 120 it is -20, so unpaid shows
      // 0 and the extra line shows 20.
      double unpaidPrice = mData.getRealPrice().doubleValue() - mData.getPaid_price().doubleValue();
      if (unpaidPrice < 0) {
        unpaidMoney.setText(DataFormatUtil.formatMoney(0.0));
        extraPaid.setVisibility(View.VISIBLE);
        if ((mType == 1 && mUser.getPaid_type() != 0) || (mUser.getClient_type() == 2)) {
          String extraStr = "";
          // A pay type of 1 appends an extra note to the collected-extra text.
          if (mData.getPayType() == 1) extraStr = " / 用于其他订单";
          extraPaid.setText(
              mCurrencyHelper.getMultiCurrencyMoney(mData.getCurrency(), -unpaidPrice)
                  + "（额外收取" + extraStr + ")");
        } else {
          extraPaid.setText(
              mCurrencyHelper.getMultiCurrencyMoney(mData.getCurrency(), -unpaidPrice) + "（额外付款）");
        }
        // The second header block grows to the h2 height to fit the extra-paid line, and the else
        // branch sets it back to h1. Both branches set the height because the same header holder
        // is rebound after each reload.
        ViewGroup.LayoutParams layoutParams = itemPayHeader2.getLayoutParams();
        layoutParams.height = (int) getResources().getDimension(com.jaltero.newcorepro.R.dimen.h2);
        itemPayHeader2.setLayoutParams(layoutParams);
      } else {
        extraPaid.setVisibility(View.GONE);
        unpaidMoney.setText(
            mCurrencyHelper.getMultiCurrencyMoney(mData.getCurrency(), unpaidPrice));
        ViewGroup.LayoutParams layoutParams = itemPayHeader2.getLayoutParams();
        layoutParams.height = (int) getResources().getDimension(com.jaltero.newcorepro.R.dimen.h1);
        itemPayHeader2.setLayoutParams(layoutParams);
      }
    }
  }

  class RecordHolder extends RecyclerView.ViewHolder {
    @BindView(com.jaltero.newcorepro.R.id.item_date) TextView itemDate;
    @BindView(com.jaltero.newcorepro.R.id.item_no) TextView itemNo;
    @BindView(com.jaltero.newcorepro.R.id.item_receive_money) TextView itemReceiveMoney;
    @BindView(com.jaltero.newcorepro.R.id.local_receive_money) TextView itemLocalReceiveMoney;
    @BindView(com.jaltero.newcorepro.R.id.local_receive_money_layout) View itemLocalReceiveMoneyLayout;
    @BindView(com.jaltero.newcorepro.R.id.currency_type) TextView itemCurrencyType;
    @BindView(com.jaltero.newcorepro.R.id.item_bank) TextView itemBank;
    @BindView(com.jaltero.newcorepro.R.id.item_state) TextView itemState;

    public RecordHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    /**
     * Fills one payment row. The currency comes from the order record, not from the payment.
     */
    public void update(OrderReceiveMoney.Payment data) {
      itemNo.setText(data.getPayment_number());
      itemDate.setText(data.getPayment_date());
      itemState.setText(data.getState_desc());
      // Each payment must carry a bank account object for this line to read its name.
      itemBank.setText(data.getBank_account().getBank_name());
      if (mSystemConfig.getMulti_currency() == 1) {
        itemCurrencyType.setText(
            mCurrencyHelper.getMultiCurrency(mData.getCurrency()).getEngDesc());
        // The base-currency amount appears only for multi-currency records whose currency differs
        // from the CNY constant.
        if (mData.getCurrency() != AppConstants.CURRENCY_TYPE_CNY) {
          itemLocalReceiveMoneyLayout.setVisibility(View.VISIBLE);
          itemLocalReceiveMoney.setText(
              DataFormatUtil.formatMoney(data.getBaseCurrencyPayment()));
        } else {
          itemLocalReceiveMoneyLayout.setVisibility(View.GONE);
        }
      } else {
        itemCurrencyType.setVisibility(View.GONE);
        itemLocalReceiveMoneyLayout.setVisibility(View.GONE);
      }
      itemReceiveMoney.setText(
          mCurrencyHelper.getMultiCurrencyMoney(mData.getCurrency(), data.getPayment_money()));
    }
  }
}
