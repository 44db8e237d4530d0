package com.jaltero.ncui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** A fragment that shows the layout its subclass names in mLayoutId. */
abstract class NCFragment : Fragment() {
    abstract var mLayoutId: Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(mLayoutId, container, false).apply { isClickable = true }

    /** The fragment's view; throws when it has none (before onCreateView or after onDestroyView). */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
}
