/*
 * Shows a full-width, cancelable dialog with an indexed, fast-scrolling list of Customer records,
 * loaded from orderStaffs the first time it is shown. show(Long, OnResultCallback) stores the
 * callback and the id to tick, then shows the dialog. The one-shot show listener then starts
 * loadData, whose observer fills StaffAdapter with one index item per record. StaffViewHolder
 * binds each row and ticks the row whose id equals mCustomerId. Tapping a row passes its record to
 * the callback and dismisses the dialog. The holders read mCallback and mCustomerId when they bind
 * or are tapped, so show sets both before the dialog appears.
 */
package com.jaltero.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaltero.api.ApiManager;
import com.jaltero.api.ResultObserver;
import com.jaltero.api.RxSchedulers;
import com.jaltero.bean.Customer;
import com.jaltero.inventory.R;
import com.jaltero.widgets.index.AbsIndexAdapter;
import com.jaltero.widgets.index.IndexableListView;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-width pick list of staff records, typed as Customer, fetched when the dialog is shown.
 * Tapping a row reports it through the callback and closes the dialog.
 */
public class CustomerDialog extends Dialog
{
    @BindView(com.jaltero.newcorepro.R.id.index_list)
    IndexableListView mIndexList;
    @BindView(com.jaltero.procedure.R.id.layout_progress)
    ProgressView mProgress;
    @BindView(R.id.empty_text)
    TextView mEmptyText;

    /**
     * Set by show and read by each row's click listener, which skips the call when it is null.
     */
    private OnResultCallback mCallback;
    /**
     * Id of the record that gets the tick; null leaves every row unticked.
     */
    private Long mCustomerId;
    /**
     * Holds the last non-empty result; a null or empty response leaves it unchanged.
     */
    private List<Customer> mData;
    private StaffAdapter mAdapter;

    public CustomerDialog(Context context)
    {
        super(context, com.minovia.materials.R.style.dialog_no_frame);
        setContentView(com.jaltero.newcorepro.R.layout.dialog_indexable_list);
        ButterKnife.bind(this);
        // The window attributes are changed after setContentView so the dialog spans the screen
        // width and wraps its content height.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        mIndexList.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // drop focus (e.g. from an input) once the user starts dragging the list
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState)
                {
                    View currentFocus = getCurrentFocus();
                    if (currentFocus != null)
                    {
                        currentFocus.clearFocus();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }
        });
        mIndexList.setFastScrollEnabled(true);
        mAdapter = new StaffAdapter(getContext());
        mIndexList.setAdapter(mAdapter);
        // Loading starts when the dialog first shows (once per dialog, as before): onSubscribe
        // below disposes a load made while the dialog is not showing, as in this constructor.
        setOnShowListener(dialog -> {
            // The listener clears itself first, so later show calls keep the rows already loaded
            // instead of fetching again.
            setOnShowListener(null);
            loadData();
        });
    }

    private void loadData()
    {
        // The progress view stays up until onSuccess hides it or onFailed replaces it with a retry
        // message.
        mProgress.show();
        ApiManager.INSTANCE.getApiService(getContext())
                .orderStaffs()
                .compose(RxSchedulers.INSTANCE.io_main())
                .subscribe(new ResultObserver<List<Customer>>()
                {
                    @Override
                    protected void onSuccess(List<Customer> staffs)
                    {
                        mProgress.hide();
                        // Null and empty responses both show the empty-staffs text and leave the
                        // adapter untouched.
                        if (staffs == null || staffs.size() == 0)
                        {
                            mEmptyText.setVisibility(View.VISIBLE);
                            mEmptyText.setText(com.jaltero.newcorepro.R.string.empty_staffs);
                        }
                        else
                        {
                            mData = staffs;
                            // Each record becomes a ListItem filed under the first character of
                            // its name, e.g. "Ana" goes under 'A', so each name must be non-null
                            // and non-empty for charAt(0).
                            List<AbsIndexAdapter.ListItem> indexItems = new ArrayList<>();
                            for (Customer staff : mData)
                            {
                                AbsIndexAdapter.ListItem item = new AbsIndexAdapter.ListItem();
                                item.firstChar = staff.getName().charAt(0);
                                item.name = staff.getName();
                                item.data = staff;
                                indexItems.add(item);
                            }
                            mAdapter.addAll(indexItems);
                            mAdapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    protected void onFailed(int code, String message)
                    {
                        // The retry click calls loadData again, and the dialog is still showing
                        // then, so onSubscribe lets that request run.
                        mProgress.failed(message, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                loadData();
                            }
                        });
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d)
                    {
                        if (!isShowing())
                        {
                            d.dispose();
                        }
                    }
                });
    }

    public void show(Long customerId, OnResultCallback callback)
    {
        mCallback = callback;
        mCustomerId = customerId;
        // show() fires the one-shot listener only on the first call; later calls keep the existing
        // rows.
        show();
        // Rebinding the visible rows moves the tick to the new mCustomerId without reloading.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Hands each Customer to a row view; a new row view and its StaffViewHolder are created
     * together, and the holder is kept in the view's tag.
     */
    class StaffAdapter extends AbsIndexAdapter<Customer>
    {

        public StaffAdapter(Context context)
        {
            super(context);
        }

        @Override
        public View getItemView(int position, Customer staff, View convertView)
        {
            StaffViewHolder holder;
            if(convertView == null)
            {
                convertView = mInflater.inflate(com.jaltero.newcorepro.R.layout.item_selection_info1, null);
                holder = new StaffViewHolder(convertView);
                convertView.setTag(holder);
            }
            else
            {
                // A recycled view already carries its holder in the tag, so only the data is
                // rebound.
                holder = (StaffViewHolder) convertView.getTag();
            }
            holder.update(staff);
            return convertView;
        }
    }

    class StaffViewHolder
    {
        @BindView(com.jaltero.procedure.R.id.item_title)
        TextView itemTitle;
        @BindView(com.jaltero.ncoutsourcing.R.id.item_tick)
        ImageView itemTick;

        private Customer mValue;
        private View mItemView;

        /**
         * The click listener is attached once per view and reads mValue at click time, so a
         * recycled row reports whichever record update last bound to it.
         */
        public StaffViewHolder(View itemView)
        {
            ButterKnife.bind(this, itemView);
            mItemView = itemView;
            mItemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mCallback != null)
                    {
                        mCallback.onResult(mValue);
                    }
                    // Dismiss runs even with no callback set, so a tap always closes the dialog.
                    dismiss();
                }
            });
        }

        public void update(Customer value)
        {
            mValue = value;
            itemTitle.setText(value.getName());
            // Ids are compared with equals, so a Long matches by value; e.g. mCustomerId 7 ticks
            // only the row whose getId() equals 7.
            if (mCustomerId != null && mCustomerId.equals(value.getId()))
            {
                itemTick.setSelected(true);
            }
            else
            {
                itemTick.setSelected(false);
            }
        }
    }

    public interface OnResultCallback
    {
        void onResult(Customer staff);
    }
}
