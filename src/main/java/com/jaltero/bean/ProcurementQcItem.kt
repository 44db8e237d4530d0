package com.jaltero.bean

class ProcurementQcItem
