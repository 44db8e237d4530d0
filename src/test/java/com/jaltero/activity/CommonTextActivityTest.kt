/*
 * Each test builds the Intent a caller would, starts it from a bare host activity, and then builds
 * that started Intent into a real screen so its views can be read. The single-text screen is
 * checked for its title, body, hint and how it closes. The list screen is checked for the rows it
 * builds.
 */
package com.jaltero.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import com.jaltero.Screens
import com.jaltero.newcorepro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * CommonTextActivity and CommonTextListActivity, started with the extras their callers
 * (ProcurementQcHistoryActivity, DispatchTaskActivityNew, ProductionBaseInfoFragment) put in.
 */
@RunWith(RobolectricTestRunner::class)
class CommonTextActivityTest {
    /**
     * Its startActivity launches nothing; the call is only recorded by its shadow. JUnit makes a
     * new test instance for each test, so each test gets a fresh host.
     */
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The shadow's nextStartedActivity pops the recorded Intent, and the class-name check proves
     * the caller's Intent targets type. setup() then runs the lifecycle through resume, and idle()
     * lets work posted on the main looper run before views are read.
     */
    private fun <T : Activity> open(intent: Intent, type: Class<T>): T {
        host.startActivity(intent)
        val started = shadowOf(host).nextStartedActivity
        assertEquals(type.name, started.component!!.className)
        val screen = Robolectric.buildActivity(type, started).setup().get()
        idle()
        return screen
    }

    private fun commentScreen(text: String?): CommonTextActivity {
        val intent = Intent(host, CommonTextActivity::class.java)
        intent.putExtra("title", "备注信息")
        // A null text goes in as a null String extra, which anEmptyTextShowsTheHint relies on.
        intent.putExtra("text", text)
        intent.putExtra("hint", "暂无备注信息")
        return open(intent, CommonTextActivity::class.java)
    }

    @Test
    fun readsTheTextUnderItsTitleAndBackCloses() {
        val screen = commentScreen("第二批次外观有划痕，已返工")
        assertEquals("备注信息", screen.findViewById<Toolbar>(R.id.toolbar).title)
        val text = screen.findViewById<TextView>(R.id.text)
        assertEquals("第二批次外观有划痕，已返工", text.text.toString())
        assertEquals(View.GONE, screen.findViewById<View>(com.jaltero.procedure.R.id.layout_progress).visibility)

        // The toolbar's back arrow leaves, reporting nothing to the caller.
        val toolbar = screen.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        assertTrue(screen.isFinishing)
        // The screen never calls setResult, so the result code stays at the Activity default,
        // RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
    }

    @Test
    fun anEmptyTextShowsTheHint() {
        val text = commentScreen(null).findViewById<TextView>(R.id.text)
        assertEquals("", text.text.toString())
        assertEquals("暂无备注信息", text.hint.toString())
    }

    @Test
    fun listsEveryTextInARow() {
        val intent = Intent(host, CommonTextListActivity::class.java)
        intent.putExtra("title", "不合格项")
        intent.putStringArrayListExtra("textList", arrayListOf("尺寸超差", "表面划伤"))
        val screen = open(intent, CommonTextListActivity::class.java)

        assertEquals("不合格项", screen.findViewById<Toolbar>(R.id.toolbar).title)
        // This list is built in code, so it is reached as the first child of the parent container
        // rather than by id.
        val list = screen.findViewById<ViewGroup>(com.jaltero.ncui.R.id.parent).getChildAt(0) as RecyclerView
        assertEquals(2, list.adapter!!.itemCount)
        // A 480 by 800 layout is tall enough for both rows to be created, and each row is itself a
        // TextView.
        assertEquals(listOf("尺寸超差", "表面划伤"), Screens.rows(list, 480, 800).map { (it as TextView).text.toString() })

        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }
}
