/*
 * Robolectric tests for the procurement detail screen and the edit form that its 编辑 menu opens.
 * detail() logs in, grants authority 249 through SystemConfigHelper, opens the detail for an id
 * and number, and waits for its detail request. edit() clicks the menu and waits until the
 * inventory request shows that the order's lines have loaded. Assertions read the value text of
 * labelled ProcurementItemView rows and the parameters of the single modifyProcurementOrder
 * request, then return the form's result to the detail to check the reload.
 */
package com.minovia.orderprocurement.procurement.ui

import android.app.Activity
import android.app.DatePickerDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.google.gson.JsonParser
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.Screens.idle
import com.jaltero.Screens.lastToast
import com.jaltero.Screens.latestDialog
import com.jaltero.Screens.open
import com.jaltero.Screens.openStarted
import com.jaltero.Screens.requests
import com.jaltero.Screens.result
import com.jaltero.Screens.returnResult
import com.jaltero.Screens.rows
import com.jaltero.Screens.tap
import com.jaltero.bean.SystemConfig
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.ncui.base.NCSwitch
import com.minovia.orderprocurement.R
import com.minovia.orderprocurement.comm.ui.PayConditionActivity
import com.minovia.orderprocurement.view.ProcurementItemView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The detail screen's 编辑 menu opens the order in the form (what an approved
 * order still lets change, its address kept and the date picked, its total with charges, saving
 * the change); 分享 offers the link.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.tencent.mm.opensdk"])
class RedactProcurementActivityTest {
    @get:Rule
    val backend = Backend()

    private val caller by lazy { Screens.login(backend) }

    /**
     * The authority set in detail() is written through SystemConfigHelper on the application, so
     * each test ends by writing an empty SystemConfig back.
     */
    @After
    fun reset() = SystemConfigHelper.update(RuntimeEnvironment.getApplication(), SystemConfig())

    private fun detail(id: Long, number: String): ProcurementDetailActivity {
        // Touching the lazy property makes the login happen before the authority is written.
        caller
        SystemConfigHelper.update(RuntimeEnvironment.getApplication(), SystemConfig(authorities = listOf(249)))
        val screen = open(caller, ProcurementDetailActivity.newIntent(caller, id, number, false), ProcurementDetailActivity::class.java)
        backend.await { requests(backend, "/api/procurement/procurementOrderDetail").isNotEmpty() }
        // After the detail request, settle lets the rest of the loading finish before menus are
        // clicked.
        backend.settle()
        return screen
    }

    /** The form as the detail's 编辑 menu opens it, once the order's lines have loaded. */
    private fun edit(detail: Activity): RedactProcurementActivity {
        shadowOf(detail).clickMenuItem(R.id.menuEdit)
        val screen = openStarted(detail, RedactProcurementActivity::class.java)
        // The inventory request marks the lines as loaded; settle lets their views and the total
        // follow.
        backend.await { requests(backend, "/api/inventory/item/inventory").isNotEmpty() }
        backend.settle()
        return screen
    }

    private fun item(screen: Activity, id: Int) = screen.findViewById<ProcurementItemView>(id)

    /**
     * Value text on the right side of a labelled form row.
     */
    private fun right(screen: Activity, id: Int) = item(screen, id).findViewById<TextView>(R.id.tvRight).text.toString()

    /**
     * Order total as shown in the header, currency sign included.
     */
    private fun total(screen: Activity) = screen.findViewById<TextView>(R.id.tvTopSpecial).text.toString()

    @Test
    fun editsTheTermsOfAnApprovedOrder() {
        val detail = detail(7001, "CG20261201001")
        val screen = edit(detail)
        assertEquals("编辑采购单", screen.supportActionBar?.title)
        assertEquals("华东钢材", right(screen, R.id.muSupply))
        assertEquals("采购审批", right(screen, R.id.muAudit))
        assertEquals("月结30天", right(screen, R.id.muPayment))
        // An order in approval keeps its supplier and flow; its terms may still change.
        assertFalse(item(screen, R.id.muSupply).isEnabled)
        assertTrue(item(screen, R.id.muPayment).isEnabled)
        val lines = rows(screen.findViewById<RecyclerView>(R.id.recyclerMaterial))
        assertEquals(listOf("A100|法兰盘"), lines.map { it.findViewById<TextView>(R.id.tvMaterialName).text.toString() })
        // The supplier defaults are fetched once, for the order's supplier 501.
        assertEquals("501", requests(backend, "/api/item/itemsupplier/defaults").single().params["supplierId"])
        assertEquals(View.GONE, screen.findViewById<View>(R.id.addMaterial).visibility)
        // The total is set asynchronously, so the test waits for its text.
        backend.await { total(screen) == "¥50.00" }

        tap(item(screen, R.id.muPayment))
        val terms = openStarted(screen, PayConditionActivity::class.java)
        val list = terms.findViewById<RecyclerView>(R.id.rvPick)
        backend.await { rows(list).size == 2 }
        // The current term carries a "  ✓" suffix; the second row is then chosen and returned to
        // the form.
        assertEquals(listOf("月结30天  ✓", "款到发货"), rows(list).map { (it as TextView).text.toString() })
        tap(rows(list)[1])
        returnResult(screen, terms)
        assertEquals("款到发货", right(screen, R.id.muPayment))
        // The address is kept as loaded and is sent below as customerAddressId "4".
        assertEquals("苏州市", right(screen, R.id.muReceivingInfo))
        tap(item(screen, R.id.muDeliveryTime))
        (latestDialog() as DatePickerDialog).apply { updateDate(2027, 0, 15) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        shadowOf(screen).clickMenuItem(R.id.action_complete)
        backend.await { requests(backend, "/api/procurement/modifyProcurementOrder").isNotEmpty() }
        backend.settle()
        // single() also proves that saving sent exactly one modify request.
        val sent = requests(backend, "/api/procurement/modifyProcurementOrder").single().params
        assertEquals("7001", sent["procurementOrderId"])
        assertEquals("2", sent["payConditionId"])
        assertEquals("501", sent["customerId"])
        assertEquals("2027-01-15", sent["deadLine"])
        assertEquals("4", sent["customerAddressId"])
        assertEquals("3", sent["approvalProcessId"]) // the order's flow, 采购审批
        assertEquals("", sent["exchange_rate"]) // multi-currency off: no rate
        // Lines travel as a JSON array string in the products parameter.
        val products = JsonParser().parse(sent["products"]).asJsonArray
        assertEquals("301", products[0].asJsonObject["itemId"].asString)
        assertEquals(10, products[0].asJsonObject["quantity"].asInt)
        assertEquals("修改成功", lastToast())
        assertEquals(Activity.RESULT_OK, result(screen).first)

        // The form's RESULT_OK, returned to the detail, makes it reload the order and pass
        // RESULT_OK on to its own caller.
        backend.server.clearLog()
        returnResult(detail, screen)
        backend.await { requests(backend, "/api/procurement/procurementOrderDetail").isNotEmpty() }
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
        // the reloaded order shows its new terms
        assertEquals("款到发货", detail.findViewById<TextView>(R.id.tvPayCondition).text.toString())
    }

    @Test
    fun anUnrevisedOrderSendsTheDeadlineSwitchAsSet() {
        // Entry 0 is order 7001, set here to status 0 with the deadline switch on, so turning the
        // switch off is sent as "0".
        backend.server.collection("procurements")[0].asJsonObject.apply {
            addProperty("orderStatus", 0)
            addProperty("hasMoreDeadLine", 1)
        }
        val screen = edit(detail(7001, "CG20261201001"))
        screen.findViewById<NCSwitch>(R.id.swTime).isChecked = false
        idle()
        shadowOf(screen).clickMenuItem(R.id.action_complete)
        backend.await { requests(backend, "/api/procurement/modifyProcurementOrder").isNotEmpty() }
        assertEquals("0", requests(backend, "/api/procurement/modifyProcurementOrder").single().params["hasMoreDeadLine"])
    }

    @Test
    fun totalAddsTheOrdersCharges() {
        // Order 7002's total of ¥68.00 includes its one charge row, which the form shows but does
        // not let the user add to or price specially.
        val screen = edit(detail(7002, "CG20261202002"))
        backend.await { total(screen) == "¥68.00" }
        assertEquals(1, screen.findViewById<android.view.ViewGroup>(R.id.llFreightRoot).childCount)
        assertFalse(screen.findViewById<View>(R.id.swSpecialPrice).isEnabled)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.addFreight).visibility)
    }

    @Test
    fun sharesTheOrderLink() {
        val detail = detail(7001, "CG20261201001")
        // The share menu shows a dialog with the email item hidden.
        shadowOf(detail).clickMenuItem(R.id.menuShare)
        val dialog = latestDialog()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.itemEmail).visibility)

        tap(dialog.findViewById(R.id.itemSms))
        val sms = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, sms.action)
        // The SMS intent's body is "打开链接:" followed by SHARE_URL and the order id.
        assertEquals("打开链接:" + ProcurementDetailActivity.SHARE_URL + "7001", sms.getStringExtra("sms_body"))

        tap(dialog.findViewById(R.id.itemWeixin))
        // WeChat is not installed under Robolectric, so the item only shows a toast.
        assertEquals("未安装微信", lastToast())

        tap(dialog.findViewById(R.id.itemLink))
        // Copying puts SHARE_URL plus the id on the clipboard, shows a toast and closes the
        // dialog.
        val clip = (detail.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(ProcurementDetailActivity.SHARE_URL + "7001", clip.getItemAt(0).text.toString())
        assertEquals("已复制链接", lastToast())
        assertFalse(dialog.isShowing)
    }
}
