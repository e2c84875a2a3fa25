package com.payu.ui.model.utils

import android.widget.ImageView
import com.payu.base.models.ImageDetails

object ImageViewUtils {

    /** Shows the image the api layer generated; without one the view keeps its current image. */
    fun setImage(imageView: ImageView?, imageDetails: ImageDetails?) {
        // A resource id of 0 counts as no image, so it never clears the view.
        imageDetails?.imageResId?.takeIf { it != 0 }?.let { imageView?.setImageResource(it) }
    }
}
