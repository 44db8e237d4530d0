package com.jaltero.bean

class MachineItem
