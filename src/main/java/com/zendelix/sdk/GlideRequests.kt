package com.zendelix.sdk

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.target.Target

/**
 * The request manager that [OAGlide] hands out: Glide's own for a context, fragment or activity,
 * which can also load [OAImage]s and [com.zendelix.sdk.api.socialshareimage.SocialShareImage]s.
 */
class GlideRequests internal constructor(val requestManager: RequestManager) {

    fun load(model: Any?): RequestBuilder<Drawable> = requestManager.load(model)

    fun asBitmap(): RequestBuilder<Bitmap> = requestManager.asBitmap()

    fun asDrawable(): RequestBuilder<Drawable> = requestManager.asDrawable()

    fun clear(view: View) = requestManager.clear(view)

    fun clear(target: Target<*>?) = requestManager.clear(target)
}
