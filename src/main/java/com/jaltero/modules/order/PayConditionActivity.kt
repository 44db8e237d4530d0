/*
 * Shows the payment conditions loaded by PayConditionWorker and returns the chosen one's id and
 * name to the caller. onCreate binds the worker to payConditionCb before the first load, and
 * onDestroy unbinds it. The callback ends the pull-to-refresh and then either fills the adapter or
 * shows a failure view with a retry. The caller passes an already-selected id through newIntent.
 */
package com.jaltero.modules.order

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem

import com.jaltero.BaseActivity
import com.jaltero.bean.PayConditionItem
import com.jaltero.modules.order.adapters.PayConditionAdapter
import com.jaltero.modules.order.workers.PayConditionWorker
import com.jaltero.ncui.list.divider.HorizontalDividerItemDecoration
import com.jaltero.newcorepro.R
import kotlinx.android.synthetic.main.activity_pay_condition.*

class PayConditionActivity : BaseActivity() {

    companion object {

        /**
         * When selectId is null, onCreate reads the default value 0 instead.
         */
        fun newIntent(context: Context, selectId: Long?): Intent {
            val intent = Intent(context, PayConditionActivity::class.java)
            intent.putExtra("selectId", selectId)
            return intent
        }
    }


    private val worker: PayConditionWorker by lazy {
        PayConditionWorker(this)
    }
    var adapter: PayConditionAdapter? = null

    // Each load, whether the first, a pull-to-refresh or a retry, reports here. On failure, error
    // is assumed non-null, and the retry calls loadData again through this same callback.
    private val payConditionCb: ( Boolean,  String?,  List<PayConditionItem>?) -> Unit = {
        success,  error,  list ->

        refresh_recycler_view.endRefreshingWithSuccess()
        if (success) {
            loading_view.dismiss()
            adapter!!.setData(list)
        } else {
            loading_view.fail(error!!) {
                worker.loadData()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_condition)
        setSupportActionBar(toolbar27)
        supportActionBar!!.title = "付款条件"
        toolbar27.setNavigationOnClickListener {
            finish()
        }
        // Binding must come before loadData, or the first result would have no callback to reach.
        worker.bind(payConditionCb)
        adapter = PayConditionAdapter(this)
        // Marks the item whose id matches the one the caller passed in.
        adapter!!.selectOriginId = intent.getLongExtra("selectId",0)
        refresh_recycler_view.setOnRefresh{
            worker.loadData()
        }

        refresh_recycler_view.addItemDecoration(HorizontalDividerItemDecoration.Builder(this)
            .sizeResId(R.dimen.line)
            .colorResId(R.color.line).build())
        refresh_recycler_view.adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        worker.loadData()


    }

    override fun onDestroy() {
        worker.unBind()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        menuInflater.inflate(R.menu.menu_pay_condition, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // RESULT_OK with id and name is set only when an item is selected. Otherwise the activity
        // finishes with the default canceled result.
        if (item!!.itemId == R.id.finish) {

            if (adapter!!.selectItem != null){
                val intent = Intent()
                intent.putExtra("id", adapter!!.selectItem!!.id)
                intent.putExtra("name", adapter!!.selectItem!!.name)
                setResult(Activity.RESULT_OK, intent)
            }
            finish()


        }
        return super.onOptionsItemSelected(item)
    }

}
