package com.jaltero.bean

class Chart
