/*
 * Lets the user write or edit a comment on an order and save it to the server. The screen's only
 * content is a full-size text field, which can be prefilled from the launching intent. Tapping the
 * finish menu item sends the text through RestAPI, as a purchase comment or an order comment
 * depending on the intent's type. On success it returns RESULT_OK and closes.
 */
package com.jaltero.activity.order;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.jaltero.activity.BaseViewActivity;
import com.jaltero.api.OnApiResponse;
import com.jaltero.api.RestAPI;
import com.jaltero.ncui.R;
import com.jaltero.util.DPUtil;
import com.jaltero.util.ToastUtil;

public class OrderAddCommentActivity extends BaseViewActivity {

    /**
     * Order id taken from the intent. It is 0 when the extra is missing, and that 0 is still sent
     * with the request.
     */
    private Long mOrderId;
    protected EditText mCommentEdit;
    /**
     * A value of 2 selects the purchase-comment call, and any other value selects the
     * order-comment call. The default is 1.
     */
    private int mType;

    @Override
    protected View onAppendView() {
        // The field fills its parent and uses top gravity, so text starts at the top of the large
        // box instead of being centered vertically.
        mCommentEdit = new EditText(this);
        mCommentEdit.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mCommentEdit.setTextSize(16);
        mCommentEdit.setTextColor(ContextCompat.getColor(this, R.color.primary_text));
        int dp16 = DPUtil.dpToPx(16, this);
        int dp10 = DPUtil.dpToPx(10, this);
        mCommentEdit.setPadding(dp16, dp10, dp16, dp10);
        mCommentEdit.setHint(com.jaltero.newcorepro.R.string.comment_hint);
        mCommentEdit.setGravity(Gravity.TOP);
        return mCommentEdit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(com.jaltero.newcorepro.R.string.comment_label);
        mOrderId = getIntent().getLongExtra("orderId", 0);
        mType = getIntent().getIntExtra("type", 1);
        // The comment extra is written into mCommentEdit, so that field must be non-null by this
        // point in onCreate.
        String comment = getIntent().getStringExtra("comment");
        // Without the extra, the field stays empty and its hint shows.
        if (comment != null) {
            mCommentEdit.setText(comment);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(com.jaltero.newcorepro.R.menu.menu_add_comment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the finish item triggers a save. Every item, this one included, is reported as
        // handled by returning true.
        if (item.getItemId() == com.jaltero.newcorepro.R.id.finish) {
            String comment = mCommentEdit.getText().toString();
            // An empty field shows a prompt and sends nothing. Text made only of spaces is not
            // empty and is sent as is.
            if (comment.isEmpty()) {
                ToastUtil.show(this, getString(com.jaltero.newcorepro.R.string.add_comment_toast));
            } else {
                // The progress dialog stays up until one of the callbacks hides it.
                showProgressDialog();
                // type 2 is a purchase order comment
                if (mType == 2) {
                    RestAPI.getInstance(this).updatePurchaseComment(mOrderId, comment, new OnApiResponse() {
                        @Override
                        public void success(Object data) {
                            // If the activity is already finishing when the reply arrives, the
                            // callback returns without hiding the dialog or showing a toast.
                            if (isFinishing()) {
                                return;
                            }
                            hideProgressDialog();
                            Toast.makeText(OrderAddCommentActivity.this,
                                    com.jaltero.newcorepro.R.string.add_comment_success, Toast.LENGTH_SHORT)
                                    .show();
                            // RESULT_OK tells the launching screen that the save succeeded before
                            // this screen closes.
                            setResult(Activity.RESULT_OK);
                            finish();
                        }

                        @Override
                        public void failed(int errCode, String msg) {
                            if (isFinishing()) {
                                return;
                            }
                            hideProgressDialog();
                            // On failure the server's message is shown and the screen stays open
                            // with the text kept, so the user can tap finish again.
                            ToastUtil.show(OrderAddCommentActivity.this, msg);
                        }
                    });
                } else {
                    // The callbacks match the purchase branch exactly; only the API call differs.
                    RestAPI.getInstance(this).modifyOrderComment(mOrderId, comment, new OnApiResponse() {
                        @Override
                        public void success(Object data) {
                            if (isFinishing()) {
                                return;
                            }
                            hideProgressDialog();
                            Toast.makeText(OrderAddCommentActivity.this,
                                    com.jaltero.newcorepro.R.string.add_comment_success, Toast.LENGTH_SHORT)
                                    .show();
                            setResult(Activity.RESULT_OK);
                            finish();
                        }

                        @Override
                        public void failed(int errCode, String msg) {
                            if (isFinishing()) {
                                return;
                            }
                            hideProgressDialog();
                            ToastUtil.show(OrderAddCommentActivity.this, msg);
                        }
                    });
                }
            }
        }
        return true;
    }

}
