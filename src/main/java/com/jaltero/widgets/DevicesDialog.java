/*
 * Lets the user pick machines for a procedure in a full-width dialog with two tabs that share one
 * RecyclerView. The first tab lists every machine from getMachines, filtered by a name search, and
 * the second lists the current picks, each with a delete button. show copies the caller's picks
 * into mSelectMachineList, shows the dialog and loads the machines. Tapping rows on the first tab
 * adds or removes them in that list, and the OK button passes the list to the callback.
 * DeviceAdapter reads the tabs' selected state to choose the list and row layout, so each tab
 * change is followed by notifyDataSetChanged.
 */
package com.jaltero.widgets;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltero.api.OnApiResponse;
import com.jaltero.api.RestAPI;
import com.jaltero.bean.MachineItem;
import com.jaltero.inventory.R;
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration;
import com.jaltero.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class DevicesDialog extends Dialog
{
    @BindView(com.jaltero.newcorepro.R.id.item_tab1)
    View mTab1;
    @BindView(com.jaltero.newcorepro.R.id.item_tab2)
    View mTab2;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_text)
    TextView mEmptyText;
    @BindView(com.jaltero.procedure.R.id.layout_progress)
    ProgressView mProgress;
    @BindView(com.jaltero.newcorepro.R.id.input)
    View mInputView;
    @BindView(R.id.search_edit)
    EditText mSearchEdit;
    @BindView(R.id.clear)
    View mClearView;

    private OnResultCallback mCallback;
    /**
     * Null until the first successful load; while it is null, tab 1 shows no rows and clicking
     * that tab starts a load.
     */
    private List<MachineItem> mMachineList;
    /**
     * Dialog-owned list of picks, refilled on each show; contains and remove decide duplicates by
     * MachineItem equality. The OK callback receives this same list instance.
     */
    private List<MachineItem> mSelectMachineList = new ArrayList<>();
    private DeviceAdapter mAdapter;
    /**
     * Filter text for tab 1, where null means no filter; it changes only on the keyboard search
     * action.
     */
    private String mSearch;
    private Long mProcedureId;

    public DevicesDialog(Context context)
    {
        super(context, com.minovia.materials.R.style.dialog_no_frame);
        setContentView(com.jaltero.newcorepro.R.layout.dialog_devices);
        ButterKnife.bind(this);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // Tab 1 starts selected so the adapter opens on the full list; later show calls do not
        // reset the tab state.
        mTab1.setSelected(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                .size(1)
                .colorResId(com.jaltero.newcorepro.R.color.line)
                .showLastDivider()
                .build());
        mAdapter = new DeviceAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mInputView.setVisibility(View.VISIBLE);
        mSearchEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // This only toggles the clear button; typing alone does not change the filter.
                if (mSearchEdit.getText().length() > 0)
                {
                    mClearView.setVisibility(View.VISIBLE);
                }
                else
                {
                    mClearView.setVisibility(View.GONE);
                }
            }
        });

        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    // Empty text maps to null, so searching with an empty field shows the full
                    // list again.
                    if (mSearchEdit.getText().length() == 0)
                    {
                        mSearch = null;
                    }
                    else
                    {
                        mSearch = mSearchEdit.getText().toString();
                    }
                    mAdapter.notifyDataSetChanged();
                    AppUtil.hideKeyboard(getContext(), mSearchEdit);
                    return true;
                }
                return false;
            }
        });
    }

    public void show(Long procedureId, OnResultCallback callback, List<MachineItem> selectMachineList)
    {
        mProcedureId = procedureId;
        mCallback = callback;
        // The list is cleared and refilled rather than replaced, so picks made here never change
        // the caller's list.
        mSelectMachineList.clear();
        if(selectMachineList != null)
        {
            mSelectMachineList.addAll(selectMachineList);
        }
        show();
        // Every show reloads the machine list, even when one is already held.
        mProgress.show();
        loadData();
    }

    @OnClick(com.jaltero.newcorepro.R.id.input)
    void onInputClick()
    {
        mSearchEdit.requestFocus();
        AppUtil.showKeyboard(getContext(), mSearchEdit);
    }

    @OnClick(R.id.clear)
    void onClearClick()
    {
        // Empties the field, and the watcher then hides the clear button, but mSearch keeps the
        // old filter until the next search action.
        mSearchEdit.setText("");
    }

    @OnClick(R.id.ok_btn)
    void onOkClick()
    {
        // OK does not dismiss the dialog, and with a null callback the button does nothing.
        if (mCallback != null)
        {
            mCallback.onChooseMachines(mSelectMachineList);
        }
    }

    @OnClick(com.jaltero.newcorepro.R.id.item_tab1)
    void onTab1Click()
    {
        mTab1.setSelected(true);
        mTab2.setSelected(false);
        mInputView.setVisibility(View.VISIBLE);
        // A load runs here only when no list is held yet, such as after a failed load; otherwise
        // the held list is just redrawn.
        if (mMachineList == null)
        {
            mProgress.show();
            loadData();
        }
        else
        {
            mAdapter.notifyDataSetChanged();
        }

    }

    @OnClick(com.jaltero.newcorepro.R.id.item_tab2)
    void onTab2Click()
    {
        mTab1.setSelected(false);
        mTab2.setSelected(true);
        mInputView.setVisibility(View.GONE);
        // Hides the progress view, since tab 2 draws only the local picks.
        mProgress.hide();
        mAdapter.notifyDataSetChanged();
    }

    private void loadData()
    {
        RestAPI.getInstance(getContext()).getMachines(mProcedureId, new OnApiResponse<List<MachineItem>>()
        {
            @Override
            public void success(List<MachineItem> machineItems)
            {
                mProgress.hide();
                // A null response is stored as is, and getItemCount then reports zero rows.
                mMachineList = machineItems;
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void failed(int errorCode, String message)
            {
                // Retry repeats the same request with the stored mProcedureId.
                mProgress.failed(message, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        loadData();
                    }
                });
            }
        });

    }

    private List<MachineItem> getShownMachines()
    {
        // With no list or no filter, the held list itself is returned, not a copy.
        if (mMachineList == null || mSearch == null)
        {
            return mMachineList;
        }
        List<MachineItem> shown = new ArrayList<>();
        for (MachineItem item : mMachineList)
        {
            // The match is a case-sensitive substring test, so the search "CN" keeps "CNC-2" but
            // not "cnc-1"; items with a null name are dropped.
            if (item.getName() != null && item.getName().contains(mSearch))
            {
                shown.add(item);
            }
        }
        return shown;
    }

    class DeviceAdapter extends RecyclerView.Adapter
    {
        // 1: all devices (first tab), 2: selected devices (second tab)
        @Override
        public int getItemViewType(int position)
        {
            // Every position gets the same type, chosen from the tab state: type 1 only when tab 1
            // alone is selected.
            if (mTab1.isSelected() && !mTab2.isSelected())
            {
                return 1;
            }
            else
            {
                return 2;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Type 1 inflates a selectable row for tab 1, and type 2 a row with a delete button
            // for tab 2.
            if (viewType == 1)
            {
                return new AllDeviceHolder(getLayoutInflater().inflate(com.jaltero.newcorepro.R.layout.item_selection_info, parent, false));
            }
            else if (viewType == 2)
            {
                return new SelectDeviceHolder(getLayoutInflater().inflate(com.jaltero.newcorepro.R.layout.item_select_device, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            // Type and source must agree: type 1 reads the search-filtered mMachineList and type 2
            // reads mSelectMachineList, each sized by getItemCount.
            if (getItemViewType(position) == 1)
            {
                ((AllDeviceHolder) holder).update(getShownMachines().get(position));
            }
            else
            {
                ((SelectDeviceHolder) holder).update(mSelectMachineList.get(position));
            }
        }

        @Override
        public int getItemCount()
        {
            if (mTab1.isSelected() && !mTab2.isSelected())
            {
                // Counts the filtered list so positions in onBindViewHolder stay in range, e.g. 10
                // machines with 3 matches give 3 rows.
                List<MachineItem> shown = getShownMachines();
                return shown == null ? 0 : shown.size();
            }
            else
            {
                return mSelectMachineList == null ? 0 : mSelectMachineList.size();
            }
        }
    }

    public interface OnResultCallback
    {
        void onChooseMachines(List<MachineItem> machineList);
    }

    class AllDeviceHolder extends RecyclerView.ViewHolder
    {
        @BindView(com.jaltero.procedure.R.id.item_title)
        TextView itemTitle;
        MachineItem mValue;

        public AllDeviceHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The listener reads mValue at click time, so a recycled row toggles the item it
            // currently shows.
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The row's selected state mirrors membership in mSelectMachineList, and
                    // update sets the same state from the list on rebind, so no adapter refresh is
                    // needed here.
                    if (itemView.isSelected())
                    {
                        itemView.setSelected(false);
                        if (mSelectMachineList.contains(mValue))
                        {
                            mSelectMachineList.remove(mValue);
                        }
                    }
                    else
                    {
                        itemView.setSelected(true);
                        // The contains check keeps at most one entry per item even if the row
                        // state and the list disagree.
                        if (!mSelectMachineList.contains(mValue))
                        {
                            mSelectMachineList.add(mValue);
                        }
                    }
                }
            });
        }

        public void update(MachineItem value)
        {
            mValue = value;
            itemTitle.setText(value.getName());
            // Selection is recomputed from the list on every bind, so picks deleted on tab 2 show
            // as unselected on tab 1.
            if (mSelectMachineList.contains(value))
            {
                itemView.setSelected(true);
            }
            else
            {
                itemView.setSelected(false);
            }
        }
    }

    class SelectDeviceHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.item_text)
        TextView itemText;
        MachineItem mValue;

        @OnClick(com.jaltero.newcorepro.R.id.item_delete)
        void onDeleteClick()
        {
            // Removes the item by equality, then redraws the whole list because the positions
            // after it shift.
            mSelectMachineList.remove(mValue);
            mAdapter.notifyDataSetChanged();
        }

        public SelectDeviceHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void update(MachineItem value)
        {
            mValue = value;
            itemText.setText(value.getName());
        }
    }
}
