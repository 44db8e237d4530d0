/*
 * Sends push broadcasts to the app's own receiver under Robolectric and checks what comes of them:
 * a notification in the shadow NotificationManager, whose content intent names the screen it
 * opens, and, for well-formed data, a NotificationItem posted on the default EventBus. The test
 * instance registers itself as a subscriber, so received collects every item that is posted.
 */
package com.jaltero

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.jaltero.push.CustomReceiver
import com.jaltero.push.NotificationItem
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A push becomes a notification that opens its document, and an event for the open screens. */
@RunWith(RobolectricTestRunner::class)
class CustomReceiverTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val received = mutableListOf<NotificationItem>()

    /**
     * EventBus finds this method by its annotation once the test instance is registered.
     */
    @Subscribe
    fun onItem(item: NotificationItem) {
        received.add(item)
    }

    /**
     * The package restriction delivers the broadcast only to this app's receivers. The Data extra
     * carries the JSON payload.
     */
    private fun push(data: String) = app.sendBroadcast(Intent("com.jaltero.newcorepro.PUSH").setPackage(app.packageName)
            .putExtra("com.avos.avoscloud.Channel", "public").putExtra("com.avos.avoscloud.Data", data))

    @Test
    fun anOrderPushOpensTheOrderAndIsPostedOnTheBus() {
        EventBus.getDefault().register(this)
        try {
            push("""{"title":"订单","alert":"订单 SO-0001 已审核","type":"ORDER","user_object":{"order_id":1,"order_number":"SO-0001"}}""")
            Screens.idle()
            val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // single() fails if the push produced no notification or several.
            val shown = shadowOf(manager).allNotifications.single()
            assertEquals("订单 SO-0001 已审核", shadowOf(shown).contentText)
            val opens = shadowOf(shown.contentIntent).savedIntent
            assertEquals("SupplierOrderDetailActivity", opens.component!!.className.substringAfterLast('.'))
            // The ORDER push arrives on the bus as type 7.
            assertEquals(7, received.single().type)
        } finally {
            // Unregisters even when an assertion fails, so later events are not delivered to this
            // instance.
            EventBus.getDefault().unregister(this)
        }
    }

    @Test
    fun aPushWithoutItsDataShowsNothing() {
        push("not json")
        Screens.idle()
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Data that is not JSON must leave the notification list empty.
        assertEquals(0, shadowOf(manager).allNotifications.size)
    }
}
