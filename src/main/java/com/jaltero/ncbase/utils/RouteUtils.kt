/*
 * Defines compile-time route strings for screens, each shaped "/group/Name", where the first
 * segment groups related screens such as procedure, outSourcing or toolsManager. As const vals
 * their text is inlined into every caller, so a caller finds its screen only while the string
 * matches exactly, letter case included, and any edit needs the callers rebuilt.
 */
package com.jaltero.ncbase.utils

const val app_activity_inventory_task_host = "/app/InventoryHostActivity"
const val procedure_activity_productionListActivity = "/procedure/productionListActivity"
const val procedure_activity_procedureTaskDetailActivity = "/procedure/ProcessDetailsActivity"
const val procedure_actvity_ProcessTaskHistoryActivity = "/procedure/ProcessTaskHistoryActivity"
const val material_activity_materialListActivity = "/material/MaterialListActivity"
const val opt_activity_procurement_list = "/orderprocurement/procurementListActivity"
const val inventory_activity_inventoryManageActivity = "/inventory/InventoryManageActivity"
const val outsourcing_activity_outsourcingTasksActivity = "/outSourcing/OutsourcingTasksActivity"
const val outsourcing_activity_outsourcingHistoryActivity = "/outSourcing/OutsourcingHistoryActivity"
const val outsourcing_activity_outsourcingTaskDetailActivity = "/outSourcing/OutsourcingTaskDetailActivity"
const val procedure_activity_procedureListActivity = "/procedure/ProcedureListActivity"
const val procedure_activity_RepairProcessDetailsActivity = "/procedure/RepairProcessDetailsActivity"
const val tools_activity_toolsListActivity = "/toolsManager/ToolsListActivity"
const val tools_activity_pickToolsActivity = "/toolsManager/pickToolsActivity"
const val tools_activity_returnToolsActivity = "/toolsManager/returnToolsActivity"
const val tools_activity_consumeToolsActivity = "/toolsManager/consumeToolsActivity"
/**
 * Unlike the rest this has no leading slash: it is a plain key name, not a route path.
 */
const val outsourcing_param_outsourcingId = "outsourcingId"
