package com.calrelio.amp_library.model

/**
 * One purchasable upgrade: its period label and price.
 */
class StoreItem(var period: String? = null, var price: String? = null)
