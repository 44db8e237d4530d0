/*
 * Uses MaterialTabFilterAdapter on its own, with the application context and no screen: tab
 * contents come from getFilterContent and are clicked directly. The observer passed to subscribe
 * receives a result each time a choice is applied, recorded here as the type and the attribute
 * values.
 */
package com.minovia.nccomponents

import android.widget.Button
import android.widget.ListView
import com.jaltero.Screens
import com.jaltero.ncui.tabfilter.SimpleSingleSelectFilter
import com.jaltero.ncui.tabfilter.TwinsListFilter
import com.minovia.nccomponents.materials.adapter.MaterialTabFilterAdapter
import com.minovia.nccomponents.materials.model.MaterialAttributesModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The material picker's filter: a type, then attribute values; the observer gets each choice. */
@RunWith(RobolectricTestRunner::class)
class MaterialTabFilterAdapterTest {

    @Test
    fun aTypeAndAttributeValuesMakeTheFilterResult() {
        val results = ArrayList<String>()
        // subscribe returns the adapter itself, so it can be chained onto the constructor.
        val adapter = MaterialTabFilterAdapter(RuntimeEnvironment.getApplication()).subscribe { r ->
            results.add("${r.type} ${r.attrs?.joinToString { "${it.name}=${it.values}" }}")
        }
        assertEquals(listOf("属性", "规格"), (0 until adapter.getCount()).map { adapter.getTitle(it) })

        @Suppress("UNCHECKED_CAST")
        val types = adapter.getFilterContent(0) as SimpleSingleSelectFilter<String>
        // Position 2 sets type 2 and changes the tab title to that item's text.
        types.performItemClick(null, 2, 2)
        assertEquals("半成品", adapter.getTitle(0))

        // Attribute data is set before the attribute filter is fetched, so that filter lists one
        // attribute with two values.
        adapter.attributesData = hashMapOf(MaterialAttributesModel(1, "颜色") to listOf("银", "黑"))
        @Suppress("UNCHECKED_CAST")
        val attrs = adapter.getFilterContent(1) as TwinsListFilter<MaterialAttributesModel, String>
        val lists = Screens.views(attrs).filterIsInstance<ListView>()
        lists[1].performItemClick(null, 0, 0)
        // Ticking values sends nothing; only the confirm button below produces the second result.
        lists[1].performItemClick(null, 1, 1)
        Screens.views(attrs).filterIsInstance<Button>().first { it.text == "确定" }.performClick()
        // Two ticked values turn the title into the multi-choice form.
        assertEquals("规格(多选)", adapter.getTitle(1))

        // "全部" clears the type; the ticked values stay
        types.performItemClick(null, 0, 0)
        assertEquals("属性", adapter.getTitle(0))
        // One result per applied choice: type alone, type with the attribute, then the cleared
        // type with the attribute kept.
        assertEquals(listOf("2 null", "2 颜色=[银, 黑]", "null 颜色=[银, 黑]"), results)
    }
}
