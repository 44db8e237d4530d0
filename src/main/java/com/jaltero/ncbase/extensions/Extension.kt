/*
 * Extension helpers for launching activities with an intent builder, appending optionally bold
 * text, formatting numbers and dates into views, tying Rx disposables to lifecycles, and checking
 * digit-only strings. Each autoDisposable registers a one-shot callback, either on the application
 * or on the fragment's manager. The callback ignores events for other screens and for lifecycle
 * points other than the chosen one, disposes or clears, then unregisters itself. Activity
 * destruction and fragment detachment always release, whatever point was chosen, so nothing
 * outlives its owner.
 */
package com.jaltero.ncbase.extensions

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.ncbase.utils.ncFormatDecimal
import com.jaltero.ncbase.utils.ncFormatDouble
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Pattern

// Lifecycle points at which autoDisposable releases its disposables
const val DISPOSABLE_ACTIVITY_DESTROYED = 2001
const val DISPOSABLE_ACTIVITY_PAUSED = 2003
const val DISPOSABLE_ACTIVITY_STOPPED = 2002
const val DISPOSABLE_FRAGMENT_DESTROYED = 1002
const val DISPOSABLE_FRAGMENT_DESTROYED_VIEW = 1001
const val DISPOSABLE_FRAGMENT_PAUSED = 1004
const val DISPOSABLE_FRAGMENT_STOPPED = 1003

/**
 * The predicate runs on the intent before launch, so extras set there are delivered. A null
 * requestCode means a plain start, and any other value starts the activity for a result with that
 * code.
 */
private inline fun <reified T : Activity> Activity.startActivityForeResult(requestCode: Int? = null, predicate: Intent.() -> Unit) {
    val intent = Intent(this, T::class.java)
    intent.predicate()
    if (requestCode == null) {
        startActivity(intent)
    } else {
        startActivityForResult(intent, requestCode)
    }
}

/**
 * Fragment variants build the intent against the host activity, so they need the fragment to be
 * attached.
 */
private inline fun <reified T : Activity> Fragment.startActivity(predicate: Intent.() -> Unit) {
    val intent = Intent(activity, T::class.java)
    intent.predicate()
    startActivity(intent)
}

private inline fun <reified T : Activity> Fragment.startActivityForeResult(requestCode: Int, predicate: Intent.() -> Unit) {
    val intent = Intent(activity, T::class.java)
    intent.predicate()
    startActivityForResult(intent, requestCode)
}

/**
 * With null or empty pops the value is appended once. Otherwise it is appended once per entry, and
 * only "NEW_VALUE" entries are bold. For example, pops ["A", "NEW_VALUE"] appends the value twice,
 * and only the second copy is bold.
 */
fun SpannableStringBuilder.append(type: String, value: CharSequence, pops: List<String>? = null): SpannableStringBuilder {
    when {
        pops.isNullOrEmpty() ->
            append(value)

        else ->
            pops.forEach {
                when {
                    // "NEW_VALUE" entries are appended in bold
                    "NEW_VALUE" == it -> {
                        // The length is captured before appending, so the bold span covers exactly
                        // the text just added.
                        val previousLength = length
                        append(value)
                        setSpan(StyleSpan(Typeface.BOLD), previousLength, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    } else -> append(value)
                }
            }
    }
    return this
}

fun ImageView.setVisibilityFollowConfig() {
    // The config flag is read at call time, so a later change takes effect only when this is
    // called again.
    visibility = if (SystemConfigHelper.showImageUrl) View.VISIBLE else View.GONE
}

fun TextView.setNumberTextFollowConfig(number: Double?) {
    text = number.ncFormatDouble()
}

fun TextView.setNumberTextFollowConfig(value: BigDecimal) {
    text = value.ncFormatDecimal()
}

/**
 * A null time hides the view. A non-null time only sets the text, leaving visibility as it was.
 * style true gives the dotted year.month.day pattern, and false gives the dashed one, both in the
 * default locale and time zone.
 */
fun TextView.setFormatTime(time: Long?, style: Boolean = true) {
    if (time == null) {
        visibility = View.GONE
    } else {
        if (style) {
            text = SimpleDateFormat("yyyy.MM.dd").format(Date(time))
        } else {
            text = SimpleDateFormat("yyyy-MM-dd").format(Date(time))
        }
    }

}

/**
 * Returns the same disposable so it can be chained after subscribe. The callback holds
 * outerActivity until it unregisters itself.
 */
fun Disposable.autoDisposable(outerActivity: Activity, disposableTime: Int = DISPOSABLE_ACTIVITY_DESTROYED): Disposable {
    outerActivity.application.registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacksAdapter() {
        override fun onActivityStopped(activity: Activity?) {
            // Both the target activity and the chosen lifecycle point must match. Otherwise the
            // event is ignored and the callback stays registered.
            if (disposableTime != DISPOSABLE_ACTIVITY_STOPPED || outerActivity != activity) return
            if (!isDisposed) dispose()
            activity?.application?.unregisterActivityLifecycleCallbacks(this)
        }

        override fun onActivityPaused(activity: Activity?) {
            if (disposableTime != DISPOSABLE_ACTIVITY_PAUSED || outerActivity != activity) return
            if (!isDisposed) dispose()
            activity?.application?.unregisterActivityLifecycleCallbacks(this)
        }

        override fun onActivityDestroyed(activity: Activity?) {
            // There is no disposableTime check here. Destruction releases the disposable even when
            // an earlier point was chosen and never reached.
            if (activity != outerActivity) return
            if (!isDisposed) dispose()
            activity?.application?.unregisterActivityLifecycleCallbacks(this)
        }
    })
    return this
}


/**
 * If the fragment has no parent and no activity, the safe call skips registration, and the
 * disposable is returned without automatic disposal.
 */
fun Disposable.autoDisposable(fragment: Fragment, disposableTime: Int = DISPOSABLE_FRAGMENT_DESTROYED): Disposable {
    when {
        // Registration is non-recursive (false), so the callback must sit on the manager that
        // directly holds the fragment. That is the parent's child manager for nested fragments,
        // otherwise the activity's support manager.
        fragment.parentFragment != null -> fragment.parentFragment?.childFragmentManager
        else -> fragment.activity?.supportFragmentManager
    }?.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {

        override fun onFragmentStopped(fm: FragmentManager, f: Fragment) {
            if (fragment != f || disposableTime != DISPOSABLE_FRAGMENT_STOPPED) return
            if (!isDisposed) dispose()
            fm?.unregisterFragmentLifecycleCallbacks(this)
        }

        override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
            if (fragment != f || disposableTime != DISPOSABLE_FRAGMENT_PAUSED) return
            if (!isDisposed) dispose()
            fm?.unregisterFragmentLifecycleCallbacks(this)
        }

        override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
            if (fragment != f || disposableTime != DISPOSABLE_FRAGMENT_DESTROYED_VIEW) return
            if (!isDisposed) dispose()
            fm?.unregisterFragmentLifecycleCallbacks(this)
        }

        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
            if (fragment != f || disposableTime != DISPOSABLE_FRAGMENT_DESTROYED) return
            if (!isDisposed) dispose()
            fm?.unregisterFragmentLifecycleCallbacks(this)
        }

        override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
            // Detachment releases regardless of disposableTime, which covers fragments removed
            // before their chosen point fires.
            if (f != fragment) return
            if (!isDisposed) dispose()
            fm?.unregisterFragmentLifecycleCallbacks(this)
        }

    }, false)
    return this
}


fun CompositeDisposable.autoDisposable(outerActivity: Activity, disposableTime: Int = DISPOSABLE_ACTIVITY_DESTROYED): CompositeDisposable {
    outerActivity.application.registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacksAdapter() {
        override fun onActivityStopped(activity: Activity?) {
            if (disposableTime != DISPOSABLE_ACTIVITY_STOPPED || outerActivity != activity) return
            // clear() disposes every member but keeps the composite usable, so the same container
            // can take new subscriptions after this fires.
            clear()
            activity?.application?.unregisterActivityLifecycleCallbacks(this)
        }

        override fun onActivityPaused(activity: Activity?) {
            if (disposableTime != DISPOSABLE_ACTIVITY_PAUSED || outerActivity != activity) return
            clear()
            activity?.application?.unregisterActivityLifecycleCallbacks(this)
        }

        override fun onActivityDestroyed(activity: Activity?) {
            // As with a single disposable, destruction always clears, whatever point was chosen.
            if (activity != outerActivity) return
            clear()
            activity?.application?.unregisterActivityLifecycleCallbacks(this)
        }

    })
    return this
}

fun CompositeDisposable.autoDisposable(fragment: Fragment, disposableTime: Int = DISPOSABLE_FRAGMENT_DESTROYED): CompositeDisposable {
    when {
        fragment.parentFragment != null -> fragment.parentFragment?.childFragmentManager
        else -> fragment.activity?.supportFragmentManager
    }?.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {

        override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
            if (fragment != f || disposableTime != DISPOSABLE_FRAGMENT_PAUSED) return
            clear()
            fm?.unregisterFragmentLifecycleCallbacks(this)
        }

        override fun onFragmentStopped(fm: FragmentManager, f: Fragment) {
            if (fragment != f || disposableTime != DISPOSABLE_FRAGMENT_STOPPED) return
            clear()
            fm?.unregisterFragmentLifecycleCallbacks(this)
        }

        override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
            if (fragment != f || disposableTime != DISPOSABLE_FRAGMENT_DESTROYED_VIEW) return
            clear()
            fm?.unregisterFragmentLifecycleCallbacks(this)
        }

        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
            if (fragment != f || disposableTime != DISPOSABLE_FRAGMENT_DESTROYED) return
            clear()
            fm?.unregisterFragmentLifecycleCallbacks(this)
        }

        override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
            // Detachment clears regardless of disposableTime, so the container is emptied even if
            // the chosen point never fired.
            if (f != fragment) return
            clear()
            fm?.unregisterFragmentLifecycleCallbacks(this)
        }

    }, false)
    return this
}

/**
 * The pattern must match the whole string. It accepts only ASCII digits, so "123" is true while
 * "-1", "1.5" and "12a" are false. An empty string also returns true, because the pattern allows
 * zero digits.
 */
fun String.isNumericString(): Boolean {
    val pattern = Pattern.compile("[0-9]*")
    return pattern.matcher(this).matches()
}
