/*
 * Exercises ProductionOrderDetailActivity the way the list opens it: an id, a number and two
 * flags, then checks the recorded requests, started intents, dialogs, toasts and the state label.
 * Actions come from the bottom button (btOperate), from the first item of the popup that the
 * toolbar's more button opens, or from the progress tab. The button text and the popup item both
 * depend on the order's state. Finishing first runs a complete check that can send the user to
 * return material. Voiding runs an abandon check that can show the remainder dialog or go straight
 * to a finish confirmation.
 */
package com.jaltero.modules.productiontask

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.activity.order.SupplierOrderDetailActivity
import com.jaltero.modules.productiontask.entities.ProductTask
import com.jaltero.newcorepro.R
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The order detail (as the list's row opens it), the actions from the detail (delete, finish,
 * void by state) and its progress tab (products, work-report and QC history, procedures).
 */
@RunWith(RobolectricTestRunner::class)
class ProductionOrderDetailActivityTest {
    @get:Rule
    val backend = Backend()

    /**
     * prepared and processing default to 1, which fits an order whose material was prepared and
     * that is in production; the pending and void tests pass 0 for both. The screen is opened
     * inside backend.answersAfterTheFirstFrame, and settle runs afterwards so the detail request
     * is answered before any assertion.
     */
    private fun openDetail(id: Long, number: String, prepared: Int = 1, processing: Int = 1): ProductionOrderDetailActivity {
        val host = Screens.login(backend)
        val screen = backend.answersAfterTheFirstFrame {
            Screens.open(host, ProductionOrderDetailActivity.newInstance(host, id, number, prepared, processing), ProductionOrderDetailActivity::class.java)
        }
        backend.settle()
        return screen
    }


    /**
     * Reads the state label inside rootView. Tests compare it before and after an action to show
     * that the detail refreshed.
     */
    private fun state(screen: Activity) = Screens.text(screen.findViewById(R.id.rootView), R.id.tvBillState)

    private fun operate(screen: Activity): TextView = screen.findViewById(R.id.btOperate)

    /**
     * Reads the message of the dialog shown last, which holds the confirmation texts.
     */
    private fun message() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    /**
     * Presses the positive button of the latest AlertDialog, then settles so the request it starts
     * has been answered.
     */
    private fun confirm() {
        (Screens.latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        backend.settle()
    }

    /** The popup's first item (delete or void), after the toolbar's more button opens it. */
    private fun deleteItem(screen: Activity): View {
        // Clicking the action_op_log menu item opens the popup. Its content is read from the last
        // popup window recorded by the application's shadow.
        shadowOf(screen).clickMenuItem(R.id.action_op_log)
        val content = shadowOf(RuntimeEnvironment.application).latestPopupWindow.contentView
        // The first view in the popup that has a click listener is the delete or void item. Its
        // text and visibility change with the order's state.
        return Screens.find<View>(content) { it.hasOnClickListeners() }!!
    }

    private fun itemText(item: View) = Screens.find<TextView>(item)!!.text.toString()

    @Test
    fun theDetailShowsTheOrderAndOpensItsLinkedSalesOrder() {
        val screen = openDetail(603, "SC20261303")
        // The detail request sends the order id together with version "1".
        assertEquals(mapOf("id" to "603", "version" to "1"), Screens.requests(backend, "/api/production/bill/detail").first().params)
        assertEquals("SC20261303", screen.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals(listOf("生产中", "完成", "管理员", "2026-12-10", "2026-12-25"), listOf(state(screen), operate(screen).text.toString(),
                Screens.text(screen.findViewById(R.id.rootView), R.id.tvPersonInCharge), Screens.text(screen.findViewById(R.id.rootView), R.id.tvPlanStartTime),
                Screens.text(screen.findViewById(R.id.rootView), R.id.tvPlanEndTime)))
        // The order carries one tag, so the flow layout holds one chip.
        assertEquals(1, screen.findViewById<TagFlowLayout>(R.id.tagsFlow).childCount)
        val pager = screen.findViewById<ViewPager>(R.id.viewpager)
        assertEquals(listOf("生产进度", "计划用料", "设计图纸"), (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it).toString() })

        val orders = screen.findViewById<LinearLayout>(R.id.llAssociateBillNumContainer)
        assertEquals("XS20261101", Screens.text(orders.getChildAt(0), R.id.tvAssociateBillNum))
        // Tapping a linked sales order number opens SupplierOrderDetailActivity with that order's
        // id and its number as the title.
        Screens.tap(orders.getChildAt(0))
        val order = shadowOf(screen).nextStartedActivity
        assertEquals(SupplierOrderDetailActivity::class.java.name, order.component!!.className)
        assertEquals(7001L to "XS20261101", order.getLongExtra("orderId", 0) to order.getStringExtra("title"))
    }

    @Test
    fun finishingAnOrderWithRemainingMaterialReturnsItFirst() {
        val screen = openDetail(603, "SC20261303")
        // For an order that still holds material, the complete check opens ReturnMaterialActivity
        // directly, with from set to 1, instead of showing a dialog.
        Screens.tap(operate(screen))
        backend.settle()
        assertEquals("603", Screens.requests(backend, "/api/production/bill/complete/check").single().params["id"])
        val back = shadowOf(screen).nextStartedActivity
        assertEquals(ReturnMaterialActivity::class.java.name, back.component!!.className)
        assertEquals(603L to 1, back.getLongExtra("orderId", 0) to back.getIntExtra("from", 0))

        // An OK result that carries the order id sends the finish call. Afterwards the state reads
        // finished and both the bottom bar and the popup item are hidden.
        shadowOf(screen).receiveResult(back, Activity.RESULT_OK, Intent().putExtra("orderId", 603L))
        backend.settle()
        assertEquals("603", Screens.requests(backend, "/api/production/bill/finish").single().params["id"])
        assertEquals("操作成功", Screens.lastToast())
        assertEquals("已完成", state(screen))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.bottomBtnLayout).visibility)
        assertEquals(View.GONE, deleteItem(screen).visibility)
    }

    @Test
    fun eachStateSetsTheButtonAndThePopupItem() {
        // Each triple is an id, a number and the expected [state label, button text or "gone" when
        // the bottom bar is hidden, popup item text or "hidden"]. For example, 602 (not prepared)
        // offers finish on the button and void in the popup, while 605 (voided) offers delete on
        // the button and has no popup item.
        val expected = listOf(
                Triple(601L, "SC20261301", listOf("待派发", "派发", "删除")),
                Triple(602L, "SC20261302", listOf("未备料", "完成", "作废")),
                Triple(605L, "SC20261305", listOf("已作废", "删除", "hidden")),
                Triple(604L, "SC20261304", listOf("已完成", "gone", "hidden")))
        for ((id, number, shown) in expected) {
            val screen = openDetail(id, number)
            val item = deleteItem(screen)
            assertEquals(shown, listOf(state(screen),
                    if (screen.findViewById<View>(R.id.bottomBtnLayout).visibility == View.GONE) "gone" else operate(screen).text.toString(),
                    if (item.visibility == View.GONE) "hidden" else itemText(item)))
        }
    }

    @Test
    fun aPendingOrderIsDispatchedOrDeletedFromThePopup() {
        // Passes flags 0 and 0, as for an order that is neither prepared nor in production.
        val screen = openDetail(601, "SC20261301", 0, 0)
        Screens.tap(operate(screen))
        // The dispatch intent carries the bill id, the number as its title, and taskStatus 0.
        val dispatch = shadowOf(screen).nextStartedActivity
        assertEquals(DispatchTaskActivityNew::class.java.name, dispatch.component!!.className)
        assertEquals(listOf(601L, "SC20261301", 0), listOf(dispatch.getLongExtra("billId", 0), dispatch.getStringExtra("title"), dispatch.getIntExtra("taskStatus", -1)))

        Screens.tap(deleteItem(screen))
        assertEquals("确定删除生产单 [SC20261301] ？", message())
        confirm()
        assertEquals("601", Screens.requests(backend, "/api/production/bill/delete").single().params["id"])
        // After a delete the detail closes with RESULT_OK, so the screen that opened it learns of
        // the change.
        assertEquals(Activity.RESULT_OK, Screens.result(screen).first)
    }

    @Test
    fun aVoidedOrderIsDeletedWithItsButton() {
        val screen = openDetail(605, "SC20261305", 0, 0)
        // For a voided order the bottom button deletes, through the same confirmation the popup's
        // delete item uses.
        Screens.tap(operate(screen))
        confirm()
        assertEquals("605", Screens.requests(backend, "/api/production/bill/delete").single().params["id"])
        assertEquals("删除成功", Screens.lastToast())
        assertEquals(Activity.RESULT_OK, Screens.result(screen).first)
    }

    @Test
    fun voidingAnOrderHoldingMaterialOffersTheRemainderChoicesThenFinishesIt() {
        val screen = openDetail(603, "SC20261303")
        // For order 603 the popup item voids. The abandon check runs, and because material remains
        // it shows the remainder dialog instead of a confirmation.
        Screens.tap(deleteItem(screen))
        backend.settle()
        assertEquals("603", Screens.requests(backend, "/api/production/bill/abandon/check").single().params["id"])
        // materials were prepared (as the list said), so they may also be consumed
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.tvGo_con).visibility)
        // The consume choice is visible because the material was prepared. It opens
        // ConsumeMaterial4PrActivity for the order, and the void is then started again to reach
        // the dialog's other choice.
        Screens.tap(dialog.findViewById(R.id.tvGo_con))
        val consume = shadowOf(screen).nextStartedActivity
        assertEquals(ConsumeMaterial4PrActivity::class.java.name to 603L, consume.component!!.className to consume.getLongExtra("orderId", 0))

        Screens.tap(deleteItem(screen))
        backend.settle()
        // tvReminder skips both return and consume and moves on to the finish confirmation. For
        // this order, voiding therefore ends in the finish call rather than a delete.
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tvReminder))
        assertEquals("是否确认完成生产单SC20261303", message())
        confirm()
        assertEquals("603", Screens.requests(backend, "/api/production/bill/finish").single().params["id"])
        assertEquals("已完成", state(screen))
    }

    @Test
    fun withoutRemainingMaterialVoidingAndFinishingGoStraightToTheConfirmation() {
        val screen = openDetail(602, "SC20261302", 0, 0)
        Screens.tap(deleteItem(screen))
        backend.settle()
        // With no remainder, the abandon check goes straight to the finish confirmation. The
        // negative button closes it without sending a request, and the bottom button's finish
        // reaches the same confirmation.
        assertEquals("是否确认完成生产单SC20261302", message())
        (Screens.latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()

        Screens.tap(operate(screen))
        backend.settle()
        assertEquals("是否确认完成生产单SC20261302", message())
        confirm()
        assertEquals("602", Screens.requests(backend, "/api/production/bill/finish").single().params["id"])
        assertEquals("已完成", state(screen))
    }

    @Test
    fun theProgressTabShowsEachProductAndOpensItsProceduresAndHistories() {
        val screen = openDetail(603, "SC20261303")
        // The progress tab is the only ProductProcessFragment among the activity's fragments, and
        // its view holds the product list and pager.
        val tab = screen.supportFragmentManager.fragments.filterIsInstance<ProductProcessFragment>().single().view!!
        val list = tab.findViewById<RecyclerView>(R.id.rvProductions)
        // The code field of the first row joins the product code and the product name.
        assertEquals("A100 | 法兰盘", Screens.text(Screens.rows(list)[0], R.id.prodctionCode))
        assertEquals(2, list.adapter!!.itemCount)
        val pager = tab.findViewById<ViewPager>(R.id.vpProductionList)
        // Two products give two list rows and two pager pages. The procedure-list button acts on
        // the product whose page is current.
        assertEquals(2, pager.adapter!!.count)

        Screens.tap(tab.findViewById(R.id.rlProcedureListLayout))
        var started = shadowOf(screen).nextStartedActivity
        assertEquals(ProcedureListActivity::class.java.name, started.component!!.className)
        // The procedure intent carries the current product's tasks together with the bill id, bill
        // state 1 and the due date.
        assertEquals(listOf("车削", "钻孔"), started.getParcelableArrayListExtra<ProductTask>("productTaskList")!!.map { it.procedureName })
        assertEquals(listOf(603L, 1, "2026-12-25"), listOf(started.getLongExtra("billId", 0), started.getIntExtra("billState", -1), started.getStringExtra("dueDate")))

        // the second product's page
        pager.currentItem = 1
        // After the pager moves to page 1, the looper is idled and the test pauses 1100 ms before
        // tapping. The procedures sent after that belong to the second product.
        Screens.idle()
        Thread.sleep(1100)
        Screens.tap(tab.findViewById(R.id.rlProcedureListLayout))
        started = shadowOf(screen).nextStartedActivity
        assertEquals(listOf("磨削"), started.getParcelableArrayListExtra<ProductTask>("productTaskList")!!.map { it.procedureName })

        // The work-report history and the QC history both receive the current product's
        // rootItemId, "302" for the second product. The QC history also receives the order id as
        // workOrderId.
        Screens.tap(tab.findViewById(R.id.btnOpenAssignWorkHistory))
        started = shadowOf(screen).nextStartedActivity
        assertEquals(AssignWorkHistoryActivity::class.java.name, started.component!!.className)
        assertEquals("302", started.getStringExtra("rootItemId"))
        Screens.tap(tab.findViewById(R.id.btnQcHistory))
        started = shadowOf(screen).nextStartedActivity
        assertEquals(QcHistoryActivity::class.java.name, started.component!!.className)
        assertEquals(603L to "302", started.getLongExtra("workOrderId", 0) to started.getStringExtra("rootItemId"))
    }
}
