package com.jaltero.modules.index

import android.support.v4.app.Fragment
import android.view.View

/** The fragment's view; Support Library 28's Fragment has no requireView of its own. */
internal fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView()")
