/*
 * Shows a full-width, cancelable list of the machines for one task and reports the one the user
 * taps. The caller passes a task id, the currently picked machine and a callback to show(Long,
 * MachineItem, OnResultCallback). That method stores them and starts a fetch, and the response
 * fills mMachineList, which DeviceAdapter reads for its count and rows. Each DeviceHolder marks
 * its row selected when its id matches mSelectMachine; a tap records the new pick, notifies the
 * callback and dismisses the dialog. A failed fetch shows the error in the progress view, with a
 * retry that fetches again.
 */
package com.jaltero.widgets;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaltero.api.OnApiResponse;
import com.jaltero.api.RestAPI;
import com.jaltero.bean.MachineItem;
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration;
import com.jaltero.newcorepro.R;

import java.util.List;

public class SingleDeviceDialog extends Dialog {

    @BindView(R.id.device_list)
    RecyclerView mDeviceList;
    @BindView(com.jaltero.inventory.R.id.empty_text)
    TextView     mEmptyText;

    @BindView(com.jaltero.procedure.R.id.layout_progress)
    ProgressView          mProgress;
    private DeviceAdapter mAdapter;

    private Long          mTaskId;
    private List<MachineItem> mMachineList;

    private OnResultCallback mCallback;

    private MachineItem mSelectMachine;

    /**
     * Binding must follow setContentView, because the bound views are looked up in the inflated
     * layout. The window attributes are then widened to the full screen width, with the height
     * following the content.
     */
    public SingleDeviceDialog(Context context) {
        super(context, com.minovia.materials.R.style.dialog_no_frame);
        setContentView(R.layout.dialog_single_device);
        ButterKnife.bind(this);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        getWindow().setAttributes(layoutParams);

        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
        mDeviceList.setLayoutManager(new LinearLayoutManager(context));
        mDeviceList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context).size(1).colorResId(R.color.line).showLastDivider().build());
        mAdapter = new DeviceAdapter();
        mDeviceList.setAdapter(mAdapter);
    }

    /**
     * Use this instead of plain show() so the task id and callback are set before loadData reads
     * them. Each call fetches again, and the list keeps its previous contents until the new
     * response replaces them.
     */
    public void show(Long taskId, MachineItem pickedMachine, OnResultCallback callback) {
        mTaskId = taskId;
        mSelectMachine = pickedMachine;
        mCallback = callback;
        loadData();
        show();
    }

    private void loadData() {
        RestAPI.getInstance(getContext()).getTaskMachines(mTaskId, new OnApiResponse<List<MachineItem>>() {
            @Override
            public void success(List<MachineItem> result) {
                // Replaces the whole list reference and redraws every row. A null result leaves
                // the adapter with zero items, because getItemCount treats null as empty.
                mProgress.hide();
                mMachineList = result;
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void failed(int code, String error) {
                // The retry listener shows the progress view again and calls loadData, which sends
                // a fresh request with the same mTaskId.
                mProgress.failed(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgress.show();
                        loadData();
                    }
                });
            }
        });

    }

    class DeviceHolder extends RecyclerView.ViewHolder {

        @BindView(com.jaltero.procedure.R.id.item_title)
        TextView itemTitle;
        private MachineItem mValue;

        public DeviceHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pick is stored before notifying, so rebound rows highlight the tapped
                    // machine. The callback gets the holder's current value, which the last update
                    // call set.
                    mSelectMachine = mValue;
                    mAdapter.notifyDataSetChanged();

                    if (mCallback != null) {
                        mCallback.onSelectMachine(mValue);
                    }
                    dismiss();
                }
            });
        }

        public void update(MachineItem value) {
            mValue = value;
            itemTitle.setText(value.getName());
            if (mSelectMachine != null && mSelectMachine.getId() == value.getId()) {
                itemView.setSelected(true);
            } else {
                itemView.setSelected(false);
            }
        }

    }

    class DeviceAdapter extends RecyclerView.Adapter<DeviceHolder> {

        @Override
        public DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DeviceHolder(getLayoutInflater().inflate(R.layout.item_selection_info, parent, false));
        }

        @Override
        public void onBindViewHolder(DeviceHolder holder, int position) {
            holder.update(mMachineList.get(position));
        }

        @Override
        public int getItemCount() {
            // This is zero until the first successful response, so the list stays empty while
            // loading or after a failure.
            return mMachineList == null ? 0 : mMachineList.size();
        }
    }

    public interface OnResultCallback {
        void onSelectMachine(MachineItem value);
    }
}
