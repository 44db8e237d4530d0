package com.jaltero.bean

class ChartOrder
