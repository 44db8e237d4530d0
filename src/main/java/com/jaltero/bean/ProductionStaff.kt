package com.jaltero.bean

class ProductionStaff
