/*
 * onAttach takes the NewBuildOutWorker from the host; onViewCreated copies each product's selected
 * qualified and defective quantities into mNumbers and binds two number views per row that change
 * only that map. The confirm button writes the map back into the products, replaces the worker's
 * list with them and pops the back stack; no other path writes back.
 */
package com.jaltero.modules.order.outinbill

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.jaltero.bean.CartProduct
import com.jaltero.modules.order.outinbill.worker.NewBuildOutWorker
import com.jaltero.ncbase.WorkerProvider
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.ncui.adapters.SimpleAdapter
import com.jaltero.ncui.fragment.NCFragment
import com.jaltero.ncui.input.NCNumberView
import com.jaltero.newcorepro.R
import java.math.BigDecimal

/**
 * The numbers of a new stock bill's lines: qualified and defective per product; "confirm" keeps
 * them on the bill and goes back to it, back leaves them as they were.
 */
class EditMaterialFragment : NCFragment() {
    override var mLayoutId: Int = R.layout.fragment_edit_material

    /**
     * The host must be a WorkerProvider giving a NewBuildOutWorker; otherwise this stays unset and
     * onViewCreated throws on first access.
     */
    private lateinit var mWorker: NewBuildOutWorker
    /**
     * Pending (qualified, defective) pair per product, keyed by the product object; edits stay
     * here until confirm.
     */
    private val mNumbers = HashMap<CartProduct, Pair<Double, Double>>()

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is WorkerProvider<*>) mWorker = context.provideWorker() as NewBuildOutWorker
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val products = mWorker.stockProductsObservable.toList()
        products.forEach {
            // A null quantity starts at 0.0, e.g. qualified 5 and no defective gives (5.0, 0.0).
            mNumbers[it] = Pair(it.selectedQualifiedQuantity?.toDouble() ?: 0.0, it.selectedUnqualifiedQuantity?.toDouble() ?: 0.0)
        }
        val adapter = SimpleAdapter<CartProduct>(R.layout.item_edit_material, SimpleAdapter.BindViewCallback { row, p ->
            row.findViewById<TextView>(R.id.productCodeName).text = p.code + "|" + p.name
            // copy replaces only one half of the pair, keeping the other number the user set.
            bindNumber(row.findViewById(R.id.qualifiedNumber), mNumbers[p]!!.first) { mNumbers[p] = mNumbers[p]!!.copy(first = it) }
            bindNumber(row.findViewById(R.id.unqualifiedNumber), mNumbers[p]!!.second) { mNumbers[p] = mNumbers[p]!!.copy(second = it) }
        })
        view.findViewById<RecyclerView>(R.id.materialsRv).adapter = adapter
        adapter.submitList(products)
        view.findViewById<View>(R.id.confirmEdit).setOnClickListener {
            products.forEach {
                // BigDecimal.valueOf(Double) goes through Double.toString, so 2.5 becomes 2.5
                // rather than a long binary expansion.
                it.selectedQualifiedQuantity = BigDecimal.valueOf(mNumbers[it]!!.first)
                it.selectedUnqualifiedQuantity = BigDecimal.valueOf(mNumbers[it]!!.second)
            }
            // Replacing the worker's list is what carries the edits back to the bill.
            mWorker.stockProductsObservable.replace(products)
            // Null fragmentManager (fragment detached) skips the pop.
            fragmentManager?.popBackStack()
        }
    }

    private fun bindNumber(view: NCNumberView, value: Double, onChange: (Double) -> Unit) {
        // Detached first so that, if setNumber notifies its listener, the value is not written to
        // the product a reused row showed before.
        view.setOnChangeListener(null)
        view.setDoubleScale(SystemConfigHelper.lengthOfQuantity)
        view.setNumber(value)
        view.setOnChangeListener(onChange)
    }

    companion object {
        /**
         * The type goes into the arguments so it survives the fragment being re-created.
         */
        fun newInstance(type: Int) = EditMaterialFragment().apply {
            arguments = Bundle().apply { putInt(NewBuildOutActivity.EXTRA_NEW_BUILD_TYPE, type) }
        }
    }
}
