package com.jaltero.bean

class ProductListItem
