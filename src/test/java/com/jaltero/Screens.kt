package com.jaltero

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v4.widget.CompoundButtonCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jaltero.activity.order.LogisticInfoActivity
import com.jaltero.activity.order.SupplierOrderDetailActivity
import com.jaltero.modules.inventory.SelectWarehouseActivity
import com.jaltero.ncbase.auth.User
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendServer
import java.time.Duration

/**
 * What the screen tests share: logging in against the stand-in, starting a screen with the Intent
 * its caller builds, reading the rows the user sees, tapping, and what a screen hands back.
 */
object Screens {

    /** Logs in against the stand-in (admin is AuthUser id 1, "free" id 2); returns a started activity to open screens from. */
    fun login(backend: Backend, name: String = "admin", password: String = "123456"): AppCompatActivity {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var ok: Boolean? = null
        User.login(host, name, password) { success, _ -> ok = success }
        backend.await { ok != null }
        assertTrue(ok!!)
        backend.server.clearLog()
        return host
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun <T : Activity> start(type: Class<T>, intent: Intent): T {
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        idle()
        return activity
    }

    /** Starts intent from caller for a result, as the caller does, and opens the screen it names. */
    fun <T : Activity> open(caller: Activity, intent: Intent, type: Class<T>): T {
        caller.startActivityForResult(intent, 7)
        return openStarted(caller, type)
    }

    /** Opens the screen caller has just started (checking which one it is). */
    fun <T : Activity> openStarted(caller: Activity, type: Class<T>): T {
        val started = shadowOf(caller).nextStartedActivity
        assertEquals(type.name, started.component!!.className)
        return start(type, started)
    }

    /** Hands what screen finished with back to caller, as the system does. */
    fun returnResult(caller: Activity, screen: Activity) {
        val shadow = shadowOf(screen)
        shadowOf(caller).receiveResult(screen.intent, shadow.resultCode, shadow.resultIntent)
        idle()
    }

    /** What the caller gets in onActivityResult. */
    fun result(activity: Activity): Pair<Int, Intent?> {
        check(activity.isFinishing) { "${activity.javaClass.simpleName} is still open" }
        val shadow = shadowOf(activity)
        return shadow.resultCode to shadow.resultIntent
    }

    /** The rows a list shows (laid out as on a phone screen). */
    fun rows(list: RecyclerView): List<View> = rows(list, 1080, 1920)

    /** The rows a list (RecyclerView or ListView) shows laid out width by height pixels (tall enough, every row). */
    fun rows(list: ViewGroup, width: Int, height: Int): List<View> {
        idle()
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, width, height)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** The rows a list (RecyclerView or ListView) shows, with the text of the view titleId in each. */
    fun rows(list: ViewGroup, titleId: Int): List<Pair<String, View>> {
        idle()
        return (0 until list.childCount).map { list.getChildAt(it) }
                .mapNotNull { row -> row.findViewById<TextView>(titleId)?.let { it.text.toString() to row } }
    }

    fun titles(list: ViewGroup, titleId: Int) = rows(list, titleId).map { it.first }

    /** Waits until the list shows at least one row (the stand-in has answered). */
    fun awaitRows(backend: Backend, list: ViewGroup, titleId: Int) {
        backend.await { rows(list, titleId).isNotEmpty() }
    }

    fun text(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()

    /** Clicks a view as the user taps it (once the screen is drawn); ButterKnife takes the next tap only once the looper idles. */
    fun tap(view: View) {
        idle()
        checkFindable(view)
        check(view.performClick()) { "$view has no click listener" }
        idle()
    }

    /** A control a user can find: shown with a size after layout, not an empty View, with its word or image. */
    fun checkFindable(view: View) {
        check(view.isShown && view.width > 0 && view.height > 0) { "$view is hidden or 0 wide or high (${view.width}x${view.height})" }
        check(view.javaClass != View::class.java || view.background != null) { "$view is an empty View" }
        check(view !is TextView || view.text.isNotEmpty() || !view.hint.isNullOrEmpty() || view.compoundDrawables.any { it != null }
                || view is CompoundButton && CompoundButtonCompat.getButtonDrawable(view) != null) { "$view has no word" }
        check(view !is ImageView || view.drawable != null) { "$view shows no image" }
    }

    /** Opens screen's end drawer through its filter menu item, as it stands once it has slid in. */
    fun openFilter(screen: Activity) {
        shadowOf(screen).clickMenuItem(R.id.filter)
        find<DrawerLayout>(screen.window.decorView)!!.openDrawer(GravityCompat.END, false)
        idle()
    }

    /** Taps the row showing title. */
    fun tap(list: ViewGroup, titleId: Int, title: String) = tap(rows(list, titleId).first { it.first == title }.second)

    /** root and every view under it, depth first. */
    fun views(root: View): List<View> =
            listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    /** The first view of type T under root (root included) that test accepts. */
    inline fun <reified T : View> find(root: View, test: (T) -> Boolean = { true }): T? = views(root).filterIsInstance<T>().firstOrNull(test)

    /** The texts of the text views under root, in order. */
    fun texts(root: View): List<String> = views(root).filterIsInstance<TextView>().map { it.text.toString() }

    /** The first RecyclerView under root (screens that build their list in code). */
    fun firstList(root: View): RecyclerView? = find(root)

    /** Hosts fragment in a plain activity (host, else a new one), in a frame height pixels tall under the views given (the host's views it reads). */
    fun <T : Fragment> show(fragment: T, host: AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get(),
                            height: Int = ViewGroup.LayoutParams.MATCH_PARENT, above: List<View> = emptyList()): T {
        val root = LinearLayout(host).apply { orientation = LinearLayout.VERTICAL }
        above.forEach { root.addView(it) }
        val frame = FrameLayout(host).apply { id = View.generateViewId() }
        root.addView(frame, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))
        host.setContentView(root)
        host.supportFragmentManager.beginTransaction().add(frame.id, fragment).commitNow()
        return fragment
    }

    /** Taps target of caller, picks the warehouse at position on the warehouse screen it opens and hands it back; returns that screen. */
    fun pickWarehouse(backend: Backend, caller: Activity, target: View, position: Int): Activity {
        tap(target)
        val picker = openStarted(caller, SelectWarehouseActivity::class.java)
        val warehouses = picker.findViewById<RecyclerView>(R.id.leftList)
        backend.await { warehouses.childCount > position }
        warehouses.getChildAt(position).performClick()
        idle()
        picker.findViewById<View>(R.id.confirm).performClick()
        returnResult(caller, picker)
        return picker
    }

    /** Opens sales order id's detail as the order list does and waits for it to load. */
    fun orderDetail(backend: Backend, caller: Activity, id: Long): SupplierOrderDetailActivity {
        val intent = Intent(caller, SupplierOrderDetailActivity::class.java)
                .putExtra("title", "订单详情").putExtra("orderId", id).putExtra("type", 1)
        val screen = open(caller, intent, SupplierOrderDetailActivity::class.java)
        backend.await { text(screen.window.decorView, R.id.customer_name).isNotEmpty() }
        return screen
    }

    /** Fills the logistics screen that 发货 on screen opened for [lines] lines with the express number and company, and confirms it; returns it. */
    fun ship(backend: Backend, screen: Activity, logisticNo: String, company: String, lines: Int = 1): Activity {
        val ship = openStarted(screen, LogisticInfoActivity::class.java)
        backend.await { ship.findViewById<LinearLayout>(R.id.products_container).childCount == lines && text(ship.window.decorView, R.id.delivery_no_edit).isNotEmpty() }
        ship.findViewById<EditText>(R.id.logistic_no_edit).setText(logisticNo)
        tap(ship.findViewById(R.id.logistic_company_text))
        val companies = latestDialog().findViewById<RecyclerView>(R.id.recycler_view)
        backend.await { titles(companies, com.jaltero.procedure.R.id.item_title).size == 3 }
        tap(companies, com.jaltero.procedure.R.id.item_title, company)
        shadowOf(ship).clickMenuItem(com.jaltero.procedure.R.id.confirm)
        backend.await { ship.isFinishing }
        return ship
    }

    fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun requests(backend: Backend, path: String) = backend.server.requests().filter { it.path == path }

    /**
     * ARouter is set up once per JVM and keeps the Application of the first test; navigation()
     * without a context starts screens from it, so it is pointed at this test's Application.
     */
    fun routeFromThisApp() = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())

    /** The JSON body of the one request sent to path. */
    fun body(backend: Backend, path: String): JsonObject = body(requests(backend, path).single())

    fun body(request: BackendServer.LoggedRequest): JsonObject = JsonParser().parse(request.body).asJsonObject
}
