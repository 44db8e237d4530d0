/*
 * Shows a side drawer where the user picks material attributes in a three-column grid and sends
 * the chosen filter to a listener. Building the view inflates the layout, binds mCallback to a
 * SupplierProductWorker, wires the two buttons and starts the first load. The callback fills
 * mAdapter with the attributes that come back. The owner registers the listener with setup and
 * releases the worker with destory. Finish groups the selected items by their parent id and sends
 * them as JSON, while reset clears everything and reports nulls.
 */
package com.jaltero.modules.productiontask.views

import android.annotation.SuppressLint
import android.app.FragmentManager
import android.content.Context
import android.support.design.internal.ScrimInsetsFrameLayout
import android.support.design.widget.Snackbar
import android.support.v7.widget.GridLayoutManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jaltero.bean.SupplierProduct
import com.jaltero.modules.comm.workers.SupplierProductWorker
import com.jaltero.modules.productiontask.adapter.AddMaterilFilterAdapter
import com.jaltero.modules.productiontask.entities.AttrisParam
import com.jaltero.newcorepro.R
import com.jaltero.ncui.utils.DelayClick

import kotlinx.android.synthetic.main.production_material_filter_drawer_view.view.*

class MaterialFilterDrawer : ScrimInsetsFrameLayout {

    private var fragmentManager: FragmentManager? = null
    // Holds the attribute items with their isSelected flags, plus the chosen type and category id;
    // reset and finish read all of their state from here.
    internal lateinit var mAdapter: AddMaterilFilterAdapter
    // Stays null until setup is called, so button taps before then report nothing.
    private var onFinishFilterListener: ((selectType: Int?, selectCategoryId: Long?, allFilter:String?) -> Unit)? = null

    @SuppressLint("RestrictedApi")
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(this.context).inflate(R.layout.production_material_filter_drawer_view,this)
        mWorker = SupplierProductWorker(this.context)
        mWorker.bind(mCallback)
        initClick()
        loadData()
        initRecyclerView()
    }

    @SuppressLint("RestrictedApi")
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(this.context).inflate(R.layout.production_material_filter_drawer_view,this)
        mWorker = SupplierProductWorker(this.context)
        mWorker.bind(mCallback)
        initClick()
        loadData()
        initRecyclerView()
    }

    @SuppressLint("RestrictedApi")
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(this.context).inflate(R.layout.production_material_filter_drawer_view,this)
        mWorker = SupplierProductWorker(this.context)
        mWorker.bind(mCallback)
        initClick()
        loadData()
        initRecyclerView()
    }

    internal fun loadData(){
        // Asks the worker for attributes with argument 0; the answer arrives in mCallback, and the
        // failure and retry paths call this again to reload.
        mWorker.loadData(0)
    }

    private fun initClick(){
        DelayClick(reset_btn).onClick {
            reset()
        }
        DelayClick(finish_btn).onClick {
            finish()
        }
    }

    private fun initRecyclerView(){
        mAdapter = AddMaterilFilterAdapter(this@MaterialFilterDrawer.context)
        // Builds a grid of 3 columns, so three ordinary items share a row.
        val manager = GridLayoutManager(this@MaterialFilterDrawer.context, 3).apply {
            val manager = this
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // view type 0 items take the whole row
                    return if (mAdapter.getItemViewType(position) == 0) {
                        manager.spanCount
                    } else 1
                }
            }
        }
        recyclerView.layoutManager = manager
        recyclerView.adapter = mAdapter
    }

    @SuppressLint("SwitchIntDef")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthMeasureSpec = widthMeasureSpec
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        when (widthMode) {
            View.MeasureSpec.AT_MOST -> {
                val maxWidth = 0
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(Math.min(View.MeasureSpec.getSize(widthMeasureSpec), maxWidth), View.MeasureSpec.EXACTLY)
            }
            View.MeasureSpec.UNSPECIFIED
            -> widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }


    /**
     * Stores the fragment manager and the listener that receives the chosen filter.
     *
     * @param fm A [FragmentManager] instance
     * @param listener called with the selected type, category id and the attribute filter as JSON
     */
    fun setup(fm: FragmentManager,
              listener: ((selectType: Int?, selectCategoryId: Long?,allFilter:String?) -> Unit)) {
        fragmentManager = fm
        onFinishFilterListener = listener
    }

    private fun reset(){
        // reset data
        for (item in mAdapter.dataList){
            item.isSelected = false
        }
        mAdapter.selectType = null
        mAdapter.selectCategoryId = null
        mAdapter.notifyDataSetChanged()
        // The listener gets the values that were just cleared, so it is told null type, null
        // category and null filter at once, without finish being pressed.
        onFinishFilterListener?.let {
            it(mAdapter.selectType,mAdapter.selectCategoryId,null)
        }
    }

    private fun finish(){
        // create Filter data
        val attris = mutableListOf<AttrisParam>()
        // Builds one AttrisParam per parent id and collects the names of the selected children.
        // For example, Red and Blue selected under parent 5 plus Large under parent 7 give key 5
        // with [Red, Blue] and key 7 with [Large].
        for (item in mAdapter.dataList) {
            if (item.isSelected) {
                //找继承类
                val newAttrParam = attris.firstOrNull {
                    it.key == item.parent?.id
                } ?: AttrisParam(key = item.parent?.id ?: throw NullPointerException()).apply {
                    attris.add(this)
                }
                (newAttrParam.value ?: mutableListOf()).apply {
                    this.add(item.name)
                }.let {
                    newAttrParam.value = it
                }
            }
        }

        // callback
        onFinishFilterListener?.apply {
            invoke(
                    mAdapter.selectType,
                    mAdapter.selectCategoryId,
                    Gson().toJson(attris, object : TypeToken<MutableList<AttrisParam>?>() {}.type)
            )
        }
    }

    private var mWorker: SupplierProductWorker
    // This is a property initializer, so it already exists when the constructor bodies bind it to
    // the worker.
    private val mCallback: ((success: Boolean, result: String?, data: SupplierProduct? ) ->Unit) = {
        success:Boolean,result:String?,data:SupplierProduct?->
        if (success) {
            // Hides the loading view only if it still shows. A success with null data or null
            // attributes throws a NullPointerException.
            if (loadingView.visibility == View.VISIBLE) loadingView.visibility = View.GONE
            //将接口数据刷新UI
            mAdapter.setData(data?.attributes ?: throw NullPointerException())
        } else {
            // While the loading view still shows, the error is shown on it with a retry. Once
            // content has loaded, a Snackbar with a retry action is used instead; both fall back
            // to a fixed message when result is null.
            if (loadingView.visibility == View.VISIBLE) {
                loadingView.fail(result ?: "获取数据失败，请稍后再试") {
                    //点击错误页面重进
                    loadData()
                }
            } else {
                Snackbar.make(this@MaterialFilterDrawer.rootView, result
                        ?: "获取数据失败，请稍后再试", Snackbar.LENGTH_LONG)
                        .setAction(com.jaltero.ncui.R.string.click_to_retry) {
                            //重新拉取数据
                            loadData()
                        }.show()
            }
        }
    }

    fun destory() {
        // Releases the callback that the constructors bound to the worker.
        mWorker.unBind()
    }
}
