/*
 * Bottom sheet that shares a link through WeChat, SMS, email or the clipboard. One of the two show
 * overloads has to fill in the data first. The order-number form feeds the plain order message,
 * and the UserModel form feeds the procurement message used when the four-argument constructor set
 * fromOutPurchase. The WeChat path builds a webpage message with the launcher icon as thumbnail
 * and hands it to WechatHelper, SMS and email start system activities, and the copy item puts the
 * URL on the clipboard.
 */
package com.jaltero.widgets;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltero.bean.OrderCustomerAddressInfo;
import com.jaltero.bean.ProcurementDetail;
import com.jaltero.helper.WXUtil;
import com.jaltero.helper.WechatHelper;
import com.jaltero.ncbase.auth.UserModel;
import com.jaltero.newcorepro.R;
import com.jaltero.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

public class ShareDialog extends Dialog {
    private String mOrderNumber;
    private String mCustomerName;
    private String mUrl;

    /**
     * Set once in the four-argument constructor and read by onWeixinClick; both stay false with
     * the one-argument constructor, which selects the plain order message.
     */
    private boolean fromPurchase = false;
    private boolean fromOutPurchase = false;
    private ProcurementDetail mEntity2;
    private UserModel mUser;


    /**
     * Fills mUser and mEntity2, which the fromOutPurchase WeChat path dereferences, so this
     * overload goes with that flag.
     */
    public void show(UserModel mUser, ProcurementDetail mEntity2, String url) {

        this.mEntity2 = mEntity2;
        this.mUser = mUser;
        this.mUrl = url;
        show();
    }

    public void show(String orderNumber, String customerName, String url) {
        mOrderNumber = orderNumber;
        mCustomerName = customerName;
        mUrl = url;
        show();
    }

    @OnClick(R.id.item_weixin)
    void onWeixinClick() {
        // Stops with a toast before any message is built when WeChat is not installed.
        if (!WechatHelper.getWXApi(getContext()).isWXAppInstalled()) {
            ToastUtil.show(getContext(), "未安装微信");
            return;
        }

        if (fromOutPurchase) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = mUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            // The title joins the company and staff names from mUser into a sentence announcing a
            // shared purchase order.
            msg.title = mUser.getCompanyName() + "的" + mUser.getStaffName() + "给你分享了采购单，快看看吧！";
            String address = "";
            OrderCustomerAddressInfo vendorAddressr = mEntity2.getCustomerAddressInfo();
            if (vendorAddressr != null) {
                // Province, city and district are joined with no separator and nulls are skipped;
                // for example, province "A", a null city and district "C" give "AC".
                StringBuilder sb = new StringBuilder();
                if (vendorAddressr.getProvince() != null) {
                    sb.append(vendorAddressr.getProvince());
                }
                if (vendorAddressr.getCity() != null) {
                    sb.append(vendorAddressr.getCity());
                }
                if (vendorAddressr.getDistrict() != null) {
                    sb.append(vendorAddressr.getDistrict());
                }
                // The street address is used only when none of the three parts added any text.
                if (sb.length() <= 0) {
                    if (vendorAddressr.getAddress() != null) {
                        sb.append(vendorAddressr.getAddress());
                    }
                }
                address = sb.toString();
            }
            // When the address info is null or yields no text, a fixed "not filled in" text is
            // used.
            if (TextUtils.isEmpty(address)) {
                address = "未填写";
            }
            // The description is set only when the entity reports the value 1; otherwise the
            // message goes out without one.
            if (mEntity2.getHasMoreDeadLine() == 1) {
                msg.description = "交货日期：已启用多交期" + " 收货信息：" + address;
            }
            Bitmap thumb = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.ic_launcher);
            // WeChat takes the thumbnail as a byte array, so the launcher icon is decoded and
            // converted on every share.
            msg.thumbData = WXUtil.bmpToByteArray(thumb, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The timestamp makes each request's transaction string differ from earlier ones.
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            WechatHelper.sendReq(getContext(), req);
            dismiss();
        } else if (fromPurchase) {

        } else {

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = mUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "您有一个订单正在进行";
            msg.description = "马上点击查看" + mOrderNumber + "的订单详情 " + mCustomerName;

            Bitmap thumb = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.ic_launcher);
            msg.thumbData = WXUtil.bmpToByteArray(thumb, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            WechatHelper.sendReq(getContext(), req);

            dismiss();
        }
    }

    @OnClick(R.id.item_sms)
    void onSMSClick() {
        // An empty smsto: Uri opens the SMS app with no recipient, leaving the user to choose one;
        // the link travels in sms_body.
        Uri uri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        intent.putExtra("sms_body", "打开链接:" + mUrl);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(getContext(), "该设备未安装短信应用");
        }
    }

    @OnClick(R.id.item_email)
    void onEmailClick() {
        Intent email = new Intent(android.content.Intent.ACTION_SEND);
        email.putExtra(android.content.Intent.EXTRA_SUBJECT, "您有一个订单正在进行");
        email.putExtra(android.content.Intent.EXTRA_TEXT, "马上点击查看" + mOrderNumber + "的订单详情\n " + mUrl);
// 设置邮件格式
        email.setType("message/rfc822");

        // The rfc822 type limits the chooser to mail-capable apps, and the chooser title asks the
        // user to pick a mail client.
        getContext().startActivity(Intent.createChooser(email, "选择邮件客户端"));
        dismiss();
    }

    @OnClick(R.id.item_linked)
    void onLinkedClick() {
        ClipboardManager myClipboard;
        myClipboard = (android.content.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData myClip;
        myClip = ClipData.newPlainText("url", mUrl);
        myClipboard.setPrimaryClip(myClip);
        ToastUtil.show(getContext(), "已复制链接");
        dismiss();
    }

    public ShareDialog(Context context) {
        super(context, com.minovia.materials.R.style.dialog_no_frame);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        getWindow().setWindowAnimations(R.style.photo_dialog_animation);
        setContentView(R.layout.dialog_share);
        // The content view is set before binding so the share items exist when the generated
        // binding looks them up.
        ButterKnife.bind(this);
    }

    public ShareDialog(Context context, boolean hideMAil, boolean fromPurchase, boolean fromOutPurchase) {
        super(context, com.minovia.materials.R.style.dialog_no_frame);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        getWindow().setWindowAnimations(R.style.photo_dialog_animation);
        setContentView(R.layout.dialog_share);
        ButterKnife.bind(this);

        this.fromPurchase = fromPurchase;
        this.fromOutPurchase = fromOutPurchase;

        // GONE takes the email entry out of the layout, so the remaining items close the gap.
        if (hideMAil) {
            findViewById(R.id.item_email).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate, after the window exists: full width and pinned to the bottom.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
    }
}
