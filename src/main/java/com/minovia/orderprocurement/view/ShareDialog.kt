/*
 * A bottom-sheet panel that shares a procurement link through WeChat, SMS, email or the clipboard.
 * The companion show builds the view, stores the URL and procurement detail in private fields,
 * hides the email row, sets the type to 2, shows it with showBottomDialog and points onDismiss at
 * that dialog's dismiss. Each row's click handler reads those fields when tapped, so they must be
 * set before the panel is shown. Handlers that finish call onDismiss to close the sheet.
 */
package com.minovia.orderprocurement.view

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.minovia.orderprocurement.R
import com.jaltero.helper.WechatHelper
import com.minovia.orderprocurement.procurement.model.ProcurementDetailModel
import com.jaltero.ncbase.auth.User
import com.jaltero.ncui.dialog.showBottomDialog
import com.jaltero.ncui.utils.showToast
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject

class ShareDialog : FrameLayout {
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.opt_dialog_share, this)
        // The lambdas read mType when clicked, not when built, so the later assignment in show
        // still takes effect.
        findViewById<LinearLayout>(R.id.itemWeixin).setOnClickListener {
            onWeixinClick(mType)
        }
        findViewById<LinearLayout>(R.id.itemSms).setOnClickListener {
            onSMSClick()
        }
        findViewById<LinearLayout>(R.id.itemEmail).setOnClickListener {
            onEmailClick(mType)
        }
        findViewById<LinearLayout>(R.id.itemLink).setOnClickListener {
            onLinkedClick()
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.opt_dialog_share, this)
        findViewById<LinearLayout>(R.id.itemWeixin).setOnClickListener {
            onWeixinClick(mType)
        }
        findViewById<LinearLayout>(R.id.itemSms).setOnClickListener {
            onSMSClick()
        }
        findViewById<LinearLayout>(R.id.itemEmail).setOnClickListener {
            onEmailClick(mType)
        }
        findViewById<LinearLayout>(R.id.itemLink).setOnClickListener {
            onLinkedClick()
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.opt_dialog_share, this)
        findViewById<LinearLayout>(R.id.itemWeixin).setOnClickListener {
            onWeixinClick(mType)
        }
        findViewById<LinearLayout>(R.id.itemSms).setOnClickListener {
            onSMSClick()
        }
        findViewById<LinearLayout>(R.id.itemEmail).setOnClickListener {
            onEmailClick(mType)
        }
        findViewById<LinearLayout>(R.id.itemLink).setOnClickListener {
            onLinkedClick()
        }
    }

    /**
     * Null until show assigns it; onSMSClick asserts it is non-null.
     */
    private var mUrl: String? = null
    private var mProcurementDetail: ProcurementDetailModel? = null
    private var mOrderNumber: String? = null
    private var mCustomerName: String? = null
    /**
     * Invoked by the WeChat, email and copy handlers after they act; the SMS handler never calls
     * it.
     */
    var onDismiss: (() -> Unit)? = null
    /**
     * Defaults to 1; only the value 2 makes the WeChat row build and send a message.
     */
    private var mType: Int = 1

    private fun onWeixinClick(type: Int) {
        val api = WechatHelper.getWXApi(context)
        // A null api skips this check and the flow continues.
        if (api != null && !api.isWXAppInstalled) {
            context.showToast("未安装微信")
            return
        }
        if (type == 2) {
            val webpage = WXWebpageObject()
            webpage.webpageUrl = mUrl
            val msg = WXMediaMessage(webpage)
            msg.title = "${User.current(context)?.companyName}的${User.current(context)?.staffName}给你分享了采购单，快看看吧！"
            val addressInfo = mProcurementDetail?.customerAddressInfo
            // The address parts are joined with no separator and null parts add nothing, e.g.
            // province "A", city null, address "B" gives "AB"; if every part is missing, the text
            // falls back to the placeholder.
            val sb = StringBuilder()
            sb.append(addressInfo?.province ?: "")
            sb.append(addressInfo?.city ?: "")
            sb.append(addressInfo?.district ?: "")
            sb.append(addressInfo?.address ?: "")
            var address: String = sb.toString()
            if (address.isEmpty()) {
                address = "未填写"
            }
            // A flag of 1 replaces the single date with a multiple-deadline notice; any other
            // value, including a null detail, uses deadLine.
            if (mProcurementDetail?.hasMoreDeadLine == 1) {
                msg.description = "交货日期：已启用多交期 收货信息：$address"
            } else {
                val deadLine = (if (mProcurementDetail?.deadLine.isNullOrBlank()) {
                    "未填写"
                } else {
                    // The assertion cannot fail here because the blank check already rejected
                    // null.
                    mProcurementDetail?.deadLine!!
                })
                msg.description = "交货日期:$deadLine 收货信息：$address"
            }
            val thumbBmp = BitmapFactory.decodeResource(context.resources, R.drawable.ic_logo)
            msg.thumbData = WechatHelper.bmpToByteArray(thumbBmp, true)
            val req = SendMessageToWX.Req()
            // The timestamp suffix gives each request its own transaction id.
            req.transaction = "webpage" + System.currentTimeMillis()
            req.message = msg
            // WXSceneSession sends to a chat conversation rather than to the timeline.
            req.scene = SendMessageToWX.Req.WXSceneSession
            WechatHelper.sendReq(context, req)
            onDismiss?.invoke()
        }
    }

    private fun onSMSClick() {
        // "smsto:" has no recipient, so the SMS app opens a draft with the link and the user picks
        // the contact.
        val smsToUri = Uri.parse("smsto:")
        val intent2 = Intent(Intent.ACTION_VIEW, smsToUri)
        intent2.putExtra("sms_body", "打开链接:${mUrl!!}")
        try {
            context.startActivity(intent2)
        } catch (ex: ActivityNotFoundException) {
            // The sheet stays open when no SMS app exists.
            context.showToast("该设备未安装短信应用")
        }
    }

    private fun onEmailClick(type: Int) {
        val email = Intent(Intent.ACTION_SEND)
        email.putExtra(Intent.EXTRA_SUBJECT, "您有一个订单正在进行")
        email.putExtra(Intent.EXTRA_TEXT, "马上点击查看${mOrderNumber}的订单详情\n $mUrl")
        // The message/rfc822 type limits the chooser to apps that handle email.
        email.type = "message/rfc822"
        context.startActivity(Intent.createChooser(email, "选择邮件客户端"))
        onDismiss?.invoke()
    }

    private fun onLinkedClick() {
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copies the URL as plain text labelled "url", then confirms with a toast and closes the
        // sheet.
        clipboardManager.setPrimaryClip(ClipData.newPlainText("url", mUrl))
        context.showToast("已复制链接")
        onDismiss?.invoke()
    }

    companion object {
        fun show(context: Context, url: String, detail: ProcurementDetailModel) {
            val view = ShareDialog(context).apply {
                mUrl = url
                mProcurementDetail = detail
            }
            // Hiding the email row and setting type 2 before showing means this path offers only
            // WeChat, SMS and copy, and WeChat sends a webpage card.
            val itemEmail = view.findViewById<LinearLayout>(R.id.itemEmail)
            itemEmail.visibility = View.GONE
            view.mType = 2
            val dialog = context.showBottomDialog(view)
            // Set after showBottomDialog returns because the lambda needs the dialog it closes.
            view.onDismiss = {
                dialog.dismiss()
            }
        }
    }

}
