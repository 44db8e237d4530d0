/*
 * Drives the order detail through each action its audit menu or buttons offer for the order's
 * status, against the Backend rule's server. Each test opens a detail for a seeded order id and
 * triggers the action. It answers any dialog, then checks the toast and the JSON or params of the
 * request sent. After the detail reloads, it checks the new status text. The helpers wait on the
 * server before anything is read: sent waits for the request count and reloaded for the second
 * detail load.
 */
package com.jaltero.activity.order

import android.app.Activity
import android.content.DialogInterface
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import com.google.gson.JsonObject
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.Screens.idle
import com.jaltero.Screens.lastToast
import com.jaltero.Screens.latestDialog
import com.jaltero.Screens.requests
import com.jaltero.Screens.tap
import com.jaltero.Screens.text
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The order detail's actions by order status (opened as the list row opens it): approve or
 * reject the current step (1), finish (2), confirm receipt (4), revoke the
 * last step, void, delete a voided order (6).
 */
@Config(instrumentedPackages = ["com.tencent.mm.opensdk"])
@RunWith(RobolectricTestRunner::class)
class OrderDetailActionsTest {
    /**
     * A JUnit rule, so each test starts with its own Backend; the get: target puts the annotation
     * on the getter, where JUnit can find it.
     */
    @get:Rule
    val backend = Backend()

    /**
     * Logs in on every call before opening, so a test that opens a second detail repeats the
     * login.
     */
    private fun detail(id: Long) = Screens.orderDetail(backend, Screens.login(backend), id)

    /** The message of the confirmation on screen. */
    private fun message() = (latestDialog() as? AlertDialog)?.findViewById<android.widget.TextView>(android.R.id.message)?.text?.toString()

    /**
     * Fails if the shown dialog is not an AlertDialog or its message differs. It then presses the
     * positive button and idles, so the click's work runs before the test waits on its toast.
     */
    private fun confirm(message: String) {
        val dialog = latestDialog() as AlertDialog
        assertEquals(message, message())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** The one request sent to path (waits for it), as JSON. */
    private fun sent(path: String, count: Int = 1): JsonObject {
        // Waits until exactly count requests have hit path and reads the count-th one, so
        // sent(path, 2) would return the second. The idle lets the app handle the reply first.
        backend.await { requests(backend, path).size == count }
        idle()
        return Screens.body(requests(backend, path)[count - 1])
    }

    /**
     * Reads the three fields as longs in the order the tests compare them; a missing field makes
     * the call throw instead of yielding null.
     */
    private fun JsonObject.audit() = listOf(this["orderId"].asLong, this["nodeId"].asLong, this["approvalOperateType"].asLong)

    /** The order's status as the detail shows it. */
    private fun status(screen: SupplierOrderDetailActivity) = text(screen.window.decorView, R.id.order_status)

    /** Waits until the detail has been loaded count times and shows its answer. */
    private fun reloaded(count: Int) {
        // The count includes the load made on opening, so reloaded(2) means one reload after the
        // action.
        backend.await { requests(backend, "/api/order/detail").size == count }
        idle()
    }

    @Test
    fun approvingTheLastStepMovesTheOrderOn() {
        val screen = detail(7001)
        assertEquals("待财务审核", status(screen))
        shadowOf(screen).clickMenuItem(R.id.audit)
        tap(latestDialog().findViewById(R.id.okBtn))
        backend.await { lastToast() == "审核通过" }
        // Order 7001's pending step is node 2, and approving sends operate type 1; a rejection
        // below sends 3, and a revoke sends 2.
        assertEquals(listOf(7001L, 2L, 1L), sent("/api/order/process/audit").audit())
        // the detail reloads: every step is approved, so the order waits for its delivery
        reloaded(2)
        assertEquals("已审核未发货", status(screen))
    }

    @Test
    fun aRejectionNeedsItsReasonAndSendsTheOrderBackToItsFirstStep() {
        val screen = detail(7001)
        shadowOf(screen).clickMenuItem(R.id.audit)
        val dialog = latestDialog()
        tap(dialog.findViewById(R.id.refuseBtn))
        // OK stays disabled while the reason is empty; typing one is what lets the tap below go
        // through.
        assertFalse(dialog.findViewById<View>(R.id.okBtn).isEnabled)
        dialog.findViewById<EditText>(R.id.reasonEt).setText("单价有误")
        tap(dialog.findViewById(R.id.okBtn))
        backend.await { lastToast() == "已驳回" }
        val rejected = sent("/api/order/process/audit")
        assertEquals(listOf(7001L, 2L, 3L), rejected.audit())
        assertEquals("单价有误", rejected["comment"].asString)
        reloaded(2)
        assertEquals("待销售审核", status(screen))
        // no step is left audited, so the order is audited again
        shadowOf(screen).clickMenuItem(R.id.audit)
        // The toast is still the rejection's, so opening the audit again raised no new toast, only
        // a fresh dialog.
        assertEquals("已驳回", lastToast())
        assertTrue(latestDialog() !== dialog && latestDialog().isShowing)
    }

    @Test
    fun finishesAnOrderShippedInFull() {
        val screen = detail(7002)
        shadowOf(screen).clickMenuItem(R.id.audit)
        confirm("产品已全部按订单发货，确定完成订单吗？")
        backend.await { lastToast() == "订单已完成" }
        // Finishing names no node, so nodeId 0 is expected, as for receipt confirmation.
        assertEquals(listOf(7002L, 0L, 1L), sent("/api/order/audit/finish").audit())
        reloaded(2)
        assertEquals("已完成", status(screen))
    }

    @Test
    fun anOrderWithUnauditedDeliveriesOpensItsDeliveriesInstead() {
        val screen = detail(7005)
        shadowOf(screen).clickMenuItem(R.id.audit)
        idle()
        // Page 1 of the pager is shown instead, and no finish request is sent.
        assertEquals(1, screen.findViewById<ViewPager>(R.id.view_pager).currentItem)
        assertEquals(0, requests(backend, "/api/order/audit/finish").size)
    }

    @Test
    fun confirmsTheCustomerReceivedTheGoods() {
        val screen = detail(7004)
        shadowOf(screen).clickMenuItem(R.id.audit)
        confirm("确认客户已收货么？")
        backend.await { lastToast() == "收货确认成功" }
        assertEquals(listOf(7004L, 0L, 1L), sent("/api/order/receive/confirm").audit())
        reloaded(2)
        assertEquals("已完成", status(screen))
    }

    @Test
    fun revokesTheLastStep() {
        val screen = detail(7001)
        tap(screen.findViewById(R.id.revoke_order_btn))
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The step before the pending one is taken back.
        backend.await { lastToast() == "撤销成功" }
        // The revoke goes through the same audit path as approvals, for node 1 with operate type
        // 2.
        assertEquals(listOf(7001L, 1L, 2L), sent("/api/order/process/audit").audit())
        reloaded(2)
        assertEquals("待销售审核", status(screen))
    }

    @Test
    fun voidsAnOrderOnceTheServerAllowsIt() {
        val screen = detail(7001)
        tap(screen.findViewById(R.id.abandon_order_btn))
        // The confirmation appears only after the check request returns, so the test waits on its
        // message rather than reading the dialog at once.
        backend.await { message() == "确认废弃当前订单么？" }
        assertEquals("7001", requests(backend, "/api/order/abandon/check").single().params["id"])
        confirm("确认废弃当前订单么？")
        backend.await { lastToast() == "已废弃当前订单" }
        assertEquals("7001", requests(backend, "/api/order/abandon").single().params["id"])
        // the detail opened again shows the order void
        assertEquals("已作废", status(detail(7001)))
    }

    @Test
    fun deletesAVoidedOrder() {
        val screen = detail(7006)
        shadowOf(screen).clickMenuItem(R.id.audit)
        // The message carries the order's number from the loaded detail.
        confirm("确认删除订单【XS20261206】么？")
        // Waiting on isFinishing lets the delete request and its toast complete before they are
        // checked.
        backend.await { screen.isFinishing }
        assertEquals("7006", requests(backend, "/api/order/delete").single().params["id"])
        assertEquals("删除成功", lastToast())
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(screen.isFinishing)
    }
}
