package com.payu.ui.model.models

/**
 * A tooltip's title, message and optional picture.
 */
open class ToolTipModel(val title: String?, val message: String?, val drawable: Int? = null)

/**
 * The tooltip of an add-card field.
 */
class TooltipInfo(title: String?, message: String?, drawable: Int?) : ToolTipModel(title, message, drawable)
