package com.jaltero.bean

/**
 * A product (物料) as the stock tasks and lists name it: its id, name, code, unit, category and
 * attributes (spec name -> value, e.g. 颜色 -> 奶白色).
 */
class Item(
        var id: String? = null,
        var name: String? = null,
        var code: String? = null,
        var unit: String? = null,
        var category: String? = null,
        var attributes: LinkedHashMap<String, String>? = null
)
