/*
 * Lists the comments of one order that are handed over in the launching intent; this screen
 * fetches nothing itself. onAppendView inflates the refresh-and-list layout and binds its views,
 * which onCreate then sets up with a divider and CommentAdapter. The add menu item, hidden when
 * the simple flag is set, opens OrderAddCommentActivity for the same order and type. When that
 * screen returns OK, this one reports OK to its own caller and closes instead of updating its
 * list. CommentHolder reformats each comment's time and builds its author line.
 */
package com.jaltero.activity.order;

import android.content.Intent;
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

import com.jaltero.activity.BaseViewActivity;
import com.jaltero.bean.OrderComment;
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration;
import com.jaltero.newcorepro.R;
import com.jaltero.util.DPUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class OrderCommentActivity extends BaseViewActivity {
    private final static int ORDER_ADD_COMMENT_REQUEST = 1; //增加评论请求代码

    private List<OrderComment> mData;      //评论列表
    private Long    mOrderId;       //订单ID
    private boolean mSimple;        //直接查看订单
    private int     mType;          //订单类别
    private MenuItem mAddMenuItem;  //菜单

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;          //刷新
    @BindView(R.id.recycler_view)
    RecyclerView       mRecyclerView;

    private CommentAdapter mAdapter;


    /**
     * 初始化子View
     *
     * @return 页面的子View
     */
    @Override
    protected View onAppendView() {
        // Binding must happen here, before onCreate touches mRefreshLayout or mRecyclerView, or
        // those fields would still be null.
        View mainView = getLayoutInflater().inflate(R.layout.view_refresh_recyclerview, null);
        ButterKnife.bind(this, mainView);
        return mainView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(R.string.comment_label);
        // A missing orderComment extra leaves mData null, which getItemCount treats as an empty
        // list. orderId defaults to 0 and type defaults to 1.
        mData = getIntent().getParcelableArrayListExtra("orderComment");
        mOrderId = getIntent().getLongExtra("orderId",0L);
        mSimple = getIntent().getBooleanExtra("simple", false);
        mType = getIntent().getIntExtra("type",1);

        // Pull-to-refresh is turned off because the list only comes from the intent and this class
        // has no reload path.
        mRefreshLayout.setEnabled(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .size(DPUtil.dpToPx(1,this))
                .colorResId(R.color.button_grey)
                .showLastDivider()
                .build());


        mAdapter = new CommentAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_order_comment, menu);
        // In simple mode the add item is hidden, leaving the screen read-only.
        mAddMenuItem = menu.findItem(R.id.add);
        if (mSimple) {
            mAddMenuItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //add menu
        if(item.getItemId() == R.id.add) {
            // Forwards this order's id and type so the new comment is attached to the same order.
            Intent nextIntent = new Intent(this, OrderAddCommentActivity.class);
            nextIntent.putExtra("orderId", mOrderId);
            nextIntent.putExtra("type", mType);
            startActivityForResult(nextIntent, ORDER_ADD_COMMENT_REQUEST);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the add request with RESULT_OK is handled. The OK is passed on to the screen that
        // started this one, and this screen closes because its list is only the intent's copy.
        if (ORDER_ADD_COMMENT_REQUEST == requestCode && RESULT_OK == resultCode) {
            //增加评论后
            setResult(RESULT_OK);
            finish();
        }
    }


    class CommentHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_time)
        TextView itemTime;              //评论时间
        @BindView(R.id.item_customer)
        TextView itemCustomer;          //评论用户
        @BindView(R.id.item_comment)
        TextView itemComment;           //评论内容

        public CommentHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void update(OrderComment data) {
            // The stored time is parsed with the full year-to-seconds pattern and shown as
            // month-day hour:minute, so the year and seconds are dropped.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat formatterTime = new SimpleDateFormat("MM-dd HH:mm");
            if (data.getCommentTime() != null) {
                try {
                    itemTime.setText(formatterTime.format(formatter.parse(data.getCommentTime())));
                } catch (ParseException e) {
                    e.printStackTrace();
                    // An unparsable time shows empty text, so a reused row never keeps an earlier
                    // comment's time.
                    itemTime.setText("");
                }
            } else
                itemTime.setText("");
            // The comment's person and tenant are joined by a single space.
            itemCustomer.setText(data.getCommentPeople() + " " + data.getCommentTenant());
            itemComment.setText(data.getComment());
        }
    }


    class CommentAdapter extends RecyclerView.Adapter<CommentHolder> {

        @Override
        public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CommentHolder(getLayoutInflater().inflate(R.layout.item_order_comment, parent, false));
        }

        @Override
        public void onBindViewHolder(CommentHolder holder, int position) {
            holder.update(mData.get(position));
        }

        @Override
        public int getItemCount() {
            // Guards against a null mData when the intent carried no comments.
            return mData == null ? 0 : mData.size();
        }
    }
}
