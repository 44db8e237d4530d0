/*
 * Staff picker dialog: it fetches a list of staff through RestAPI, shows them in an indexed,
 * fast-scrolling list, and reports the tapped entry to an OnResultCallback before dismissing
 * itself. The constructor binds views, sizes the window, adds an optional header row and starts
 * loadData(). loadData() picks the request from the assign type and the dialog type, then fills
 * StaffAdapter on success or shows a retry on failure. show() records the callback and the current
 * employee id, which StaffViewHolder.update() reads to tick the matching row.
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

import com.jaltero.api.OnApiResponse;
import com.jaltero.api.RestAPI;
import com.jaltero.bean.GroupStaff;
import com.jaltero.bean.ProductionStaff;
import com.jaltero.newcorepro.R;
import com.jaltero.widgets.index.AbsIndexAdapter;
import com.jaltero.widgets.index.IndexableListView;

import java.util.ArrayList;
import java.util.List;

public class NewStaffDialog extends Dialog {

    /**
     * Dialog types that choose which staff request loadData() makes when the assign type is not 1;
     * procurement QC also omits the header row.
     */
    public static final int TYPE_PRODUCTION = 1;
    public static final int TYPE_QC = 2;
    public static final int TYPE_PROCUREMENT_QC = 3;

    @BindView(R.id.dialog_title)
    TextView mDialogTitle;

    @BindView(R.id.index_list)
    IndexableListView mIndexList;

    @BindView(com.jaltero.procedure.R.id.layout_progress)
    ProgressView mProgress;

    @BindView(com.jaltero.inventory.R.id.empty_text)
    TextView mEmptyText;

    @BindView(com.jaltero.procedure.R.id.title_layout)
    View mTitleLayout;

    private StaffAdapter mAdapter;
    private int mType;
    private StaffViewHolder mHeaderHolder;
    /**
     * Currently assigned employee, set by show(); null means no one is assigned, which ticks the
     * header row instead of a list row.
     */
    private Long mEmployeeId;
    private OnResultCallback mCallback;

    /**
     * When this is 1, loadData() ignores mType and requests the staff of the group whose id is
     * mAssignee.
     */
    private int mAssignType;
    private long mAssignee; // assign ID

    public NewStaffDialog(Context context, int type) {
        // Assign type 0 with assignee 0 leaves the dialog type alone to pick the request.
        this(context, type, 0, 0L);
    }

    public NewStaffDialog(Context context, int type, int assignType, long assignee) {
        super(context, com.minovia.materials.R.style.dialog_no_frame);
        setContentView(R.layout.new_dialog_indexlist);
        ButterKnife.bind(this);

        mType = type;

        // A full-width, content-height window lets the list span the screen width.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        // Cancelling by the back key or by an outside touch closes the dialog without calling the
        // callback.
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        mAssignType = assignType;
        mAssignee = assignee;

        // The header is inflated with no parent and never receives update(), so its mValue stays
        // null and tapping it reports null to the callback. Its layout, like the row layout, must
        // contain item_title and item_tick, or binding throws.
        mHeaderHolder = new StaffViewHolder(getLayoutInflater().inflate(R.layout.item_selection_info, null));
        mHeaderHolder.itemTitle.setText(R.string.undispatch);


        mIndexList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When the user starts dragging the list, whatever view holds focus loses it.
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    View currentFocus = getCurrentFocus();
                    if (currentFocus != null) {
                        currentFocus.clearFocus();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Procurement QC lists get no header, so there the user cannot pick the null choice.
        if (mType != TYPE_PROCUREMENT_QC) {
            mIndexList.addHeaderView(mHeaderHolder.mItemView);
        }
        mIndexList.setFastScrollEnabled(true);

        mAdapter = new StaffAdapter(getContext());
        mIndexList.setAdapter(mAdapter);
        // Loading starts in the constructor, so the request may already be in flight before show()
        // is called.
        loadData();
    }

    /**
     * Shows the progress view and issues one request. Every success branch maps each staff to an
     * index item keyed by the first character of its name, and every failure branch offers a retry
     * that calls this method again. If the assign type is not 1 and mType matches none of the
     * three types, no request is made and the progress view stays visible.
     */
    private void loadData() {
        mProgress.show();
        if (mAssignType == 1) {
            RestAPI.getInstance(getContext()).getGroupStaffs(mAssignee, new OnApiResponse<List<GroupStaff>>() {
                @Override
                public void success(List<GroupStaff> groupStaffs) {
                    mProgress.hide();
                    // A null or empty reply shows the empty text and leaves the adapter untouched.
                    if (groupStaffs == null || groupStaffs.size() == 0) {
                        mEmptyText.setVisibility(View.VISIBLE);
                        mEmptyText.setText(R.string.empty_staffs);
                    } else {
                        List<AbsIndexAdapter.ListItem> list = new ArrayList<>();
                        for (GroupStaff staff : groupStaffs) {
                            AbsIndexAdapter.ListItem item = new AbsIndexAdapter.ListItem();
                            // Names must be non-null and non-empty, since charAt(0) throws on an
                            // empty name; a name starting with "A" is indexed under 'A'.
                            item.firstChar = staff.getName().charAt(0);
                            item.name = staff.getName();
                            // Group staff are copied into ProductionStaff with only the name and
                            // id, so the adapter and callback deal in one type.
                            ProductionStaff productionStaff = new ProductionStaff();
                            productionStaff.setName(staff.getName());
                            productionStaff.setId(staff.getId());
                            item.data = productionStaff;
                            list.add(item);
                        }
                        // Items are appended; a failure adds nothing, so a retry does not
                        // duplicate rows.
                        mAdapter.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void failed(int errCode, String errString) {
                    // The retry click reruns the whole choice of request, using the same
                    // mAssignType and mType.
                    mProgress.failed(errString, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            loadData();
                        }
                    });
                }
            });
        } else {
            // Production, QC and procurement QC each call their own endpoint but build the items
            // the same way.
            if (mType == TYPE_PRODUCTION) {
                RestAPI.getInstance(getContext()).getProductionStaff(new OnApiResponse<List<ProductionStaff>>() {

                    @Override
                    public void success(List<ProductionStaff> productionStaffs) {
                        mProgress.hide();
                        if (productionStaffs == null || productionStaffs.size() == 0) {
                            mEmptyText.setVisibility(View.VISIBLE);
                            mEmptyText.setText(R.string.empty_staffs);
                        } else {
                            List<AbsIndexAdapter.ListItem> list = new ArrayList<>();
                            for (ProductionStaff staff : productionStaffs) {
                                AbsIndexAdapter.ListItem item = new AbsIndexAdapter.ListItem();
                                item.firstChar = staff.getName().charAt(0);
                                item.name = staff.getName();
                                item.data = staff;
                                list.add(item);
                            }
                            mAdapter.addAll(list);
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void failed(int errCode, String errString) {
                        mProgress.failed(errString, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                loadData();
                            }
                        });
                    }
                });
            } else if (mType == TYPE_QC) {
                RestAPI.getInstance(getContext()).getQcStaff(new OnApiResponse<List<ProductionStaff>>() {
                    @Override
                    public void success(List<ProductionStaff> productionStaffs) {
                        mProgress.hide();
                        if (productionStaffs == null || productionStaffs.size() == 0) {
                            mEmptyText.setVisibility(View.VISIBLE);
                            mEmptyText.setText(R.string.empty_staffs);
                        } else {
                            List<AbsIndexAdapter.ListItem> list = new ArrayList<>();
                            for (ProductionStaff staff : productionStaffs) {
                                AbsIndexAdapter.ListItem item = new AbsIndexAdapter.ListItem();
                                item.firstChar = staff.getName().charAt(0);
                                item.name = staff.getName();
                                item.data = staff;
                                list.add(item);
                            }
                            mAdapter.addAll(list);
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void failed(int errCode, String errString) {
                        mProgress.failed(errString, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadData();
                            }
                        });
                    }
                });
            } else if (mType == TYPE_PROCUREMENT_QC) {
                RestAPI.getInstance(getContext()).getProcurementQcStaffs(new OnApiResponse<List<ProductionStaff>>() {
                    @Override
                    public void success(List<ProductionStaff> productionStaffs) {
                        mProgress.hide();
                        if (productionStaffs == null || productionStaffs.size() == 0) {
                            mEmptyText.setVisibility(View.VISIBLE);
                            // Unlike the other branches, this empty message is an inline string
                            // rather than R.string.empty_staffs.
                            mEmptyText.setText("没有检验人!");
                        } else {
                            List<AbsIndexAdapter.ListItem> list = new ArrayList<>();
                            for (ProductionStaff staff : productionStaffs) {
                                AbsIndexAdapter.ListItem item = new AbsIndexAdapter.ListItem();
                                item.firstChar = staff.getName().charAt(0);
                                item.name = staff.getName();
                                item.data = staff;
                                list.add(item);
                            }
                            mAdapter.addAll(list);
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void failed(int errCode, String errString) {
                        mProgress.failed(errString, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadData();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Stores the callback and the current employee id, sets or hides the title, shows the dialog
     * and then refreshes the ticks. A null title hides the title layout; a non-null title only
     * sets the text and does not make the layout visible again.
     */
    public void show(String title, Long employeeId, OnResultCallback callback) {
        mCallback = callback;
        mEmployeeId = employeeId;

        if (title == null) {
            mTitleLayout.setVisibility(View.GONE);
        } else {
            mDialogTitle.setText(title);
        }
        show();

        if (mEmployeeId == null) {
            // The header tick is set here only for a null id. A matching row also clears it, in update().
            mHeaderHolder.itemTick.setSelected(true);
        } else {
            mHeaderHolder.itemTick.setSelected(false);
        }
        // Rebinding the visible rows makes update() compare each row's id with the new
        // mEmployeeId.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds each row from item_selection_info1 and fills it through StaffViewHolder.
     */
    class StaffAdapter extends AbsIndexAdapter<ProductionStaff> {

        public StaffAdapter(Context context) {
            super(context);
        }

        @Override
        public View getItemView(int position, ProductionStaff value, View convertView) {
            StaffViewHolder holder;
            // New rows keep their holder in the view tag, so recycled rows skip inflation and
            // binding.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_selection_info1, null);
                holder = new StaffViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (StaffViewHolder) convertView.getTag();
            }

            holder.update(value);
            return convertView;
        }
    }


    /**
     * Holds one row's views and value; the header and every list row use it, and its click and
     * tick logic read the dialog's mCallback, mEmployeeId and mHeaderHolder.
     */
    class StaffViewHolder {

        private View mItemView;

        private ProductionStaff mValue;

        @BindView(com.jaltero.procedure.R.id.item_title)
        TextView itemTitle;

        @BindView(com.jaltero.ncoutsourcing.R.id.item_tick)
        ImageView itemTick;

        public StaffViewHolder(View convertView) {
            ButterKnife.bind(this, convertView);
            mItemView = convertView;
            // A tap reports the holder's current value, which changes as the row is recycled, and
            // then dismisses the dialog whether or not a callback was set.
            mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        mCallback.onResult(mValue);
                    }
                    dismiss();
                }
            });
        }

        /**
         * Ticks only the row whose id equals mEmployeeId, and unticks the header when such a row
         * is bound. For mEmployeeId 42, a row with id 42 is ticked and the header cleared, while a
         * row with id 7 is unticked; with a null id every row is unticked.
         */
        public void update(ProductionStaff value) {
            mValue = value;
            itemTitle.setText(value.getName());
            if (mEmployeeId == null || !mEmployeeId.equals(value.getId())) {
                itemTick.setSelected(false);
            } else {
                mHeaderHolder.itemTick.setSelected(false);
                itemTick.setSelected(true);
            }
        }
    }

    /**
     * Receives the chosen staff, or null when the header row was tapped.
     */
    public interface OnResultCallback {
        void onResult(ProductionStaff value);
    }

}
