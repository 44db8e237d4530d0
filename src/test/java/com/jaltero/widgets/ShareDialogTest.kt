/*
 * Checks ShareDialog, which shares an order or purchase link by copying it, by SMS, by e-mail, or
 * to WeChat through the OpenSDK. The order form of show() takes the order number, customer name,
 * and link. The purchase form takes a UserModel and a ProcurementDetail, which shape the WeChat
 * title and description. The tests read the clipboard, toasts, and started intents. They also
 * install fake WeChat packages with chosen signatures, to see when the SDK will send a message.
 */
package com.jaltero.widgets

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.jaltero.bean.OrderCustomerAddressInfo
import com.jaltero.bean.ProcurementDetail
import com.jaltero.ncbase.auth.UserModel
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** SupplierOrderDetailActivity opens `new ShareDialog(this).show(number, customer, url)`. */
// The WeChat OpenSDK jar is ProGuard output without stack map frames, which the JVM's verifier
// rejects (Android's dex never checks them); instrumenting it makes Robolectric recompute them.
@Config(instrumentedPackages = ["com.tencent.mm.opensdk"])
@RunWith(RobolectricTestRunner::class)
class ShareDialogTest {
    /**
     * Each test gets its own activity, so started intents and the clipboard do not carry over
     * between tests.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * The link is expected unchanged in the clipboard, the SMS body, the e-mail text, and the
     * WeChat web page field.
     */
    private val url = "http://share.example/index/share/#/orderMobile/abc123"

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opened as the order screen does, and drawn before the user taps. */
    private fun open() = ShareDialog(activity).apply { show("SO-001", "客户甲", url) }.also { idle() }

    /**
     * performClick returns true only when the item has a click listener.
     */
    private fun ShareDialog.tap(id: Int) {
        assertTrue(findViewById<View>(id).performClick())
        idle()
    }

    @Test
    fun shareCopiesTheLinkOrHandsItToSmsOrEmail() {
        var dialog = open()
        dialog.tap(R.id.item_linked)
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(url, clip.getItemAt(0).text.toString())
        assertEquals("已复制链接", ShadowToast.getTextOfLatestToast())
        // Copying the link shows a toast and closes the sheet.
        assertFalse(dialog.isShowing)

        dialog = open()
        dialog.tap(R.id.item_sms)
        val sms = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, sms.action)
        // SMS is opened with ACTION_VIEW on an smsto: URI with no number, and the body is prefixed
        // with an "open link" text.
        assertEquals("smsto:", sms.dataString)
        assertEquals("打开链接:$url", sms.getStringExtra("sms_body"))

        // The same dialog is used after SMS, so SMS did not close it.
        dialog.tap(R.id.item_email)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("message/rfc822", email.type)
        assertEquals("您有一个订单正在进行", email.getStringExtra(Intent.EXTRA_SUBJECT))
        // The e-mail text names the order number SO-001, then a line break, a space, and the link.
        assertEquals("马上点击查看SO-001的订单详情\n $url", email.getStringExtra(Intent.EXTRA_TEXT))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun withoutAnSmsAppTheSheetSaysSoAndStaysOpen() {
        // Starting an intent that no installed activity resolves now fails, as it would on a
        // device without an SMS app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val dialog = open()
        dialog.tap(R.id.item_sms)
        assertEquals("该设备未安装短信应用", ShadowToast.getTextOfLatestToast())
        // When SMS cannot be started, the sheet stays open.
        assertTrue(dialog.isShowing)
    }

    @Test
    fun wechatGetsTheMessageOnlyWhenTheRealAppIsInstalled() {
        // no WeChat on the device: nothing is sent and the sheet stays up
        val dialog = open()
        dialog.tap(R.id.item_weixin)
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(dialog.isShowing)

        // an app under WeChat's package name but not signed by Tencent is refused too
        installWechat(Signature("0badc0de"))
        dialog.tap(R.id.item_weixin)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(dialog.isShowing)

        // the genuine app: the SDK hands the web-page message to WeChat's entry activity
        installWechat(tencentSignature())
        dialog.tap(R.id.item_weixin)
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals("com.tencent.mm", sent.component!!.packageName)
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", sent.component!!.className)
        // The extras are the SDK's message fields. The description joins the order number and the
        // customer name.
        assertEquals(activity.packageName, sent.getStringExtra("_mmessage_appPackage"))
        assertEquals("您有一个订单正在进行", sent.getStringExtra("_wxobject_title"))
        assertEquals("马上点击查看SO-001的订单详情 客户甲", sent.getStringExtra("_wxobject_description"))
        assertEquals(url, sent.getStringExtra("_wxwebpageobject_webpageUrl"))
        assertTrue(sent.getByteArrayExtra("_wxobject_thumbdata")!!.isNotEmpty()) // the app icon
        assertFalse(dialog.isShowing)
    }

    @Test
    fun purchaseShareNamesTheSenderAndTheDeliveryAddress() {
        installWechat(tencentSignature())
        val user = UserModel(staffName = "管理员", companyName = "示例工厂")
        val purchase = ProcurementDetail(OrderCustomerAddressInfo(province = "浙江省", city = "杭州市", address = "文一路1号"), 1)
        // The three flags are taken as the order screen does not pass them. With these values the
        // e-mail item is hidden.
        var dialog = ShareDialog(activity, true, false, true).apply { show(user, purchase, url) }.also { idle() }
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.item_email).visibility)
        dialog.tap(R.id.item_weixin)
        var sent = shadowOf(activity).nextStartedActivity
        // The title is built from the company name and the staff name of the UserModel.
        assertEquals("示例工厂的管理员给你分享了采购单，快看看吧！", sent.getStringExtra("_wxobject_title"))
        // province, city and district; the street only when those are all missing
        assertEquals("交货日期：已启用多交期 收货信息：浙江省杭州市", sent.getStringExtra("_wxobject_description"))

        purchase.customerAddressInfo = OrderCustomerAddressInfo(address = "文一路1号")
        dialog = ShareDialog(activity, true, false, true).apply { show(user, purchase, url) }.also { idle() }
        dialog.tap(R.id.item_weixin)
        sent = shadowOf(activity).nextStartedActivity
        // Only the street is set, so it is used as the delivery text.
        assertEquals("交货日期：已启用多交期 收货信息：文一路1号", sent.getStringExtra("_wxobject_description"))

        // a single delivery date: the message carries a title only
        purchase.hasMoreDeadLine = 0
        dialog = ShareDialog(activity, true, false, true).apply { show(user, purchase, url) }.also { idle() }
        dialog.tap(R.id.item_weixin)
        sent = shadowOf(activity).nextStartedActivity
        assertNull(sent.getStringExtra("_wxobject_description"))
    }

    /** Tencent's signing certificate, as the SDK checks it. */
    private fun tencentSignature() = Signature(
            Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                    .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String)

    /**
     * Adds a package under WeChat's package name with only the given signature. This is what the
     * SDK inspects before it sends.
     */
    private fun installWechat(signature: Signature) {
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(signature)
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
        })
    }
}
