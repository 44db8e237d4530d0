package com.jaltero.bean

/**
 * A production bill (order): its id, number and tags, the sales orders it serves, its plan dates
 * (useDateHour 1: with hours), state (0 pending, 1 producing, 2 discarded, 5 awaiting materials,
 * 100 finished), the staff who dispatched it, its note and attachments, its products and its
 * planned materials (prepare_material 1: picked, 0: issued).
 */
class Bill(
        var id: Long = 0,
        var tags: List<Tag>? = null
) {
    var number: String? = null
    var orders: List<Order> = emptyList()
    var startDate: String? = null
    var dueDate: String? = null
    var useDateHour: Int = 0
    var state: Int = 0
    var distributer: Staff? = null
    var comments: String? = null
    var image: List<AttachInfo>? = null
    var productions: List<Production> = emptyList()
    var assemble: List<Assemble> = emptyList()
    var prepare_material: Int = 0
    var use_production_warehouse: Int = 0
    /** the procedure route (工艺路线) the order follows */
    var procedureSet: ItemNameId? = null
}
