/*
 * Provides an abstract activity base whose opt-in flags turn on three behaviours: hiding the
 * keyboard when a touch lands outside the focused EditText, routing back presses to the top
 * back-stack fragment, and turning startActivityForResult into an Observable keyed by request
 * code. The search view setter installs a listener that sends submits and clears to onQuery, and
 * two private flags coordinate that listener with the collapses the touch handler and the submit
 * handler trigger. observeStartActivityResult registers a BehaviorSubject in a map, and
 * onActivityResult emits into it once and removes it.
 */
package com.jaltero.ncui.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.SearchView
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.jaltero.ncui.utils.ncHideKeyboard
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Set only while the submit handler collapses the view and rewrites its text, so any
     * text-change callback fired by those calls does not report an empty query on top of the
     * submitted one.
     */
    private var blockQuery: Boolean = false
    /**
     * Set only around the collapse in dispatchTouchEvent; while true, any empty text the listener
     * sees goes to onQuery regardless of blockQuery.
     */
    private var deliverClearedQuery: Boolean = false

    /** This activity, for listeners and dialogs that want it as their context. */
    protected val self: BaseActivity
        get() = this

    /**
     * All three switches default to off, and while off, dispatchTouchEvent, onActivityResult and
     * onBackPressed each defer straight to the superclass.
     */
    protected var autoCloseImeEnable = false
    protected var rxStartActivityResultEnable = false
    protected var childFragmentCatchEnable = false

    protected var mSearchView: SearchView? = null
        set(value) {
            field = value
            field?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    blockQuery = true
                    mSearchView?.onActionViewCollapsed()
                    mSearchView?.setQuery(query, false)
                    blockQuery = false

                    // A null submission is reported as an empty string, so onQuery never receives
                    // null.
                    onQuery(query ?: "")
                    return true
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    if (deliverClearedQuery) {
                        if (newText.isNullOrEmpty()) {
                            onQuery("")
                            return true
                        }
                    }
                    // Typed non-empty text never reaches onQuery; only a clear to empty does, and
                    // not while a submit is rewriting the text.
                    if (!blockQuery) {
                        if (newText.isNullOrEmpty()) {
                            onQuery("")
                        }
                    }
                    return true
                }
            })
        }

    /**
     * Does nothing by default; subclasses override it to react to submitted or cleared searches.
     */
    protected open fun onQuery(query: String) {
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (!autoCloseImeEnable) {
            return super.dispatchTouchEvent(ev)
        }

        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v != null && isShouldHideInput(v, ev)) {
                if (mSearchView != null) {
                    // An expanded search view is collapsed rather than only hiding the keyboard,
                    // and its cleared text is delivered as an empty query.
                    if (!mSearchView!!.isIconified) {
                        deliverClearedQuery = true
                        mSearchView?.onActionViewCollapsed()
                        deliverClearedQuery = false
                    } else {
                        ncHideKeyboard(v)
                    }
                } else {
                    ncHideKeyboard(v)
                }
            }
            return super.dispatchTouchEvent(ev)
        }
        // When the feature is on, events other than ACTION_DOWN go to the window and then
        // onTouchEvent without passing through the superclass dispatch.
        if (window.superDispatchTouchEvent(ev)) {
            return true
        }
        return onTouchEvent(ev)
    }

    /**
     * True only for a focused EditText touched outside its bounds, with edges counting as outside;
     * for an EditText at (100, 200) sized 300x50, a touch at (250, 220) keeps the keyboard and one
     * at (450, 220) hides it.
     */
    private fun isShouldHideInput(v: View, event: MotionEvent): Boolean {
        if (v !is EditText) return false

        // 点击的是输入框区域，保留点击EditText的事件
        val location = IntArray(2)
        v.getLocationInWindow(location)
        val left = location[0]
        val top = location[1]
        val bottom = top + v.height
        val right = left + v.width
        return !(event.x > left && event.x < right
                && event.y > top && event.y < bottom)
    }

    override fun onBackPressed() {
        if (!childFragmentCatchEnable) {
            super.onBackPressed()
            return
        }

        // Only the top entry is checked, and its fragment is looked up by using the entry name as
        // a tag, so the fragment must be added with a tag equal to its back-stack name.
        if (supportFragmentManager.backStackEntryCount > 0) {
            val entry = supportFragmentManager.getBackStackEntryAt(supportFragmentManager.backStackEntryCount - 1)
            val tag = entry.name
            val fragment = supportFragmentManager.findFragmentByTag(tag)
            if (fragment != null && fragment is OnBackPressedCatcher) {
                // True from the fragment consumes the press; otherwise normal back handling runs.
                if (fragment.onBackPressed()) {
                    return
                }
            }
        }

        super.onBackPressed()
    }


    data class ActivityResult(
            val success: Boolean,
            val msg: String? = null,
            val data: Intent? = null)

    /**
     * A second request with the same code replaces the earlier subject, which then never emits.
     */
    private val mObserverMap = mutableMapOf<Int, BehaviorSubject<ActivityResult>>()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!rxStartActivityResultEnable) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }

        val subject = mObserverMap[requestCode]
        if (subject != null) {
            // Any result other than RESULT_OK, including a cancel, becomes a failure with a
            // message and no data.
            if (resultCode == Activity.RESULT_OK) {
                subject.onNext(ActivityResult(true, data = data))
            } else {
                subject.onNext(ActivityResult(false, msg = "操作取消"))
            }
            // Removed after emitting, so each registration delivers at most one result; the
            // subject replays it to late subscribers but never completes.
            mObserverMap.remove(requestCode)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun observeStartActivityResult(requestCode: Int, intent: Intent): Observable<ActivityResult> {
        // If no activity handles the intent, the subject starts out holding a failure, so
        // subscribers get it at once; it still enters the map under that code.
        val subject = try {
            startActivityForResult(intent, requestCode)
            BehaviorSubject.create<ActivityResult>()
        } catch (e: ActivityNotFoundException) {
            // 找不到Activity时直接返回失败结果
            BehaviorSubject.createDefault(ActivityResult(false, msg = "activity no found"))
        }
        mObserverMap[requestCode] = subject
        return subject
    }
}
