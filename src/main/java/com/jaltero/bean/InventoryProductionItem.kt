package com.jaltero.bean

class InventoryProductionItem
