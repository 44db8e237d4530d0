/*
 * Runs a QR/barcode scanning screen that builds a list of products and quantities, then returns
 * the list to the caller. Each decoded string gives a product key and a quantity. If a product
 * with that code is already listed, its quantity grows; otherwise the product is looked up on the
 * server and appended. The adapter briefly highlights the row last touched, tracked in
 * mResultPosition. Pending network calls are held in mDisposables and released in onDestroy.
 */
package com.jaltero.activity.order;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaltero.AppConstants;
import com.jaltero.activity.ScanQRActivity;
import com.jaltero.api.ApiManager;
import com.jaltero.bean.CartProduct;
import com.jaltero.bean.MaterialItemModel;
import com.jaltero.bean.MaterialModel;
import com.jaltero.ncbase.network.ResponseObserver2;
import com.jaltero.ncbase.network.RxSchedulers;
import com.jaltero.newcorepro.R;
import com.jaltero.util.DataFormatUtil;
import com.jaltero.util.ToastUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScanAddProductActivity extends ScanQRActivity {

    /**
     * The working list, shared by the decode handler, the network callback and the adapter. Its
     * position order is the row order on screen.
     */
    private List<CartProduct> mProducts = new ArrayList<>();
    private ScanProductAdapter mAdapter;
    private Long mCustomerId;
    /**
     * The value 1 is only a placeholder: onCreateMainView overwrites it from the intent, where it
     * defaults to 0.
     */
    private int mOrderType = 1;
    /**
     * Scan ids already accepted from the long code format. The two-part format is never recorded
     * here.
     */
    private List<String> mScanedCode = new ArrayList<>();

    private int mClientType;

    /**
     * Row to flash on the next bind. It is -1 until the first product is added or updated, so no
     * row flashes at first.
     */
    private int mResultPosition = -1;
    private CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_one, menu);
        menu.findItem(R.id.menu1).setTitle("确定");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu1) {
            Intent intent = new Intent();
            // Works because mProducts is created as an ArrayList. Unparcelling on the receiving
            // side needs CartProduct to be Parcelable.
            intent.putParcelableArrayListExtra("products", (ArrayList<? extends Parcelable>) mProducts);
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDecodeResult(String rawResult, String barcodeFormat) {
        super.onDecodeResult(rawResult, barcodeFormat);
        // Null or empty scans are ignored, and so is any format with 3, 4 or other than 2 or 5+
        // parts. The number of parts alone decides which format applies.
        if (rawResult != null && !rawResult.isEmpty()) {
            // Either "code|quantity" or "scanId|type|code|quantity|..." (at least five parts)
            String[] codes = rawResult.split("\\|");
            // Defaults that each accepted branch overwrites. Unrecognised input returns before
            // these are used.
            String number = "0";
            String key = "";
            if (codes.length == 2) {
                key = codes[0];
                number = codes[1];
            } else if (codes.length >= 5) {
                String code = codes[0];
                int type;
                try {
                    type = Integer.valueOf(codes[1]);
                } catch (NumberFormatException e) {
                    return;
                }
                if (type == 1) {
                    key = codes[2];
                    number = codes[3];
                } else {
                    return;
                }
                // Rejects a repeated scan id. The id is recorded as soon as it passes the type
                // check, before the product lookup below runs.
                if (mScanedCode.contains(code)) {
                    ToastUtil.show(this, "当前产品已扫码");
                    return;
                } else {
                    mScanedCode.add(code);
                }
            } else {
                return;
            }

            // How a non-numeric quantity is converted depends on DataFormatUtil.formatByString.
            double quantity = DataFormatUtil.formatByString(number);
            showTips(quantity);

            // Linear search by code, ignoring case. Products with a null code never match. The
            // loop leaves i equal to the list size when nothing matches. For example, with codes
            // [A, B], key "b" gives i=1, while key "C" gives i=2 and goes to a server lookup.
            if (mProducts.size() > 0) {
                int i = 0;
                for (CartProduct product : mProducts) {
                    if (product.getCode() != null && product.getCode().equalsIgnoreCase(key)) {
                        break;
                    }
                    i++;
                }

                if (i < mProducts.size()) {
                    mResultPosition = i;
                    CartProduct product = mProducts.get(i);
                    // The sum is computed in double and then wrapped back into a BigDecimal, so it
                    // carries double precision rather than exact decimal arithmetic.
                    product.setNumber(BigDecimal.valueOf(product.getNumber().doubleValue() + quantity));
                    // A full refresh rebinds every row, which lets onBindViewHolder replay the
                    // highlight on position i.
                    mAdapter.notifyDataSetChanged();
                    mRecyclerView.scrollToPosition(i);
                } else {
                    getProduction(key, quantity);
                }
            } else {
                getProduction(key, quantity);
            }
        }
    }

    @Override
    protected View onCreateMainView() {
        View view = super.onCreateMainView();
        mAdapter = new ScanProductAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // Missing extras default to 0. An orderType of 0 makes getProduction send neither a
        // customer id nor a supplier id.
        mCustomerId = getIntent().getLongExtra("customerId", 0);
        mOrderType = getIntent().getIntExtra("orderType", 0);
        mClientType = getIntent().getIntExtra("clientType", 0);
        getSupportActionBar().setTitle("添加产品");
        return view;
    }

    @Override
    protected void onDestroy() {
        // Disposes any lookup still in flight, so its callback cannot touch the list or dialogs
        // after the screen is gone.
        mDisposables.clear();
        super.onDestroy();
    }

    private void getProduction(String key, double number) {
        showProgressDialog();
        Long customerId = null;
        Long supplierId = null;
        // The single mCustomerId is sent as the customer id for order type 1 and as the supplier
        // id for type 2. Any other type sends both as null.
        if (mOrderType == 1) {
            customerId = mCustomerId;
        } else if (mOrderType == 2) {
            supplierId = mCustomerId;
        }

        // Requests page 0 with up to 10 items, filtered by key. The result is delivered on the
        // main thread through RxSchedulers.io_main, so list and adapter changes here run on the UI
        // thread.
        ApiManager.INSTANCE.getApiService(this)
                .getMaterialItems(customerId, supplierId,
                        null, mOrderType,
                        null, null, key, null, 0, 10)
                .compose(RxSchedulers.INSTANCE.<MaterialModel>io_main())
                .subscribe(new ResponseObserver2<MaterialModel>() {
                    @Override
                    protected void onResponseSuccess(@Nullable MaterialModel data) {
                        hideProgressDialog();
                        // Only the first match is used. An empty or null result hides the dialog
                        // and adds nothing, with no message to the user.
                        if (data != null && data.getData() != null && !data.getData().isEmpty()) {
                            MaterialItemModel it = data.getData().get(0);
                            CartProduct product = new CartProduct();
                            product.setItem_id(it.getItemId());
                            product.setRootItemId(it.getRootItemId());
                            product.setName(it.getName());
                            product.setCode(it.getCode());
                            product.setAttributes(it.getAttributes());
                            product.setUnit(it.getUnit());
                            product.setTax_rate(it.getTax_rate());
                            product.setNumber(BigDecimal.valueOf(number));
                            product.setQuantity(it.getQuantity());
                            // Client type 0 takes the cost price; every other value takes the
                            // item's price.
                            if (mClientType == 0) {
                                product.setPrice(it.getCost_price());
                            } else {
                                product.setPrice(it.getPrice());
                            }
                            // Marks the new cart line's discount as -1.
                            product.setDiscount(BigDecimal.valueOf(-1));
                            mProducts.add(product);
                            // Points the highlight at the appended row, which is always the last
                            // index.
                            mResultPosition = mProducts.size() - 1;
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    protected void onFailed(int code, @NotNull String msg) {
                        hideProgressDialog();
                        ToastUtil.show(getBaseContext(), msg);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registers the request so onDestroy can dispose it.
                        mDisposables.add(d);
                    }
                });
    }

    class ScanProductAdapter extends RecyclerView.Adapter<ScanProductHolder> {

        @Override
        public ScanProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ScanProductHolder(getLayoutInflater().inflate(R.layout.item_scan_add_product,
                    parent, false));
        }

        @Override
        public void onBindViewHolder(ScanProductHolder holder, int position) {
            CartProduct product = mProducts.get(position);
            holder.update(product);
            // Because the full refreshes rebind every row and mResultPosition is not reset, the
            // highlighted row fades from opaque to transparent over 500 ms on each rebind.
            if (position == mResultPosition) {
                holder.tipBg.setAlpha(1f);
                ObjectAnimator animator = ObjectAnimator.ofFloat(holder.tipBg, "alpha", 0f);
                animator.setDuration(500);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.start();
            } else {
                // Recycled holders may still show a previous highlight, so every other row is
                // reset to invisible.
                holder.tipBg.setAlpha(0);
            }
        }

        @Override
        public int getItemCount() {
            return mProducts.size();
        }
    }

    class ScanProductHolder extends RecyclerView.ViewHolder {

        @BindView(com.jaltero.procedure.R.id.item_title)
        TextView itemTitle;
        @BindView(com.jaltero.procedure.R.id.item_code)
        TextView itemCode;
        @BindView(com.jaltero.procedure.R.id.item_attributes)
        TextView itemAttributes;
        @BindView(com.jaltero.procedure.R.id.tip_bg)
        View tipBg;
        @BindView(com.jaltero.procedure.R.id.item_scanned)
        TextView itemScanned;
        @BindView(com.jaltero.procedure.R.id.unit2)
        TextView itemUnit;

        public ScanProductHolder(View view) {
            super(view);
            // Uses the generated ScanProductHolder_ViewBinding to fill the @BindView fields from
            // this row view.
            ButterKnife.bind(this, view);
        }

        public void update(CartProduct product) {
            itemTitle.setText(product.getName());
            itemCode.setText(product.getCode());
            itemAttributes.setText(AppConstants.formatAttributes(product.getAttributes()));
            itemUnit.setText(product.getUnit());
            // Shows the accumulated scanned quantity, not the item's stock quantity.
            itemScanned.setText(DataFormatUtil.formatNumber(product.getNumber()));
        }
    }
}
