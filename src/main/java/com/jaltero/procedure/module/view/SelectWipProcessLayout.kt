package com.jaltero.procedure.module.view

import android.app.Activity
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.jaltero.procedure.module.entities.ProcedureBean

/**
 * The procedures a WIP pick can take from, laid over the materials panel: a tap picks one
 * (clickItem); scrolling to the end asks for the next page (mLoadData).
 */
class SelectWipProcessLayout(activity: Activity) : FrameLayout(activity) {

    lateinit var mLoadData: (RecyclerView, Int) -> Unit
    lateinit var clickItem: (ProcedureBean) -> Unit
    /** The unfiltered first page, shown again when the overlay opens. */
    var originalData: List<ProcedureBean>? = null

    private val items = ArrayList<ProcedureBean>()
    private var page = 0
    private var lastPageEmpty = false
    private val rc = RecyclerView(activity)

    init {
        setBackgroundColor(Color.WHITE)
        rc.layoutManager = LinearLayoutManager(activity)
        rc.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(parent.context).apply {
                setPadding(40, 30, 40, 30)
            }) {}

            override fun getItemCount() = items.size

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as TextView).text = items[position].procedureName
                holder.itemView.setOnClickListener { clickItem(items[holder.adapterPosition]) }
            }
        }
        rc.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0 && !lastPageEmpty && !recyclerView.canScrollVertically(1)) mLoadData(rc, page + 1)
            }
        })
        addView(rc, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Shows a page of procedures: page 0 replaces the list, a later page adds to it. */
    fun setAllProcess(procedures: List<ProcedureBean>, page: Int) {
        if (page == 0) items.clear()
        this.page = page
        lastPageEmpty = procedures.isEmpty()
        items.addAll(procedures)
        rc.adapter?.notifyDataSetChanged()
    }

    /** Shows the unfiltered list again, loading it first when there is none yet. */
    fun showOriginData() {
        val data = originalData
        if (data == null) mLoadData(rc, 0) else setAllProcess(data, 0)
    }
}
