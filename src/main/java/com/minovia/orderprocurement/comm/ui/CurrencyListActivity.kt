/*
 * Offers the server's currencies as a PickListActivity list and returns the chosen one as separate
 * Intent extras, not as one parcel. A caller starts the picker with newIntent and rebuilds a
 * MultiCurrency from the returned Intent with onResult. Both of these must use the same keys as
 * resultOf.
 */
package com.minovia.orderprocurement.comm.ui

import android.content.Context
import android.content.Intent
import com.minovia.orderprocurement.api.commApiService
import com.minovia.orderprocurement.comm.model.MultiCurrency
import java.math.BigDecimal

/** Picks the order's currency (with its rate to the base currency). */
class CurrencyListActivity : PickListActivity<MultiCurrency>() {

    override fun pickTitle() = "选择币种"

    override fun load() = commApiService().currencies()

    override fun label(item: MultiCurrency) = "${item.engDesc ?: ""} ${item.sign ?: ""} ${item.desc ?: ""}".trim()

    /**
     * The selected id is read as an Int. When newIntent was given null, or no id was passed at
     * all, the fallback -1 is compared with each item.id instead.
     */
    override fun isSelected(item: MultiCurrency) = item.id == intent.getIntExtra(SELECTED, -1)

    override fun resultOf(item: MultiCurrency) = Intent().putExtra("id", item.id).putExtra("desc", item.desc)
            .putExtra("engDesc", item.engDesc).putExtra("sign", item.sign).putExtra("rate", item.rate)

    companion object {
        private const val SELECTED = "selectedId"

        fun newIntent(context: Context, selectedId: Int?): Intent =
                Intent(context, CurrencyListActivity::class.java).putExtra(SELECTED, selectedId)

        // Reads back the keys that resultOf wrote. A missing id falls back to 1, and rate comes
        // back through the Serializable extra cast to BigDecimal?, so it stays null when resultOf
        // had no rate.
        fun onResult(data: Intent, block: (MultiCurrency) -> Unit) = block(MultiCurrency(data.getIntExtra("id", 1),
                data.getStringExtra("desc"), data.getStringExtra("engDesc"), data.getStringExtra("sign"),
                data.getSerializableExtra("rate") as BigDecimal?))
    }
}
