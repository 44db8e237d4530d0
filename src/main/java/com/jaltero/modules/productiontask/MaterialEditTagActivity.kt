/*
 * Lets the user choose which tags apply to a material and hands the choice back to the caller. The
 * caller's current tags arrive in the "tagsList" extra. The worker then loads the full set of
 * available tags, and each one whose name matches a passed tag starts out ticked in the adapter.
 * The menu opens AddTagActivity, and any tag it returns is added already ticked. Leaving through
 * the toolbar's back arrow or the back key puts the ticked tags into the "selectedTag" extra and
 * finishes with RESULT_OK.
 */
package com.jaltero.modules.productiontask

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import com.jaltero.bean.Tag
import com.jaltero.modules.productiontask.adapter.MaterailEditTagAdapter
import com.jaltero.modules.productiontask.entities.CanSelectedTag
import com.jaltero.modules.productiontask.worker.ProductionProcedureWorker
import com.jaltero.newcorepro.R
import com.jaltero.util.ToastUtil
import com.jaltero.widgets.ProgressDialog
import kotlinx.android.synthetic.main.activity_edit_tag.*

class MaterialEditTagActivity : AppCompatActivity() {
    private lateinit var tagAdapter: MaterailEditTagAdapter
    private val tags = mutableListOf<CanSelectedTag>()
    // Tags the caller passed in. They are read only by name when deciding the initial selection,
    // and the list is empty when the extra is absent.
    private var tagList = listOf<Tag>()
    private lateinit var progressDialog: ProgressDialog
    private lateinit var worker: ProductionProcedureWorker

    companion object {
        fun newIntent(context: Context, tags: ArrayList<Tag>): Intent {
            val intent = Intent(context, MaterialEditTagActivity::class.java)
            intent.putParcelableArrayListExtra("tagsList", tags)
            return intent
        }

        const val CODE_REFRESH = 0
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_tag)

        // getParam must run first because initData compares against tagList.
        getParam()

        initView()

        // Must follow initView, since initData uses the lateinit worker and tagAdapter created
        // there.
        initData()



    }

    private fun initData() {
        worker.getFilterAttributes { success, msg, data ->
            if (success) {
                // Tags already attached to the material start out selected
                data?.forEach {
                    // Tags are matched by name, not by id. A passed tag named "Steel" with id 7
                    // still ticks a fetched "Steel" with id 12.
                    val inTaglist = tagList.any { tag -> tag.name == it.name }
                    tags.add(CanSelectedTag(inTaglist, it))
                }
                tagAdapter.setData(tags)
            } else ToastUtil.show(this, msg)
        }
    }


    private fun initView() {
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            val lists = tagAdapter.dataList
            // Each ticked entry is rebuilt as a fresh Tag holding only its id and name. The result
            // is written into this activity's own launching intent, so the returned intent also
            // still carries "tagsList".
            val selectedTag = lists.filter { tag -> tag.isSelected }.map { seLectedTag -> Tag(seLectedTag.tag.id, seLectedTag.tag.name) }
            intent.putParcelableArrayListExtra("selectedTag", ArrayList(selectedTag))
            setResult(RESULT_OK, intent)
            finish()
        }

        worker = ProductionProcedureWorker(this)
        progressDialog = ProgressDialog(this)

        recyclerView.layoutManager = LinearLayoutManager(this)
        tagAdapter = MaterailEditTagAdapter(this)
        recyclerView.adapter = tagAdapter

    }

    private fun getParam() {
        // With no extra, the empty list means no fetched tag starts ticked.
        tagList = intent.getParcelableArrayListExtra<Tag>("tagsList") ?: listOf<Tag>()
    }




    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.add_tag, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        when(item?.itemId) {
            R.id.addTag -> {
                val intent = AddTagActivity.newIntent(this, null, 1)
                startActivityForResult(intent, CODE_REFRESH)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CODE_REFRESH && resultCode == Activity.RESULT_OK && data != null) {
            val newTag = data.getStringExtra("tag")
            if (!newTag.isNullOrBlank())
                // A tag added here gets id 0 and starts ticked, while a missing or blank name is
                // ignored.
                tagAdapter.setAddTag(CanSelectedTag(true, Tag(0, newTag)))
        }
    }


    override fun onDestroy() {
        // Unbinds the worker before the activity is torn down.
        worker.unBind()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when(keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                val lists = tagAdapter.dataList
                // Builds the same result as the toolbar handler. Returning true consumes the back
                // key, so the default back handling does not also run.
                val selectedTag = lists.filter { tag -> tag.isSelected }.map { seLectedTag -> Tag(seLectedTag.tag.id, seLectedTag.tag.name) }
                intent.putParcelableArrayListExtra("selectedTag", ArrayList(selectedTag))
                setResult(RESULT_OK, intent)
                finish()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

}
