/*
 * Puts a ProcedureMachineListFragment for the procedure id into flMachines and forwards each
 * submitted query to its search method; the search box acts only on submit, not while typing.
 */
package com.jaltero.procedure.module

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.SearchView
import com.jaltero.procedure.R
import com.jaltero.procedure.base.BaseActivity
import kotlinx.android.synthetic.main.pd_activity_search_procedure_machine.*

/** Searches a procedure's machines: the machine list of the procedure, by the text submitted. */
class SearchProcedureMachineActivity : BaseActivity() {

    companion object {
        fun newIntent(context: Context, procedureId: Long): Intent =
                Intent(context, SearchProcedureMachineActivity::class.java).putExtra("procedureId", procedureId)
    }

    // Set in onCreate before the query listener is attached, so a submit always finds it.
    private lateinit var machines: ProcedureMachineListFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pd_activity_search_procedure_machine)
        setSupportActionBar(machineSearchToolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        machineSearchToolbar.setNavigationOnClickListener { finish() }
        machines = ProcedureMachineListFragment.newInstance(intent.getLongExtra("procedureId", 0L))
        // commitNow adds the fragment at once, before any query can reach machines.search.
        supportFragmentManager.beginTransaction().replace(R.id.flMachines, machines).commitNow()
        machineSearchView.setIconifiedByDefault(false)
        machineSearchView.queryHint = "搜索设备"
        machineSearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Takes focus off the box, then passes the query as given, null included.
                machineSearchView.clearFocus()
                machines.search(query)
                return true
            }

            override fun onQueryTextChange(newText: String?) = false
        })
    }
}
