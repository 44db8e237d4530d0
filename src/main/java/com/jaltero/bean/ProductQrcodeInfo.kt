package com.jaltero.bean

/**
 * What a product label's QR code stands for (RestAPI.getProductsQrcode): the product.
 */
class ProductQrcodeInfo(
        var item: Item? = null
)
