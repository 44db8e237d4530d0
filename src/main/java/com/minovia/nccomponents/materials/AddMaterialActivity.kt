/*
 * Lets the user pick materials and returns them to the caller. newIntent passes a list type and an
 * optional supplier id, using -1 for none, and onCreate fetches page 0 of up to 100 matching
 * materials. Each row is a TextView: tapping toggles it in mChecked and rebinds the row to show
 * the highlight. "确定" returns the ticked items as a Parcelable list, which the caller reads back
 * with onResult.
 */
package com.minovia.nccomponents.materials

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.TextView
import com.jaltero.ncbase.network.ResponseObserver
import com.jaltero.ncbase.network.ResultData
import com.jaltero.ncbase.network.RxSchedulers
import com.jaltero.ncbase.network.networkRetrofit
import com.jaltero.ncui.utils.showToast
import com.minovia.nccomponents.materials.model.MaterialItemModel
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import retrofit2.http.GET
import retrofit2.http.Query
import java.math.BigDecimal

/**
 * Picks materials for an order: the materials of the list type (2: bought from the supplier),
 * tap to tick (quantity 1 each); "确定" returns the ticked ones.
 */
class AddMaterialActivity : AppCompatActivity() {

    private val mItems = ArrayList<MaterialItemModel>()
    /**
     * A LinkedHashSet, so the returned list follows the order in which items were ticked, and one
     * item appears once however often it is tapped.
     */
    private val mChecked = LinkedHashSet<MaterialItemModel>()
    /**
     * Holds the single list request, disposed in onDestroy.
     */
    private var mDisposable: Disposable? = null

    private val mAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // Rows are plain TextViews built in code with 14 dp padding instead of a layout file.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(parent.context).apply {
            val padding = (14 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
        }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = mItems[position]
            (holder.itemView as TextView).apply {
                text = "${item.code}|${item.name}"
                // Ticked rows get a light background, and the rest are transparent.
                setBackgroundColor(if (mChecked.contains(item)) Color.parseColor("#FFE6F4FF") else Color.TRANSPARENT)
                setOnClickListener {
                    // remove returns false when the item was not ticked; only then is it added, so
                    // each tap toggles the state.
                    if (!mChecked.remove(item)) mChecked.add(item)
                    // Uses the holder's current position, since the bound position can be stale
                    // when the click comes later.
                    notifyItemChanged(holder.adapterPosition)
                }
            }
        }

        override fun getItemCount() = mItems.size
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "添加物料"
        // The content view is a RecyclerView built here, with the standard list id.
        setContentView(RecyclerView(this).apply {
            id = android.R.id.list
            layoutManager = LinearLayoutManager(this@AddMaterialActivity)
            adapter = mAdapter
        })
        // newIntent writes -1 for a missing supplier, and this turns anything below 0 back into
        // null.
        val supplierId = intent.getLongExtra(SUPPLIER, -1).takeIf { it >= 0 }
        // The type defaults to 2. There is no search text, and only page 0 with 100 items is asked
        // for.
        networkRetrofit().create(MaterialsApiService::class.java).materials(intent.getIntExtra(TYPE, 2), supplierId, null, 0, 100)
                .compose(RxSchedulers.io_main())
                .subscribe(object : ResponseObserver<List<MaterialItemModel>>() {
                    override fun onSuccess(data: List<MaterialItemModel>?) {
                        mItems.clear()
                        // Each item is copied with quantity 1, so whatever the caller receives
                        // starts at quantity one.
                        data?.forEach { mItems.add(it.copy(quantity = BigDecimal.ONE)) }
                        mAdapter.notifyDataSetChanged()
                    }

                    override fun onFailed(code: Int, msg: String) = showToast(this@AddMaterialActivity, msg)

                    override fun onSubscribe(d: Disposable) {
                        mDisposable = d
                    }
                })
    }

    override fun onDestroy() {
        // Cancels the list request if it is still running.
        mDisposable?.dispose()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // android.R.id.button1 is reused as the item id, so onOptionsItemSelected can recognise
        // it.
        menu.add(0, android.R.id.button1, 0, "确定").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.button1) {
            // Returns the ticked items in ticking order; with nothing ticked, this returns an
            // empty list with RESULT_OK.
            setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra(RESULT, ArrayList(mChecked)))
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /** The material list of the material picker. */
    interface MaterialsApiService {
        /** One page (page from 0) of the materials of a list type (2: bought from supplierId), search by code. */
        @GET("/api/materials/items")
        fun materials(@Query("type") type: Int, @Query("supplierId") supplierId: Long?, @Query("search") search: String?,
                      @Query("page") page: Int, @Query("size") size: Int): Observable<ResultData<List<MaterialItemModel>>>
    }

    /**
     * The extra keys are private, so callers go through newIntent and onResult.
     */
    companion object {
        private const val TYPE = "type"
        private const val SUPPLIER = "supplierId"
        private const val RESULT = "materials"

        fun newIntent(context: Context, type: Int, supplierId: Long?): Intent =
                Intent(context, AddMaterialActivity::class.java).putExtra(TYPE, type).putExtra(SUPPLIER, supplierId ?: -1L)

        /**
         * Calls block only when data and the list extra are both present; otherwise nothing
         * happens.
         */
        fun onResult(data: Intent?, block: (List<MaterialItemModel>) -> Unit) {
            data?.getParcelableArrayListExtra<MaterialItemModel>(RESULT)?.let(block)
        }
    }
}
