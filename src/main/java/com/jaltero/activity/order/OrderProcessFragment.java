/*
 * Shows production progress for one order as a single flat list that mixes three row kinds. Each
 * OrderProcessItem gets an order row, and under at most one selected procedure there is a header
 * row followed by one row per production item. Data arrives through refresh, which may run before
 * the views exist; onActivityCreated then sets up the list and builds rows from whatever data is
 * held. Tapping a procedure cell stores the selected bill number and procedure index in shared
 * fields and rebuilds the flat list, which expands or collapses the detail rows. Unpaid users
 * outside client type 1 also get a failure panel.
 */
package com.jaltero.activity.order;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jaltero.AppConstants;
import com.jaltero.bean.AuthUser;
import com.jaltero.bean.OrderProcessItem;
import com.jaltero.helper.AuthUserHelper;
import com.jaltero.ncbase.systemconfig.SystemConfigHelper;
import com.jaltero.ncui.list.divider.VerticalDividerItemDecoration;
import com.jaltero.newcorepro.R;
import com.jaltero.util.DPUtil;
import com.jaltero.util.DataFormatUtil;
import com.jaltero.widgets.CircleProgressBar;
import com.jaltero.widgets.ProgressView;

import java.util.ArrayList;
import java.util.List;

public class OrderProcessFragment extends Fragment {
  /**
   * Set in onCreateView and released in onDestroyView.
   */
  private Unbinder mUnbinder;
  /**
   * Last list passed to refresh; when it is null or empty, no rows are built.
   */
  private List<OrderProcessItem> mData;

  private OrderProcessAdapter mAdapter;

  /**
   * Flat row list that the adapter reads; buildItemData rebuilds it from mData on every refresh
   * and selection change.
   */
  private List<ProcessItem> mItems = new ArrayList<>();

  /**
   * One row of the flat list; data must hold the object class that onBindViewHolder casts to for
   * the given type.
   */
  class ProcessItem {
    public int type;  // type： 0 product  1 procedure  2 production
    public Object data;

  }

  /**
   * Selection shared by every procedure cell: an index into the selected order's processing tasks
   * plus that order's bill number. The values -1 and null mean nothing is expanded, and refresh
   * resets both.
   */
  private int mSelectProcedureIndex = -1;
  private String mSelectBillNumber;

  @BindView(R.id.recycler_view)
  RecyclerView mRecyclerView;

  @BindView(R.id.empty_holder)
  View mEmptyHolder;

  @BindView(com.jaltero.procedure.R.id.layout_progress)
  ProgressView mProgress;

  private Long mOrderId;

  private AuthUser mUser;

  /**
   * Stores the order id under the orderId argument key, which onActivityCreated reads back;
   * orderId must not be null, since it is unboxed for putLong.
   */
  public static OrderProcessFragment newInstance(Long orderId) {
    Bundle args = new Bundle();
    args.putLong("orderId", orderId);
    OrderProcessFragment fragment = new OrderProcessFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_order_process, container, false);
    // Keeps the unbinder so onDestroyView can clear the bound views.
    mUnbinder = ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The adapter and layout manager are set up here, before any rows are built below.
    mAdapter = new OrderProcessAdapter();
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    mRecyclerView.setAdapter(mAdapter);

    mOrderId = getArguments().getLong("orderId");

    mUser = AuthUserHelper.getAuthUser(getActivity());

    // Unpaid users whose client type is not 1 get a failure panel whose retry action starts a
    // phone call; every other user has the progress overlay hidden.
    if (mUser.getPaid_type() == 0 && mUser.getClient_type() != 1) {
      mProgress.setRetryText("拨打电话");
      mProgress.failed("订单生产进度功能目前只向付费用户开放，请联系示例公司咨询更多", new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:02100000000"));
          startActivity(intent);
        }
      });
    } else {
      mProgress.hide();
    }

    // Applies data that refresh delivered before the views existed. The selection is not passed
    // here, so the list starts collapsed.
    if (mData != null && mData.size() > 0) {
      buildItemData(null, -1);
      mEmptyHolder.setVisibility(View.GONE);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clears the bound views; after this, refresh sees a null mRecyclerView and only stores the
    // data.
    mUnbinder.unbind();
  }

  /**
   * Replaces the data and clears any selection, so all detail rows collapse. If the views are not
   * bound yet, only mData is kept, and onActivityCreated builds the rows later.
   */
  public void refresh(List<OrderProcessItem> data) {
    mData = data;
    mSelectProcedureIndex = -1;
    mSelectBillNumber = null;

    if (mRecyclerView != null) {
      buildItemData(null, -1);
      if (mData != null && mData.size() > 0) {
        mEmptyHolder.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Rebuilds mItems with one type-0 row per order, in order. Directly after the order whose number
   * equals billNumber, it adds a type-1 row for that order's task at procedureIndex and then a
   * type-2 row per production of that task. Example: orders A and B, with A selected at index 1
   * and a task with three productions, give A, header, three productions, then B, six rows in all.
   * A negative index or a null bill number yields only order rows, and an index past the task list
   * adds nothing.
   */
  private void buildItemData(String billNumber, int procedureIndex) {
    // 制作项目数据
    mItems.clear();
    for (int j = 0; mData != null && j < mData.size(); ++j) {
      OrderProcessItem item = mData.get(j);
      ProcessItem p = new ProcessItem();
      p.type = 0;
      p.data = item;
      mItems.add(p);

      if (procedureIndex >= 0 && billNumber != null && billNumber.equals(item.getNumber())) {
        // The loop only locates index procedureIndex; the break after the match stops it, so only
        // one task is ever expanded.
        for (int k = 0; k < item.getProcessing_tasks().size(); ++k) {
          if (k == procedureIndex) {
            OrderProcessItem.OrderProcessingTask procedure = item.getProcessing_tasks().get(k);

            ProcessItem temp = new ProcessItem();
            temp.type = 1;
            temp.data = procedure;
            mItems.add(temp);

            List<OrderProcessItem.OrderProcessingProduction> productions = procedure.getProduction();
            for (OrderProcessItem.OrderProcessingProduction production : productions) {
              ProcessItem item2 = new ProcessItem();
              item2.type = 2;
              item2.data = production;
              mItems.add(item2);
            }
            break;
          }
        }
      }
    }
    // A full refresh is used because rows may be inserted or removed anywhere in the list.
    mAdapter.notifyDataSetChanged();
  }

  class OrderProcessAdapter extends RecyclerView.Adapter {
    @Override
    public int getItemViewType(int position) {
      // The row type doubles as the view type, so onCreateViewHolder and onBindViewHolder switch
      // on the same 0, 1 and 2 values.
      return mItems.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      switch (viewType) {
        case 0:
          return new OrderProcessHolder(parent);
        case 1:
          // The procedure header is a plain TextView built in code, 30dp high with 16dp left
          // padding. It is wrapped in an anonymous ViewHolder because it has no bound fields.
          TextView view = new TextView(getActivity());
          view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DPUtil.dpToPx(30, getActivity())));
          view.setBackgroundResource(R.color.gray_deep);
          view.setTextColor(ContextCompat.getColor(getActivity(), com.jaltero.ncui.R.color.primary_text));
          view.setTextSize(16);
          view.setGravity(Gravity.CENTER_VERTICAL);
          view.setPadding(DPUtil.dpToPx(16, getActivity()), 0, 0, 0);
          return new RecyclerView.ViewHolder(view) {
          };
        case 2:
          return new ProductionProcessHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_production_process, parent, false));
      }
      return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      OrderProcessItem item;
      OrderProcessItem.OrderProcessingTask procedure;
      OrderProcessItem.OrderProcessingProduction production;
      // The casts below depend on buildItemData having paired each type with the matching data
      // class.
      switch (getItemViewType(position)) {
        case 0:
          item = (OrderProcessItem) mItems.get(position).data;
          ((OrderProcessHolder) holder).update(item);
          break;
        case 1:
          procedure = (OrderProcessItem.OrderProcessingTask) mItems.get(position).data;
          ((TextView) holder.itemView).setText(procedure.getProcedure_name());
          break;
        case 2:
          production = (OrderProcessItem.OrderProcessingProduction) mItems.get(position).data;
          ((ProductionProcessHolder) holder).update(production);
          break;
      }
    }

    @Override
    public int getItemCount() {
      return mItems.size();
    }
  }

  class OrderProcessHolder extends RecyclerView.ViewHolder {
    /**
     * Order currently shown in this row; ProcedureAdapter and the click handler in
     * ItemProcedureHolder read its task list and number.
     */
    OrderProcessItem processItem;

    @BindView(R.id.item_number)
    TextView itemNumber;

    @BindView(R.id.item_state)
    TextView itemState;

    @BindView(R.id.plan_quantity)
    TextView planQuantity;

    @BindView(R.id.production_quantity)
    TextView productionQuantity;

    @BindView(R.id.stock_quantity)
    TextView stockQuantity;

    @BindView(R.id.production_rate)
    TextView productionRate;

    @BindView(R.id.production_rate_item)
    RelativeLayout productionRateItem;

    @BindView(R.id.qualified_rate)
    TextView qualifiedRate;

    @BindView(R.id.qualified_rate_item)
    RelativeLayout qualifiedRateItem;

    @BindView(R.id.process_view)
    RecyclerView processView;

    private ProcedureAdapter procedureAdapter;


    /**
     * Inflates the order row and binds it. It then sets up a horizontal procedure list with a
     * transparent 8dp divider between cells, driven by this holder's own ProcedureAdapter.
     */
    public OrderProcessHolder(ViewGroup parent) {
      super(LayoutInflater.from(getActivity()).inflate(R.layout.item_product_process, parent, false));
      ButterKnife.bind(this, itemView);

      procedureAdapter = new ProcedureAdapter();
      processView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
      processView.addItemDecoration(new VerticalDividerItemDecoration.Builder(getActivity())
          .color(Color.TRANSPARENT)
          .size(DPUtil.dpToPx(8, getActivity()))
          .build());
      processView.setAdapter(procedureAdapter);
    }

    public OrderProcessHolder(View view) {
      super(view);
    }

    /**
     * Fills the row. The two rate rows are hidden first and shown again only for state id 100, so
     * a recycled holder never keeps them from an earlier order.
     */
    public void update(OrderProcessItem data) {
      processItem = data;

      itemNumber.setText(data.getNumber());
      productionRateItem.setVisibility(View.GONE);
      qualifiedRateItem.setVisibility(View.GONE);

      if (data.getState() != null) {
        itemState.setText(data.getState().getDesc());
        // State ids 0, 1 and 2 each pick a color, while 100 and any other id share the finish
        // color. Id 100 also shows the error rate and qualified rate with two decimals and a
        // percent sign.
        int stateId = data.getState().getId();
        switch (stateId) {
          case 0:
            itemState.setTextColor(ContextCompat.getColor(getActivity(), com.jaltero.procedure.R.color.bill_pending_color));
            break;
          case 1:
            itemState.setTextColor(ContextCompat.getColor(getActivity(), R.color.bill_finish_color));
            break;
          case 2:
            itemState.setTextColor(ContextCompat.getColor(getActivity(), R.color.bill_abadon_color));
            break;
          case 100:
            itemState.setTextColor(ContextCompat.getColor(getActivity(), R.color.bill_finish_color));
            productionRateItem.setVisibility(View.VISIBLE);
            qualifiedRateItem.setVisibility(View.VISIBLE);
            productionRate.setText(DataFormatUtil.formatDecimal(data.getError_rate(), 2) + "%");
            qualifiedRate.setText(DataFormatUtil.formatDecimal(data.getQualified_rate(), 2) + "%");
            break;
          default:
            itemState.setTextColor(ContextCompat.getColor(getActivity(), R.color.bill_finish_color));
        }
      } else {
        itemState.setText("");
      }

      // The three quantities use the decimal length taken from the system configuration.
      planQuantity.setText(DataFormatUtil.formatDecimal(data.getProduction_qty(), SystemConfigHelper.INSTANCE.getLengthOfQuantity()));
      productionQuantity.setText(DataFormatUtil.formatDecimal(data.getProcessing_qty(), SystemConfigHelper.INSTANCE.getLengthOfQuantity()));
      stockQuantity.setText(DataFormatUtil.formatDecimal(data.getPending_confirm_qty(), SystemConfigHelper.INSTANCE.getLengthOfQuantity()));

      // Rebinds the procedure cells against the new processItem, which also reapplies each cell's
      // selected state.
      procedureAdapter.notifyDataSetChanged();
    }

    class ItemProcedureHolder extends RecyclerView.ViewHolder {
      @BindView(R.id.progress_text)
      TextView itemProgressText;

      @BindView(R.id.progress_bar)
      CircleProgressBar itemProgressBar;

      @BindView(R.id.procedure_text)
      TextView itemProcedureText;

      @BindView(R.id.out_source)
      View itemOutSource;

      /**
       * Index of this cell in the order's task list, set by update; the click handler stores it as
       * the selected procedure.
       */
      private int itemPosition;

      public ItemProcedureHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        itemProgressBar.setCircleWidth(DPUtil.dpToPx(8, getActivity()));

        // Tapping a selected cell clears the shared selection, and tapping any other cell selects
        // it. Either way the outer list is rebuilt so the detail rows follow, and cells of other
        // orders lose their selected state when they are rebound.
        itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (itemView.isSelected()) {
              mSelectProcedureIndex = -1;
              mSelectBillNumber = null;
              itemView.setSelected(false);
            } else {
              mSelectProcedureIndex = itemPosition;
              mSelectBillNumber = processItem.getNumber();
              itemView.setSelected(true);
            }

            buildItemData(mSelectBillNumber, mSelectProcedureIndex);
          }
        });
      }

      public void update(OrderProcessItem.OrderProcessingTask data, int position) {
        itemPosition = position;
        itemProgressText.setText(DataFormatUtil.formatNumber(data.getProgress()) + "%");
        itemProcedureText.setText(data.getProcedure_name());
        if (data.getOutsourcing() == 0) {
          itemOutSource.setVisibility(View.GONE);
        } else {
          itemOutSource.setVisibility(View.VISIBLE);
        }
        // A null progress draws the bar at 0; otherwise intValue drops any fraction.
        itemProgressBar.setProgress(data.getProgress() == null ? 0f : data.getProgress().intValue());
        itemProgressBar.setBgColor(ContextCompat.getColor(getActivity(), com.jaltero.procedure.R.color.progress_bg));
        itemProgressBar.setFgColor(ContextCompat.getColor(getActivity(), R.color.progress_color1));

        // Selection is worked out from the shared fields rather than kept per view, so recycled
        // cells show the right state. A cell is selected only when both this order's number and
        // the cell position match.
        if (mSelectBillNumber != null && mSelectBillNumber.equals(processItem.getNumber()) && mSelectProcedureIndex == position) {
          itemView.setSelected(true);
        } else {
          itemView.setSelected(false);
        }
      }
    }

    class ProcedureAdapter extends RecyclerView.Adapter<ItemProcedureHolder> {

      @Override
      public ItemProcedureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemProcedureHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_procedure_process, parent, false));
      }

      @Override
      public void onBindViewHolder(ItemProcedureHolder holder, int position) {
        OrderProcessItem.OrderProcessingTask data = processItem.getProcessing_tasks().get(position);
        holder.update(data, position);
      }

      @Override
      public int getItemCount() {
        // With no order bound yet the list is empty; otherwise there is one cell per processing
        // task.
        return processItem == null ? 0 : processItem.getProcessing_tasks().size();
      }
    }


  }


  class ProductionProcessHolder extends RecyclerView.ViewHolder {
    @BindView(com.jaltero.procedure.R.id.item_title)
    TextView itemTitle;

    @BindView(com.jaltero.procedure.R.id.item_code)
    TextView itemCode;

    @BindView(com.jaltero.procedure.R.id.item_attributes)
    TextView itemAttributes;

    @BindView(R.id.pending_number)
    TextView itemPendingNumber;

    @BindView(R.id.pending_unit)
    TextView itemPendingUnit;

    @BindView(R.id.process_number)
    TextView itemProcessNumber;

    @BindView(R.id.process_unit)
    TextView itemProcessUnit;

    @BindView(R.id.plan_number)
    TextView itemPlanNumber;

    @BindView(R.id.pending_progress)
    ProgressBar itemPendingProgress;

    @BindView(R.id.process_progress)
    ProgressBar itemProcessProgress;

    public ProductionProcessHolder(View view) {
      super(view);
      ButterKnife.bind(this, view);
    }

    /**
     * When the production unit name is non-empty, it replaces the item's own unit for all three
     * quantity labels.
     */
    public void update(OrderProcessItem.OrderProcessingProduction data) {
      itemTitle.setText(data.getItem().getName());
      itemCode.setText(data.getItem().getCode());
      String unit = data.getItem().getUnit();
      if (data.getProduction_unit_name() != null && !data.getProduction_unit_name().isEmpty()) {
        unit = data.getProduction_unit_name();
      }
      itemAttributes.setText(AppConstants.formatAttributes(data.getItem().getAttributes()));
      itemPendingNumber.setText(DataFormatUtil.formatDecimal(data.getPending_qc_qty(),SystemConfigHelper.INSTANCE.getLengthOfQuantity()));
      itemPendingUnit.setText(unit);
      itemProcessNumber.setText(DataFormatUtil.formatDecimal(data.getProcessing_qty(),SystemConfigHelper.INSTANCE.getLengthOfQuantity()));
      itemProcessUnit.setText(unit);

      itemPlanNumber.setText("检验：" + DataFormatUtil.formatDecimal(data.getProduction_qty(),SystemConfigHelper.INSTANCE.getLengthOfQuantity()) + unit);

      // Both bars use the production quantity as their maximum, and intValue drops fractions. For
      // example, production 10.5 and processing 4.8 give a bar at 4 out of 10.
      itemPendingProgress.setMax(data.getProduction_qty().intValue());
      itemPendingProgress.setProgress(data.getPending_qc_qty().intValue());

      itemProcessProgress.setMax(data.getProduction_qty().intValue());
      itemProcessProgress.setProgress(data.getProcessing_qty().intValue());
    }
  }
}
