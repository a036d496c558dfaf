/*
 * Keeps the cast state the app reads, in one shared instance from get(). Every property has a
 * private setter, so the backend writes into it only through the set and report methods. refresh
 * instead pulls the device list from the backend.
 */
package casting

/** The app's cast state, as the backend reports it. */
class CastController {
    var backend: CastBackend? = null
    var devices: List<RouteDevice> = emptyList()
        private set
    var sessionDevice: RouteDevice? = null
        private set
    var lastDeviceId: String? = null
        private set
    var sessionConnected = false
        private set
    var volume = 0F
        private set
    var playing = false
        private set
    var media: List<String> = emptyList()
        private set
    var playerState = 0
        private set
    var extra: String? = null
        private set
    var position = 0L
        private set
    var duration = 0L
        private set

    fun refresh() {
        // The backend's list is copied, so later changes to it don't show here. With no backend
        // set, the list becomes empty.
        devices = backend?.getDevices()?.toList() ?: emptyList()
    }

    fun setSession(device: RouteDevice?) {
        sessionDevice = device
    }

    fun setDeviceId(id: String?) {
        lastDeviceId = id
    }

    fun setConnected(connected: Boolean) {
        sessionConnected = connected
    }

    fun setVolume(device: RouteDevice?, volume: Float) {
        this.volume = volume
    }

    fun setPlaying(device: RouteDevice?, playing: Boolean) {
        this.playing = playing
    }

    /**
     * Only playing is reset here. The session device and the connected flag change only through
     * setSession and setConnected.
     */
    fun notifySessionEnded() {
        playing = false
    }

    fun setMedia(device: RouteDevice?, url: String, title: String, poster: String, id: String,
                 subtitle: String) {
        // Stored in the order url, title, poster, id, subtitle, which is not LoadRequest's
        // constructor order.
        media = listOf(url, title, poster, id, subtitle)
    }

    fun reportMediaStatus(device: RouteDevice?, state: Int, extra: String, position: Long) {
        playerState = state
        this.extra = extra
        this.position = position
    }

    /**
     * Shares position with reportMediaStatus, so whichever ran last decides it.
     */
    fun reportProgress(device: RouteDevice?, progress: Long, duration: Long) {
        position = progress
        this.duration = duration
    }

    companion object {
        private val instance = CastController()
        fun get() = instance
    }
}
