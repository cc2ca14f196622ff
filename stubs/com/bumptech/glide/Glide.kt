// Stand-in for the Glide image loader: one Glide, its request-manager retriever, and requests that
// read a URL's bytes and decode them into a drawable for a target.
package com.bumptech.glide

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.ui.MultiTypeHandler
import glidemanager.ManagerRetriever
import java.net.URL
import java.util.concurrent.Executor

class Glide private constructor() {
    private val retriever = ManagerRetriever(MultiTypeHandler(ExperimentsBuilder()))

    companion object {
        private var glide: Glide? = null

        @JvmStatic
        fun get(context: Context): Glide = synchronized(this) { glide ?: Glide().also { glide = it } }

        @JvmStatic
        fun getRetriever(context: Context): ManagerRetriever = get(context).retriever
    }
}

/** The experiments that the retriever's options are built from, keyed by their class. */
class ExperimentsBuilder {
    @JvmField val experiments = HashMap<Class<*>, Any>()
}

class RequestManager(@JvmField val glide: Glide, @JvmField val context: Context)

interface Target {
    fun onLoadStarted(placeholder: Drawable?) {}
    fun onResourceReady(resource: Drawable?)
}

class RequestBuilder<T>(
    private val glide: Glide,
    private val manager: RequestManager,
    private val type: Class<T>,
    private val context: Context
) {
    private var model: Any? = null
    private var placeholderId = 0

    /** Loads the model, a URL. */
    fun load(model: Any?) = apply { this.model = model }

    /** Shows this drawable resource while loading and when the load fails. */
    fun placeholder(resId: Int) = apply { placeholderId = resId }

    /** An option the stand-in does not need. */
    fun f() = this

    /** Loads into the target on the executor; the placeholder stands in while loading and on failure. */
    fun into(target: Target, listener: Any?, options: RequestBuilder<T>?, executor: Executor) {
        executor.execute {
            val placeholder = if (placeholderId == 0) null else context.getDrawable(placeholderId)
            target.onLoadStarted(placeholder)
            val bitmap = try {
                val bytes = URL(model.toString()).readBytes()
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            } catch (e: Exception) {
                null
            }
            target.onResourceReady(if (bitmap == null) placeholder else BitmapDrawable(context.resources, bitmap))
        }
    }
}
