package com.jaltero.bean

class GroupStaff
