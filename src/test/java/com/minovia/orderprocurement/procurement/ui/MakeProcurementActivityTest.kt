/*
 * Exercises the new procurement order screen. form() logs in, grants the requested authorities,
 * opens the order list through ARouter and its create menu, and waits until the new form has
 * loaded its custom fields. pick, fillHeader and field fill the supplier, approval flow, delivery
 * date and custom-field rows; freight and total read the charge rows and the headline total. The
 * tests add materials and charges, check the validation toasts in the order the screen raises
 * them, and read the params of the create request. form() changes the app's SystemConfig, so reset
 * writes the default back after every test.
 */
package com.minovia.orderprocurement.procurement.ui

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonParser
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.Screens.idle
import com.jaltero.Screens.lastToast
import com.jaltero.Screens.latestDialog
import com.jaltero.Screens.openStarted
import com.jaltero.Screens.requests
import com.jaltero.Screens.result
import com.jaltero.Screens.returnResult
import com.jaltero.Screens.rows
import com.jaltero.Screens.tap
import com.jaltero.bean.SystemConfig
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.ncui.base.NCSwitch
import com.minovia.nccomponents.materials.AddMaterialActivity
import com.minovia.orderprocurement.R
import com.minovia.orderprocurement.comm.ui.CustomersActivity
import com.minovia.orderprocurement.comm.ui.ReviewFlowListActivity
import com.minovia.orderprocurement.view.FreightPLayout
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

/**
 * A new procurement order, opened from the list's 新建 menu: the pickers, materials with
 * their supplier price, charges, the required fields, and the totals (goods, charges, special price).
 */
@RunWith(RobolectricTestRunner::class)
class MakeProcurementActivityTest {
    /**
     * A new Backend is made for each test, because JUnit builds a new test-class instance per
     * test.
     */
    @get:Rule
    val backend = Backend()

    /**
     * Lazy: the login runs at the first read, which form() forces before it changes the config.
     */
    private val caller by lazy { Screens.login(backend) }

    /**
     * Writes a default SystemConfig back after each test, undoing the authorities that form() set.
     */
    @After
    fun reset() = SystemConfigHelper.update(RuntimeEnvironment.getApplication(), SystemConfig())

    /** The form as the list's 新建 menu opens it, once its custom fields have loaded. */
    private fun form(authorities: List<Int> = listOf(249)): MakeProcurementActivity {
        // Evaluating the lazy property here runs the login before the update below.
        caller
        // Cost prices show only with authority 249 (else "-1"); set after login, which loads the config.
        SystemConfigHelper.update(RuntimeEnvironment.getApplication(), SystemConfig(authorities = authorities))
        // ARouter starts the list from caller, and openStarted builds the activity that this
        // navigation started.
        ARouter.getInstance().build("/orderprocurement/procurementListActivity").navigation(caller)
        val list = openStarted(caller, ProcurementListActivity::class.java)
        // The list fetches its extended fields first. Once the log is cleared, a count of 2 means
        // the new form has sent its own two requests.
        backend.await { requests(backend, "/api/user-center/system-config/extendedField").isNotEmpty() }
        backend.server.clearLog()
        shadowOf(list).clickMenuItem(R.id.menuCreate)
        val screen = openStarted(list, MakeProcurementActivity::class.java)
        backend.await { requests(backend, "/api/user-center/system-config/extendedField").size == 2 }
        // Lets the remaining replies and UI work run out before a test reads the form.
        backend.settle()
        return screen
    }

    private fun item(screen: Activity, id: Int) = screen.findViewById<ProcurementItemView>(id)

    /** Taps a form row, picks the row labelled label in the picker it opens, hands the pick back. */
    private fun <T : Activity> pick(screen: Activity, row: View, type: Class<T>, label: String) {
        tap(row)
        val picker = openStarted(screen, type)
        val list = picker.findViewById<RecyclerView>(R.id.rvPick)
        // Matches by prefix, so a row only has to begin with label; both the wait and the tap use
        // the same test.
        backend.await { rows(list).any { (it as TextView).text.startsWith(label) } }
        tap(rows(list).first { (it as TextView).text.startsWith(label) })
        returnResult(screen, picker)
    }

    /**
     * Fills the three header rows that the first required-field check asks for: supplier, approval
     * flow and delivery date.
     */
    private fun fillHeader(screen: Activity) {
        pick(screen, item(screen, R.id.muSupply), CustomersActivity::class.java, "华东钢材")
        pick(screen, item(screen, R.id.muAudit), ReviewFlowListActivity::class.java, "采购审批")
        tap(item(screen, R.id.muDeliveryTime))
        (latestDialog() as DatePickerDialog).apply {
            // DatePickerDialog months are zero-based, so 11 is the twelfth month; the create
            // request sends it as 12 in its deadLine.
            updateDate(2026, 11, 31)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Lets the date chosen in the dialog reach the form before anything else is read.
        idle()
    }

    /** The input of a custom field row, found by its label. */
    private fun field(screen: Activity, label: String): EditText {
        val fields = screen.findViewById<ViewGroup>(R.id.llExtraField)
        // Every child of llExtraField is cast to ProcurementItemView. The first one whose leftText
        // equals label is used, and first() throws if none matches.
        val row = (0 until fields.childCount).map { fields.getChildAt(it) as ProcurementItemView }.first { it.leftText == label }
        return row.findViewById(R.id.etRight)
    }

    private fun complete(screen: Activity) {
        // The complete item runs the form's checks; idle lets the resulting toast or request
        // happen before assertions.
        shadowOf(screen).clickMenuItem(R.id.action_complete)
        idle()
    }

    /**
     * Charge rows are the children of llFreightRoot, in the order addFreight added them.
     */
    private fun freight(screen: Activity, index: Int) = screen.findViewById<ViewGroup>(R.id.llFreightRoot).getChildAt(index) as FreightPLayout

    /**
     * Tests expect ¥ and two decimals for a computed total, and ￥ with the raw text just after a
     * special price is accepted or while amounts are masked.
     */
    private fun total(screen: Activity) = screen.findViewById<TextView>(R.id.tvTopSpecial).text.toString()

    @Test
    fun createsAnOrder() {
        val screen = form()
        assertEquals("新建采购单", screen.supportActionBar?.title)
        // The custom fields appear in the order the config lists them. Only the second one is
        // filled later, and only it is sent.
        assertEquals(listOf("采购类别", "项目编号"), (0 until screen.findViewById<ViewGroup>(R.id.llExtraField).childCount)
                .map { (screen.findViewById<ViewGroup>(R.id.llExtraField).getChildAt(it) as ProcurementItemView).leftText })
        fillHeader(screen)
        assertEquals("华东钢材", item(screen, R.id.muSupply).findViewById<TextView>(R.id.tvRight).text.toString())
        // Picking an approval flow requests the processes with type 2.
        assertEquals("2", requests(backend, "/api/order/approval-processes").single().params["type"])
        field(screen, "项目编号").setText("P-01")

        tap(screen.findViewById(R.id.addMaterial))
        val picker = openStarted(screen, AddMaterialActivity::class.java)
        val materials = picker.findViewById<RecyclerView>(android.R.id.list)
        backend.await { rows(materials).isNotEmpty() }
        // The material picker is filtered by the chosen supplier's id, 501.
        assertEquals("501", requests(backend, "/api/materials/items").single().params["supplierId"])
        tap(rows(materials).first { (it as TextView).text == "LS-M8|不锈钢螺栓" })
        // 确定, in the picker's bar
        tap(Screens.find<TextView>(picker.window.decorView) { it.text == "确定" }!!)
        returnResult(screen, picker)
        // Returning materials triggers a supplier price lookup, and the row shows 1.2 once that
        // answers.
        backend.await { requests(backend, "/api/item/procurement/price/itemPrice").isNotEmpty() }
        val shown = screen.findViewById<RecyclerView>(R.id.recyclerMaterial)
        backend.await { rows(shown).size == 1 && rows(shown)[0].findViewById<TextView>(R.id.tvPrice).text.contains("1.2") }
        // This request has a JSON body: the supplier id as a number, and items each carrying an
        // itemId.
        val priceAsked = Screens.body(backend, "/api/item/procurement/price/itemPrice")
        assertEquals(501, priceAsked["supplierId"].asInt)
        assertEquals("M-1001", priceAsked["items"].asJsonArray[0].asJsonObject["itemId"].asString)

        tap(screen.findViewById(R.id.addFreight))
        // An added charge row that is still empty blocks completion with the incomplete-charges
        // toast.
        complete(screen)
        assertEquals("额外费用还没填写全", lastToast())
        freight(screen, 0).findViewById<EditText>(R.id.etFreightName).setText("运费")
        freight(screen, 0).findViewById<EditText>(R.id.etFreightPrice).setText("10")
        // Goods 1.20 plus the charge of 10 give 11.20.
        backend.await { total(screen) == "¥11.20" }

        complete(screen)
        backend.await { requests(backend, "/api/procurement/createProcurementOrder").isNotEmpty() }
        backend.settle()
        // Nested lists (products, extraPrice, extendedFieldList) arrive as JSON strings inside the
        // params, hence the JsonParser calls below.
        val sent = requests(backend, "/api/procurement/createProcurementOrder").single().params
        assertEquals("501", sent["customerId"])
        assertEquals("3", sent["approvalProcessId"])
        assertEquals("2026-12-31", sent["deadLine"])
        assertEquals("0", sent["hasMoreDeadLine"])
        val products = JsonParser().parse(sent["products"]).asJsonArray
        assertEquals("M-1001", products[0].asJsonObject["id"].asString)
        assertEquals("1.2", products[0].asJsonObject["price"].asString)
        assertEquals("运费", JsonParser().parse(sent["extraPrice"]).asJsonArray[0].asJsonObject["name"].asString)
        val fields = JsonParser().parse(sent["extendedFieldList"]).asJsonArray
        // Only the filled custom field is sent, as its id 62 with its value.
        assertEquals(listOf(62L to "P-01"), fields.map { it.asJsonObject["id"].asLong to it.asJsonObject["value"].asString })
        assertEquals("创建成功", lastToast())
        assertEquals(Activity.RESULT_OK, result(screen).first)

        // nothing typed in 备注: the new order's detail lists no remark
        assertEquals("", sent["comment"])
        // Opens the detail of the order the server just stored, to check how an empty comment
        // renders there.
        val created = backend.server.collection("procurements").last().asJsonObject
        val detail = Screens.open(caller, ProcurementDetailActivity.newIntent(caller, created["id"].asLong, created["orderNumber"].asString, false), ProcurementDetailActivity::class.java)
        // rows with 1080 by 8000 lays the whole list out at once, and each row becomes its texts
        // joined by '|'.
        val remarks = { Screens.rows(detail.findViewById<RecyclerView>(R.id.rvDetail), 1080, 8000).map { Screens.views(it).filterIsInstance<TextView>().joinToString("|") { v -> v.text } } }
        backend.await { remarks().contains("备注|") }
        // A remark row with the '|管理员 ' author stamp would mean the empty comment was listed as a
        // remark.
        assertFalse(remarks().toString(), remarks().any { it.contains("|管理员 ") })
    }

    @Test
    fun requiredFieldsStopTheCommit() {
        val screen = form()
        // Checks run in a fixed order: missing header rows first, then required custom fields,
        // then materials. None of these sends the create request.
        complete(screen)
        assertTrue(lastToast()!!.startsWith("请填写："))
        fillHeader(screen)
        complete(screen)
        assertEquals("请填写：项目编号", lastToast())
        field(screen, "项目编号").setText("P-01")
        complete(screen)
        assertEquals("无物料信息", lastToast())
        assertTrue(requests(backend, "/api/procurement/createProcurementOrder").isEmpty())
    }

    @Test
    fun totalsAddChargesAndTakeASpecialPriceNotBelowThem() {
        val screen = form()
        // With no material and no charge the total reads ¥0.00.
        backend.await { total(screen) == "¥0.00" }
        tap(screen.findViewById(R.id.addFreight))
        freight(screen, 0).findViewById<EditText>(R.id.etFreightName).setText("运费")
        freight(screen, 0).findViewById<EditText>(R.id.etFreightPrice).setText("8")
        tap(screen.findViewById(R.id.addFreight))
        freight(screen, 1).findViewById<EditText>(R.id.etFreightName).setText("包装")
        freight(screen, 1).findViewById<EditText>(R.id.etFreightPrice).setText("2.5")
        // The two charges add up: 8 + 2.5 = 10.50.
        backend.await { total(screen) == "¥10.50" }

        // Switching on the special price opens a dialog that asks for the price.
        screen.findViewById<NCSwitch>(R.id.swSpecialPrice).isChecked = true
        idle()
        val dialog = latestDialog() as AlertDialog
        // Uses the standard edit id if the dialog has it, else an EditText found in its window.
        fun offer(price: String) {
            (dialog.findViewById<EditText>(android.R.id.edit) ?: Screens.find<EditText>(dialog.window!!.decorView)!!).setText(price)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
        }
        // 9 is below the 10.50 in charges, so it is refused with a toast and the dialog stays
        // open.
        offer("9")
        assertEquals("特价价格不能低于额外收费价", lastToast())
        assertTrue(dialog.isShowing)
        // 12 is accepted: the dialog closes, the total shows ￥12, and tvLeftSpecial keeps the
        // computed 10.50.
        offer("12")
        assertTrue(!dialog.isShowing)
        assertEquals("￥12", total(screen))
        assertEquals("￥10.50", screen.findViewById<TextView>(R.id.tvLeftSpecial).text.toString())

        // Removing a charge recomputes the struck-through total beside the special price.
        freight(screen, 1).findViewById<android.widget.ImageView>(R.id.ivDeleteFreight).performClick()
        idle()
        assertEquals(1, screen.findViewById<ViewGroup>(R.id.llFreightRoot).childCount)
        // Only the charge of 8 is left; the special price stays and is now formatted as ¥12.00.
        backend.await { screen.findViewById<TextView>(R.id.tvLeftSpecial).text.toString() == "¥8.00" }
        assertEquals("¥12.00", total(screen))
    }

    @Test
    fun aSpecialPriceThatIsNoNumberIsRefusedAndTheTotalStaysMasked() {
        // No authority 249, so amounts are masked.
        val screen = form(authorities = emptyList())
        tap(screen.findViewById(R.id.addFreight))
        freight(screen, 0).findViewById<EditText>(R.id.etFreightName).setText("运费")
        freight(screen, 0).findViewById<EditText>(R.id.etFreightPrice).setText("8")
        backend.settle()
        screen.findViewById<NCSwitch>(R.id.swSpecialPrice).isChecked = true
        idle()
        val dialog = latestDialog() as AlertDialog
        // A lone '.' is not a number, so it is refused and the dialog stays open.
        Screens.find<EditText>(dialog.window!!.decorView)!!.setText(".")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("请输入具体值", lastToast())
        assertTrue(dialog.isShowing)
        // Cancelling keeps the masked total ￥-1.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals("￥-1", total(screen))
    }
}
