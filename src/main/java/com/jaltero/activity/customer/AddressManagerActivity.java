/*
 * Lists a customer's delivery addresses in a swipe-to-refresh RecyclerView and lets the user pick
 * one to return to the caller. The selection lives in three activity fields: the id, the full
 * address text and the OrderAddress. loadData, AddressHolder.update, row clicks and deletes all
 * read and write these fields, and an id of -1 means nothing is picked. Adding or editing opens
 * NewAddressActivity for a result, and an OK result reloads the list. Deleting calls the API and
 * removes the row locally, and the confirm menu item returns the current selection as the result.
 */
package com.jaltero.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltero.AppConstants;
import com.jaltero.activity.BaseViewActivity;
import com.jaltero.api.ApiManager;
import com.jaltero.api.OnApiResponse;
import com.jaltero.api.RestAPI;
import com.jaltero.api.ResultObserver;
import com.jaltero.api.RxSchedulers;
import com.jaltero.bean.OrderAddress;
import com.jaltero.ncui.base.NCRadioButton;
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration;
import com.jaltero.ncui.utils.ToastUtilKt;
import com.jaltero.newcorepro.R;
import com.jaltero.util.DPUtil;
import com.jaltero.util.ToastUtil;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class AddressManagerActivity extends BaseViewActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * The add and edit flows share this request code, so onActivityResult reloads after either
     * one.
     */
    private static final int UPDATE_ADDRESS_REQUEST = 1;

    @BindView(R.id.recycler_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;

    private AddressAdapter mAdapter;
    private List<OrderAddress> mData;
    private String mSelectAddress;
    private OrderAddress mSelectOrderAddress;
    /**
     * -1 marks no selection; update uses it to adopt a default address, and a delete writes it
     * back.
     */
    private Long mSelectAddressId = -1L;
    private Long mCustomerId;

    @OnClick(R.id.new_address)
    void onNewAddressClick() {
        Intent intent = new Intent(AddressManagerActivity.this, NewAddressActivity.class);
        intent.putExtra("customerId", mCustomerId);
        AddressManagerActivity.this.startActivityForResult(intent, UPDATE_ADDRESS_REQUEST);
    }

    @Override
    protected View onAppendView() {
        View view = getLayoutInflater().inflate(R.layout.view_address_manager, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.receive_label);
        // The caller can preselect an address. Without the extra the id stays -1, and the first
        // bound default address can claim the selection.
        mSelectAddressId = getIntent().getLongExtra("addressId", -1L);
        mCustomerId = getIntent().getLongExtra("customerId", -1L);
        // Negative ids, including the -1 default, become null before they are passed to
        // getOrderAddress.
        if (mCustomerId < 0) {
            mCustomerId = null;
        }
        mRefreshLayout.setColorSchemeResources(com.jaltero.ncui.R.color.primary);
        mRefreshLayout.setOnRefreshListener(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(Color.TRANSPARENT).size(DPUtil.dpToPx(10, this)).showLastDivider().build());
        mAdapter = new AddressAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // The full-screen progress view covers the first load, while later reloads use the refresh
        // spinner.
        mProgress.show();
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_address_manager, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == com.jaltero.procedure.R.id.confirm) {
            // With no selection a toast is shown and the item is reported as unhandled.
            if (mSelectAddressId == null || mSelectAddressId < 0) {
              ToastUtilKt.showToast(AddressManagerActivity.this, "请选择一个地址", true);
              return false;
            } else {
                // The caller receives the id, the text from AppConstants.getFullAddress and the
                // OrderAddress itself.
                Intent intent = new Intent();
                intent.putExtra("addressId", mSelectAddressId);
                intent.putExtra("fullAddress", mSelectAddress);
                intent.putExtra("orderAddress", mSelectOrderAddress);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the add or edit flow triggers a reload; any other result leaves the
        // list as it is.
        if (requestCode == UPDATE_ADDRESS_REQUEST && resultCode == Activity.RESULT_OK) {
            mRefreshLayout.setRefreshing(true);
            loadData();
        }
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    /**
     * Used by the first load, pull to refresh, retry and the reload after an edit. Each callback
     * returns early once the activity is finishing.
     */
    private void loadData() {
        RestAPI.getInstance(this).getOrderAddress(mCustomerId, new OnApiResponse<List<OrderAddress>>() {
            @Override
            public void success(List<OrderAddress> obj) {
                if (isFinishing()) return;
                mProgress.hide();
                mRefreshLayout.setRefreshing(false);
                // The list is replaced as a whole, then scanned so the stored text and
                // OrderAddress come from the fresh data for the selected id. If several items
                // share that id, the last one wins.
                mData = obj;
                if (obj != null) {
                    for (OrderAddress item : obj) {
                        if (mSelectAddressId.longValue() == item.getId().longValue()) {
                            mSelectAddress = AppConstants.getFullAddress(item);
                            mSelectOrderAddress = item;
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void failed(int code, String message) {
                if (isFinishing()) return;
                // The progress view offers a retry, which shows the progress again and reruns
                // loadData.
                mProgress.failed(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgress.show();
                        loadData();
                    }
                });
                mRefreshLayout.setRefreshing(false);
                ToastUtil.show(AddressManagerActivity.this, message);
            }


        });
    }

    class AddressAdapter extends RecyclerView.Adapter<AddressHolder> {

        @Override
        public AddressHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AddressHolder(getLayoutInflater().inflate(R.layout.item_address_manager, parent, false));
        }

        @Override
        public void onBindViewHolder(AddressHolder holder, int position) {
            holder.update(mData.get(position));
        }

        @Override
        public int getItemCount() {
            // mData stays null until the first successful load, so the list shows no rows until
            // then.
            return mData == null ? 0 : mData.size();
        }
    }

    class AddressHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_radio)
        NCRadioButton itemRadio;
        @BindView(R.id.item_customer)
        TextView itemCustomer;
        @BindView(R.id.item_address)
        TextView itemAddress;
        private OrderAddress mValue;

        public AddressHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The radio only shows state: it is disabled, so taps reach the row layout and its
            // onItemClick handler.
            itemRadio.setEnabled(false);
        }

        public void update(OrderAddress value) {
            mValue = value;
            itemCustomer.setText(value.getContacts() + "     " + value.getMobile());
            String address = AppConstants.getFullAddress(value);
            itemAddress.setText(address);
            // Binding also writes the shared selection fields, so the text returned on confirm
            // comes from the most recently bound data.
            if (mSelectAddressId.longValue() == value.getId().longValue()) {
                itemRadio.setChecked(true);
                mSelectAddress = address;
                mSelectOrderAddress = value;
            } else {
                itemRadio.setChecked(false);
            }
            // With nothing selected, the first bound item whose default flag is 1 becomes the
            // selection. For example, if rows A (flag 0) and then B (flag 1) bind while the id is
            // -1, B is checked and its id is stored, and later rows compare against B's id.
            if (value.getDefault_address() == 1 && mSelectAddressId == -1) {
                itemRadio.setChecked(true);
                mSelectAddressId = value.getId();
                mSelectAddress = address;
                mSelectOrderAddress = value;
            }
        }

        @OnClick(R.id.item_edit)
        void onEditClick() {
            Intent intent = new Intent(AddressManagerActivity.this, NewAddressActivity.class);
            intent.putExtra("address", mValue);
            intent.putExtra("customerId", mCustomerId);
            AddressManagerActivity.this.startActivityForResult(intent, UPDATE_ADDRESS_REQUEST);
        }

        @OnClick(R.id.item_delete)
        void onDeleteClick() {
            showProgressDialog();
            // The subscription's disposable is added to mRequestDisposables from onSubscribe.
            ApiManager.INSTANCE.getApiService(mSelfActivity).deleteCustomerAddress(mValue.getId())
                    .compose(RxSchedulers.INSTANCE.io_main())
                    .subscribe(new ResultObserver() {
                        @Override
                        public void onSubscribe(@NonNull Disposable disposable) {
                            mRequestDisposables.add(disposable);
                        }

                        @Override
                        protected void onSuccess(Object o) {
                            hideProgressDialog();
                            // Deleting the selected address resets the id to -1 and the text to
                            // null, so confirm asks for a selection again.
                            if (mSelectAddressId.longValue() == mValue.getId().longValue()) {
                                mSelectAddress = null;
                                mSelectAddressId = -1L;
                            }
                            // The row is removed from mData by equality and the list redrawn,
                            // without reloading from the server.
                            mData.remove(mValue);
                            mAdapter.notifyDataSetChanged();

                        }

                        @Override
                        protected void onFailed(int code, String message) {
                            hideProgressDialog();
                            ToastUtil.show(AddressManagerActivity.this, message);
                        }
                    });

        }

        @OnClick(R.id.layout)
        void onItemClick() {
            String address = AppConstants.getFullAddress(mValue);
            // notifyDataSetChanged rebinds every row, so the radio that was checked before is
            // cleared by update's id comparison.
            mSelectAddressId = mValue.getId();
            mSelectAddress = address;
            mSelectOrderAddress = mValue;
            itemRadio.setChecked(true);
            mAdapter.notifyDataSetChanged();
        }


    }


}
