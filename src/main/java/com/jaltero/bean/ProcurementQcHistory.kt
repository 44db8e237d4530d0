package com.jaltero.bean

class ProcurementQcHistory
