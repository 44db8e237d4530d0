/*
 * Combines a pull-to-refresh list with an alphabetical side bar, so that touching a letter scrolls
 * the list to that letter's section. Each constructor inflates the same layout, adds a divider
 * between rows and wires the side bar's letter callback. setAdapter then hands the list an
 * IndexSectionAdapter and keeps the side bar's letters in step with it through the adapter's
 * change listener. The Refresh methods pass straight through to the inner RefreshRecyclerView, so
 * callers drive refreshing and paging on this view as if it were the list itself.
 */
package com.jaltero.widgets.IndexSection

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration
import com.jaltero.newcorepro.R
import com.jaltero.widgets.Refresh
import com.jaltero.widgets.RefreshRecyclerView

class IndexRecyclerView : FrameLayout, Refresh {

    /**
     * All three constructors run the same setup, so a change to the layout, the divider or the
     * letter handling has to be made in each of them.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.index_recycler_view, this)
        findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view)
                .addItemDecoration(HorizontalDividerItemDecoration.Builder(context)
                        .sizeResId(R.dimen.line)
                        .colorResId(com.jaltero.ncui.R.color.light_background)
                        .build())
        findViewById<IndexSideBar>(R.id.side_bar)
                .setOnLetterUpdateListener(object : IndexSideBar.OnLetterUpdateListener {
                    override fun onLetterUpdateListener(letter: String) {
                        // Maps the tapped letter to a list position. "#" is the last row, so with
                        // 12 rows it is position 11. "↑" is the top row. Any other letter is
                        // looked up among the adapter's section headers, which yields -1 when no
                        // header has that name.
                        val position: Int = when (letter) {
                            "#" -> getAdapter().itemCount - 1
                            "↑" -> 0
                            else -> getAdapter().positionOfSection(letter)
                        }
                        // Skips scrolling for -1, which comes from an unknown letter or from "#"
                        // on an empty list (0 - 1). The getAdapter call above only succeeds once
                        // an IndexSectionAdapter has been set.
                        if (position >= 0) {
                            findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view)
                                    .recyclerView().layoutManager?.scrollToPosition(position)
                        }
                    }
                })
    }

    /**
     * Same setup as the single-argument constructor; attrs only reach the FrameLayout superclass.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.index_recycler_view, this)
        findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view)
                .addItemDecoration(HorizontalDividerItemDecoration.Builder(context)
                        .sizeResId(R.dimen.line)
                        .colorResId(com.jaltero.ncui.R.color.light_background)
                        .build())
        findViewById<IndexSideBar>(R.id.side_bar)
                .setOnLetterUpdateListener(object : IndexSideBar.OnLetterUpdateListener {
                    override fun onLetterUpdateListener(letter: String) {
                        val position: Int = when (letter) {
                            "#" -> getAdapter().itemCount - 1
                            "↑" -> 0
                            else -> getAdapter().positionOfSection(letter)
                        }
                        if (position >= 0) {
                            findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view)
                                    .recyclerView().layoutManager?.scrollToPosition(position)
                        }
                    }
                })
    }

    /**
     * Same setup again; attrs and defStyleAttr only reach the FrameLayout superclass.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.index_recycler_view, this)
        findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view)
                .addItemDecoration(HorizontalDividerItemDecoration.Builder(context)
                        .sizeResId(R.dimen.line)
                        .colorResId(com.jaltero.ncui.R.color.light_background)
                        .build())
        findViewById<IndexSideBar>(R.id.side_bar)
                .setOnLetterUpdateListener(object : IndexSideBar.OnLetterUpdateListener {
                    override fun onLetterUpdateListener(letter: String) {
                        val position: Int = when (letter) {
                            "#" -> getAdapter().itemCount - 1
                            "↑" -> 0
                            else -> getAdapter().positionOfSection(letter)
                        }
                        if (position >= 0) {
                            findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view)
                                    .recyclerView().layoutManager?.scrollToPosition(position)
                        }
                    }
                })
    }

    /**
     * Casts the list's adapter on every call, so it works only after an IndexSectionAdapter has
     * been installed; any other value makes the cast throw.
     */
    fun getAdapter(): IndexSectionAdapter<*, *> {
        return findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view)
                .adapter as IndexSectionAdapter<*, *>
    }

    /**
     * Installs the adapter on the list, then seeds the side bar from the adapter's current
     * headers.
     */
    fun setAdapter(adapter: IndexSectionAdapter<*, *>) {
        findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).adapter = adapter
        findViewById<IndexSideBar>(R.id.side_bar).updateLetters(adapter.letters())
        // Replaces the adapter's single dataChangedListener so that later addData and clear calls
        // refresh the side bar; any listener set on the adapter elsewhere is overwritten.
        adapter.dataChangedListener = object : IndexSectionAdapter.OnDataChangedListener {
            // Receives null after the adapter's clear, and the current header names after addData.
            override fun onLettersChanged(list: MutableList<String>?) {
                findViewById<IndexSideBar>(R.id.side_bar).updateLetters(list)
            }
        }
    }

    /**
     * Returns this rather than the inner list, so chained calls stay on this view.
     */
    override fun setOnRefresh(refresh: () -> Unit): Refresh {
        findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).setOnRefresh(refresh)
        return this
    }

    override fun setOnLoadData(load: (Int) -> Unit): Refresh {
        findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).setOnLoadData(load)
        return this
    }

    override fun beginRefreshing() {
        findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).beginRefreshing()
    }

    override fun endRefreshingWithSuccess() {
        findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).endRefreshingWithSuccess()
    }

    override fun endRefreshingWithFailed(msg: String?) {
        findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).endRefreshingWithFailed(msg)
    }

    override fun endRefreshingWithNoMoreData() {
        findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).endRefreshingWithNoMoreData()
    }

    override fun setRefreshEnable(enable: Boolean) {
        findViewById<RefreshRecyclerView>(R.id.refresh_recycler_view).setRefreshEnable(enable)
    }

    fun showIndexSideBar() {
        val sideBar = findViewById<IndexSideBar>(R.id.side_bar)
        sideBar.visibility = View.VISIBLE
    }

    fun hideIndexSideBar() {
        val sideBar = findViewById<IndexSideBar>(R.id.side_bar)
        // GONE also gives up the bar's space in the layout, unlike INVISIBLE.
        sideBar.visibility = View.GONE
    }

}
