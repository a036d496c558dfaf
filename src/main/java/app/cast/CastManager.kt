/*
 * Feeds CastController from three directions: route discovery fills deviceList, session events
 * maintain selectedDevice, and remote, media and progress listeners report volume, playback state,
 * metadata and position. startDiscovery registers the session listener and the device callback,
 * and stopDiscovery removes both. A session start or issuePlayRequest attaches the remote, media
 * and progress listeners; a session end and onDestroy detach the media ones. Most CastController
 * updates are posted through mHandler onto the context's main looper, and selectedDevice is the
 * state every listener reads to tell the controller which device an update belongs to.
 */
package app.cast

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import com.butacatv.butaca_app.R
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.framework.media.h_2
import m0.l_2
import m0.m_2
import casting.CastBackend
import casting.CastController
import casting.LoadRequest
import casting.RouteDevice
import t4.b_2
import t4.e_2
import t4.q_2
import t4.r_2

/**
 * Bridges the route scanner and cast session framework to CastController. Every method except the
 * companion helpers returns early until initialize has succeeded.
 */
class CastManager : CastBackend {

    /**
     * All lateinit fields except mDeviceScanner are assigned in initialize; mDeviceScanner is
     * assigned only in startDiscovery, so stopDiscovery and connect need a prior startDiscovery
     * call.
     */
    private lateinit var mCastContext : b_2
    private lateinit var mDeviceScanner : m_2
    private lateinit var mSessionManager : q_2
    private lateinit var mMediaRouteSelector : l_2
    private lateinit var mHandler : Handler
    private lateinit var mContext : Context
    /**
     * The device of the current session, set when a session starts and cleared whenever the
     * session ends, is lost or is disconnected.
     */
    private var selectedDevice : RouteDevice? = null
    /**
     * Stays false if initialize throws, so every guarded method then does nothing.
     */
    private var initialized = false
    /**
     * Holds at most one entry per device id, because each add is preceded by removeAll on the same
     * id; a rediscovered device moves to the end.
     */
    private val deviceList = mutableListOf<RouteDevice>()

    private val deviceCallback = object : m_2.b_2() {
        override fun d(router: m_2?, routeInfo: m_2.i_2?) {
            if (routeInfo != null) {
                val castDevice = CastDevice.G(routeInfo.i())
                if (castDevice != null) {
                    deviceList.removeAll { d -> d.id == castDevice.v() }
                    val device = RouteDevice(castDevice, routeInfo)
                    deviceList.add(device)
                    // The list changes immediately, but the controller refresh runs later on the
                    // main looper.
                    mHandler.post {
                        CastController.get().refresh()
                    }
                }
            }
        }

        override fun g(router: m_2?, routeInfo: m_2.i_2?) {
            if (routeInfo != null) {
                val castDevice = CastDevice.G(routeInfo.i())
                if (castDevice != null) {
                    deviceList.removeAll { d -> d.id == castDevice.v() }
                    mHandler.post {
                        CastController.get().refresh()
                        // The removed route was the one in use
                        if (castDevice.v() == selectedDevice?.id) {
                            // The selection is cleared before the controller is told, so later
                            // listener posts report no device.
                            selectedDevice = null
                            CastController.get().setSession(null)
                            CastController.get().setDeviceId(castDevice.v())
                        }
                    }
                }
            }
        }
    }

    private val sessionListener = object : r_2<e_2> {
        override fun a(session: e_2, error: Boolean) {
            // A session without a device is ignored and leaves selectedDevice unchanged.
            val device = session.p()?: return
            session.o(remoteListener)
            // Detaching first keeps a repeated start from registering mediaCallback and
            // progressListener twice.
            detachMediaListeners()
            session.q()?.z(mediaCallback)
            session.q()?.c(progressListener, 1000)
            selectedDevice = RouteDevice(device, null)
            mHandler.post {
                CastController.get().setSession(selectedDevice)
            }
        }

        override fun h(session: e_2) {
        }

        override fun f(session: e_2, p1: String) {
            CastController.get().setConnected(true)
            // Shares the start path after marking the controller connected; the other start
            // callbacks do nothing.
            this.a(session, true)
        }

        override fun d(session: e_2, p1: String) {
        }

        // Every end path funnels here: c, g and b all delegate to this method.
        override fun i(session: e_2, error: Int) {
            // This call and the clearing of selectedDevice run at once, before the posted
            // controller updates.
            CastController.get().notifySessionEnded()
            selectedDevice = null
            session.t(remoteListener)
            detachMediaListeners()
            mHandler.post {
                CastController.get().setSession(null)
                CastController.get().setDeviceId(session.p()?.v())
            }
        }

        override fun c(session: e_2, error: Int) {
            CastController.get().setConnected(false)
            // Unlike g and b, this path also marks the controller disconnected before the shared
            // cleanup.
            this.i(session, error)
        }

        override fun e(session: e_2) {
        }

        override fun g(session : e_2, error: Int) {
            this.i(session, error)
        }

        override fun b(session: e_2, error: Int) {
            this.i(session, error)
        }
    }

    private val remoteListener = object : s4.c_2.d_2() {
        override fun f() {
            val session = mSessionManager.c()?: return
            // A muted session reports zero volume
            val volume = if(session.s()) 0F else session.r().toFloat()
            mHandler.post {
                CastController.get().setVolume(selectedDevice, volume)
            }
        }
        override fun b(error: Int) {
            // The id is read before the selection is cleared, so the lost device's id is reported.
            val deviceId = selectedDevice?.id
            mHandler.post {
                CastController.get().setSession(null)
                CastController.get().setDeviceId(deviceId)
            }
            selectedDevice = null
        }
    }

    private val mediaCallback = object : h_2.a_2() {

        override fun c() {
           super.c()
            // With no session or client nothing is reported, not even the playing state.
            val client = mSessionManager.c()?.q()?: return
            mHandler.post {
                CastController.get().setPlaying(selectedDevice, client.q())
            }
            val mediaInfo = client.g()?: return
            val metadata = mediaInfo.M()?: return
            // Prefer the url stored in the metadata, then fall back to the media info
            var contentUrl : String = metadata.F("content_url") ?: mediaInfo.H()
            if(contentUrl.isEmpty()) {
                contentUrl = mediaInfo.F()
            }
            var mediaTitle = metadata.F("com.google.android.gms.cast.metadata.TITLE")
            if(mediaTitle == null) {
                mediaTitle = ""
            }
            var mediaSubtitle = metadata.F("com.google.android.gms.cast.metadata.SUBTITLE")
            if(mediaSubtitle == null) {
                mediaSubtitle = ""
            }
            var mediaId = metadata.F("id")
            if(mediaId == null)
                mediaId = ""
            var mediaPoster = ""
            if(metadata.G()) {
                // Only the first entry of metadata.v() is used when metadata.G() is true;
                // otherwise the poster stays empty.
                mediaPoster = metadata.v()[0].C().toString()
            }
            mHandler.post {
                CastController.get().setMedia(selectedDevice, contentUrl, mediaTitle,
                    mediaPoster, mediaId, mediaSubtitle)
            }
        }

        override fun g() {
            super.g()
            val client = mSessionManager.c()?.q() ?: return
            val playerStatus = client.h()?: return

            val mediaInfo = client.g()?: return
            val metadata = mediaInfo.M()?: return
            // Defaults to an empty JSON object so reportMediaStatus always receives a string.
            var extra = metadata.F("extra")
            if(extra == null) {
                extra = "{}"
            }
            mHandler.post {
                // Status value 2 is reported as playing; any other value as not playing.
                CastController.get().setPlaying(selectedDevice, playerStatus.O() == 2)

                if(playerStatus.O() == 1) {
                    // Status value 1 also clears the media fields with empty strings before the
                    // status report.
                    CastController.get().setMedia(selectedDevice, "", "", "","","")
                }
                CastController.get().reportMediaStatus(selectedDevice, playerStatus.O(), extra,
                    client.d())
            }
        }
    }

    /**
     * Progress is posted even when there is no session; media status is added only while the
     * status value is 2.
     */
    private val progressListener =  h_2.e_2 { progress, duration ->
        mHandler.post {
            CastController.get().reportProgress(selectedDevice, progress, duration)
        }
        val client = mSessionManager.c()?.q()?: return@e_2
        val playerStatus = client.h()?: return@e_2
        if(playerStatus.O() == 2) {
            val mediaInfo = client.g()?: return@e_2
            val metadata = mediaInfo.M()?: return@e_2
            var extra = metadata.F("extra")
            if(extra == null) {
                extra = "{}"
            }
            CastController.get().reportMediaStatus(selectedDevice, playerStatus.O(), extra,
                client.d())
        }
    }

    /**
     * The cast context is created first, because the session manager and the app-id call both come
     * from it; if any step throws, the trace is printed and the manager stays uninitialized.
     */
    override fun initialize(context: Context) {
        try {
            this.mContext = context
            mCastContext = b_2.e(context)
            mHandler = Handler(context.mainLooper)
            mSessionManager = mCastContext.c()
            mMediaRouteSelector = l_2.a_2()
                .b(s4.d_2.a(getAppId(context)))
                .d()
            mCastContext.f(getAppId(context))
            initialized = true
        }
        catch (e : Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        if(!initialized)
            return
        startDiscovery()
    }

    override fun onPause(){
        if(!initialized)
            return
        stopDiscovery()
    }

    override fun onDestroy() {
        if(!initialized)
            return
        stopDiscovery()
        detachMediaListeners()
    }

    /**
     * A device counts as available only when it carries a cast device, whatever its route.
     */
    override fun isDeviceAvailable(device: RouteDevice) : Boolean {
        if(!initialized)
            return false
        return device.castDevice != null
    }

    override fun isDeviceConnected(device : RouteDevice) : Boolean {
        if(!initialized)
            return false
        // The nested if has no braces, so any mismatch falls through to false.
        if(selectedDevice != null && selectedDevice?.id == device.id)
            // Only the selected device reports connected while its session is active.
            if(mSessionManager.c() != null) {
                val session = mSessionManager.c()
                return (session?.c() ?: false)
            }
        return false
    }

    override fun issuePlayRequest(info : LoadRequest) {
        if(!initialized)
            return
        val session = mSessionManager.c()?: return
        val client = session.q()?: return
        // Requires a non-empty url and session.c() to be true; otherwise the request is silently
        // dropped.
        if(info.url.isNotEmpty() && session.c()) {
            session.o(remoteListener)
            // Drop any earlier registration before registering again
            detachMediaListeners()
            client.z(mediaCallback)
            client.c(progressListener, 1000)
            // These metadata keys are the same ones mediaCallback.c and g read back, so changing
            // one side breaks the other.
            val metadata = s4.g_2(1)
            metadata.H("content_url", info.url)
            metadata.H("com.google.android.gms.cast.metadata.TITLE", info.title)
            metadata.H("id", info.id)
            metadata.H("extra", info.extra)
            metadata.H("com.google.android.gms.cast.metadata.SUBTITLE", info.subtitle)
            // The poster image is added only for a non-empty poster url.
            if(info.poster.isNotEmpty())
                metadata.b(b5.a_2(Uri.parse(info.poster)))

            val mediaInfoBuilder = MediaInfo.a_2(info.url)
                .c(1)
                .b(metadata)
            client.s(com.google.android.gms.cast.d_2.a_2()
                .e(true)
                .j(mediaInfoBuilder.a())
                .a()
            )
        }
    }

    override fun disconnect(device: RouteDevice) {
        if(!initialized)
            return
        // Acts on mSessionManager whatever device is passed; the argument is not consulted.
        mSessionManager.b(true)
        selectedDevice = null
        mHandler.post {
            CastController.get().setSession(null)
        }
    }

    override fun seek(position: Long) {
        if(!initialized)
            return
        val client = mSessionManager.c()?.q()?: return
        client.F(s4.h_2.a_2()
            .c(position)
            .a())
    }

    override fun playPause() {
        if(!initialized)
            return
        val client = mSessionManager.c()?.q()?: return
        // Branches on client.q(), the same value mediaCallback.c reports as the playing state.
        if(client.q()) {
            client.t()
        } else {
            client.v()
        }
    }

    override fun pause() {
        if(!initialized)
            return
        val client = mSessionManager.c()?.q()?: return
        client.G()
    }

    override fun setVolume(volume: Float) {
        if(!initialized)
            return
        mSessionManager.c()?.u(volume)
    }

    /**
     * Returns the live list rather than a copy; before initialization a fresh empty list is
     * returned.
     */
    override fun getDevices(): List<RouteDevice> {
        if(!initialized)
            return mutableListOf()
        return deviceList
    }

    override fun startDiscovery() {
        if(!initialized)
            return
        // The session listener is registered here, so session events are only delivered between
        // startDiscovery and stopDiscovery.
        mSessionManager.a(sessionListener, e_2::class.java)
        mDeviceScanner = m_2.i(mContext)
        // Makes the same q call stopDiscovery makes with deviceCallback before b registers it
        // again.
        mDeviceScanner.q(deviceCallback)
        mDeviceScanner.b(mMediaRouteSelector, deviceCallback, 1)
        // Rebuilt from the scanner's current routes with the same de-duplication as
        // deviceCallback.d; one refresh is posted per cast device found.
        deviceList.clear()
        val devices = mDeviceScanner.l()
        for(routeInfo in devices) {
            val castDevice = CastDevice.G(routeInfo.i())
            if(castDevice != null) {
                deviceList.removeAll { d -> d.id == castDevice.v() }
                val device = RouteDevice(castDevice, routeInfo)
                deviceList.add(device)
                mHandler.post {
                    CastController.get().refresh()
                }
            }
        }
    }

    override fun stopDiscovery() {
        if(!initialized)
            return
        // Undoes both registrations made by startDiscovery; deviceList is kept as it is.
        mDeviceScanner.q(deviceCallback)
        mSessionManager.e(sessionListener, e_2::class.java)
    }

    override fun connect(device: RouteDevice, result: (Boolean, String?) -> Unit) {
        if(!initialized)
            return
        // Both outcomes report through the main looper and always pass a null message; success
        // only means the route existed and I() was called on it.
        mDeviceScanner.x(2)
        if(device.route != null) {
            device.route.I()
            mHandler.post {
                result(true, null)
            }
        }
        else {
            mHandler.post {
                result(false, null)
            }
        }
    }

    private fun detachMediaListeners() {
        // Does nothing without a session or client, so listeners attached to an earlier client are
        // not reached here.
        val session = mSessionManager.c()?: return
        val client = session.q()?: return
        client.J(mediaCallback)
        client.B(progressListener)
    }

    private fun getAppId(context: Context) : String {
        return context.getString(R.string.release_app_id)
    }

    companion object CastCompanion {
        /**
         * Leanback or television devices are treated as TVs.
         */
        private fun isTelevision(context: Context): Boolean {
            return context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
                    || context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEVISION)
        }

        /**
         * Returns false on a TV, when z4.e_2.n().g returns any non-zero code, or when b_2.e
         * throws; the same b_2.e call is what initialize depends on.
         */
        fun isCastSupported(context: Context) : Boolean {
            if(isTelevision(context))
                return false
            val errorCode = z4.e_2.n().g(context)
            if(errorCode != 0)
                return false
            try {
                b_2.e(context)
            }
            catch(e : Exception) {
                e.printStackTrace()
                return false
            }
            return true
        }
    }
}
