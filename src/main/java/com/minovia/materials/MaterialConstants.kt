package com.minovia.materials

/** Texts of a material's switches (batch management, safety stock). */
val materialSwitch: Map<Boolean?, String> = mapOf(true to "开启", false to "关闭", null to "关闭")

/** Texts of a material's ABC class. */
val materialInventoryABC: Map<Int?, String> = mapOf(1 to "A类", 2 to "B类", 3 to "C类")

/** Texts of a material's inventory status. */
val materialInventoryStatus: Map<Int?, String> = mapOf(1 to "正常", 2 to "冻结")
