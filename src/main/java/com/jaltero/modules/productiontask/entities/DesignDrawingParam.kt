package com.jaltero.modules.productiontask.entities

/** A design drawing of an order as it is saved: its file (type, name, stored key, size) and the procedures that see it. */
class DesignDrawingParam(
        var type: String?,
        var name: String?,
        var key: String?,
        var size: String?,
        var procedures: List<Long>
)
