// Stand-in for the cast device and its media classes: a device is its id, carried in a route's
// extras; media info and load requests are plain values.
package com.google.android.gms.cast

import android.os.Bundle
import s4.g_2

class CastDevice(private val id: String) {
    fun v() = id

    companion object {
        internal const val EXTRA_ID = "cast_device_id"

        fun G(extras: Bundle?) = extras?.getString(EXTRA_ID)?.let { CastDevice(it) }
    }
}

class MediaInfo(private val contentId: String, private val streamType: Int,
                private val metadata: g_2?) {
    fun M() = metadata

    fun F() = contentId

    fun H() = ""

    class a_2(private val contentId: String) {
        private var streamType = 0
        private var metadata: g_2? = null

        fun c(streamType: Int) = apply { this.streamType = streamType }

        fun b(metadata: g_2) = apply { this.metadata = metadata }

        fun a() = MediaInfo(contentId, streamType, metadata)
    }
}

class d_2(val autoplay: Boolean, val mediaInfo: MediaInfo?) {
    class a_2 {
        private var autoplay = false
        private var mediaInfo: MediaInfo? = null

        fun e(autoplay: Boolean) = apply { this.autoplay = autoplay }

        fun j(mediaInfo: MediaInfo) = apply { this.mediaInfo = mediaInfo }

        fun a() = d_2(autoplay, mediaInfo)
    }
}
