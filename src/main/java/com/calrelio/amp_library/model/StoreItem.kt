package com.calrelio.amp_library.model

/**
 * One purchasable upgrade: its period label, price and the store's product id.
 */
class StoreItem(var period: String? = null, var price: String? = null, var productId: String? = null)
