/*
 * Scan screen that collects QR codes for the one item passed in the "item" extra, then returns
 * them to the caller. onCreateMainView seeds the state from the "qrCodes" and "quantity" extras,
 * and onDecodeResult validates and adds each scan. SnItemHolder.onDeleteClick removes an entry,
 * and the confirm menu returns everything under the same two extra names. Four structures are kept
 * in step: mScanedCode and mScanedSN support duplicate checks, mQrcodes holds one "qrcode,sn" key
 * per list row, and mQrQuantity maps each key to a double quantity.
 */
package com.jaltero.activity.worktask;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltero.activity.BaseScanActivity;
import com.jaltero.bean.Item;
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration;
import com.jaltero.newcorepro.R;
import com.jaltero.util.AppUtil;
import com.jaltero.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class QRProcurementQcUpdateActivity extends BaseScanActivity {
    private List<String> mScanedCode = new ArrayList<>();
    private List<String> mScanedSN = new ArrayList<>();
    private List<String> mQrcodes = new ArrayList<>();
    private List<String> mProcessCode;
    /**
     * Keys are the same "qrcode,sn" strings held in mQrcodes, and values are doubles.
     */
    private Bundle mQrQuantity = new Bundle();
    private Item mItem;
    @BindView(R.id.recycler)
    RecyclerView mRecyclerView;

    @BindView(R.id.sn_count)
    TextView mSnCountText;

    private SnAdapter mAdapter;

    @Override
    protected void onDecodeResult(String result, String format) {
        super.onDecodeResult(result, format);

        if (result == null) {
            return;
        }
        // All whitespace is removed, including inner spaces, so " A1 | 2 " becomes "A1|2".
        String s = result.replaceAll("\\s+", "");

        if (s.isEmpty()) {
            return;
        }

        // String.split drops trailing empty parts, so "Q1|1|A1|3|SN9" gives five parts but "A1|2|"
        // gives two.
        String[] qrParts = s.split("\\|");

        String item_code = "";
        String qrCodeString = "";
        String quantity = "0";
        String snString = "";
        // With one part, or with three or four parts, the code and quantity keep their defaults of
        // "" and "0".
        if (qrParts.length == 1) {
        } else if (qrParts.length == 2) {
            // A two-part scan leaves qrCodeString and snString empty, so its key is ",". For
            // example, "A1|2.5" stores 2.5 under ",", and each later two-part scan overwrites that
            // same key.
            item_code = qrParts[0];
            quantity = qrParts[1];
        } else if (qrParts.length >= 5) {
            qrCodeString = qrParts[0];
            // Code and quantity are taken only when the flag is 1; otherwise they keep their
            // defaults. A non-numeric flag counts as not 1.
            boolean flagOne;
            try {
                flagOne = Integer.valueOf(qrParts[1]) == 1;
            } catch (NumberFormatException e) {
                flagOne = false;
            }
            if (flagOne) {
                item_code = qrParts[2];
                quantity = qrParts[3];
            }
            snString = qrParts[4];

            if (mProcessCode != null && !mProcessCode.contains(snString)) {
                ToastUtil.show(this, "本次检验任务不包含该 SN");
                return;
            }

            // Duplicate checks apply only to five-part codes, since only they carry a QR code and
            // an SN.
            if (mScanedCode.contains(qrCodeString)) {
                ToastUtil.show(this, "该二维码已扫描");
                return;
            }

            if (mScanedSN.contains(snString)) {
                ToastUtil.show(this, "该SN已扫描");
                return;
            }
        }
        // The item code is compared ignoring case and whitespace. mItem must be set from the
        // intent, or this dereference fails.
        if (!item_code.equalsIgnoreCase(mItem.getCode().replaceAll("\\s+", ""))) {
            new AlertDialog.Builder(this)
                    .setMessage("不包含此商品")
                    .setPositiveButton(com.jaltero.procedure.R.string.ensure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .show();
            return;
        }

        // The quantity must be numeric; otherwise the scan is refused.
        double doubleQuantity;
        try {
            doubleQuantity = Double.valueOf(quantity);
        } catch (NumberFormatException e) {
            ToastUtil.show(this, "数量无效");
            return;
        }
        // Codes are recorded for duplicate checks only after the quantity parses, so a refused
        // scan leaves no trace.
        if (qrParts.length >= 5) {
            mScanedCode.add(qrCodeString);
            mScanedSN.add(snString);
        }

        String cs = qrCodeString + "," + snString;
        // The list gets one row per key, while a repeated key only replaces its quantity in the
        // Bundle.
        if (!mQrcodes.contains(cs)) {
            mQrcodes.add(cs);
        }

        mQrQuantity.putDouble(cs, doubleQuantity);

        showTips(doubleQuantity);
        // update list.
        mAdapter.notifyDataSetChanged();
        // The count is the number of distinct keys, which equals the number of rows.
        mSnCountText.setText("SN（" + mQrcodes.size() + "）");
    }

    @Override
    protected View onCreateMainView() {
        getSupportActionBar().setTitle("扫码检验");
        View view = getLayoutInflater().inflate(R.layout.view_scan_sn, null);
        ButterKnife.bind(this, view);

        mItem = (Item) getIntent().getParcelableExtra("item");

        List<String> qrcodes = getIntent().getStringArrayListExtra("qrCodes");
        if (qrcodes != null && qrcodes.size() > 0) {
            mQrcodes.addAll(qrcodes);
            for (String s : qrcodes) {
                // The limit -1 keeps empty fields, so "," still yields two parts. Each entry must
                // contain a comma, or qrparts[1] does not exist.
                String[] qrparts = s.split(",", -1);
                if (!mScanedCode.contains(qrparts[0])) {
                    mScanedCode.add(qrparts[0]);
                }
                if (!mScanedSN.contains(qrparts[1])) {
                    mScanedSN.add(qrparts[1]);
                }
            }
        }
        Bundle bundle = getIntent().getBundleExtra("quantity");
        if (bundle != null) {
            // Quantities from the caller are merged into the existing Bundle under their
            // "qrcode,sn" keys.
            mQrQuantity.putAll(bundle);
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(this)
                        .size(1)
                        .colorResId(R.color.line)
                        .showLastDivider()
                        .build());
        mAdapter = new SnAdapter();
        mRecyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.jaltero.procedure.R.menu.menu_confirm, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Confirm returns the current state. Any other menu id does nothing, yet every selection
        // is still reported as handled.
        if (id == com.jaltero.procedure.R.id.confirm) {
            // complete this step.
            Intent intent = new Intent();
            intent.putExtra("quantity", mQrQuantity);
            // The raw cast holds because mQrcodes is created as an ArrayList at field
            // initialisation.
            intent.putStringArrayListExtra("qrCodes", (ArrayList) mQrcodes);
            setResult(RESULT_OK, intent);
            finish();
        }
        return true;
    }

    /**
     * holder for a scanned qrcode
     */
    class SnItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_sn_name)
        TextView itemSnName;
        @BindView(R.id.item_delete)
        ImageView itemDelete;
        /**
         * These three fields are filled by update so that onDeleteClick knows which entries to
         * remove.
         */
        private String itemSN;
        private String itemCodeId;
        private String itemQrcodes;

        public SnItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            AppUtil.setImageViewTint(mSelfActivity, itemDelete,
                    R.mipmap.ic_delete_white_24dp,
                    com.jaltero.procedure.R.color.blue_text_color);
        }

        public void update(String qrCodes) {
            itemQrcodes = qrCodes;
            // update uses the same comma split as onCreateMainView, with empty fields kept.
            String[] qrParts = qrCodes.split(",", -1);
            itemSN = qrParts[1];
            itemCodeId = qrParts[0];
            itemSnName.setText(itemSN);
        }

        @OnClick(R.id.item_delete)
        void onDeleteClick() {
            // These arguments are Strings, so remove(Object) is used and the first equal entry is
            // dropped.
            if (mScanedSN.contains(itemSN)) {
                mScanedSN.remove(itemSN);
            }
            if (mScanedCode.contains(itemCodeId)) {
                mScanedCode.remove(itemCodeId);
            }
            // The key is removed from both the list and the Bundle, and the list is refreshed only
            // if the row was actually present.
            if (mQrcodes.contains(itemQrcodes)) {
                mQrcodes.remove(itemQrcodes);
                mQrQuantity.remove(itemQrcodes);
                mAdapter.notifyDataSetChanged();
            }
            mSnCountText.setText("SN（" + mQrcodes.size() + "）");
        }
    }

    /**
     * 显示扫描出来的二维码内容.
     */
    class SnAdapter extends RecyclerView.Adapter<SnItemHolder> {
        @Override
        public SnItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SnItemHolder(getLayoutInflater().inflate(R.layout.item_sn, parent, false));
        }

        @Override
        public void onBindViewHolder(SnItemHolder holder, int position) {
            holder.update(mQrcodes.get(position));
        }

        @Override
        public int getItemCount() {
            return mQrcodes.size();
        }
    }
}
