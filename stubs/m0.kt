// Stand-in for the media route scanner: routes live in memory; addRoute and removeRoute play the
// device side, making a stand-in cast device's route appear and go.
package m0

import android.content.Context
import android.os.Bundle
import com.google.android.gms.cast.CastDevice

class l_2(private val categories: List<String>) {
    class a_2 {
        private val categories = mutableListOf<String>()

        fun b(category: String) = apply { categories.add(category) }

        fun d() = l_2(categories)
    }
}

class m_2 private constructor(private val context: Context) {
    private val callbacks = mutableListOf<b_2>()
    private val routes = mutableListOf<i_2>()

    open class b_2 {
        open fun d(router: m_2?, routeInfo: i_2?) {}
        open fun g(router: m_2?, routeInfo: i_2?) {}
    }

    inner class i_2(private val extras: Bundle) {
        fun i() = extras

        fun I() {
            t4.b_2.e(context).c().start(CastDevice.G(extras) ?: return)
        }
    }

    /**
     * The selector and flags are ignored here, so every callback hears of every route. The real
     * route scanner only reports routes that match the selector.
     */
    fun b(selector: l_2, callback: b_2, flags: Int) {
        callbacks.add(callback)
    }

    fun q(callback: b_2) {
        callbacks.remove(callback)
    }

    fun l() = routes.toList()

    fun x(reason: Int) {
        t4.b_2.e(context).c().b(true)
    }

    fun addRoute(deviceId: String?): i_2 {
        val route = i_2(Bundle().apply { putString(CastDevice.EXTRA_ID, deviceId) })
        routes.add(route)
        for(callback in callbacks.toList())
            callback.d(this, route)
        return route
    }

    fun removeRoute(route: i_2) {
        routes.remove(route)
        for(callback in callbacks.toList())
            callback.g(this, route)
    }

    companion object {
        private var instance: m_2? = null

        fun i(context: Context): m_2 {
            if(instance?.context != context.applicationContext)
                instance = m_2(context.applicationContext)
            return instance!!
        }
    }
}
