package com.jaltero.bean

class WarehouseLocation
