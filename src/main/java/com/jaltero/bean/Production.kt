package com.jaltero.bean

/**
 * A production task's product as the production screens pass it around. The older warehouse
 * picker (SelectLocationActivity) only holds a reference to one, and reads none of its fields.
 */
class Production
