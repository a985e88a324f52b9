package com.calrelio.amp_library.model.Singers

/**
 * One country entry of the bundled "singers" asset.
 */
class Singer(var nation: String? = null, var singersInfo: List<SingersInfo>? = null)
