/*
 * Base class for the order form's list pickers. onCreate sets up the toolbar and a RecyclerView,
 * then reload runs the subclass's load on the io_main schedulers. The answer replaces mItems
 * through show, and the adapter redraws. Each row shows label plus a tick when isSelected is true,
 * and a tap runs onPick. By default onPick sets resultOf as the RESULT_OK result and finishes.
 * Subscriptions are collected in mDisposables and cleared in onDestroy.
 */
package com.minovia.orderprocurement.comm.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.jaltero.ncbase.network.ResponseObserver
import com.jaltero.ncbase.network.ResultData
import com.jaltero.ncbase.network.RxSchedulers
import com.jaltero.ncui.utils.showToast
import com.minovia.orderprocurement.R
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * The order form's pickers: a list loaded from the server, the current choice marked ✓; a tap
 * returns the row (RESULT_OK with resultOf) and closes.
 */
abstract class PickListActivity<T> : AppCompatActivity() {

    /**
     * This is the adapter's only data. show replaces it whole each time and never appends to it.
     */
    private val mItems = ArrayList<T>()
    private val mDisposables = CompositeDisposable()

    private val mAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.opt_item_simple_text, parent, false)) {}

        // Listeners are set again on every bind because holders are recycled and must act on the
        // row they now show.
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = mItems[position]
            (holder.itemView as TextView).text = label(item) + if (isSelected(item)) "  ✓" else ""
            holder.itemView.setOnClickListener { onPick(item) }
            // The listener returns onLongPick's value, so the default false leaves the long click
            // unconsumed.
            holder.itemView.setOnLongClickListener { onLongPick(item) }
        }

        override fun getItemCount() = mItems.size
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.opt_activity_pick_list)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        // pickTitle may read intent extras, as CustomersActivity does, and those are available by
        // this point.
        title = pickTitle()
        findViewById<RecyclerView>(R.id.rvPick).apply {
            layoutManager = LinearLayoutManager(this@PickListActivity)
            adapter = mAdapter
        }
        // The first load starts only after the adapter is attached, so show has a list to notify.
        reload()
    }

    /** Loads the rows again (the list shows them once the server answers). */
    fun reload() {
        load().compose(RxSchedulers.io_main()).subscribe(object : ResponseObserver<List<T>>() {
            // A null list is shown as empty, which also clears any rows from an earlier load.
            override fun onSuccess(data: List<T>?) = show(data ?: emptyList())

            // On failure the earlier rows stay as they are and only the server's message is shown.
            override fun onFailed(code: Int, msg: String) = showToast(this@PickListActivity, msg)

            // Keeps each subscription so that onDestroy can cancel a load that has not answered
            // yet.
            override fun onSubscribe(d: Disposable) {
                mDisposables.add(d)
            }
        })
    }

    protected fun show(items: List<T>) {
        mItems.clear()
        mItems.addAll(items)
        mAdapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        // Disposing the pending loads here stops a late answer from reaching show after the
        // activity is gone.
        mDisposables.clear()
        super.onDestroy()
    }

    abstract fun pickTitle(): String

    abstract fun load(): Observable<ResultData<List<T>>>

    abstract fun label(item: T): String

    abstract fun resultOf(item: T): Intent

    /**
     * By default no row is ticked.
     */
    open fun isSelected(item: T) = false

    open fun onPick(item: T) {
        setResult(Activity.RESULT_OK, resultOf(item))
        finish()
    }

    open fun onLongPick(item: T) = false
}
