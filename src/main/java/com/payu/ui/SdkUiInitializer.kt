package com.payu.ui

import com.payu.base.models.BaseApiLayer

/**
 * Holds the payment backend that the merchant's app hands to the checkout screens.
 */
object SdkUiInitializer {
    @JvmField
    var apiLayer: BaseApiLayer? = null

    fun getApiLayer(): BaseApiLayer? = apiLayer
}
