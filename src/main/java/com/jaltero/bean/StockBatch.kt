package com.jaltero.bean

class StockBatch
