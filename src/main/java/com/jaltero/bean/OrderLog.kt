package com.jaltero.bean

class OrderLog
