package com.jaltero

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.routes.`ARouter$$Group$$arouter`

/**
 * The @Route screens, registered with ARouter by hand: ARouter finds the route classes its
 * compiler generates only by scanning an APK's dex files, and this build runs no annotation processor.
 */
object AppRoutes {
    /** path -> screen, as each screen's @Route names it; the group is the path's first segment. */
    private val routes = mapOf<String, Class<*>>(
            "/orderprocurement/procurementListActivity" to com.minovia.orderprocurement.procurement.ui.ProcurementListActivity::class.java,
            "/inventory/InventoryManageActivity" to com.jaltero.inventory.manage.ui.InventoryManageActivity::class.java,
            "/app/InventoryHostActivity" to com.jaltero.modules.inventory.InventoryHostActivity::class.java,
            "/procedure/ProcedureListActivity" to com.jaltero.modules.procedure.ProcedureListActivity::class.java,
            // a procedure task's work-report history
            "/procedure/ProcessTaskHistoryActivity" to com.jaltero.procedure.module.ProcessTaskHistoryActivity::class.java,
            "/material/MaterialListActivity" to com.minovia.materials.ui.MaterialListActivity::class.java,
            "/outSourcing/OutsourcingTasksActivity" to com.jaltero.ncoutsourcing.module.ui.OutsourcingTasksActivity::class.java,
            // one outsourcing task (send-out) and its send-out progress, by "outsourcingId"
            "/outSourcing/OutsourcingTaskDetailActivity" to com.jaltero.ncoutsourcing.module.ui.OutsourcingOutActivity::class.java,
            "/outSourcing/OutsourcingHistoryActivity" to com.jaltero.ncoutsourcing.module.ui.OutsourcingOutProgressActivity::class.java,
            // the procedure task hub, its search, the procedure task detail
            "/procedure/ProcessDetailsActivity" to com.jaltero.procedure.module.ProcessDetailsActivity::class.java,
            "/procedure/productionListActivity" to com.jaltero.procedure.module.ProcedureTasksActivityNew::class.java,
            "/procedure/RepairProcessDetailsActivity" to com.jaltero.procedure.module.RepairProcessDetailsActivity::class.java,
    )

    fun register() {
        routes.entries.groupBy { it.key.split('/')[1] }.forEach { (group, list) ->
            ARouter.getInstance().addRouteGroup { atlas ->
                list.forEach { atlas[it.key] = RouteMeta.build(RouteType.ACTIVITY, it.value, it.key, group, -1, Int.MIN_VALUE) }
            }
        }
        // ARouter's own services come from its generated route classes too: with them registered,
        // its post-init step finds the interceptor service every navigation goes through
        ARouter.getInstance().addRouteGroup(`ARouter$$Group$$arouter`())
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredMethod("afterInit")
                .apply { isAccessible = true }.invoke(null)
    }
}
