package com.jaltero.bean

class MaterialRecordItem
