package com.jaltero.bean

class ProductQrcodeInfo
