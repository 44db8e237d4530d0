package com.jaltero.bean

class CustomerItem
