/*
 * Reads the bin location id from its intent, asks the worker for that bin's detail and fills the
 * toolbar title and a one-type list from it. The rows call back into the inner Callback: a tap
 * stores the row in the worker and stacks a product fragment over the list, while the attribute
 * and unit views inflate a small binding into a popup under the tapped view. The worker is offered
 * through provideWorker and unbound when the activity is destroyed.
 */
package com.jaltero.modules.inventory

import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.jaltero.BaseActivity
import com.jaltero.modules.inventory.entities.InventoryLocationDetail
import com.jaltero.modules.inventory.workers.InventoryLocationDetailWorker
import com.jaltero.ncbase.WorkerProvider
import com.jaltero.ncui.utils.showToast
import com.jaltero.newcorepro.R
import com.jaltero.newcorepro.databinding.ActivityInentoryLocationDetailBinding
import com.jaltero.newcorepro.databinding.LayoutMultiUnitBinding
import com.jaltero.newcorepro.databinding.LayoutProductAttrsDetailBinding
import com.jaltero.util.binding.SingleTypeDataBoundAdapter

/**
 * What a bin location (库位) holds, opened by scanning the bin's code ("SP|id|..."): one row a
 * product with its quantity; a row opens the product's stock by batch, its attributes and its
 * quantity in both units open as popups.
 */
class InventoryLocationDetailActivity : BaseActivity(), WorkerProvider<InventoryLocationDetailWorker> {
    private lateinit var mBinding: ActivityInentoryLocationDetailBinding
    private lateinit var mAdapter: SingleTypeDataBoundAdapter<InventoryLocationDetail>
    /**
     * Created on first use, so provideWorker and onCreate share one instance.
     */
    private val mWorker by lazy { InventoryLocationDetailWorker(this) }

    override fun provideWorker() = mWorker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_inentory_location_detail)
        setSupportActionBar(mBinding.toolbar)
        mBinding.toolbar.setNavigationOnClickListener { onBackPressed() }

        mAdapter = SingleTypeDataBoundAdapter(R.layout.item_inventory_location_product, Callback(), null)
        mBinding.rv.layoutManager = LinearLayoutManager(this)
        mBinding.rv.adapter = mAdapter

        mBinding.loading = true
        // A missing extra gives id 0, which is sent to the worker as it is.
        mWorker.loadLocationDetail(intent.getIntExtra(EXTRA_ID, 0)) { data, error ->
            mBinding.loading = false
            mBinding.data = data
            if (data != null) {
                // Null parts are dropped before joining, e.g. warehouse "WH1" and name "A-03" give
                // "WH1 A-03", and a null name gives just "WH1".
                title = listOfNotNull(data.warehouseName, data.name).joinToString(" ")
                mAdapter.replace(data.inventories ?: emptyList())
            } else {
                // On failure the list keeps whatever it held; only the error is toasted.
                showToast(error)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mWorker.unBind()
    }

    private fun showPopup(anchor: View, content: View) {
        // Wrap-sized and focusable, so the popup takes touches and back closes it; with the white
        // background and the outside-touchable flag, a tap elsewhere dismisses it.
        val window = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        window.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        window.isOutsideTouchable = true
        window.showAsDropDown(anchor)
    }

    inner class Callback {
        /** Opens the product's stock by batch over the list; back returns to the list. */
        fun enterProductInventoryDetail(data: InventoryLocationDetail?) {
            // A row without data opens nothing.
            if (data == null) return
            mWorker.selectItem(data)
            // add rather than replace keeps the list underneath, and the back stack entry makes
            // back pop the fragment instead of finishing the activity.
            supportFragmentManager.beginTransaction()
                    .add(R.id.container, ProductInventoryInfoFragment())
                    .addToBackStack(null)
                    .commit()
        }

        fun showProductAttrs(view: View, data: InventoryLocationDetail?) {
            val binding = LayoutProductAttrsDetailBinding.inflate(layoutInflater)
            binding.data = data
            // Bindings run at once so the content is filled before the popup measures and shows
            // it.
            binding.executePendingBindings()
            showPopup(view, binding.root)
        }

        /** The quantity in the base unit beside the quantity in the inventory unit. */
        fun showMultiUnit(view: View, data: InventoryLocationDetail?) {
            val binding = LayoutMultiUnitBinding.inflate(layoutInflater)
            binding.data = data
            binding.executePendingBindings()
            showPopup(view, binding.root)
        }
    }

    companion object {
        /**
         * Key of the Int extra that carries the bin id; startInventoryLocationDetail writes it and
         * onCreate reads it.
         */
        private const val EXTRA_ID = "inventoryLocationId"

        fun startInventoryLocationDetail(context: Context, id: Int) {
            context.startActivity(Intent(context, InventoryLocationDetailActivity::class.java).putExtra(EXTRA_ID, id))
        }
    }
}
