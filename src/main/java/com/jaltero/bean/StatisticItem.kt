package com.jaltero.bean

class StatisticItem
