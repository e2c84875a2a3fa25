package com.payu.ui.model.models

import androidx.annotation.DrawableRes

/**
 * What a tooltip shows: the text of a text tooltip, or the image of an image tooltip.
 */
data class ToolTipModel(val text: String? = null, @DrawableRes val imageRes: Int = 0)
