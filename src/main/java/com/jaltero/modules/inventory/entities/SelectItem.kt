package com.jaltero.modules.inventory.entities

/**
 * A product whose stock-in the user changed, keyed by product id in the purchase-in screen's map
 * of changes (PurchaseIntoWorker.checkData only looks whether there are any).
 */
class SelectItem
