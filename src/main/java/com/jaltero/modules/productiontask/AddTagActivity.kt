/*
 * Lets the user type a tag name and then either creates the tag through ProductionProcedureWorker
 * or returns the name to the caller. The from extra picks the path: 0 sends the name to createTag
 * for the bill and closes only on success, and any other value puts the name in the result Intent
 * under "tag". While the user types, a TextWatcher strips forbidden characters and trims input
 * past 10 characters. The worker is created in initView and unbound in onDestroy.
 */
package com.jaltero.modules.productiontask

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import java.util.regex.Pattern

import com.jaltero.modules.productiontask.worker.ProductionProcedureWorker
import com.jaltero.newcorepro.R
import com.jaltero.util.ToastUtil
import kotlinx.android.synthetic.main.activity_add_tag.*

class AddTagActivity : AppCompatActivity() {

    private var billId:Long ?= null

    private var mFrom = 0

    private lateinit var worker: ProductionProcedureWorker


    companion object {
        const val MAX_LENGTH = 10

        fun newIntent(context: Context, billId:Long?, from: Int = 0): Intent{
            val intent = Intent(context, AddTagActivity::class.java)
            intent.putExtra("billId", billId)
            intent.putExtra("from", from)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_tag)
        getParam()
        initView()
    }

    private fun initView(){
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }

        worker = ProductionProcedureWorker(this)

        etTag.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable) {
                if (!TextUtils.isEmpty(s)){
                    val length = s.length
                    if (length > MAX_LENGTH){
                        // Deletes from index 10 up to the cursor. For example, typing an 11th
                        // character at the end removes it and leaves 10.
                        s.delete(MAX_LENGTH, etTag.selectionEnd)
                        ToastUtil.show(this@AddTagActivity, "超出指定长度")
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Runs before afterTextChanged. Calling setText here fires the watcher again, but that
            // second pass finds nothing to strip, so it stops. The cursor is moved to the end on
            // every change, even when nothing was removed.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val string = etTag.text.toString()
                val filterStr = stringFilter(string)
                if (string != filterStr){
                    etTag.setText(filterStr)
                }
                etTag.setSelection(etTag.length())
            }
        })
    }


    // Example: "a:b/c" becomes "abc". A backslash is not in the character class and passes through
    // unchanged.
    fun stringFilter(edit: String): String {
        val pattern = Pattern.compile("[/\\:*?<>|\"\n\t]") // remove / : * ? < > | " as well as line breaks and tabs from input
        val matcher = pattern.matcher(edit)
        return matcher.replaceAll("")
    }

    private fun getParam(){
        mFrom = intent.getIntExtra("from", 0)
        // A missing billId reads back as 0, not null, so the billId?.let in onOptionsItemSelected
        // still runs.
        billId = intent.getLongExtra("billId", 0L)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.add_tag, menu)
        menu?.let {
            val item = it.findItem(R.id.addTag)
            item?.title = "完成"
        }

        // Returning true shows the menu without calling super.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        if (item?.itemId == R.id.addTag){
            val tagName = etTag.text.toString()
            // Blank names are rejected before either path; returning false leaves the screen open.
            if (tagName.isBlank()){
                ToastUtil.show(this, "请输入标签名")
                return false
            }
            if (mFrom == 0){
               billId?.let {
                   // The name goes in, with backslashes escaped, as a one-element JSON array. The screen closes
                   // only if the call succeeds; otherwise it stays open and shows the message.
                   worker.createTag(it, 6, "[\"${tagName.replace("\\", "\\\\")}\"]"){ success, msg, _ ->
                       if (success){
                           setResult(Activity.RESULT_OK)
                           finish()
                       }else{
                           ToastUtil.show(this, msg)
                       }
                   }
               }
            }else{
                // Reuses the Intent that started this screen as the result, adding the name under
                // "tag".
                intent.putExtra("tag", tagName)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // worker is assigned in initView, which onCreate calls before anything else can reach it.
        worker.unBind()
        super.onDestroy()
    }
}
