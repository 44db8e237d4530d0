/*
 * Turns a flat list of caller items into a sectioned list. The subclass wraps each item into an
 * IndexItem, the wrapped items are grouped and sorted by the pinyin of their names, and a header
 * row is placed before each run that shares a first letter. tmpData keeps every item added since
 * the last clear, while listData is the flattened header-and-entry sequence that the RecyclerView
 * shows and that letters and positionOfSection read.
 */
package com.jaltero.widgets.IndexSection

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.jaltero.getPinyin
import com.jaltero.newcorepro.R

import java.util.ArrayList
import java.util.TreeMap

abstract class IndexSectionAdapter<T, V : RecyclerView.ViewHolder>(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnDataChangedListener {
        fun onLettersChanged(list: MutableList<String>?)
    }

    private val listData = arrayListOf<IndexItem>()
    private val tmpData = arrayListOf<IndexItem>()
    var dataChangedListener: OnDataChangedListener? = null

    /**
     * Appends rather than replaces: the whole accumulated set is regrouped on each call, and the
     * listener gets the header names even when list is empty.
     */
    fun addData(list: List<T>) {
        if (list.isNotEmpty()) {
            list.forEach {
                tmpData.add(getIndexItem(it))
            }
        }
        resortList()
        dataChangedListener?.onLettersChanged(letters())
    }

    /**
     * Both lists are emptied, and the listener gets null rather than an empty list.
     */
    fun clear() {
        tmpData.clear()
        listData.clear()
        notifyDataSetChanged()
        dataChangedListener?.onLettersChanged(null)
    }

    /**
     * Header names in display order, for example ["A", "B"] for the keys traced in resortList.
     */
    fun letters(): MutableList<String> {
        val ret = arrayListOf<String>()
        listData.filter { it.type == 0 }.forEach {
            ret.add(it.name)
        }
        return ret
    }

    /**
     * Matches c against header names ignoring case, so "a" finds the "A" header.
     */
    fun positionOfSection(c: String): Int {
        if (listData.isNotEmpty()) {
            listData.forEachIndexed { i, indexItem ->
                if (indexItem.type == 0 && indexItem.name.equals(c, true)) {
                    return i
                }
            }
        }
        return -1
    }

    private fun resortList() {
        listData.clear()
        // groups items by their pinyin, keys kept in sorted order
        val groupMap = TreeMap<String, ArrayList<IndexItem>>(Comparator<String> { o1, o2 -> o1.compareTo(o2) })
        tmpData.forEach {
            val pinyin = it.name.getPinyin()
            // Items whose names share a pinyin go into one bucket, kept in the order they were
            // added.
            val list = groupMap[pinyin] ?: arrayListOf()
            list.add(it)
            groupMap[pinyin] = list
        }

        // Keys arrive in ascending order, so equal first characters are contiguous and one header
        // per run is enough. Keys "an", "ba" and "bei" give A, the "an" entries, B, the "ba"
        // entries, then the "bei" entries. Items whose key is blank are skipped and never shown.
        var letter: Char? = null
        groupMap.keys.forEach {
            if (it.isNotBlank()) {
                val firstChar = it[0]
                if (firstChar != letter) {
                    letter = firstChar
                    val item = IndexItem()
                    item.type = 0
                    item.name = letter.toString().toUpperCase()
                    listData.add(item)
                }
                groupMap[it]?.forEach {
                    val item = IndexItem()
                    item.type = 1
                    item.name = it.name
                    item.value = it.value
                    listData.add(item)
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Header rows use view type 0; entries use type 1 and are built by the subclass.
     */
    private val TYPE_GROUP = 0

    override fun getItemViewType(position: Int): Int {
        return listData[position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_GROUP) {
            return SectionViewHolder(parent)
        } else {
            return onCreateItemViewHolder(parent)
        }
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_GROUP) {
            (holder as IndexSectionAdapter<*, *>.SectionViewHolder).update(position)
        } else {
            // Entries rely on getIndexItem having set value; a null value fails here.
            val item = listData[position].value!!
            onBindItemViewHolder(holder as V, item)
        }
    }

    inner class SectionViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.index_section_view, parent, false)) {
        fun update(position: Int) {
            val titleView = itemView.findViewById<TextView>(R.id.title_text)
            titleView.text = listData[position].name
        }
    }

    abstract fun getIndexItem(v: T): IndexItem

    abstract fun onCreateItemViewHolder(parent: ViewGroup): V

    abstract fun onBindItemViewHolder(holder: V, data: T)

    /**
     * Type 0 marks a header whose name is the upper-cased letter; type 1 marks an entry that
     * carries the subclass's value.
     */
    inner class IndexItem {
        var type: Int = 0
        var name: String = ""
        var value: T? = null
    }

}
