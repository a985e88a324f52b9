package com.calrelio.amp_library.model.Singers

/**
 * The root object of the bundled "singers" asset.
 */
class SingersModel(var singers: List<Singer> = ArrayList())
