package com.jaltero.bean

class ProcedureUpdateRecord
