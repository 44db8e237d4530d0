package com.jaltero.modules.index

import com.jaltero.modules.index.entitties.IndexMenuItem

/** Orders a module's menu entries by their sort value. */
class ItemSortedByComparator : Comparator<IndexMenuItem> {
    override fun compare(o1: IndexMenuItem, o2: IndexMenuItem) = o1.sort.compareTo(o2.sort)
}
