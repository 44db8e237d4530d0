package com.jaltero.bean

class Tag
