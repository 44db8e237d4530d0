package com.jaltero.bean

class StockBatchItem
