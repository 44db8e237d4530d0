/*
 * Checks that OrderAuditListActivity builds an order's approval progress purely from intent
 * extras. progress() sends a three-step flow, two audit records and an order status, opens the
 * screen, and turns each list row into a triple: step title, auditor and time text, and whether
 * the done marker is visible. The tests compare these triples, and one also checks that no request
 * reached the backend.
 */
package com.jaltero.activity.order

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import com.jaltero.Backend
import com.jaltero.Screens
import com.jaltero.Screens.open
import com.jaltero.Screens.rows
import com.jaltero.Screens.text
import com.jaltero.bean.OrderDetailV1
import com.jaltero.modules.order.entities.Node
import com.jaltero.modules.order.entities.OrderAuditNodeEntity
import com.jaltero.modules.order.entities.OrderProcessBean
import com.jaltero.modules.order.entities.StaffStatus
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * An order's approval progress, opened as the order detail's audit_list opens it (the
 * order's flow, status and audit records); no server call.
 */
@RunWith(RobolectricTestRunner::class)
class OrderAuditListActivityTest {
    @get:Rule
    val backend = Backend()

    /**
     * The value is lazy, so the login runs only when a test first opens a screen, after the
     * backend rule is already active.
     */
    private val caller by lazy { Screens.login(backend) }

    /**
     * Every staff entry gets the node's own status, so all of a step's auditors share its done or
     * not-done state.
     */
    private fun node(id: Long, name: String, status: Int, approvalType: Int, vararg staff: String) = Node(name = name, status = status).apply {
        this.id = id
        this.approvalType = approvalType
        staffStatus = staff.map { StaffStatus(null, it, status) }
    }

    /**
     * Audit records exist for node ids 1 and 2 only. Step 3 therefore gets no time and its row
     * shows just its staff name.
     */
    private fun progress(orderStatus: Int): List<List<Any>> {
        val intent = Intent(caller, OrderAuditListActivity::class.java)
        intent.putExtra("title", "XS20261201")
        intent.putExtra("orderProcess", OrderProcessBean(listOf(
                node(1, "销售审核", 1, 1, "王磊", "赵敏"),
                node(2, "财务审核", 1, 2, "李娜", "孙悦"),
                node(3, "发货审核", 0, 1, "周强"))))
        intent.putExtra("orderStatus", orderStatus)
        intent.putExtra("auditNodeInfo", OrderDetailV1.AuditNodeInfo(listOf(
                OrderAuditNodeEntity(1, "王磊", "2026-12-01 10:05"), OrderAuditNodeEntity(2, "李娜", "2026-12-01 11:00"))))
        val screen = open(caller, intent, OrderAuditListActivity::class.java)
        // The test takes the first list found under the content view. The !! fails the test if the
        // screen shows no list.
        val list = Screens.firstList(screen.findViewById(android.R.id.content))!!
        return rows(list).map {
            // The third element is true only when the row's audit_image_s marker is VISIBLE.
            listOf(text(it, R.id.audit_title), text(it, R.id.audit_time), it.findViewById<View>(R.id.audit_image_s).visibility == View.VISIBLE)
        }
    }

    @Test
    fun showsEachStepWithItsAuditors() {
        assertEquals(listOf(
                // every auditor of a step, then when it was audited
                listOf("销售审核", "王磊、赵敏 2026-12-01 10:05", true),
                // a one-of-them step names who audited it
                listOf("财务审核", "李娜 2026-12-01 11:00", true),
                listOf("发货审核", "周强", false)), progress(2))
        // No recorded request means the screen used only the extras it was given.
        assertTrue(backend.server.requests().isEmpty())
    }

    @Test
    fun aVoidedOrderShowsNoStepDone() {
        // Under status 6, every marker stays hidden, even though two of the nodes carry status 1.
        assertEquals(listOf(false, false, false), progress(6).map { it[2] })
    }
}
