// Stand-in for the device's media player (one per session): it loads, plays, pauses and seeks in
// memory and tells its callbacks and progress listeners at once.
package com.google.android.gms.cast.framework.media

import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.d_2

class h_2 {
    private val callbacks = mutableListOf<a_2>()
    private val progressListeners = mutableListOf<e_2>()
    private var mediaInfo: MediaInfo? = null
    private var status: Status? = null
    private var position = 0L

    open class a_2 {
        open fun c() {}
        open fun g() {}
    }

    fun interface e_2 {
        fun a(progress: Long, duration: Long)
    }

    class Status(private val state: Int) {
        fun O() = state
    }

    fun z(callback: a_2) {
        callbacks.add(callback)
    }

    fun J(callback: a_2) {
        callbacks.remove(callback)
    }

    fun c(listener: e_2, interval: Long) {
        progressListeners.add(listener)
    }

    fun B(listener: e_2) {
        progressListeners.remove(listener)
    }

    fun s(request: d_2) {
        mediaInfo = request.mediaInfo
        position = 0
        update(if(request.autoplay) 2 else 3, true)
    }

    fun v() = update(2)

    fun t() = update(3)

    fun G() = update(3)

    fun F(options: s4.h_2) {
        position = options.position
        update(status?.O() ?: 0)
    }

    fun g() = mediaInfo

    fun h() = status

    fun q() = status?.O() == 2

    fun d() = position

    private fun update(state: Int, loaded: Boolean = false) {
        status = Status(state)
        for(callback in callbacks.toList()) {
            if(loaded)
                callback.c()
            callback.g()
        }
        for(listener in progressListeners.toList())
            // Here the duration is always 0, and listeners hear of every state change rather than
            // at their interval. The real media client reports the stream's duration on that
            // interval.
            listener.a(position, 0)
    }
}
