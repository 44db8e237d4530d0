/*
 * Declares an empty class with no properties, constructor arguments or methods.
 */
package com.jaltero.bean

class ProductCategory
