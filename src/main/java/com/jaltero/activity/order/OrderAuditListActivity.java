/*
 * Shows the progress of an order as a vertical list with one row per node. onCreate reads the node
 * list, the order status and the audit records from the launching intent. When the status is above
 * 5, it resets every node's status to 0 before the adapter is attached. The adapter passes each
 * node and its position to AuditHolder.update. That method finds the audit record with a matching
 * node id and builds the time text from the record or the staff names. It then switches the icon,
 * the selected state and the connector line. mData and mAuditNodeInfo are shared by all rows and
 * are only read while binding.
 */
package com.jaltero.activity.order;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaltero.activity.BaseViewActivity;
import com.jaltero.bean.OrderDetailV1;
import com.jaltero.modules.order.entities.Node;
import com.jaltero.modules.order.entities.OrderAuditNodeEntity;
import com.jaltero.modules.order.entities.OrderProcessBean;
import com.jaltero.newcorepro.R;

import java.util.ArrayList;
import java.util.List;

public class OrderAuditListActivity extends BaseViewActivity {

    /**
     * Starts as an empty list, so getItemCount returns 0 when no orderProcess extra arrives.
     * Otherwise it is replaced by that bean's node list.
     */
    private List<Node> mData = new ArrayList<>();


    /**
     * Not bound by annotation. It is only assigned in onAppendView, so that method must have run
     * before onCreate configures the list.
     */
    RecyclerView mRecyclerView;

    private OrderProcessBean mOrderProcess;
    private AuditAdapter mAdapter;
    private OrderDetailV1.AuditNodeInfo mAuditNodeInfo;

    @Override
    protected View onAppendView() {
        mRecyclerView = new RecyclerView(this);
        // Width fills the parent and height wraps the rows.
        mRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return mRecyclerView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle("订单进度");
        // Missing extras fall back as follows: no orderProcess leaves mData empty, orderStatus
        // defaults to 0 so no reset happens, and a null auditNodeInfo makes every row skip the
        // record lookup.
        mOrderProcess = getIntent().getParcelableExtra("orderProcess");
        int status = getIntent().getIntExtra("orderStatus", 0);
        mAuditNodeInfo = getIntent().getParcelableExtra("auditNodeInfo");

        if (mOrderProcess != null) {
            mData = mOrderProcess.getNodes();
            // Example: orderStatus 6 sets every node to status 0, so every row shows auditImageN
            // with unselected text. With status 5 the nodes keep the statuses they arrived with.
            if (status > 5) {
                //订单状态大于5时，所有节点状态置为0
                for (int i = 0; i < mData.size(); i++) {
                    mData.get(i).setStatus(0);
                }
            }
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AuditAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    class AuditHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.audit_image_n)
        ImageView auditImageN;
        @BindView(R.id.audit_image_s)
        ImageView auditImageS;
        @BindView(R.id.audit_time)
        TextView auditTime;
        @BindView(R.id.audit_title)
        TextView auditTitle;
        @BindView(R.id.line1)
        View line1;
        @BindView(R.id.tv_status)
        View tvStatus;

        public AuditHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @SuppressLint("SetTextI18n")
        public void update(Node data, int position) {
            auditTitle.setText(data.getName());

            // tmpNode stays null when there are no records or no id matches. The first matching
            // record wins and any later record for the same node is ignored.
            OrderAuditNodeEntity tmpNode = null;
            if (mAuditNodeInfo != null && mAuditNodeInfo.getRecords() != null) {
                List<OrderAuditNodeEntity> orderAuditInfoList = mAuditNodeInfo.getRecords();
                if (orderAuditInfoList != null && !orderAuditInfoList.isEmpty()) {
                    for (int i = 0; i < orderAuditInfoList.size(); i++) {
                        OrderAuditNodeEntity nodeItem = orderAuditInfoList.get(i);
                        if (nodeItem.getNodeId() == data.getId()) {
                            tmpNode = nodeItem;
                            break;
                        }
                    }
                }
            }

            // Cleared first because holders are reused. Without this, a row where neither branch
            // below writes would keep the previous node's text.
            auditTime.setText("");

            // With approval type 2 and a matching record, the text is the record's operator, a
            // space, then the record's time. The staff names are then not used.
            if (null != tmpNode && data.getApprovalType() == 2) {
                auditTime.setText(tmpNode.getOperator() + " " + tmpNode.getTime());

            } else if (data.getStaffStatus() != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < data.getStaffStatus().size(); i++) {
                    sb.append(data.getStaffStatus().get(i).getStaffName());
                    if (i < data.getStaffStatus().size() - 1) {
                        sb.append("、");
                    }
                }
                if (tmpNode != null) {
                    sb.append(" ").append(tmpNode.getTime());
                }
                // auditTime is only written here when the built text is not empty; otherwise it stays cleared.
                if (!TextUtils.isEmpty(sb.toString())) {
                    auditTime.setText(sb.toString());
                }
            }

            // Status 1 is the only value that shows auditImageS and selects both texts. Any other
            // value, including 0 after the reset in onCreate, shows auditImageN unselected.
            if (data.getStatus() == 1) {
                auditImageN.setVisibility(View.GONE);
                auditImageS.setVisibility(View.VISIBLE);
                auditTime.setSelected(true);
                auditTitle.setSelected(true);
            } else {
                auditImageN.setVisibility(View.VISIBLE);
                auditImageS.setVisibility(View.GONE);
                auditTitle.setSelected(false);
                auditTime.setSelected(false);
            }

            // The first row hides line1 with INVISIBLE, which keeps its space so the rows stay
            // aligned. Both branches set visibility because a reused holder may carry the other
            // state.
            if (position == 0) {
                line1.setVisibility(View.INVISIBLE);
            } else {
                line1.setVisibility(View.VISIBLE);
            }

        }
    }


    class AuditAdapter extends RecyclerView.Adapter<AuditHolder> {


        @Override
        public int getItemCount() {
            return mData.size();
        }

        @Override
        public AuditHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AuditHolder(getLayoutInflater().inflate(R.layout.item_order_audit_list, parent, false));
        }

        @Override
        public void onBindViewHolder(AuditHolder holder, int position) {
            // The position is passed so update can treat the first row differently.
            holder.update(mData.get(position), position);
        }
    }


}
