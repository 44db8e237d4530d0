package com.jaltero.bean

class ProcurementDetail
