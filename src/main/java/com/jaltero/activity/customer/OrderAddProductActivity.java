/*
 * Lets the user pick products for an order or a purchase from a paged list loaded from the
 * material-items API. The list is filtered by customer or supplier, search text, type, category
 * and attribute values. The list shows a search header at position 0 with product rows after it,
 * and scrolling to the last row requests the next page of 30. A full-screen popup lists filter
 * groups built from each response and writes the chosen type, category and attribute values into
 * fields that loadData reads. Each checked row becomes a CartProduct, and confirming returns them
 * as the "products" extra with RESULT_OK.
 */
package com.jaltero.activity.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minovia.nccomponents.model.CPIdNameModel;
import com.jaltero.activity.BaseSearchViewActivity;
import com.jaltero.activity.ZXingActivity;
import com.jaltero.api.ApiManager;
import com.jaltero.bean.AuthUser;
import com.jaltero.bean.CartProduct;
import com.jaltero.bean.CustomerProduct;
import com.jaltero.bean.MaterialAttributesMapModel;
import com.jaltero.bean.MaterialFilterAttributes;
import com.jaltero.bean.MaterialFilterAttributesItem;
import com.jaltero.bean.MaterialItemModel;
import com.jaltero.bean.MaterialModel;
import com.jaltero.bean.ProductItem;
import com.jaltero.bean.ProductListItem;
import com.jaltero.helper.AuthUserHelper;
import com.jaltero.ncbase.network.ResponseObserver2;
import com.jaltero.ncbase.network.RxSchedulers;
import com.jaltero.ncbase.systemconfig.SystemConfigHelper;
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration;
import com.jaltero.newcorepro.R;
import com.jaltero.util.DPUtil;
import com.jaltero.util.DataFormatUtil;
import com.jaltero.util.ToastUtil;
import com.jaltero.widgets.NumberLayout;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OrderAddProductActivity extends BaseSearchViewActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code passed to the scanner activity; onActivityResult handles only results that
     * carry it.
     */
    private static final int SCAN_REQUST = 1;

    private ProductAdapter mAdapter;
    private CustomerFilterView mCustomerFilterView;
    /**
     * Product rows shown below the header; a load of page 0 replaces them and later pages are
     * appended.
     */
    private List<ProductListItem> mProductList = new ArrayList<>();
    /**
     * Filter groups rebuilt on every successful response; the popup's group list and value list
     * both index into this list.
     */
    private List<MaterialFilterAttributes> mFilterAttributes = new ArrayList<>();

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;

    @BindView(R.id.recycler)
    RecyclerView mRecyclerView;
    private PopupWindow mFilterWindow;
    private Long mCustomerId;
    /**
     * Zero-based page sent with each request; it moves forward only after a full page of 30 items
     * arrives.
     */
    private int mPage = 0;
    private AuthUser mUser;
    private CustomerProduct mCustomerProduct;
    private String mSearch;
    private String mAttrs;
    /**
     * Set when a page brings fewer than 30 items or no data, which stops onLoadMore until
     * onRefresh clears it.
     */
    private boolean mNoMoreData = false;

    /**
     * Selections keyed by product id: this map drives the checkbox and quantity shown in rows, and
     * mCartProducts holds the full records returned on confirm. onCheckChanged adds and removes
     * entries in both maps together.
     */
    private Map<String, ProductItem> mSelectProducts = new HashMap<>();
    private Map<String, CartProduct> mCartProducts = new HashMap<>();

    private MenuItem mFilterMenuItem;
    /**
     * Chosen attribute value names per attribute spec id, filled from the popup; onOkClick turns
     * it into the mAttrs JSON. A key whose list has become empty still counts as an active filter.
     */
    private Map<Long, List<String>> mSelectAttributes = new HashMap<>();

    /**
     * Category id sent to the server; null means no category limit.
     */
    private Long mCategoryId = null;
    private EditText mSearchEdit;
    /**
     * Type id set from the popup's type group; null means any type.
     */
    private Integer mType = null;
    /**
     * With 1, mCustomerId is sent as the customer; with 0, it is sent as the supplier and rows
     * show cost prices. Any other value sends neither id and shows sale prices.
     */
    private int mClientType;
    /**
     * Ids of products chosen before this screen opened; their rows are shown checked and locked.
     */
    private List<String> mProductIds;
    private boolean mFromNewBuildStockInOut = false;
    /**
     * Chooses request type 2 for "purchase" and 1 otherwise, and also which unit name rows show;
     * onCreate replaces this default with the intent extra.
     */
    private String mFrom = "order";

    @Override
    protected void doSearch(String keyword) {
        // A new keyword always restarts from page 0 through onRefresh.
        mSearch = keyword;
        onRefresh();
    }

    @Override
    protected View onAppendView() {
        View rootView = getLayoutInflater().inflate(R.layout.view_refresh_recyclerview, null);
        // The refresh layout and recycler fields are set only by this bind, so they must not be
        // used before this view has been appended.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.add_product);
        // -1 marks a missing extra; any negative id becomes null, so no customer or supplier id is
        // sent.
        mCustomerId = getIntent().getLongExtra("customerId", -1L);
        if (mCustomerId < 0) {
            mCustomerId = null;
        }
        mFromNewBuildStockInOut = getIntent().getBooleanExtra("from_new_build_stock_in_out", false);
        mProductIds = getIntent().getStringArrayListExtra("productIds");
        // Without the extra the screen works on the customer side (1).
        mClientType = getIntent().getIntExtra("clientType", 1);

        mFrom = getIntent().getStringExtra("from");

        mUser = AuthUserHelper.getAuthUser(this);

        mRefreshLayout.setColorSchemeResources(com.jaltero.ncui.R.color.primary);
        mRefreshLayout.setOnRefreshListener(this);

        mAdapter = new ProductAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).colorResId(com.jaltero.ncui.R.color.button_grey).size(DPUtil.dpToPx(1, this)).showLastDivider().build());
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The item count includes the header, so with 30 products the last position is 30.
                // When that row is fully visible after a scroll-state change, the next page is
                // requested, and onLoadMore ignores the call during a load or after the last page.
                int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                if (lastPosition == mAdapter.getItemCount() - 1) {
                    onLoadMore();
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        // The popup is full-screen with a transparent background, so the filter panel's own
        // backdrop takes the taps that close it.
        mFilterWindow = new PopupWindow(this, null, 0);
        mCustomerFilterView = new CustomerFilterView(this);
        mFilterWindow.setContentView(mCustomerFilterView);
        mFilterWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mFilterWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mFilterWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mFilterWindow.setOutsideTouchable(false);

        // Clears the menu item's checked flag however the popup closes, so the next tap on the
        // filter item opens it again.
        mFilterWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mFilterMenuItem.setChecked(false);
            }
        });

        // Only the first load shows the full-screen progress; later loads use the swipe spinner.
        mProgress.show();
        loadData();
        mSearchLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_order_add_product, menu);
        // Starts with the "no filter" icon; onOkClick switches it when a filter is active, and
        // onClearClick switches it back.
        mFilterMenuItem = menu.findItem(R.id.filter).setIcon(R.mipmap.ic_filter_n);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.filter) {
            // The menu item's checked flag serves as the open state of the popup, toggled here and
            // reset by the dismiss listener.
            if (!mFilterMenuItem.isChecked()) {
                mFilterMenuItem.setChecked(true);
                mFilterWindow.showAsDropDown(mToolbar);
            } else {
                mFilterWindow.dismiss();
            }

        } else if (item.getItemId() == R.id.confirm) {
            // The size check reads mSelectProducts but the result comes from mCartProducts; both
            // maps always hold the same keys. Locked ids from mProductIds never enter either map,
            // so only new picks are returned.
            if (mSelectProducts.size() > 0) {
                Intent intent = new Intent();
                List<CartProduct> data = new ArrayList<>();
                data.addAll(mCartProducts.values());
                // data is created as an ArrayList, which is what this cast needs.
                intent.putParcelableArrayListExtra("products", (ArrayList<? extends Parcelable>) data);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                ToastUtil.show(this, getString(R.string.add_product_toast));
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SCAN_REQUST && resultCode == RESULT_OK) {
            // Scanned content is "|"-separated; the third field is used as the search keyword
            String scanText = data.getStringExtra("content");
            String[] infos = scanText.split("\\|");
            // At least five fields are required, although only the third is used; for example
            // "a|b|c|d|e" searches for "c", and a four-field result is ignored.
            if (infos.length > 4) {
                String number = infos[2];
                doSearch(number);
                if (mSearchEdit != null) {
                    // Filling the field only toggles the clear icon through afterTextChanged, so
                    // it does not start a second search.
                    mSearchEdit.setText(number);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Resetting the page makes the response replace the list; the spinner set here also keeps
        // onLoadMore from starting a second request.
        mPage = 0;
        mNoMoreData = false;
        mRefreshLayout.setRefreshing(true);
        loadData();
    }

    private void onLoadMore() {
        // isRefreshing acts as the in-flight guard: refresh and load-more both keep it true until
        // success or failure turns it off.
        if (!mNoMoreData && !mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(true);
            loadData();
        }

    }

    private void loadData() {
        // "purchase" requests type 2; any other source requests type 1.
        int type = mFrom.equals("purchase") ? 2 : 1;
        Long customerId = null;
        Long supplierId = null;
        // client type 1 filters by customer, 0 by supplier
        if (mClientType == 1) {
            customerId = mCustomerId;
        } else if (mClientType == 0) {
            supplierId = mCustomerId;
        }
        // Arguments in order: customer, supplier, a null, request type, type filter, attribute
        // JSON, keyword, category, page and page size 30.
        Observable<MaterialModel> observable = ApiManager.INSTANCE.getApiService(this).getMaterialItems(
                customerId, supplierId, null, type, mType, mAttrs, mSearch,
                mCategoryId, mPage, 30)
                .compose(RxSchedulers.INSTANCE.io_main());

        observable.subscribe(new ResponseObserver2<MaterialModel>() {
            @Override
            protected void onResponseSuccess(@Nullable MaterialModel materialModel) {
                // Both progress indicators stop first, so the screen returns to idle even when the
                // response is empty.
                mRefreshLayout.setRefreshing(false);
                mProgress.hide();
                CustomerProduct customerProduct = new CustomerProduct();
                List<ProductListItem> products = new ArrayList<>();
                customerProduct.setItems(products);
                if (materialModel != null) {
                    if (materialModel.getData() != null) {
                        // Each entry of the raw data list is read as a MaterialItemModel; its
                        // quantity is stored as inventory, which later becomes the CartProduct
                        // quantity.
                        for (MaterialItemModel model : (List<MaterialItemModel>) (List) materialModel.getData()) {
                            ProductListItem item = new ProductListItem();
                            item.setId(model.getItemId());
                            item.setRootItemId(model.getRootItemId());
                            item.setName(model.getName());
                            item.setCode(model.getCode());
                            item.setCategory(model.getCategory());
                            item.setAttributes(model.getAttributes());
                            item.setImageUrl(model.getImageUrl());
                            item.setComments(model.getComments());
                            item.setPrice(model.getPrice());
                            item.setCost_price(model.getCost_price());
                            item.setTax_rate(model.getTax_rate());
                            item.setUnit(model.getUnit());
                            item.setInventory(model.getQuantity());
                            products.add(item);
                        }
                    }

                    // The filter groups are replaced on every successful page, including load-more
                    // pages, and updateData then resets the popup to the first group.
                    mFilterAttributes.clear();
                    List<MaterialFilterAttributes> filterAttributes = new ArrayList<>();
                    if (materialModel.getTypes() != null) {
                        MaterialFilterAttributes filterAttribute = new MaterialFilterAttributes();
                        // Types use the fixed group id -2 and categories -1, which keeps them
                        // apart from attribute groups; ValueAdapater treats any id of 0 or more as
                        // an attribute spec.
                        filterAttribute.setId(-2L);
                        filterAttribute.setName("类型");
                        List<MaterialFilterAttributesItem> values = new ArrayList<>();
                        for (CPIdNameModel typeModel : materialModel.getTypes()) {
                            MaterialFilterAttributesItem item = new MaterialFilterAttributesItem();
                            item.setId(typeModel.getId());
                            item.setName(typeModel.getName());
                            values.add(item);
                        }
                        filterAttribute.setValues(values);
                        filterAttributes.add(filterAttribute);
                    }

                    if (materialModel.getCategories() != null) {
                        MaterialFilterAttributes filterAttribute = new MaterialFilterAttributes();
                        filterAttribute.setId(-1L);
                        filterAttribute.setName("分类");
                        List<MaterialFilterAttributesItem> values = new ArrayList<>();
                        for (CPIdNameModel categoryModel : materialModel.getCategories()) {
                            MaterialFilterAttributesItem item = new MaterialFilterAttributesItem();
                            item.setId(categoryModel.getId());
                            item.setName(categoryModel.getName());
                            values.add(item);
                        }
                        filterAttribute.setValues(values);
                        filterAttributes.add(filterAttribute);
                    }

                    if (materialModel.getAttributes() != null) {
                        // One group per attribute spec, keyed by spec id; its values carry names
                        // only, so selections are matched by name. A spec with no value list keeps
                        // null values and shows just the "all" row.
                        for (MaterialAttributesMapModel attrsModel : materialModel.getAttributes()) {
                            MaterialFilterAttributes filterAttribute = new MaterialFilterAttributes();
                            filterAttribute.setId(attrsModel.getSpecId());
                            filterAttribute.setName(attrsModel.getName());
                            if (attrsModel.getAttributes() != null) {
                                List<MaterialFilterAttributesItem> values = new ArrayList<>();
                                for (String value : attrsModel.getAttributes()) {
                                    MaterialFilterAttributesItem item = new MaterialFilterAttributesItem();
                                    item.setName(value);
                                    values.add(item);
                                }
                                filterAttribute.setValues(values);
                            }
                            filterAttributes.add(filterAttribute);
                        }
                    }

                    mFilterAttributes.addAll(filterAttributes);
                }

                mCustomerProduct = customerProduct;

                // Page 0 replaces the list and any later page is appended.
                if (mPage == 0) {
                    mProductList.clear();
                }
                mProductList.addAll(products);

                // && binds tighter than ||, so the end is reached when the data has fewer than 30
                // items, or when there is no model or no data. For example, 30 items move mPage
                // from 0 to 1, while 12 items or a null model set mNoMoreData.
                if (materialModel != null && materialModel.getData() != null && ((List) materialModel.getData()).size() < 30
                        || materialModel == null || materialModel.getData() == null) {
                    mNoMoreData = true;
                } else {
                    mPage++;
                }

                mAdapter.notifyDataSetChanged();
                // Runs after the list update, so the popup shows the groups from this response.
                mCustomerFilterView.updateData();

            }

            @Override
            protected void onFailed(int code, @NotNull String errorMessage) {
                mRefreshLayout.setRefreshing(false);
                // The retry reloads the same page with the same filters, because mPage does not
                // change on failure.
                mProgress.failed(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mProgress.show();
                        loadData();
                    }
                });
                ToastUtil.show(OrderAddProductActivity.this, errorMessage);
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Each request's Disposable is collected in mRequestDisposables, which the
                // activity holds.
                mRequestDisposables.add(d);
            }
        });


    }

    /**
     * Position 0 is always the search header (view type 0); positions from 1 map to
     * mProductList[position - 1], so the count is the list size plus one.
     */
    class ProductAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new HeaderViewHolder(getLayoutInflater().inflate(R.layout.header_search, parent, false));
            }
            return new ProductHolder(getLayoutInflater().inflate(R.layout.item_associate, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The header needs no binding here, because its state lives in its own listeners.
            if (position > 0) {
                ProductHolder productHolder = (ProductHolder) holder;
                productHolder.update(mProductList.get(position - 1));
            }
        }

        @Override
        public int getItemCount() {
            return mProductList != null ? mProductList.size() + 1 : 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }
    }

    /**
     * Search header row; it also publishes its field to mSearchEdit so that scan results can fill
     * it in.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.search_edit)
        EditText searchEdit;

        @BindView(R.id.clear)
        ImageView mClear;

        @BindView(R.id.btnScan)
        ImageButton mScanBtn;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mScanBtn.setVisibility(View.VISIBLE);

            // If the header is recreated, mSearchEdit points to the newest field.
            mSearchEdit = searchEdit;

            searchEdit.setHint(R.string.search_product);
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Typing only shows or hides the clear icon; the search runs on the keyboard's
                    // search action.
                    if (searchEdit.getText().length() > 0) {
                        mClear.setVisibility(View.VISIBLE);
                    } else {
                        mClear.setVisibility(View.GONE);
                    }
                }
            });

            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    // Only the search action queries the server; an empty field sets mSearch to
                    // null, so no keyword is sent.
                    if (i == EditorInfo.IME_ACTION_SEARCH) {
                        if (searchEdit.getText().length() == 0) {
                            mSearch = null;
                        } else {
                            mSearch = searchEdit.getText().toString();
                        }
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        // The keyboard is hidden before reloading page 0 with the new keyword.
                        imm.hideSoftInputFromWindow(mSelfActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        onRefresh();
                        return true;
                    }
                    return false;
                }
            });
        }

        @OnClick(R.id.input)
        void onInputClick() {
            searchEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
        }

        @OnClick(R.id.clear)
        void onClearClick() {
            searchEdit.setText("");
            mSearch = null;
            mRefreshLayout.setRefreshing(true);
            onRefresh();
        }

        @OnClick(R.id.btnScan)
        void onScanClick() {
            startActivityForResult(new Intent(mSelfActivity, ZXingActivity.class), SCAN_REQUST);
        }

    }

    /**
     * Product row holder; update rebinds it whenever a recycled holder moves to a new product.
     */
    class ProductHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_title)
        TextView itemTitle;

        @BindView(R.id.item_category)
        TextView itemCategory;

        @BindView(R.id.item_check)
        CheckBox itemCheck;

        @BindView(R.id.item_attributes)
        TextView itemAttributes;

        @BindView(R.id.item_code)
        TextView itemCode;

        @BindView(R.id.item_price)
        TextView itemPrice;

        @BindView(R.id.number_view)
        NumberLayout itemNumberView;

        @BindView(R.id.item_unit)
        TextView itemUnit;

        @BindView(R.id.item_num_layout)
        View itemNumLayout;

        @BindView(R.id.item_image)
        ImageView itemImage;

        private ProductListItem mValue;

        public ProductHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // In stock in/out mode the stepper and unit are INVISIBLE rather than GONE, so the row
            // keeps the same layout.
            if (!mFromNewBuildStockInOut) {
                itemNumberView.setVisibility(View.VISIBLE);
                itemUnit.setVisibility(View.VISIBLE);
            } else {
                itemNumberView.setVisibility(View.INVISIBLE);
                itemUnit.setVisibility(View.INVISIBLE);
            }

            // The stepper's decimal places come from the system configuration.
            itemNumberView.setDecimalLimit(SystemConfigHelper.INSTANCE.getLengthOfQuantity());

            // Quantity edits change only products already selected, in both maps; for an unchecked
            // row the number stays in the widget and is read when the box is checked.
            itemNumberView.setOnNumberChangedListener(new NumberLayout.OnNumberChangedListener() {
                @Override
                public void onNumberChanged(double number) {
                    ProductItem item = mSelectProducts.get(mValue.getId());
                    if (item != null) {
                        item.setNumber(number);
                        CartProduct cartItem = mCartProducts.get(mValue.getId());
                        if (cartItem != null) {
                            cartItem.setNumber(BigDecimal.valueOf(number));
                        }
                    }
                }
            });
        }

        public void update(ProductListItem product) {
            // mValue is set first because the checkbox and stepper listeners read it, and
            // setChecked below can fire them during this call.
            mValue = product;
            itemTitle.setText(product.getName());
            itemCategory.setText(product.getCategory() == null ? "" : "[" + product.getCategory() + "]");
            itemCode.setText(product.getCode());
            String unit = product.getUnit();
            // For "order" the sale unit name replaces the base unit, and for "purchase" the
            // purchase unit name does, each only when its unit id is set.
            if (mFrom.equals("order")) {
                if (product.getProduct_unit() != null && product.getProduct_unit().getSale_equivalent() != null && product.getProduct_unit().getSale_equivalent().getSale_unit_id() != null) {
                    unit = product.getProduct_unit().getSale_equivalent().getSale_unit_name();
                }
            } else if (mFrom.equals("purchase")) {
                if (product.getProduct_unit() != null && product.getProduct_unit().getPurchase_equivalent() != null && product.getProduct_unit().getPurchase_equivalent().getPurchase_unit_id() != null) {
                    unit = product.getProduct_unit().getPurchase_equivalent().getPurchase_unit_name();
                }
            }
            itemUnit.setText(unit);

            // A configuration switch hides or shows the image; the image is loaded either way.
            if (!SystemConfigHelper.INSTANCE.getShowImageUrl()){
                itemImage.setVisibility(View.GONE);
            } else {
                itemImage.setVisibility(View.VISIBLE);
            }

            // cancelRequest stops any load still pending from the row's previous product, so it
            // cannot overwrite the placeholder.
            if (product.getImageUrl() != null && !product.getImageUrl().isEmpty()) {
                Picasso.with(OrderAddProductActivity.this).load(product.getImageUrl()).placeholder(R.drawable.ic_placeholder_big).into(itemImage);
            } else {
                Picasso.with(OrderAddProductActivity.this).cancelRequest(itemImage);
                itemImage.setImageResource(R.drawable.ic_placeholder_big);
            }

            // The supplier side (0) shows the cost price and every other side shows the sale
            // price; a missing price or -1 shows "￥--".
            if (mClientType == 0) {
                if (product.getCost_price() != null && product.getCost_price().doubleValue() != -1) {
                    itemPrice.setText(DataFormatUtil.formatSpecialMoney(product.getCost_price()));
                } else {
                    itemPrice.setText("￥--");
                }
            } else {
                if (product.getPrice() != null && product.getPrice().doubleValue() != -1) {
                    itemPrice.setText(DataFormatUtil.formatSpecialMoney(product.getPrice()));
                } else {
                    itemPrice.setText("￥--");
                }
            }

            // setChecked here fires onCheckChanged: a selected product hits its early return, and
            // an unselected one only hides the quantity area, since there is nothing to remove.
            if (mSelectProducts.containsKey(product.getId())) {
                itemCheck.setChecked(true);
                itemNumLayout.setVisibility(View.VISIBLE);
            } else {
                itemCheck.setChecked(false);
                itemNumLayout.setVisibility(View.GONE);
            }

            // Locked ids are forced checked and disabled, and onCheckChanged returns early for
            // them, so their quantity area stays hidden.
            if (mProductIds != null && mProductIds.contains(product.getId())) {
                itemCheck.setChecked(true);
                itemCheck.setEnabled(false);
            } else {
                itemCheck.setEnabled(true);
            }

            // Attribute values are joined with " | "; for example Red and XL give "Red | XL", with
            // no separator after the last value.
            StringBuilder attrStr = new StringBuilder();
            if (product.getAttributes() != null) {
                int i = 0;
                for (String value : product.getAttributes().values()) {
                    attrStr.append(value);
                    if (i < product.getAttributes().values().size() - 1) {
                        attrStr.append(" | ");
                        i++;
                    }
                }
            }
            // With no attribute values the line is removed from the layout.
            if (attrStr.length() > 0) {
                itemAttributes.setVisibility(View.VISIBLE);
                itemAttributes.setText(attrStr.toString());
            } else {
                itemAttributes.setVisibility(View.GONE);
            }

            // A selected product shows its stored quantity; every other row resets the stepper to
            // 1.
            ProductItem item = mSelectProducts.get(product.getId());
            if (item != null && item.getNumber() != null) {
                itemNumberView.setNumber(item.getNumber().doubleValue());
            } else {
                itemNumberView.setNumber(1);
            }

        }

        @OnCheckedChanged(R.id.item_check)
        void onCheckChanged(boolean check) {
            // Locked products never enter the selection, whichever way the box changes.
            if (mProductIds != null && mProductIds.contains(mValue.getId())) {
                return;
            }

            // Checking a product that is already selected keeps its records and quantity instead
            // of rebuilding them.
            if (check && mSelectProducts.containsKey(mValue.getId())) {
                return;
            }

            if (check) {
                ProductItem item = new ProductItem();
                item.setItem_id(mValue.getId());
                // The quantity is whatever the stepper shows at the moment of checking; update
                // sets it to 1 for unselected rows.
                item.setNumber(itemNumberView.getNumber());
                mSelectProducts.put(mValue.getId(), item);

                CartProduct cartProduct = new CartProduct();
                cartProduct.setItem_id(mValue.getId());
                cartProduct.setCategory(mValue.getCategory());
                cartProduct.setCode(mValue.getCode());
                cartProduct.setComment(mValue.getComments());
                // The supplier side (0) stores the cost price and every other side stores the sale
                // price, matching what the row shows.
                if (mClientType == 0) {
                    cartProduct.setPrice(mValue.getCost_price());
                } else {
                    cartProduct.setPrice(mValue.getPrice());
                }
                cartProduct.setRootItemId(mValue.getRootItemId());
                cartProduct.setAttributes(mValue.getAttributes());
                cartProduct.setImageUrl(mValue.getImageUrl());
                cartProduct.setName(mValue.getName());
                cartProduct.setUnit(mValue.getUnit());
                cartProduct.setNumber(BigDecimal.valueOf(item.getNumber().doubleValue()));
                cartProduct.setTax_rate(mValue.getTax_rate());
                cartProduct.setQuantity(mValue.getInventory());
                cartProduct.setDiscount(BigDecimal.valueOf(-1));
                cartProduct.setProductUnit(mValue.getProduct_unit());

                // The cart record is stored under the same key as the selection, so confirm finds
                // every selected product.
                mCartProducts.put(mValue.getId(), cartProduct);
                itemNumLayout.setVisibility(View.VISIBLE);
            } else {
                // Both maps lose the id together, which keeps their keys equal as confirm
                // requires.
                if (mSelectProducts.containsKey(mValue.getId())) {
                    mSelectProducts.remove(mValue.getId());
                }
                if (mCartProducts.containsKey(mValue.getId())) {
                    mCartProducts.remove(mValue.getId());
                }
                itemNumLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * One entry of the attribute filter JSON: key is the spec id and value the chosen names; with
     * Gson's default field naming a choice reads like [{"key":5,"value":["Red"]}].
     */
    class AttributeItem {
        private Long key;
        private List<String> value;

        public Long getKey() {
            return key;
        }

        public void setKey(Long key) {
            this.key = key;
        }

        public List<String> getValue() {
            return value;
        }

        public void setValue(List<String> value) {
            this.value = value;
        }
    }

    /**
     * Popup panel with a group list built from mFilterAttributes and a value list for the
     * highlighted group, where row 0 means "all". Taps on values write mType, mCategoryId and
     * mSelectAttributes at once, so any later reload uses them. Only OK rebuilds mAttrs and
     * changes the icon.
     */
    class CustomerFilterView extends FrameLayout {

        private CategoryAdapter mCategoryAdapter;
        private ValueAdapater mValueAdapter;

        /**
         * Index of the highlighted group; updateData resets it to 0.
         */
        private int mSelectPosition = 0;

        @BindView(R.id.recycler_category)
        RecyclerView mRecyclerCategory;

        @BindView(R.id.recycler_value)
        RecyclerView mRecyclerValue;

        public CustomerFilterView(@NonNull Context context) {
            super(context);
            init();
        }

        private void init() {
            getLayoutInflater().inflate(R.layout.customer_product_filter, this);
            ButterKnife.bind(this, this);

            // Taps on the panel's own background close the popup.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mFilterWindow.dismiss();
                }
            });

            mCategoryAdapter = new CategoryAdapter();
            mValueAdapter = new ValueAdapater();

            mRecyclerCategory.setLayoutManager(new LinearLayoutManager(OrderAddProductActivity.this));
            mRecyclerCategory.setAdapter(mCategoryAdapter);

            mRecyclerValue.setLayoutManager(new LinearLayoutManager(OrderAddProductActivity.this));
            // This divider size of 1 is passed as raw pixels, while the product list converts 1dp.
            mRecyclerValue.addItemDecoration(new HorizontalDividerItemDecoration.Builder(OrderAddProductActivity.this).colorResId(com.jaltero.ncui.R.color.button_grey).size(1).margin(DPUtil.dpToPx(8, OrderAddProductActivity.this), 0).build());
            mRecyclerValue.setAdapter(mValueAdapter);
        }

        @OnClick(R.id.holder)
        void onHolderClick() {
            mFilterWindow.dismiss();
        }

        @OnClick(R.id.ok_btn)
        void onOkClick() {
            // The popup closes first; the filters are then applied and the list reloads from page
            // 0.
            mFilterWindow.dismiss();
            Boolean attrs = false;
            // The JSON is built only when some spec has an entry; for example, spec 5 with Red and
            // Blue gives [{"key":5,"value":["Red","Blue"]}].
            if (mSelectAttributes.size() > 0) {
                attrs = true;

                Gson gson = new Gson();
                List<AttributeItem> items = new ArrayList<>();
                for (Long key : mSelectAttributes.keySet()) {
                    AttributeItem item = new AttributeItem();
                    item.setKey(key);
                    item.setValue(mSelectAttributes.get(key));
                    items.add(item);
                }
                mAttrs = gson.toJson(items, new TypeToken<List<AttributeItem>>() {
                }.getType());
            } else {
                mAttrs = null;
            }

            // The icon changes only when some filter is active; otherwise it stays as it was.
            if (mType != null || mCategoryId != null || attrs) {
                mFilterMenuItem.setIcon(R.mipmap.ic_filter_f);
            }
            mRefreshLayout.setRefreshing(true);
            onRefresh();
        }

        @OnClick(R.id.clear_btn)
        void onClearClick() {
            // Clears the type, the category and the attribute JSON, restores the plain icon, and
            // reloads from page 0.
            mFilterWindow.dismiss();

            mType = null;
            mCategoryId = null;
            mAttrs = null;
            mFilterMenuItem.setIcon(R.mipmap.ic_filter_n);
            onRefresh();
        }

        public void updateData() {
            // After each response the first group is highlighted and its values are shown; with no
            // groups the value list becomes empty.
            mSelectPosition = 0;
            mCategoryAdapter.notifyDataSetChanged();
            if (mFilterAttributes != null && mFilterAttributes.size() > 0) {
                mValueAdapter.setData(mFilterAttributes.get(0).getValues(), mFilterAttributes.get(0));
            } else {
                mValueAdapter.setData(null, null);
            }
        }

        class CategoryAdapter extends RecyclerView.Adapter<CategoryHolder> {

            @Override
            public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new CategoryHolder(getLayoutInflater().inflate(R.layout.item_category_label, parent, false));
            }

            @Override
            public void onBindViewHolder(CategoryHolder holder, int position) {
                MaterialFilterAttributes item = mFilterAttributes.get(position);
                if (item.getId() == -2) {
                    holder.itemTitle.setText(R.string.category);
                } else if (item.getId() == -1) {
                    holder.itemTitle.setText("类型");
                } else {
                    holder.itemTitle.setText(item.getName());
                }
                // The second text view is never used here, so it is always hidden.
                holder.itemText.setVisibility(View.GONE);

                // The highlighted group is drawn on white and the others on the light background.
                if (position == mSelectPosition) {
                    holder.itemView.setBackgroundResource(android.R.color.white);
                } else {
                    holder.itemView.setBackgroundResource(com.jaltero.ncui.R.color.light_background);
                }

                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position captured at bind time stays correct, because every change
                        // calls notifyDataSetChanged and rebinds all rows.
                        mSelectPosition = position;
                        mCategoryAdapter.notifyDataSetChanged();
                        mValueAdapter.setData(mFilterAttributes.get(position).getValues(), mFilterAttributes.get(position));
                    }
                });

            }

            @Override
            public int getItemCount() {
                return mFilterAttributes.size();
            }
        }

        /**
         * Row 0 is "all" and row n is mData[n - 1]. A group with id 0 or more toggles names in
         * mSelectAttributes and allows several at once. Group -2 sets mType and group -1 sets
         * mCategoryId, one value each.
         */
        class ValueAdapater extends RecyclerView.Adapter<ValueHolder> {

            private List<MaterialFilterAttributesItem> mData;
            private MaterialFilterAttributes mAttributeItem;

            @Override
            public ValueHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView textView = new TextView(OrderAddProductActivity.this);
                return new ValueHolder(textView);
            }

            @Override
            public void onBindViewHolder(ValueHolder holder, int position) {
                // Selection is cleared first because holders are reused.
                holder.itemText.setSelected(false);
                if (mAttributeItem.getId() >= 0) {
                    List<String> values = mSelectAttributes.get(mAttributeItem.getId());
                    // "all" is shown as selected only when the spec has no entry at all; an entry
                    // with an empty list leaves no row selected.
                    if (position == 0) {
                        holder.itemText.setText(R.string.all);
                        if (values == null) {
                            holder.itemText.setSelected(true);
                        }
                    } else {
                        if (values != null && values.contains(mData.get(position - 1).getName())) {
                            holder.itemText.setSelected(true);
                        }
                        holder.itemText.setText(mData.get(position - 1).getName());
                    }

                    holder.itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (position == 0) {
                                // Choosing "all" removes the spec's entry entirely.
                                mSelectAttributes.remove(mAttributeItem.getId());
                            } else {
                                // A value toggles: starting from [], tapping Red gives [Red], and
                                // a second tap gives [] again; the list is put back even when it
                                // was just created.
                                List<String> lists = mSelectAttributes.get(mAttributeItem.getId());
                                if (lists == null) {
                                    lists = new ArrayList<>();
                                }
                                String value = mData.get(position - 1).getName();
                                if (!lists.contains(value)) {
                                    lists.add(value);
                                } else {
                                    lists.remove(value);
                                }
                                mSelectAttributes.put(mAttributeItem.getId(), lists);
                            }
                            notifyDataSetChanged();
                            // The group list is redrawn as well, so its highlight stays current.
                            mCategoryAdapter.notifyDataSetChanged();
                        }
                    });


                } else if (mAttributeItem.getId() == -2) {
                    if (position == 0) {
                        holder.itemText.setText(R.string.all);
                        if (mType == null) {
                            holder.itemText.setSelected(true);
                        }
                    } else {
                        holder.itemText.setText(mData.get(position - 1).getName());

                        if (mType != null && mType.longValue() == mData.get(position - 1).getId().longValue()) {
                            holder.itemText.setSelected(true);
                        }
                    }

                    holder.itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (position == 0) {
                                mType = null;
                            } else {
                                // Ids are Long; intValue narrows them for the Integer mType field.
                                mType = Long.valueOf(mData.get(position - 1).getId()).intValue();
                            }

                            notifyDataSetChanged();
                            mCategoryAdapter.notifyDataSetChanged();
                        }
                    });
                } else if (mAttributeItem.getId() == -1) {
                    if (position == 0) {
                        holder.itemText.setText(R.string.all);
                        if (mCategoryId == null) {
                            holder.itemText.setSelected(true);
                        }
                    } else {
                        holder.itemText.setText(mData.get(position - 1).getName());

                        if (mCategoryId != null && mCategoryId.longValue() == mData.get(position - 1).getId().longValue()) {
                            holder.itemText.setSelected(true);
                        }
                    }

                    holder.itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (position == 0) {
                                mCategoryId = null;
                            } else {
                                // The category keeps the full Long id.
                                mCategoryId = mData.get(position - 1).getId();
                            }

                            notifyDataSetChanged();
                            mCategoryAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public int getItemCount() {
                // With no group there are no rows; a group with no values shows only the "all"
                // row.
                return mAttributeItem == null ? 0 : (mData != null ? mData.size() + 1 : 1);
            }

            public void setData(List<MaterialFilterAttributesItem> values, MaterialFilterAttributes item) {
                // Used by group taps and by updateData to swap the group and its values and then
                // redraw.
                mData = values;
                mAttributeItem = item;
                notifyDataSetChanged();
            }
        }

        /**
         * Value rows are plain TextViews built in code rather than inflated.
         */
        class ValueHolder extends RecyclerView.ViewHolder {

            public TextView itemText;

            public ValueHolder(View itemView) {
                super(itemView);
                itemText = (TextView) itemView;
                // Rows are full width; the padding is 16dp converted to pixels, and
                // setTextSize(18) uses sp.
                itemText.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                int padding = DPUtil.dpToPx(16, OrderAddProductActivity.this);
                itemText.setPadding(padding, padding, padding, padding);
                itemText.setTextSize(18);
                // The text colour comes from a colour state list resource instead of a single
                // colour.
                itemText.setTextColor(ContextCompat.getColorStateList(OrderAddProductActivity.this, com.jaltero.procedure.R.color.title_state_color));
            }
        }

        /**
         * Group-list row holder; its views are bound from the inflated label layout.
         */
        class CategoryHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.item_title)
            TextView itemTitle;

            @BindView(R.id.item_text)
            TextView itemText;

            public CategoryHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }

}
