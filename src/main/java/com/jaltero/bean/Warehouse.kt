package com.jaltero.bean

class Warehouse
