/*
 * Lets the user pick one stock batch for an item and hands that choice back to the calling screen.
 * onCreate reads the item, warehouse, task type and any earlier choice from the launching Intent,
 * sets up the list and starts loadData. loadData posts the item and warehouse as JSON and fills
 * mData. Tapping a row stores it in mSelectItem, redraws the rows so the highlight moves, and
 * shows its quantity. The confirm menu then returns that batch in a one-element list as the
 * activity result.
 */
package com.jaltero.activity.stocktask;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltero.activity.BaseViewActivity;
import com.jaltero.api.OnApiResponse;
import com.jaltero.api.RestAPI;
import com.jaltero.bean.StockBatchItem;
import com.jaltero.helper.AuthUserHelper;
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration;
import com.jaltero.newcorepro.R;
import com.jaltero.util.DataFormatUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectGroupStockInActivity extends BaseViewActivity {


  @BindView(R.id.recycler_view)
  RecyclerView mRecyclerView;

  @BindView(R.id.return_text)
  TextView mReturnText;

  @BindView(R.id.return_unit)
  TextView mReturnUnit;

  @BindView(R.id.text1)
  TextView mText1;

  private String mItemId;

  private String mId;

  /**
   * Null when the Intent has no warehouse or passes 0. Gson then leaves warehouseId out of the
   * search JSON.
   */
  private Long mWarehouseId;

  private Long mBatchId;

  /**
   * Task type from the Intent, 0 when absent. Values 0, 2 and 3 choose the header and row labels;
   * other values leave the layout's text.
   */
  private Integer mType;

  /**
   * Null until the first successful load. getItemCount reports zero rows until then.
   */
  private List<StockBatchItem> mData;

  /**
   * The caller's earlier choice, if any. It is matched by ID against the loaded list to preselect
   * a row.
   */
  private StockBatchItem mOriginItem;

  /**
   * The chosen batch, shared by the row click handler, the highlight check in update and the
   * confirm action. Null means nothing has been chosen.
   */
  private StockBatchItem mSelectItem;

  private ItemAdapter mAdapter;


  @Override
  protected View onAppendView() {
    View root = getLayoutInflater().inflate(R.layout.view_select_group_stock_in, null);
    // Fills the activity's four @BindView fields from the inflated view.
    ButterKnife.bind(this, root);
    return root;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The title depends on whether the signed-in user's tenant ID equals one fixed value. Every
    // other tenant gets the second title.
    String appName = AuthUserHelper
        .getAuthUser(this).getTenantID().equals("20c21378-8c6a-464e-a460-fb70c63a02a5") ?"选择卷号": "选择批次";
    getSupportActionBar().setTitle(appName);
    mItemId = getIntent().getStringExtra("rootItemId");
    mWarehouseId = getIntent().getLongExtra("warehouseId", 0L);
    mId = getIntent().getStringExtra("id");
    // getLongExtra yields 0 when the extra is absent, so 0 is read as "no warehouse".
    if(mWarehouseId == 0L) {
      mWarehouseId = null;
    }

    mType = getIntent().getIntExtra("type", 0);
    mBatchId = getIntent().getLongExtra("batchId", 0L);
    switch (mType){
      case 0: //入库
        mText1.setText("本次入库数");
        break;
      case 2: //还料
        mText1.setText("本次还料数");
        break;
      case 3:  //退货
        mText1.setText("本次退货数");
        break;
      default:
        break;
    }
    // May be null. Then no row is preselected and the quantity text stays "0".
    mOriginItem = getIntent().getParcelableExtra("batchItem");
    mReturnText.setText("0");

    mAdapter = new ItemAdapter();
    mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    mRecyclerView.addItemDecoration(
        new HorizontalDividerItemDecoration.Builder(this).size(1).colorResId(R.color.line).showLastDivider().build());
    mRecyclerView.setAdapter(mAdapter);
    // The progress view stays up until loadData's callback hides it or shows the failure.
    mProgress.show();

    loadData();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_confirm, menu);
    MenuItem item = menu.findItem(R.id.confirm);
    item.setTitle("完成");
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == R.id.confirm) {
      // With no selection, setResult is never called, so the caller receives the default canceled
      // result.
      if(mSelectItem != null) {
        Intent intent = new Intent();
        List<StockBatchItem> array = new ArrayList<>();
        array.add(mSelectItem);
        // The caller reads the batch from "mGroups" and gets back the rootItemId and id it passed
        // in.
        intent.putParcelableArrayListExtra("mGroups", (ArrayList<? extends Parcelable>) array);
        intent.putExtra("rootItemId", mItemId);
        intent.putExtra("id", mId);
        setResult(RESULT_OK, intent);
      }
      finish();
    }
    return true;
  }

  private void loadData() {
    // The request body is a one-element JSON array, e.g. [{"itemId":"A1","warehouseId":5}], with
    // no warehouseId key when that field is null.
    List<SearchItem> searchItemList = new ArrayList<>();
    SearchItem searchItem = new SearchItem();
    searchItem.setWarehouseId(mWarehouseId);
    searchItem.setItemId(mItemId);
    searchItemList.add(searchItem);
    Gson gson = new Gson();
    String json = gson.toJson(searchItemList, new TypeToken<List<SearchItem>>() {
    }.getType());

    // Type 0 is requested as 1. Only the request uses the mapped value, so the row labels still see
    // the original mType.
    Integer requestType = mType;
    if(requestType == 0){
      requestType = 1;
    }
    RestAPI.getInstance(this).getStockBatchItems(json, requestType, null, new OnApiResponse<List<StockBatchItem>>() {
      @Override
      public void success(List<StockBatchItem> data) {
        mProgress.hide();
        mData = data;
        // Preselects the loaded batch whose ID matches the caller's earlier choice. mSelectItem
        // then points at that same object from mData, so the equals check in update highlights its
        // row.
        if(mOriginItem != null) {
          for(StockBatchItem item : mData) {
            if(item.getId().equals(mOriginItem.getId())) {
              mSelectItem = item;
              mReturnText.setText(DataFormatUtil.formatNumber(item.getQuantity()));
              break;
            }
          }
        }

        mAdapter.notifyDataSetChanged();
      }

      @Override
      public void failed(int code, String message) {
        // Retry shows the progress view again and repeats the whole request.
        mProgress.failed(message, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            mProgress.show();
            loadData();
          }
        });
      }
    });
  }

  /**
   * One search entry. Gson writes its two fields under these names.
   */
  class SearchItem {


    private String itemId;

    private Long warehouseId;

    public String getItemId() {
      return itemId;
    }

    public void setItemId(String itemId) {
      this.itemId = itemId;
    }

    public Long getWarehouseId() {
      return warehouseId;
    }

    public void setWarehouseId(Long warehouseId) {
      this.warehouseId = warehouseId;
    }
  }

  class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = getLayoutInflater().inflate(R.layout.item_stock_in_group, parent, false);
      return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
      // Only reached when getItemCount is above zero, so mData is non-null here.
      holder.update(mData.get(position));
    }

    @Override
    public int getItemCount() {
      return mData == null ? 0 : mData.size();
    }
  }

  class ItemHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.item_title)
    TextView itemTitle;

    @BindView(R.id.item_left_day)
    TextView itemLeftDay;

    @BindView(R.id.item_tag)
    TextView itemTag;

    @BindView(R.id.item_return)
    TextView itemReturn;

    @BindView(R.id.item_unit)
    TextView itemUnit;

    @BindView(R.id.item_qualified_text)
    TextView itemQualifiedText;

    private StockBatchItem itemValue;

    public ItemHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      // The click reads itemValue when the tap happens, so a recycled holder selects whichever
      // batch it was last bound to.
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          mSelectItem = itemValue;
          // Rebinding all rows lets update clear the old highlight and mark only the new choice.
          mAdapter.notifyDataSetChanged();
          mReturnText.setText(DataFormatUtil.formatNumber(itemValue.getQuantity()));
        }
      });
    }

    public void update(StockBatchItem item) {
      itemValue = item;
      itemTitle.setText(item.getNumber());

      // An UntilExpire value of 0 or below hides the day count. For example, 12 shows the
      // remaining-days text with 12.
      if (item.getUntilExpire() <= 0) {
        itemLeftDay.setVisibility(View.GONE);
      } else {
        itemLeftDay.setVisibility(View.VISIBLE);
        itemLeftDay.setText("还剩" + item.getUntilExpire() + "天");
      }

      // Type 0, and any type other than 1 or 3, hides the tag.
      switch (item.getExpirationType()) {
        case 0:
          itemTag.setVisibility(View.GONE);
          break;
        case 3: // 即将过期
          itemTag.setVisibility(View.VISIBLE);
          itemTag.setBackgroundResource(R.color.tag_yellow);
          itemTag.setText("即将过期");
          break;
        case 1: // 已过期
          itemTag.setVisibility(View.VISIBLE);
          itemTag.setBackgroundResource(R.color.tag_red);
          itemTag.setText("已过期");
          break;
        default:
          itemTag.setVisibility(View.GONE);
          break;
      }

      itemReturn.setText(DataFormatUtil.formatNumber(item.getQuantity()));

      // Set on every bind because holders are recycled; without the else branch, a reused row
      // could keep a stale highlight.
      if (mSelectItem != null && mSelectItem.equals(item)) {
        itemView.setSelected(true);
      } else {
        itemView.setSelected(false);
      }

      // Uses the same mType as the header label. For other types, a recycled row keeps whatever
      // label it showed before.
      switch (mType){
        case 0:
          itemQualifiedText.setText("可入库数");
          break;
        case 2:
          itemQualifiedText.setText("可还料数");
          break;
        case 3:
          itemQualifiedText.setText("可退货数");
          break;
        default:
          break;
      }


    }
  }
}
