package casting

import android.content.Context

/** What the app asks of a cast implementation; CastManager is the one it has. */
interface CastBackend {
    fun initialize(context: Context)
    fun onResume()
    fun onPause()
    fun onDestroy()
    fun isDeviceAvailable(device: RouteDevice): Boolean
    fun isDeviceConnected(device: RouteDevice): Boolean
    fun issuePlayRequest(info: LoadRequest)
    fun disconnect(device: RouteDevice)
    fun seek(position: Long)
    fun playPause()
    fun pause()
    fun setVolume(volume: Float)
    fun getDevices(): List<RouteDevice>
    fun startDiscovery()
    fun stopDiscovery()
    /**
     * The tests expect true on a connect, false for a device with no route, and no answer at all
     * before initialize.
     */
    fun connect(device: RouteDevice, result: (Boolean, String?) -> Unit)
}
