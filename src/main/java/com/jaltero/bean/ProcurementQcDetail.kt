package com.jaltero.bean

class ProcurementQcDetail
