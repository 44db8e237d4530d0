package com.jaltero.bean

class ExpressDetail
