/*
 * Displays a list of SN strings passed in the intent, with no loading of its own. The type extra
 * chooses the header label and, for some values, the toolbar title. The header shows that label
 * followed by the list size before the list is handed to the adapter.
 */
package com.jaltero.modules.inspection

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView

import com.jaltero.BaseActivity
import com.jaltero.modules.inspection.adapters.SnRecordAdapter
import com.jaltero.newcorepro.R

import kotlinx.android.synthetic.main.activity_procurement_sn.*

class QcSnActivity : BaseActivity() {

    private val adapter by lazy { SnRecordAdapter(this) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_procurement_sn)
        setSupportActionBar(toolbar25)
        supportActionBar!!.title = "SN码列表"
        toolbar25.setNavigationOnClickListener { finish()}
        // Read without a null check, so the intent must carry this extra.
        val snList = intent.getStringArrayListExtra("snList")
        // A missing extra reads as 0, the qualified case; values outside 0 to 3 keep the default
        // title and the header text as inflated.
        val type = intent.getIntExtra("type", 0)

        val headerView = layoutInflater.inflate(R.layout.sn_record_header_view, recycler_view.headerContainer as ViewGroup, false) as TextView

        when(type){
            0 ->{
                //合格品
                headerView.text = "合格品  ${snList.size}"

            }
            1->{
                headerView.text = "次品  ${snList.size}"
            }
            2->{
                supportActionBar!!.title = "报工SN列表"
                headerView.text = "待报工  ${snList.size}"
            }
            3->{
                supportActionBar!!.title = "待检验SN列表"
                headerView.text = "待检验  ${snList.size}"
            }
        }

        adapter.setData(snList)
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.addHeaderView(headerView)
        recycler_view.adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    }
    companion object {
        fun newIntent(context: Context, snList: List<String>, type: Int): Intent {
            return Intent(context, QcSnActivity::class.java).apply {
                // The cast requires the caller's list to be an ArrayList at runtime.
                putStringArrayListExtra("snList", snList as ArrayList)
                putExtra("type", type)
            }
        }
    }
}
