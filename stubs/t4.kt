// Stand-in for the cast session framework (cast context, session manager, session): a plain
// in-memory session on a stand-in device, run synchronously on the caller's thread;
// remoteDisconnect plays the device side dropping the app.
package t4

import android.content.Context
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.framework.media.h_2
import s4.c_2

class b_2 private constructor(private val context: Context) {
    private val sessionManager = q_2()
    private var appId: String? = null

    fun c() = sessionManager

    fun f(appId: String) {
        this.appId = appId
    }

    companion object {
        private var instance: b_2? = null

        fun e(context: Context): b_2 {
            if(instance?.context != context.applicationContext)
                instance = b_2(context.applicationContext)
            return instance!!
        }
    }
}

interface r_2<T> {
    fun a(session: T, error: Boolean)
    fun b(session: T, error: Int)
    fun c(session: T, error: Int)
    fun d(session: T, p1: String)
    fun e(session: T)
    fun f(session: T, p1: String)
    fun g(session: T, error: Int)
    fun h(session: T)
    fun i(session: T, error: Int)
}

class q_2 {
    private var session: e_2? = null
    private val listeners = mutableListOf<r_2<e_2>>()

    fun c() = session

    fun a(listener: r_2<e_2>, type: Class<e_2>) {
        listeners.add(listener)
    }

    fun e(listener: r_2<e_2>, type: Class<e_2>) {
        listeners.remove(listener)
    }

    /**
     * The stop flag is ignored here. In the real session manager, that flag decides whether the
     * receiver app is stopped as well.
     */
    fun b(stop: Boolean) {
        val ended = session ?: return
        ended.connected = false
        session = null
        for(listener in listeners.toList()) {
            listener.e(ended)
            listener.i(ended, 0)
        }
    }

    internal fun start(device: CastDevice) {
        val started = e_2(device)
        session = started
        for(listener in listeners.toList()) {
            listener.h(started)
            listener.f(started, device.v())
        }
    }
}

class e_2(private val device: CastDevice) {
    internal var connected = true
    private val client = h_2()
    private val listeners = mutableListOf<c_2.d_2>()
    private var volume = 0.0

    fun p(): CastDevice? = device

    fun c() = connected

    fun q(): h_2? = client

    fun o(listener: c_2.d_2) {
        listeners.add(listener)
    }

    fun t(listener: c_2.d_2) {
        listeners.remove(listener)
    }

    fun r() = volume

    fun s() = false

    fun u(volume: Float) {
        this.volume = volume.toDouble()
        for(listener in listeners.toList())
            listener.f()
    }

    fun remoteDisconnect(error: Int) {
        for(listener in listeners.toList())
            listener.b(error)
    }
}
