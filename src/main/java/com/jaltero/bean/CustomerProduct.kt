package com.jaltero.bean

/** One page of a customer's (or supplier's) product list. */
class CustomerProduct(var items: List<ProductListItem>? = null)
