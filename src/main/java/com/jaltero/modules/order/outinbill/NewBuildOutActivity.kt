/*
 * Runs the screen for creating a stock-out or stock-in bill, with the direction taken from an
 * intent extra. The user picks a type, a warehouse, products and attachments, and each choice is
 * pushed into holders on NewBuildOutWorker. The subscriptions set up in setupWorker redraw the
 * matching views whenever those holders emit. Confirm checks the inputs and hands the bill to the
 * worker, and the worker's confirm stream drives a progress dialog and closes the screen on
 * success. Attachments chosen through the system pickers come back through onActivityResult, while
 * the warehouse, product and batch pickers use observeStartActivityResult.
 */
package com.jaltero.modules.order.outinbill

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.support.constraint.ConstraintLayout
import android.support.v4.content.FileProvider
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.jaltero.activity.customer.OrderAddProductActivity
import com.jaltero.api.Status
import com.jaltero.bean.CartProduct
import com.jaltero.bean.Warehouse
import com.jaltero.modules.inventory.SelectBatchActivity
import com.jaltero.modules.inventory.SelectWarehouseActivity
import com.jaltero.modules.inventory.entities.CustomStockBatchItem
import com.jaltero.modules.order.outinbill.entities.AttachmentInfo
import com.jaltero.modules.order.outinbill.worker.NewBuildOutWorker
import com.jaltero.newcorepro.BuildConfig
import com.jaltero.newcorepro.R
import com.jaltero.ncbase.WorkerProvider
import com.jaltero.ncbase.extensions.autoDisposable
import com.jaltero.ncbase.systemconfig.SystemConfigHelper
import com.jaltero.ncbase.utils.ncFormatDecimal
import com.jaltero.ncui.activity.BaseActivity
import com.jaltero.ncui.base.NCDonutProgress
import com.jaltero.ncui.dialog.ProgressDialog
import com.jaltero.ncui.dialog.SelectorDialog
import com.jaltero.ncui.dialog.showBottomDialog
import com.jaltero.ncui.extensions.addAppendChildren
import com.jaltero.ncui.extensions.findViewWithTag2
import com.jaltero.ncui.extensions.setAttrsText
import com.jaltero.ncui.extensions.setHtmlText
import com.jaltero.ncui.extensions.setImage
import com.jaltero.ncui.input.NCLimitEditText
import com.jaltero.ncui.utils.showToast

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

class NewBuildOutActivity : BaseActivity(), WorkerProvider<NewBuildOutWorker> {

  /**
   * One Callback handles every click on this screen by checking the view id, and the menu's
   * confirm item calls into it as well.
   */
  private val mCallback = Callback()

  /**
   * The worker is created on first use, and provideWorker hands out this same instance, so
   * whatever asks through WorkerProvider shares the state this screen renders.
   */
  private val mWorker: NewBuildOutWorker by lazy {
    NewBuildOutWorker(this)
  }

  /**
   * Stays TYPE_STOCK_OUT unless the intent extra says otherwise, and must be set before
   * setupViews, which branches on it.
   */
  private var mType = TYPE_STOCK_OUT

  override fun provideWorker(): NewBuildOutWorker {
    return mWorker
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    rxStartActivityResultEnable = true
    autoCloseImeEnable = true
    setContentView(R.layout.activity_new_build_out)
    // If the extra is missing, the default stock-out type is kept.
    if (intent != null && intent.hasExtra(EXTRA_NEW_BUILD_TYPE)) {
      mType = intent.getIntExtra(EXTRA_NEW_BUILD_TYPE, TYPE_STOCK_OUT)
    }

    // Both steps look views up by id, so they must run after setContentView.
    setupViews()
    setupWorker()
  }

  private fun setupViews() {
    setSupportActionBar(findViewById(R.id.toolbar))
    supportActionBar?.setDisplayShowTitleEnabled(true)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)

    // For stock-in, the batch section appears only when inventory batches are enabled in system
    // config. Stock-out always hides it, and confirm reads batchEt only in the
    // stock-in-with-batches case.
    if (mType == TYPE_STOCK_IN) {
      supportActionBar?.title="新建入库单"
      findViewById<TextView>(R.id.typeLabel).text = "入库类型"
      findViewById<TextView>(R.id.warehouseLabel).text = "入库仓库"
      if(SystemConfigHelper.useInventoryBatch){
        findViewById<ConstraintLayout>(R.id.batchSection).visibility = View.VISIBLE
      }else{
        findViewById<ConstraintLayout>(R.id.batchSection).visibility = View.GONE
      }
    } else {
      supportActionBar?.title="新建出库单"
      findViewById<TextView>(R.id.typeLabel).text = "出库类型"
      findViewById<TextView>(R.id.warehouseLabel).text = "出库仓库"
      findViewById<ConstraintLayout>(R.id.batchSection).visibility = View.GONE
    }

    // All six clickable views share mCallback, which picks the action from the view id.
    findViewById<RelativeLayout>(R.id.itemStockType).setOnClickListener(mCallback)
    findViewById<RelativeLayout>(R.id.itemWarehouse).setOnClickListener(mCallback)
    findViewById<Button>(R.id.addProductBtn).setOnClickListener(mCallback)
    findViewById<Button>(R.id.editProducts).setOnClickListener(mCallback)
    findViewById<TextView>(R.id.uploadAttachments).setOnClickListener(mCallback)
    findViewById<Button>(R.id.clearProducts).setOnClickListener(mCallback)
  }

  private fun setupWorker() {
    // LOADING shows the progress dialog. SUCCESS dismisses it, shows a toast for the current type
    // and finishes the activity. ERROR dismisses it and shows the worker's message, or a fixed
    // fallback when the message is null.
    mWorker.confirmBuildStockBillObservable
        .subscribe {
          when (it.status) {
            Status.SUCCESS -> {
              ProgressDialog.dismiss()
              if (mType == TYPE_STOCK_OUT) {
                showToast(baseContext, "新建出库单成功")
              } else {
                showToast(baseContext, "新建入库单成功")
              }
              finish()
            }
            Status.LOADING -> {
              ProgressDialog.show(this)
            }
            Status.ERROR -> {
              ProgressDialog.dismiss()
              if (mType == TYPE_STOCK_OUT) {
                showToast(baseContext, it.message ?: "新建出库单失败")
              } else {
                showToast(baseContext, it.message ?: "新建入库单失败")
              }
            }
          }
        }.autoDisposable(this, 2001)

    mWorker.stockTypeObservable
        .subscribe {
          // The label set by chooseOutType arrives here and fills the selected-type text.
          findViewById<TextView>(R.id.selectedType).text = it
        }.autoDisposable(this, 2001)

    mWorker.stockWarehouseObservable
        .subscribe {
          // Shows "name·location" when a warehouse location was chosen, and only the name
          // otherwise. A null warehouse shows the literal text "null".
          if (it?.selectedWarehouseLocation != null) {
            findViewById<TextView>(R.id.selectedWarehouse).text = "${it.name}·${it.selectedWarehouseLocation!!.name}"
          } else {
            findViewById<TextView>(R.id.selectedWarehouse).text = it?.name.toString()
          }
        }.autoDisposable(this, 2001)

    // Every emission of the product list toggles the edit and clear buttons, so they are visible
    // only while at least one product exists, and then rebuilds the rows.
    mWorker.stockProductsObservable
        .asObservable()
        .subscribe {
          if (it.isNotEmpty()) {
            findViewById<Button>(R.id.editProducts).visibility = View.VISIBLE
            findViewById<Button>(R.id.clearProducts).visibility = View.VISIBLE
          } else {
            findViewById<Button>(R.id.editProducts).visibility = View.GONE
            findViewById<Button>(R.id.clearProducts).visibility = View.GONE
          }
          updateProducts(it)
        }.autoDisposable(this, 2001)

    mWorker.imageAttachmentObservable
        .asObservable()
        .subscribe {
          updateImageAttachments(it)
        }.autoDisposable(this, 2001)

    mWorker.fileAttachmentObservable
        .asObservable()
        .subscribe {
          updateFileAttachments(it)
        }.autoDisposable(this, 2001)
  }

  private fun updateProducts(products: List<CartProduct>) {
    // Row views come from item_selected_product and are then found by their index tag, so row i
    // shows products[i]. Any row that is not found is skipped by the let.
    findViewById<ConstraintLayout>(R.id.productList).addAppendChildren(R.layout.item_selected_product, products.size)
    products.forEachIndexed { i, product ->
      findViewById<ConstraintLayout>(R.id.productList).findViewWithTag2<View>(i)?.let {
        // A product with code A01 and name Bolt shows "A01|Bolt".
        it.findViewById<TextView>(R.id.productCodeName)?.text = product.code + "|" + product.name
        it.findViewById<ImageView>(R.id.productIv)?.setImage(product.imageUrl)
        it.findViewById<TextView>(R.id.productAttrs)?.setAttrsText(product.attributes)

        // Stock-in hides the inventory count. When batches are enabled, each row also gets its own
        // batch picker.
        if (mType == TYPE_STOCK_IN) {
          it.findViewById<TextView>(R.id.qualifiedInventoryCount).visibility = View.GONE
          if(SystemConfigHelper.useInventoryBatch){
            it.findViewById<ConstraintLayout>(R.id.batchLayout).visibility = View.VISIBLE
            // Picking a batch stores its id and number on the CartProduct itself, so confirm later
            // sees selectedBatchNumber without any view lookup.
            it.findViewById<ConstraintLayout>(R.id.batchLayout).setOnClickListener { _ ->
              SelectBatchActivity.newIntent(it.context, 1, null, null, null, null, null, null, true, null).let { it1 ->
                observeStartActivityResult(1222, it1)
                  .subscribe { result ->
                    if(result.success){
                      val item = result.data?.getParcelableExtra<CustomStockBatchItem>("selectItem")
                      val id = item?.stockBatchItem?.id
                      // When the result carries no batch item, the id falls back to -1 and the
                      // number stays null.
                      product.selectedBatchId = id?:-1
                      val number = item?.stockBatchItem?.number
                      product.selectedBatchNumber= number
                      it.findViewById<TextView>(R.id.selectedBatch).text = number
                    }
                  }
              }
            }
          }else{
            it.findViewById<ConstraintLayout>(R.id.batchLayout).visibility = View.GONE
          }
        } else {
          // Only stock-out rows show the product's qualified inventory quantity followed by its
          // unit.
          it.findViewById<TextView>(R.id.qualifiedInventoryCount).visibility = View.VISIBLE
          it.findViewById<TextView>(R.id.qualifiedInventoryCount)?.text = "合格品数量" + ncFormatDecimal(product.quantity) + product.unit
          it.findViewById<ConstraintLayout>(R.id.batchLayout).visibility = View.GONE
        }
        // Both directions show the selected qualified and unqualified quantities, formatted by
        // ncFormatDecimal and followed by the unit.
        it.findViewById<TextView>(R.id.qualifiedQuantity)?.text = "合格品" + ncFormatDecimal(product.selectedQualifiedQuantity) + product.unit
        it.findViewById<TextView>(R.id.unqualifiedQuantity)?.text = "次品" + ncFormatDecimal(product.selectedUnqualifiedQuantity) + product.unit
      }
    }
  }

  private fun updateImageAttachments(images: List<AttachmentInfo>) {
    // An empty list hides the image section completely.
    if (images.isEmpty()) {
      findViewById<ConstraintLayout>(R.id.imageSection).visibility = View.GONE
    } else {
      findViewById<ConstraintLayout>(R.id.imageSection).visibility = View.VISIBLE
    }

    findViewById<ConstraintLayout>(R.id.imageSection).addAppendChildren(R.layout.item_attachment, images.size)
    images.forEachIndexed { i, info ->
      val v = findViewById<ConstraintLayout>(R.id.imageSection).findViewWithTag2<View>(i)
      v?.let {
        it.findViewById<TextView>(R.id.attachmentTitle).text = info.name
        // The file is decoded on the io scheduler and the bitmap is set on the main thread. If
        // decoding fails, the icon is left as it was.
        Observable.just(info.path)
            .subscribeOn(Schedulers.io())
            .map { path -> BitmapFactory.decodeFile(path) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bitmap ->
              it.findViewById<ImageView>(R.id.icon).setImageBitmap(bitmap)
            }, { })
        // Integer division by 1024: 1536 bytes shows "1kb" and 500 bytes shows "0kb".
        it.findViewById<TextView>(R.id.attachmentInfo).text = (info.size / 1024).toString() + "kb"
      }

      // Only attachments with negative progress start an upload here. The row's text, progress bar
      // and arrow then follow each status the worker emits.
      if (info.progress < 0) {
        mWorker.uploadAttachment(info)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
              when (it.status) {
                Status.LOADING -> {
                  v?.findViewById<TextView>(R.id.attachmentInfo)?.text = "正在上传.."
                  v?.findViewById<NCDonutProgress>(R.id.progressBar)?.visibility = View.VISIBLE
                  v?.findViewById<ImageView>(R.id.rightArrow)?.visibility = View.GONE
                  // The bar reads info.progress on every LOADING emission, not a value carried in
                  // the status.
                  v?.findViewById<NCDonutProgress>(R.id.progressBar)?.progress = info.progress
                }

                Status.SUCCESS -> {
                  v?.findViewById<NCDonutProgress>(R.id.progressBar)?.progress = info.progress
                  v?.findViewById<TextView>(R.id.attachmentInfo)?.text = (info.size / 1024).toString() + "kb"
                  v?.findViewById<NCDonutProgress>(R.id.progressBar)?.visibility = View.GONE
                  v?.findViewById<ImageView>(R.id.rightArrow)?.visibility = View.VISIBLE
                }

                Status.ERROR -> {
                  v?.findViewById<NCDonutProgress>(R.id.progressBar)?.visibility = View.GONE
                  // On failure the progress bar hides and the retry hint from
                  // R.string.upload_fail_retry is shown as HTML.
                  v?.findViewById<TextView>(R.id.retryTips)?.setHtmlText(resources.getString(R.string.upload_fail_retry))
                }
              }
            }
      }
    }
  }

  /**
   * File attachments are laid out like image attachments but use a fixed file icon in place of a
   * decoded bitmap.
   */
  private fun updateFileAttachments(files: List<AttachmentInfo>) {
    if (files.isEmpty()) {
      findViewById<ConstraintLayout>(R.id.fileSection).visibility = View.GONE
    } else {
      findViewById<ConstraintLayout>(R.id.fileSection).visibility = View.VISIBLE
    }

    findViewById<ConstraintLayout>(R.id.fileSection).addAppendChildren(R.layout.item_attachment, files.size)
    files.forEachIndexed { i, info ->
      val v = findViewById<ConstraintLayout>(R.id.fileSection).findViewWithTag2<View>(i)
      v?.let {
        it.findViewById<TextView>(R.id.attachmentTitle).text = info.name
        it.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_file)
        it.findViewById<TextView>(R.id.attachmentInfo).text = (info.size / 1024).toString() + "kb"
      }

      // The negative-progress rule used for images applies here too, but this branch only toggles
      // the text and the progress bar.
      if (info.progress < 0) {
        mWorker.uploadAttachment(info)
            .subscribe {
              when (it.status) {
                Status.LOADING -> {
                  v?.findViewById<TextView>(R.id.attachmentInfo)?.text = "正在上传.."
                  v?.findViewById<NCDonutProgress>(R.id.progressBar)?.visibility = View.VISIBLE
                }

                Status.SUCCESS -> {
                  v?.findViewById<TextView>(R.id.attachmentInfo)?.text = (info.size / 1024).toString() + "kb"
                  v?.findViewById<NCDonutProgress>(R.id.progressBar)?.visibility = View.GONE
                }

                Status.ERROR -> {
                  v?.findViewById<NCDonutProgress>(R.id.progressBar)?.visibility = View.GONE
                  v?.findViewById<TextView>(R.id.retryTips)?.setHtmlText(resources.getString(R.string.upload_fail_retry))
                }
              }
            }
      }
    }
  }

  override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    // The confirm menu and its item id come from the com.jaltero.procedure resources, not this
    // module's R.
    menuInflater.inflate(com.jaltero.procedure.R.menu.menu_confirm, menu)
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    when (item?.itemId) {
      // Confirm goes through Callback.confirm, which runs the input checks before submitting.
      com.jaltero.procedure.R.id.confirm -> {
        mCallback.confirm()
        return true
      }

      android.R.id.home -> {
        finish()
        return true
      }
    }
    return super.onOptionsItemSelected(item)
  }

  /**
   * Results for the three attachment pickers started in uploadAttachments arrive here, matched by
   * the request codes used there.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    when (requestCode) {
      // The camera wrote its image to TAKE_PICTURE_TEMP_FILE through EXTRA_OUTPUT, so that file's
      // name, path, length and extension make up the attachment.
      23390 -> {
        if (resultCode == Activity.RESULT_OK) {
          mWorker.imageAttachmentObservable.add(
              AttachmentInfo(TAKE_PICTURE_TEMP_FILE.name, TAKE_PICTURE_TEMP_FILE.path,
                  TAKE_PICTURE_TEMP_FILE.length(), TAKE_PICTURE_TEMP_FILE.extension))
        }
      }

      20001 -> {
        if (resultCode == Activity.RESULT_OK) {
          // The chosen gallery Uri is queried for IMAGE_COLUMN. Indexes 0 to 3 are read as path,
          // size, name and extension, in the order the code uses them.
          val cursor = contentResolver.query(data!!.data,
              IMAGE_COLUMN, null, null, null)
          cursor.moveToFirst()
          val filePath = cursor.getString(cursor.getColumnIndex(IMAGE_COLUMN[0]))
          val fileName = cursor.getString(cursor.getColumnIndex(IMAGE_COLUMN[2]))
          val fileSize = cursor.getLong(cursor.getColumnIndex(IMAGE_COLUMN[1]))
          val fileExtension = cursor.getString(cursor.getColumnIndex(IMAGE_COLUMN[3]))
          cursor.close()
          mWorker.imageAttachmentObservable.add(AttachmentInfo(fileName, filePath, fileSize, fileExtension))
        }
      }

      23891 -> {
        if (resultCode == Activity.RESULT_OK) {
          // Get the Uri of the selected file
          val uri = data?.data
          // Only a Uri with the "file" scheme becomes an attachment. Any other scheme, such as
          // content, adds nothing.
          if ("file".equals(uri?.scheme, ignoreCase = true)) {
            val chooseFilePath = File(uri!!.path)
            val fileSize = chooseFilePath.length()
            val fileName = chooseFilePath.name
            val fileExtension = chooseFilePath.extension
            mWorker.fileAttachmentObservable.add(AttachmentInfo(fileName, uri.path,
                fileSize, fileExtension))
          }
        }
      }

      else -> super.onActivityResult(requestCode, resultCode, data)
    }
  }

  /**
   * Listens for clicks on the screen's section rows and buttons, and also holds the submit logic
   * the menu calls.
   */
  inner class Callback : View.OnClickListener {

    override fun onClick(v: View?) {
      when (v?.id) {
        R.id.itemStockType -> {
          chooseOutType()
        }

        R.id.itemWarehouse -> {
          chooseWarehouse()
        }

        R.id.addProductBtn -> {
          addProduct()
        }

        R.id.editProducts -> {
          editMaterialInfo()
        }

        R.id.uploadAttachments -> {
          uploadAttachments()
        }

        R.id.clearProducts -> {
          clearProducts()
        }
      }
    }

    private fun uploadAttachments() {
      // Opens a bottom dialog with three sources: local file, gallery image and camera capture.
      // Each one starts its activity and then dismisses the dialog.
      val view = LayoutInflater.from(baseContext)
          .inflate(R.layout.layout_choose_attachments, null, false)
      val dialog = showBottomDialog(this@NewBuildOutActivity, view)
      view.findViewById<TextView>(R.id.localFile).setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
          val intent = Intent(Intent.ACTION_GET_CONTENT)
          intent.type = "*/*"
          intent.addCategory(Intent.CATEGORY_OPENABLE)
          startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"),
              23891)

          dialog.dismiss()
        }
      })
      view.findViewById<TextView>(R.id.localImage).setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
          startActivityForResult(Intent.createChooser(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "Select Picture"),
              20001)

          dialog.dismiss()
        }
      })
      view.findViewById<TextView>(R.id.captureImage).setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
          val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
          val photoFile = TAKE_PICTURE_TEMP_FILE
          // The FileProvider authority is the application id plus ".fileprovider". The camera
          // writes into the same file that onActivityResult reads back for request 23390.
          val photoURI = FileProvider.getUriForFile(baseContext,
              BuildConfig.APPLICATION_ID + ".fileprovider",
              photoFile)

          intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
          startActivityForResult(intent, 23390)

          dialog.dismiss()
        }
      })
    }

    private fun chooseOutType() {
      // The options depend on the direction, and the selected label is pushed to
      // stockTypeObservable, whose subscriber updates the selected-type text.
      SelectorDialog.Builder<String>(this@NewBuildOutActivity)
          .setData(if (mType == TYPE_STOCK_IN) NewBuildOutWorker.TYPE_STOCK_IN_LIST else NewBuildOutWorker.TYPE_STOCK_OUT_LIST)
          .setOnGetItemLabel { it }
          .setOnSelectListener { mWorker.stockTypeObservable.onNext(it) }
          .show()
    }

    private fun chooseWarehouse() {
      val intent = Intent(this@NewBuildOutActivity, SelectWarehouseActivity::class.java)
      // The warehouse comes back as a Parcelable under "warehouse". A missing or non-Warehouse
      // value leaves the selection unchanged.
      observeStartActivityResult(10001, intent)
          .subscribe { result ->
            if (result.success) {
              result.data?.getParcelableExtra<Warehouse>("warehouse")?.let {
                // The new warehouse reaches the screen through the stockWarehouseObservable
                // subscription in setupWorker.
                mWorker.stockWarehouseObservable.onNext(it)
              }
            }
          }
    }

    private fun editMaterialInfo() {
      // The edit fragment is pushed onto the back stack only when at least one product is
      // selected, and it receives mType.
      if (mWorker.stockProductsObservable.isEmpty()) {
        showToast(baseContext, "未选择任何产品")
      } else {
        supportFragmentManager.beginTransaction()
            .add(com.minovia.materials.R.id.container, EditMaterialFragment.newInstance(mType))
            .addToBackStack("edit_material")
            .commit()
      }
    }

    private fun addProduct() {
      val intent = Intent(this@NewBuildOutActivity, OrderAddProductActivity::class.java)
      intent.putExtra("from", "order")
      intent.putExtra("from_new_build_stock_in_out", true)
      // Ids of the products already selected are passed under "productIds". Every selected product
      // must have a non-null item_id, or the !! throws.
      val productIds = arrayListOf<String>()
      mWorker.stockProductsObservable.forEach {
        productIds.add(it.item_id!!)
      }
      intent.putStringArrayListExtra("productIds", productIds)
      observeStartActivityResult(11001, intent)
          .subscribe { result ->
            if (result.success) {
              (result.data?.getSerializableExtra("products") as? List<*>)
                  ?.filterIsInstance<CartProduct>()
                  ?.forEach { mWorker.stockProductsObservable.add(it) }
            }
          }
    }

    private fun clearProducts() {
      // Clearing the list makes its subscriber hide the edit and clear buttons and rebuild the
      // product list from zero products.
      mWorker.stockProductsObservable.clear()
    }

    fun confirm() {
      // The checks run in order: type, then warehouse, then products. The first one that fails
      // shows a toast and stops confirm.
      if (mWorker.stockTypeObservable.value.isNullOrEmpty()) {
        showToast(this@NewBuildOutActivity, "未选择出入库类型")
        return
      }
      if (mWorker.stockWarehouseObservable.value == null) {
        showToast(this@NewBuildOutActivity, "未选择出入库仓库")
        return
      }

      if (mWorker.stockProductsObservable.isEmpty()) {
        showToast(this@NewBuildOutActivity, "未选择出入库产品")
        return
      }
      // For stock-in with batches enabled, an empty bill-level batch field means every product
      // needs its own batch number. For example, if two of three products have one, the toast
      // appears and nothing is submitted. A non-empty field skips the per-product check.
      if(SystemConfigHelper.useInventoryBatch && mType == TYPE_STOCK_IN ){
        val batchNumber = findViewById<EditText>(R.id.batchEt).text.toString()
        val batchNotSet = batchNumber.isEmpty()
        if(batchNotSet){
          mWorker.stockProductsObservable.forEach {
            if(it.selectedBatchNumber.isNullOrEmpty()){
              showToast(this@NewBuildOutActivity.applicationContext, "产品未设置批次,可填充批次!")
              return
            }
          }
        }
        // The bill-level batch number goes to the worker together with the comment text.
        mWorker.confirmBuildStockBill(mType,findViewById<NCLimitEditText>(R.id.commentEdit).inputText.toString(),batchNumber)
      }else{
        // All other cases submit only the type and the comment.
        mWorker.confirmBuildStockBill(mType,findViewById<NCLimitEditText>(R.id.commentEdit).inputText.toString())
      }
    }
  }

  companion object {

    const val EXTRA_NEW_BUILD_TYPE = "extra_new_build_type"
    /**
     * The values stored in mType. onCreate reads them from EXTRA_NEW_BUILD_TYPE.
     */
    const val TYPE_STOCK_OUT = 1

    const val TYPE_STOCK_IN = 2

    /**
     * Starts this screen with the given direction placed under EXTRA_NEW_BUILD_TYPE.
     */
    fun startNewBuildStockActivity(activity: Activity, type: Int) {
      val intent = Intent(activity, NewBuildOutActivity::class.java)
      intent.putExtra(EXTRA_NEW_BUILD_TYPE, type)
      activity.startActivity(intent)
    }
  }
}
