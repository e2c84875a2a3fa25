/*
 * These image callbacks put an image fetched by the api layer into a row's icon through
 * ImageViewUtils. The icon is fixed when the listener is built.
 */
package com.payu.ui.model.adapters

import android.widget.ImageView
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.models.ImageDetails
import com.payu.ui.model.adapters.viewholders.ClosedLoopWalletViewHolder
import com.payu.ui.model.utils.ImageViewUtils

/** Puts the image the api layer fetched into a row's icon. */
open class IconImageListener(private val icon: ImageView) : OnFetchImageListener {
    override fun onImageGenerated(result: ImageDetails) = ImageViewUtils.setImage(icon, result)
}

/**
 * Each holder-specific class only passes its holder's ivPaymentOptionIcon, so all four act exactly
 * as IconImageListener does.
 */
class BitmapListener(holder: ClosedLoopWalletViewHolder) : IconImageListener(holder.ivPaymentOptionIcon)

class CardImageListener(holder: QuickOptionsAdapter.ViewHolder) : IconImageListener(holder.ivPaymentOptionIcon)

class SodexoImageListener(holder: QuickOptionsAdapter.ViewHolder) : IconImageListener(holder.ivPaymentOptionIcon)

class DefaultImageListener(holder: QuickOptionsAdapter.ViewHolder) : IconImageListener(holder.ivPaymentOptionIcon)
