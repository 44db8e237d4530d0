/*
 * Shows a paged list of purchase orders, each with its quality-check records, and lets the user
 * narrow it by inspection state, tags, supplier and creation-date order. onCreate builds the
 * adapter and, through initFilter, the overflow menu and four overlays. Every filter change stores
 * its choice in a field and calls onRefresh, which resets mPage to 0 so loadData replaces the list
 * rather than appending to it. loadData sends the search text, supplier, tag ids, sort and filter
 * fields to getProcurementQcList and merges each page into mProcurementQcItems, which
 * PurchaseTestAdapter renders. Tapping a record opens the detail screen, and an OK result reloads
 * the list.
 */
package com.jaltero.activity.worktask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltero.AppConstants;
import com.jaltero.ConstantsKt;
import com.jaltero.activity.BaseRefreshAppBarActivity;
import com.jaltero.api.OnApiResponse;
import com.jaltero.api.RestAPI;
import com.jaltero.bean.CustomerItem;
import com.jaltero.bean.ProcurementQcItem;
import com.jaltero.bean.ProcurementQcRecord;
import com.jaltero.bean.Tag;
import com.jaltero.ncbase.systemconfig.SystemConfigHelper;
import com.jaltero.ncbase.utils.FormatUtilKt;
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration;
import com.jaltero.newcorepro.R;
import com.jaltero.util.AppUtil;
import com.jaltero.util.ToastUtil;
import com.jaltero.widgets.ProgressView;
import com.jaltero.widgets.categoryview.CommonFilterItem;
import com.jaltero.widgets.categoryview.FilterView;
import com.jaltero.widgets.popupmenu.CommonPopupMenuItem;
import com.jaltero.widgets.popupmenu.OnMenuItemClickListener;
import com.jaltero.widgets.popupmenu.PopupMenu;
import com.jaltero.widgets.popupmenu.PopupMenuItem;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class ProcurementQcActivity extends BaseRefreshAppBarActivity {

    /**
     * Request code for the detail screen; onActivityResult reloads the list only when that screen
     * returns with this code and RESULT_OK.
     */
    private static final int REFRESH_REQUEST = 0x01;

    /**
     * Next page index for loadData. onRefresh resets it to 0, and it advances only after a full
     * page arrives, so onLoadMore asks for the page after the last full one.
     */
    private int mPage = 0;
    /**
     * Search text from doSearch; it stays null until the first search and is passed to the list
     * request as is.
     */
    private String mSearch;
    /**
     * Sort order and field sent with each list request. mSortSelectListener sets them, and they
     * start as newest first by creation time.
     */
    private String mSortOrder = "desc";
    private String mSortType = "create_time";

    /**
     * Ids of tags picked in the tag popup. TagsView changes this list on each tap, but loadData
     * reads it only when the list reloads, for example after OK.
     */
    private List<Long> mSelectTags = new ArrayList<Long>();
    private FilterView mCategoryFilter;
    private FilterView mSortFilter;
    private PopupWindow mTagPopupWindow;
    private PopupWindow mClientWindow;
    private PopupMenu mPopupMenu;
    private PurchaseTestAdapter mAdapter;
    private PopupMenuItem mFilterMenu;
    private PopupMenuItem mCategoryMenu;
    private PopupMenuItem mSupplierMenu;

    /**
     * Supplier filter chosen in the supplier popup; null means no supplier filter, and loadData
     * then sends null supplier ids.
     */
    private Long mSelectSupplierId;
    private List<Tag> mTags;

    /**
     * Fetches the next page without resetting mPage, so its results are appended to the current
     * list.
     */
    @Override
    protected void onLoadMore() {
        beginRefreshing();
        loadData();
    }

    @Override
    protected int getItemCount() {
        return mProcurementQcItems.size();
    }

    @Override
    public void onRefresh() {
        // Resetting mPage first makes the success handler in loadData clear the list before adding
        // page 0.
        mPage = 0;
        beginRefreshing();
        loadData();
    }

    @Override
    protected boolean enableScan() {
        return true;
    }


    /**
     * Stores the query and reloads from page 0; the other filters stay as they are.
     */
    @Override
    protected void doSearch(String string) {
        mSearch = string;
        onRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("采购检验");
        mSearchView.setHint("搜索单号、产品");
        ConstantsKt.checkModuleVersion(this, ConstantsKt.getALIAS_PROCUREMENT_QC());
        mAdapter = new PurchaseTestAdapter();
        // Transparent dividers of a fixed size, including one before the first row and one after
        // the last, act as spacing between rows.
        HorizontalDividerItemDecoration itemDecoration = new HorizontalDividerItemDecoration.Builder(this)
                .sizeResId(R.dimen.padding_divider)
                .color(Color.TRANSPARENT)
                .showFirstDivider()
                .showLastDivider()
                .build();
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setAdapter(mAdapter);

        // initFilter must run before getTags and before any menu action, because it creates
        // mTagsView and the popups and filter views those use.
        initFilter();

        // The first successful load hides this progress view; a failure turns it into a retry
        // prompt.
        mProgress.show();
        getTags();
        loadData();
    }

    @Override
    protected void doOptionItemSelect(MenuItem item) {
        super.doOptionItemSelect(item);
        // All overlays are dismissed before the menu opens, so only one is on screen. Each was
        // created in initFilter, so this relies on onCreate having run.
        if (item.getItemId() == R.id.action_more) {
            mTagPopupWindow.dismiss();
            mCategoryFilter.dismiss();
            mSortFilter.dismiss();
            mClientWindow.dismiss();
            mPopupMenu.showEnd(mToolbar);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the detail screen reloads; any other result leaves the list and page
        // untouched.
        if (requestCode == REFRESH_REQUEST && resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
    }

    private void initFilter() {

        // These menu entries are kept in fields because later code updates them: mCategoryMenu's
        // text follows the category choice, and mFilterMenu's icon shows whether any tags are
        // selected.
        mCategoryMenu = new CommonPopupMenuItem.Builder(this)
                .setIconRes(R.mipmap.ic_filter_list_white_24dp)
                .setText("全部")
                .build();

        mFilterMenu = new CommonPopupMenuItem.Builder(this)
                .setIconRes(R.mipmap.ic_filter_n)
                .setText("标签")
                .build();

        mSupplierMenu = new CommonPopupMenuItem.Builder(this)
                .setIconRes(R.mipmap.ic_business_center_white_24dp)
                .setText("供应商")
                .build();

        PopupMenuItem sortMenu = new CommonPopupMenuItem.Builder(this)
                .setIconRes(R.mipmap.ic_swap_vert_white_24dp)
                .setText("排序")
                .build();

        mPopupMenu = new PopupMenu(this);
        // The order of insertion sets the indexes used in the click listener: 0 category, 1 tags,
        // 2 supplier, 3 sort.
        mPopupMenu.addMenuItem(mCategoryMenu)
                .addMenuItem(mFilterMenu)
                .addMenuItem(mSupplierMenu)
                .addMenuItem(sortMenu);
        mPopupMenu.setOnItemClickListener(new OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int index) {
                switch (index) {
                    case 0:
                        mCategoryFilter.show(mToolbar);
                        mPopupMenu.dismiss();
                        break;
                    case 1:
                        mTagPopupWindow.showAsDropDown(mToolbar);
                        mPopupMenu.dismiss();
                        break;
                    case 2:
                        mClientWindow.showAsDropDown(mToolbar);
                        mPopupMenu.dismiss();
                        break;
                    case 3:
                        mSortFilter.show(mToolbar);
                        mPopupMenu.dismiss();
                        break;
                }
            }
        });

        // The positions of these three items are the index values mCategorySelectListener maps to
        // mFilter 0, 1 and 2.
        mCategoryFilter = new FilterView(this);
        mCategoryFilter.setOnSelectListener(mCategorySelectListener);
        mCategoryFilter.addItem(new CommonFilterItem(this, "全部"))
                .addItem(new CommonFilterItem(this, "未检验"))
                .addItem(new CommonFilterItem(this, "已检验"));
        mCategoryFilter.setDefaultSelect(0);

        mSortFilter = new FilterView(this);
        mSortFilter.setOnSelectListener(mSortSelectListener);

        // Two entries share one label and differ only by a down or an up arrow;
        // mSortSelectListener maps position 0 to descending and 1 to ascending.
        mSortFilter
                .addItem(new CommonFilterItem(this, R.mipmap.ic_arrow_downward_white_24dp, R.color.icon_grey, "创建日期"))
                .addItem(new CommonFilterItem(this, R.mipmap.ic_arrow_upward_white_24dp, R.color.icon_grey, "创建日期"));
        mSortFilter.setDefaultSelect(0);

        // Black at alpha 175 of 255, about 69 percent opaque, dims the screen behind the supplier
        // popup.
        ColorDrawable dw = new ColorDrawable(0xFF000000);
        dw.setAlpha(175);

        // Building ClientView starts the first supplier request at once, so suppliers load during
        // onCreate rather than when the popup first opens.
        mClientView = new ClientView(this);
        mClientWindow = new PopupWindow(mClientView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mClientWindow.setBackgroundDrawable(dw);
        mClientWindow.setOutsideTouchable(true);

        mTagsView = new TagsView(this);
        // The tag popup gets a transparent background. It is closed by the holder and OK handlers
        // in TagsView.
        mTagPopupWindow = new PopupWindow(mTagsView);
        mTagPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mTagPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mTagPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Maps the category position to mFilter, which loadData sends to the server, and updates the
     * menu label. It then reloads from page 0 and closes the filter.
     */
    private FilterView.OnItemSelectListener mCategorySelectListener = new FilterView.OnItemSelectListener() {
        @Override
        public void onItemSelect(int index) {
            switch (index) {
                case 0:
                    mFilter = 0;
                    mCategoryMenu.setText("全部");
                    break;
                case 1:
                    mFilter = 1;
                    mCategoryMenu.setText("未检验");
                    break;
                case 2:
                    mFilter = 2;
                    mCategoryMenu.setText("已检验");
                    break;
            }
            // An index outside 0 to 2 leaves mFilter and the label unchanged but still reloads.
            onRefresh();
            mCategoryFilter.dismiss();
        }
    };
    /**
     * Both options sort by creation time and differ only in order. Any other index keeps the
     * previous sort but still reloads.
     */
    private FilterView.OnItemSelectListener mSortSelectListener = new FilterView.OnItemSelectListener() {
        @Override
        public void onItemSelect(int index) {
            switch (index) {
                case 0:
                    mSortType = "create_time";
                    mSortOrder = "desc";
                    break;
                case 1:
                    mSortType = "create_time";
                    mSortOrder = "asc";
                    break;
            }
            onRefresh();
            mSortFilter.dismiss();
        }
    };

    /**
     * Inspection-state filter: 0, 1 or 2 for the three category entries, starting at the first.
     */
    private int mFilter = 0;

    private void getTags() {
        // On success the tag list is stored in mTags and shown in the tag popup. A failure leaves
        // mTags unchanged.
        RestAPI.getInstance(this).getTags(5, new OnApiResponse<List<Tag>>() {
            @Override
            public void success(List<Tag> tags) {
                // The inline assignment stores the list in mTags and passes that same list to
                // setTags, which copies its elements into the popup's own list.
                mTagsView.setTags(mTags = tags);
            }

            @Override
            public void failed(int code, String errorMsg) {

            }
        });
    }

    private void loadData() {
        // With supplier 42 selected this becomes "[42]". The single id is wrapped by hand in the
        // same array form Gson produces for the tag ids.
        String supplierIds = null;
        if (mSelectSupplierId != null) {
            supplierIds = "[" + mSelectSupplierId + "]";
        }

        String tagIds = null;
        Gson gson = new Gson();
        // Tag ids are sent as a JSON array, so ids 3 and 7 become "[3,7]"; an empty selection
        // sends null.
        if (mSelectTags.size() > 0) {
            tagIds = gson.toJson(mSelectTags, new TypeToken<List<Long>>() {
            }.getType());
        }

        // Every list request carries the current search, filters, sort and page. Changing any of
        // them therefore has to be followed by onRefresh so the list starts again at page 0.
        RestAPI.getInstance(this).getProcurementQcList(mSearch, supplierIds, tagIds, mSortType, mSortOrder, mFilter, mPage, new OnApiResponse<List<ProcurementQcItem>>() {
            @Override
            public void success(List<ProcurementQcItem> procurementQcItems) {
                // Skips all view work when the activity is finishing, since the response can
                // arrive after the user has left.
                if (isFinishing()) {
                    return;
                }

                mProgress.hide();
                // Page 0 replaces the list and later pages append to it. For example, a refresh
                // that returns 30 rows clears the list, adds 30 rows and moves mPage to 1.
                if (mPage == 0) {
                    mProcurementQcItems.clear();
                }

                mProcurementQcItems.addAll(procurementQcItems);

                // A page shorter than 30 rows ends paging, while exactly 30 advances mPage. If the
                // total is a multiple of 30, the next load returns an empty page, and that ends
                // paging.
                if (procurementQcItems.size() < 30) {
                    endRefreshingWithNoMoreData();
                } else {
                    mPage++;
                    endRefreshing();
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void failed(int code, String errorMsg) {
                if (isFinishing()) {
                    return;
                }
                // The retry button shows progress and repeats loadData with the same mPage, so a
                // failed page is fetched again rather than skipped.
                mProgress.failed(errorMsg, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mProgress.show();
                        loadData();
                    }
                });
                endRefreshing();
                ToastUtil.show(mSelfActivity, errorMsg);
            }
        });
    }

    /**
     * Content of the tag popup. It shows the tags from getTags, and each tap toggles a tag's look
     * and its id in mSelectTags. OK applies the selection and cancel clears it.
     */
    class TagsView extends FrameLayout {

        @BindView(R.id.tags_flow)
        TagFlowLayout itemTagFlow;

        /**
         * Backing list that mTagAdapter was built on; setTags refills it in place, so the adapter
         * keeps seeing the same list.
         */
        private List<Tag> itemTags = new ArrayList<>();
        private TagAdapter<Tag> mTagAdapter = new TagAdapter<Tag>(itemTags) {
            // Every tag is drawn in the unselected style here; the click listener applies the
            // selected style afterwards.
            @Override
            public View getView(FlowLayout flowLayout, final int i, Tag s) {
                TextView tvFlowText = new TextView(getContext());
                tvFlowText.setBackgroundResource(R.drawable.tag_bg_n);
                tvFlowText.setTextSize(14);
                tvFlowText.setTextColor(ContextCompat.getColor(getContext(), R.color.disable_text_color));
                tvFlowText.setGravity(Gravity.CENTER);
                tvFlowText.setText(s.getName());
                // Dimension values are float pixels and are truncated to whole pixels for the
                // padding.
                int horizontal = (int) getResources().getDimension(R.dimen.padding_tag_horizontal);
                int vertical = (int) getResources().getDimension(R.dimen.padding_tag_vertical);
                tvFlowText.setPadding(horizontal, vertical, horizontal, vertical);
                return tvFlowText;
            }
        };

        public TagsView(@NonNull Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.popup_tags_view, this);
            ButterKnife.bind(this, this);
            itemTagFlow.setAdapter(mTagAdapter);
            itemTagFlow.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int i, FlowLayout flowLayout) {
                    // The position indexes itemTags, the list the adapter draws from, so it
                    // identifies the tapped tag.
                    Long id = itemTags.get(i).getId();
                    // Selection is read from the view's own selected flag, so the look and
                    // mSelectTags change together on each tap.
                    if (view.isSelected()) {
                        view.setSelected(false);
                        view.setBackgroundResource(R.drawable.tag_bg_n);
                        // The tapped view is expected to wrap the TextView from getView. If the
                        // cast or child lookup throws, the text colour stays as it is while the
                        // background and selection still change.
                        try {
                            ((TextView) ((ViewGroup) view).getChildAt(0)).setTextColor(ContextCompat.getColor(getContext(), R.color.disable_text_color));
                        } catch (Exception e) {
                        }
                        if (mSelectTags.contains(id)) {
                            // id is declared Long, so this calls remove(Object) and deletes the
                            // tag by value rather than by index.
                            mSelectTags.remove(id);
                        }
                    } else {

                        view.setSelected(true);
                        try {
                            ((TextView) ((ViewGroup) view).getChildAt(0)).setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
                        } catch (Exception e) {
                        }
                        view.setBackgroundResource(R.drawable.tag_bg_s);
                        // The contains check keeps each id in the list once, so a tag is sent only
                        // once.
                        if (!mSelectTags.contains(id)) {
                            mSelectTags.add(id);
                        }
                    }
                    return false;
                }
            });
        }

        public void setTags(List<Tag> tags) {
            // Clearing first makes each call replace the shown tags rather than add to them.
            itemTags.clear();
            itemTags.addAll(tags);
            mTagAdapter.notifyDataChanged();
        }

        /**
         * Closes the popup and keeps the current selection without reloading.
         */
        @OnClick(R.id.holder)
        void onHolderClick() {
            mTagPopupWindow.dismiss();
        }

        /**
         * Closes the popup and reloads with the chosen tags; the menu icon changes to the filled
         * version when at least one tag is picked.
         */
        @OnClick(R.id.ok_btn)
        void onOkClick() {
            mTagPopupWindow.dismiss();
            onRefresh();
            if (mSelectTags.size() > 0) {
                mFilterMenu.setIconRes(R.mipmap.ic_filter_f);
            } else {
                mFilterMenu.setIconRes(R.mipmap.ic_filter_n);
            }
        }

        /**
         * Empties the selection and redraws the tags in the unselected style. It neither closes
         * the popup nor reloads, so the list changes only on the next reload.
         */
        @OnClick(R.id.cancel)
        void onCancelClick() {
            mSelectTags.clear();
            mTagAdapter.notifyDataChanged();
        }
    }

    private TagsView mTagsView;

    /**
     * One check record inside an order row. It shows the item's name, code, attributes, counts and
     * comment, greys itself once the record is fully counted, and opens the detail screen when
     * tapped.
     */
    class ProductItemView extends FrameLayout {
        @BindView(R.id.ic_icon)
        ImageView icIcon;
        @BindView(R.id.ic_good)
        ImageView icGood;
        @BindView(R.id.ic_bad)
        ImageView icBad;

        @BindView(R.id.item_title)
        TextView itemTitle;

        @BindView(R.id.item_code)
        TextView itemCode;
        @BindView(R.id.item_attributes)
        TextView itemAttributes;

        @BindView(R.id.item_quantity)
        TextView itemQuantity;
        @BindView(R.id.item_qualified)
        TextView itemQualified;
        @BindView(R.id.unqualified_text)
        TextView itemUnqualified;

        @BindView(R.id.item_comment)
        View itemComment;
        @BindView(R.id.item_comment_text)
        TextView itemCommentText;
        @BindView(R.id.ic_comment)
        ImageView icComment;
        /**
         * Set by setData and read by the click listener to pass the record id.
         */
        private ProcurementQcRecord itemRecord;

        public ProductItemView(@NonNull Context context) {
            super(context);
            getLayoutInflater().inflate(R.layout.item_purchase_test_product, this);
            ButterKnife.bind(this, this);

            AppUtil.setImageViewTint(context, icComment, R.mipmap.ic_attach_file_white_18dp, R.color.icon_grey);

            // The click reads itemRecord, so setData must have run first. The detail screen's
            // result comes back to onActivityResult under REFRESH_REQUEST.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), ProcurementQcDetailActivity.class);
                    intent.putExtra("id", itemRecord.getRecordId());
                    ProcurementQcActivity.this.startActivityForResult(intent, REFRESH_REQUEST);
                }
            });
        }

        public void setData(ProcurementQcRecord item) {
            itemRecord = item;
            itemTitle.setText(item.getItem().getName());
            itemCode.setText("[" + item.getItem().getCode() + "]");
            itemAttributes.setText(AppConstants.formatAttributes(item.getItem().getAttributes()));

            // A null or empty comment hides the whole comment row.
            if (item.getComments() == null || item.getComments().isEmpty()) {
                itemComment.setVisibility(GONE);
            } else {
                itemComment.setVisibility(VISIBLE);
                itemCommentText.setText(item.getComments());
            }

            // Counts are formatted with the quantity length from SystemConfigHelper.
            itemQualified.setText(FormatUtilKt.ncFormatDecimal(item.getQualified(), SystemConfigHelper.INSTANCE.getLengthOfQuantity()));
            // The unqualified figure includes the returning quantity, so 2 unqualified and 1
            // returning show as 3.
            itemUnqualified.setText(FormatUtilKt.ncFormatDecimal(item.getUnqualified().add(item.getReturning()), SystemConfigHelper.INSTANCE.getLengthOfQuantity()));

            String unit = item.getItem().getUnit();
            // The purchase unit replaces the item's unit only when it exists and its id is
            // non-null and positive; otherwise the item's own unit is used.
            if (item.getPurchaseUnit() != null && item.getPurchaseUnit().getUnitId() != null && item.getPurchaseUnit().getUnitId().intValue() > 0) {
                unit = item.getPurchaseUnit().getUnitName();
            }
            // Builds the checked amount (qualified + unqualified + returning) over the ordered
            // quantity, followed by the unit. With 6 + 2 + 1 checked of 10 in kg, and numbers
            // formatted as whole values, q is "9/10kg".
            String q = FormatUtilKt.ncFormatDecimal(item.getQualified().add(item.getUnqualified()).add(item.getReturning()), SystemConfigHelper.INSTANCE.getLengthOfQuantity()) + "/" + FormatUtilKt.ncFormatDecimal(item.getQuantity(), SystemConfigHelper.INSTANCE.getLengthOfQuantity()) + unit;
            // index is the first slash, so the checked part before it is drawn at 1.6 times the
            // size and the rest at normal size; in "9/10kg" only the "9" is enlarged.
            int index = q.indexOf("/");
            SpannableString str = new SpannableString(q);
            str.setSpan(new RelativeSizeSpan(1.6f), 0, index, 0);
            str.setSpan(new RelativeSizeSpan(1.0f), index, q.length(), 0);
            itemQuantity.setText(str);
            // Once the checked amount reaches or passes the ordered quantity, as with 6 + 2 + 2
            // against 10, the record is greyed out. Each ProductItemView is created fresh in
            // initProductsView, so it starts in its normal colours.
            if (item.getQualified().add(item.getUnqualified().add(item.getReturning())).compareTo(item.getQuantity()) >= 0) {
                int color = ContextCompat.getColor(getContext(), R.color.disable_text_color);
                AppUtil.setImageViewTint(getContext(), icIcon, R.mipmap.ic_cubes, R.color.disable_text_color);
                AppUtil.setImageViewTint(getContext(), icGood, R.drawable.ic_good, R.color.disable_text_color);
                AppUtil.setImageViewTint(getContext(), icBad, R.drawable.ic_bad, R.color.disable_text_color);
                itemTitle.setTextColor(color);
                itemCode.setTextColor(color);
                itemAttributes.setTextColor(color);
                itemQualified.setTextColor(color);
                itemUnqualified.setTextColor(color);
                itemQuantity.setTextColor(color);
                setBackgroundResource(R.color.light_background);
            }
        }
    }

    /**
     * Row for one order: the supplier name, the order number with its creation time, and one child
     * view per check record.
     */
    class PurchaseItemHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_title)
        TextView itemTitle;
        @BindView(R.id.item_text)
        TextView itemText;
        @BindView(R.id.item_tag_flow)
        TagFlowLayout itemTagFlow;
        @BindView(R.id.item_product_container)
        LinearLayout itemProductContainer;

        private ProcurementQcItem itemValue;
        private List<Tag> itemTags = new ArrayList<>();
        private TagAdapter<Tag> tagAdapter = new TagAdapter<Tag>(itemTags) {
            @Override
            public View getView(FlowLayout flowLayout, final int i, Tag s) {
                TextView tvFlowText = new TextView(mSelfActivity);
                tvFlowText.setTextSize(10);
                tvFlowText.setTextColor(Color.WHITE);
                tvFlowText.setGravity(Gravity.CENTER);
                tvFlowText.setText(s.getName());
                int horizontal = (int) getResources().getDimension(R.dimen.padding_tag_horizontal);
                int vertical = (int) getResources().getDimension(R.dimen.padding_tag_vertical);
                tvFlowText.setPadding(horizontal, vertical, horizontal, vertical);
                return tvFlowText;
            }
        };

        public PurchaseItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemTagFlow.setAdapter(tagAdapter);
        }

        /**
         * Rebinding a recycled holder replaces all of its content, including the record views
         * rebuilt below.
         */
        public void update(ProcurementQcItem value) {
            itemValue = value;

            itemTitle.setText(itemValue.getSupplierName());
            itemText.setText(itemValue.getOrderNumber() + "  " + itemValue.getCreateTime());

            initProductsView();
        }

        private void initProductsView() {
            // Removing the old children first keeps a recycled holder from showing the records of
            // the order it showed before.
            itemProductContainer.removeAllViews();

            // A null or empty record list leaves the container empty.
            if (itemValue.getQcRecords() != null && itemValue.getQcRecords().size() > 0) {
                for (int i = 0; i < itemValue.getQcRecords().size(); i++) {
                    ProcurementQcRecord item = itemValue.getQcRecords().get(i);
                    ProductItemView view = new ProductItemView(mSelfActivity);
                    view.setData(item);
                    itemProductContainer.addView(view);

                    // A 1-pixel line goes between records but not after the last one, so 3 records
                    // give 3 views and 2 lines, 5 children in all.
                    if (i < itemValue.getQcRecords().size() - 1) {
                        View line = new View(mSelfActivity);
                        line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                        line.setBackgroundResource(R.color.line);
                        itemProductContainer.addView(line);
                    }
                }
            }
        }

    }

    /**
     * Supplier picker shown in its own popup. It loads suppliers page by page as the list scrolls
     * and puts an all-suppliers entry first. A tap stores the supplier in mSelectSupplierId and
     * reloads the main list.
     */
    class ClientView extends FrameLayout {
        /**
         * Paging state kept apart from mPage: the next page to fetch, whether the last page was
         * short, and whether a request is in flight, so scrolling cannot start a second one.
         */
        private int page = 0;
        private boolean noMoreData = false;
        private boolean loading = false;
        @BindView(R.id.recycler_view)
        RecyclerView recyclerView;
        @BindView(R.id.layout_progress)
        ProgressView progressView;
        private List<CustomerItem> customerItems = new ArrayList<>();
        private ItemAdapter itemAdapter;

        public ClientView(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.view_clients, this);
            ButterKnife.bind(this, this);

            itemAdapter = new ItemAdapter();
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.addItemDecoration(
                    new HorizontalDividerItemDecoration.Builder(getContext()).size(1).colorResId(R.color.line).showLastDivider().build());
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // Runs on any change of scroll state. When the last item is fully visible it
                    // asks for more, and onLoadMoreClients drops the call while a load is running
                    // or after the last page.
                    int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                    if (lastVisibleItem == (itemAdapter.getItemCount() - 1)) {
                        onLoadMoreClients();
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
            recyclerView.setAdapter(itemAdapter);
            // The first page is requested as soon as the view is built.
            loadClients();
        }

        private void loadClients() {
            // Set before the request and cleared in both callbacks, so a failure does not block
            // later loads.
            loading = true;
            RestAPI.getInstance(getContext()).getEnterprises(2, page, null, new OnApiResponse<List<CustomerItem>>() {
                @Override
                public void success(List<CustomerItem> customerItems) {
                    loading = false;
                    progressView.hide();
                    // Page 0 replaces the list and puts first an entry with only its name set;
                    // ItemHolder highlights that entry while no supplier is chosen.
                    if (page == 0) {
                        ClientView.this.customerItems.clear();
                        CustomerItem item = new CustomerItem();
                        item.setName("全部供应商");
                        ClientView.this.customerItems.add(item);
                    }
                    ClientView.this.customerItems.addAll(customerItems);

                    // Fewer than 30 suppliers marks the end, and a full page moves page on. After
                    // page 0 the list holds one more entry than was fetched, because of the
                    // leading entry.
                    if (customerItems.size() < 30) {
                        noMoreData = true;
                    } else {
                        page++;
                    }
                    itemAdapter.notifyDataSetChanged();
                }

                @Override
                public void failed(int code, String errorMsg) {
                    loading = false;
                    // Retry requests the same page again. loading has already been reset, so
                    // scrolling can also start a retry.
                    progressView.failed(errorMsg, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            progressView.show();
                            loadClients();
                        }
                    });
                    ToastUtil.show(getContext(), errorMsg);
                }
            });
        }

        private void onLoadMoreClients() {
            if (!noMoreData && !loading) {
                loadClients();
            }
        }

        class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {
            @Override
            public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                return new ItemHolder(getLayoutInflater().inflate(R.layout.item_selection_info, viewGroup, false));
            }

            @Override
            public void onBindViewHolder(ItemHolder holder, int i) {
                holder.update(customerItems.get(i), i);
            }

            @Override
            public int getItemCount() {
                return customerItems.size();
            }
        }

        class ItemHolder extends RecyclerView.ViewHolder {
            private CustomerItem mValue;
            @BindView(R.id.item_title)
            TextView itemTitle;

            public ItemHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The chosen supplier's id becomes the filter and the main list reloads
                        // from page 0; redrawing the adapter moves the highlight to this row.
                        mSelectSupplierId = mValue.getId();
                        onRefresh();
                        mClientWindow.dismiss();
                        itemAdapter.notifyDataSetChanged();
                    }
                });
            }

            public void update(CustomerItem value, int position) {
                mValue = value;
                itemTitle.setText(value.getName());
                // With nothing chosen, only position 0, the leading entry, is highlighted.
                // Otherwise ids are compared by value through longValue, since == on two Long
                // objects would compare references.
                if (mSelectSupplierId == null && position == 0) {
                    itemView.setSelected(true);
                } else if (mSelectSupplierId == null || value.getId() == null) {
                    // Reached when no supplier is chosen and this is not position 0, or when this
                    // entry has no id; either way the row is not highlighted.
                    itemView.setSelected(false);
                } else if (mSelectSupplierId.longValue() == value.getId().longValue()) {
                    itemView.setSelected(true);
                } else {
                    itemView.setSelected(false);
                }
            }
        }

        /**
         * Tapping the holder view closes the popup without changing the supplier filter.
         */
        @OnClick(R.id.holder_view)
        void onHolderClick() {
            mClientWindow.dismiss();
        }
    }

    private ClientView mClientView;

    /**
     * Renders mProcurementQcItems, which loadData fills and then refreshes with
     * notifyDataSetChanged after each page.
     */
    class PurchaseTestAdapter extends RecyclerView.Adapter<PurchaseItemHolder> {

        @Override
        public PurchaseItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new PurchaseItemHolder(getLayoutInflater().inflate(R.layout.item_purchase_test, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(PurchaseItemHolder itemHolder, int i) {
            itemHolder.update(mProcurementQcItems.get(i));
        }

        @Override
        public int getItemCount() {
            return mProcurementQcItems.size();
        }
    }

    /**
     * Shared by getItemCount, the adapter and loadData; it is cleared only when page 0 arrives.
     */
    private List<ProcurementQcItem> mProcurementQcItems = new ArrayList<>();
}
