/*
 * Walks down the area tree one level per tap and returns the chosen ids and names. The first page
 * holds just the area fetched for id 1. Each tap adds the area to mPath and loads its children.
 * When there are no children, the load fails, or four levels are picked, the pick ends with mPath.
 * mLoad marks a load in flight, which blocks further taps and is disposed when the screen is
 * destroyed.
 */
package com.minovia.orderprocurement.comm.ui

import android.content.Context
import android.content.Intent
import com.jaltero.ncbase.network.ResultData
import com.minovia.orderprocurement.api.commApiService
import com.minovia.orderprocurement.comm.model.AreaModel
import io.reactivex.Observable

/**
 * Picks country, province, city and district, one level a page starting at the country (area 1):
 * a tap opens the next level, an area without one ends the pick with the ids chosen and their
 * names joined.
 */
class AreaPickActivity : PickListActivity<AreaModel>() {

    /**
     * Holds the areas chosen so far, one per level, in order from the top.
     */
    private val mPath = ArrayList<AreaModel>()

    private var mLoad: io.reactivex.disposables.Disposable? = null

    override fun pickTitle() = "选择地区"

    /**
     * The single area returned for id 1 is wrapped as a one-row list so it fits the list loader.
     */
    override fun load(): Observable<ResultData<List<AreaModel>>> = commApiService().area(1).map {
        ResultData(it.ret, listOfNotNull(it.data), it.errorCode, it.errorMsg)
    }

    override fun label(item: AreaModel) = item.name ?: ""

    /**
     * A tap while children are still loading is ignored, so one level cannot be added twice.
     */
    override fun onPick(item: AreaModel) {
        if (mLoad != null) return
        mPath.add(item)
        // The children are fetched only while fewer than four levels are chosen. For example,
        // after country, province and city, picking a district makes the size 4 and ends the pick.
        if (mPath.size < 4) {
            commApiService().area(item.id).compose(com.jaltero.ncbase.network.RxSchedulers.io_main())
                    .subscribe(object : com.jaltero.ncbase.network.ResponseObserver<AreaModel>() {
                        override fun onSuccess(data: AreaModel?) {
                            mLoad = null
                            // An area with no children is the last level, so the pick ends with
                            // the path as it stands.
                            if (data?.child.isNullOrEmpty()) super@AreaPickActivity.onPick(item) else show(data!!.child!!)
                        }

                        // A failed load also ends the pick, with the levels chosen so far.
                        override fun onFailed(code: Int, msg: String) {
                            mLoad = null
                            super@AreaPickActivity.onPick(item)
                        }

                        // This is set before the result arrives, so the guard in onPick holds for
                        // the whole request.
                        override fun onSubscribe(d: io.reactivex.disposables.Disposable) {
                            mLoad = d
                        }
                    })
        } else {
            super.onPick(item)
        }
    }

    override fun onDestroy() {
        mLoad?.dispose()
        super.onDestroy()
    }

    /**
     * The ids keep their top-down order. The names are joined without a separator, for example
     * three picked names give one combined string.
     */
    override fun resultOf(item: AreaModel) = Intent().putExtra(IDS, mPath.map { it.id }.toLongArray())
            .putExtra(LABEL, mPath.joinToString("") { it.name ?: "" })

    companion object {
        private const val IDS = "areaIds"
        private const val LABEL = "label"

        fun newIntent(context: Context): Intent = Intent(context, AreaPickActivity::class.java)

        // Levels that were not reached come back as null. With three ids, for example, the fourth
        // argument is null.
        fun onResult(data: Intent?, block: (Long?, Long?, Long?, Long?, String) -> Unit) {
            val ids = data?.getLongArrayExtra(IDS) ?: return
            block(ids.getOrNull(0), ids.getOrNull(1), ids.getOrNull(2), ids.getOrNull(3), data.getStringExtra(LABEL) ?: "")
        }
    }
}
