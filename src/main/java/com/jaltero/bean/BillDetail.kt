package com.jaltero.bean

class BillDetail
