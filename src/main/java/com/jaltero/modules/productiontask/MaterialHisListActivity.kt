/*
 * Shows a read-only list of Record items passed in the "materils" extra. newIntent packs the list,
 * getParam unpacks it, and initView hands it to the adapter. The toolbar arrow simply finishes the
 * activity.
 */
package com.jaltero.modules.productiontask

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.jaltero.BaseActivity
import com.jaltero.modules.productiontask.adapter.MaterialHIsListAdapter
import com.jaltero.modules.productiontask.entities.Record
import com.jaltero.newcorepro.R
import kotlinx.android.synthetic.main.activity_material_his_list.*

class MaterialHisListActivity : BaseActivity() {
    private lateinit var mMaterialList: List<Record>
    private lateinit var mAdapter: MaterialHIsListAdapter

    companion object {
        fun newIntent(context: Context, records: List<Record>): Intent {
            val intent = Intent(context, MaterialHisListActivity::class.java)
            // The cast requires the list passed in to be an ArrayList at runtime.
            intent.putParcelableArrayListExtra("materils", records as ArrayList<Record>)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_material_his_list)

        // Must come before initView, because initView hands the lateinit mMaterialList to the
        // adapter.
        getParam()
        initView()


    }

    private fun initView() {
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }

        mAdapter = MaterialHIsListAdapter(this)
        rvMaterialList.layoutManager = LinearLayoutManager(this)
        rvMaterialList.adapter = mAdapter
        mAdapter.setData(mMaterialList)

    }

    private fun getParam() {
        // Relies on the extra being present, as newIntent guarantees, because the result is stored
        // in a non-null list.
        mMaterialList = intent.getParcelableArrayListExtra("materils")
    }


}
