package com.jaltero.modules.productiontask

/**
 * One design drawing of an order as the server keeps its visibility: key is the drawing's key
 * followed by the ids of the procedures that see it, all joined with "_" (e.g. "abc_31_32").
 */
class DesignDrawingProcedures(var key: String? = null)
