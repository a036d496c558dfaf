/*
 * Robolectric tests that drive CastManager through the backend MainActivity puts in the shared
 * CastController, then check what it reports back there. The stubs play the device side: addRoute
 * and removeRoute make devices appear and go, and remoteDisconnect drops a session. Actions are
 * mostly followed by idle() so that work posted to the main looper has run before the checks.
 */
package app.cast

import android.content.pm.PackageManager
import casting.CastController
import casting.LoadRequest
import casting.RouteDevice
import com.google.android.gms.cast.CastDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class CastManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val controller = CastController.get()
    /**
     * Title, id, subtitle and poster all differ, so the media assertion can tell their order
     * apart.
     */
    private val request = LoadRequest("http://localhost/a.mp4", "A film", "film-1", "{\"k\":1}",
        "Part one", "http://localhost/a.png")

    /**
     * Throws unless an activity has been created, since only MainActivity.onCreate sets the
     * backend.
     */
    private fun backend() = controller.backend!!

    /**
     * The session currently open in the stub framework, through its one context per application
     * context, or null when there is none.
     */
    private fun deviceSession() = t4.b_2.e(app).c().c()

    /** Starts the app with a device in reach and connects to it. */
    private fun connectTo(id: String): ActivityController<MainActivity> {
        val activity = startApp()
        scanner().addRoute(id)
        idle()
        // single() fails the test unless discovery listed exactly one device.
        backend().connect(controller.devices.single()) { _, _ -> }
        idle()
        return activity
    }

    @Test
    fun castSupportFollowsTvAndServices() {
        // The stub availability check gives 1 until installServices adds the package, so cast is
        // off here.
        assertFalse(CastManager.isCastSupported(app))
        installServices()
        assertTrue(CastManager.isCastSupported(app))
        // The leanback feature marks a TV, and cast support turns off even with services
        // installed.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        assertFalse(CastManager.isCastSupported(app))
    }

    @Test
    fun discoveryListsKnownAndLaterRoutes() {
        // Added before start, when no scanner callback is registered, so it can only be found
        // among the scanner's existing routes.
        scanner().addRoute("kitchen")
        startApp()
        val later = scanner().addRoute("hall")
        idle()
        assertEquals(listOf("kitchen", "hall"), controller.devices.map { it.id })
        assertTrue(backend().isDeviceAvailable(controller.devices[0]))
        // A device with no route counts as unavailable.
        assertFalse(backend().isDeviceAvailable(RouteDevice(null, null)))
        scanner().removeRoute(later)
        idle()
        assertEquals(listOf("kitchen"), controller.devices.map { it.id })
    }

    @Test
    fun routeWithoutCastDeviceIgnoredAndRepeatedRouteListedOnce() {
        startApp()
        // The extras of this route carry no id, so no cast device comes from it. The repeated
        // kitchen route below shares the first route's id and must not add a second entry.
        scanner().addRoute(null)
        scanner().addRoute("kitchen")
        scanner().addRoute("kitchen")
        idle()
        assertEquals(listOf("kitchen"), backend().getDevices().map { it.id })
    }

    @Test
    fun connectStartsSessionAndDeviceWithoutRouteFails() {
        startApp()
        scanner().addRoute("kitchen")
        idle()
        val answers = mutableListOf<Boolean>()
        backend().connect(controller.devices[0]) { ok, _ -> answers.add(ok) }
        idle()
        assertEquals("kitchen", controller.sessionDevice?.id)
        assertTrue(controller.sessionConnected)
        assertTrue(backend().isDeviceConnected(controller.devices[0]))
        // This has the same id as the listed device but no route, so connect answers false.
        backend().connect(RouteDevice(CastDevice("kitchen"), null)) { ok, _ -> answers.add(ok) }
        idle()
        assertEquals(listOf(true, false), answers)
    }

    @Test
    fun playLoadsRequestAndEmptyUrlSendsNothing() {
        connectTo("kitchen")
        // An empty url loads nothing, so the client's media info stays null.
        backend().issuePlayRequest(LoadRequest("", "A film", "film-1", "{}", "", ""))
        assertNull(deviceSession()!!.q()!!.g())
        backend().issuePlayRequest(request)
        idle()
        assertTrue(controller.playing)
        assertEquals(listOf("http://localhost/a.mp4", "A film", "http://localhost/a.png", "film-1",
            "Part one"), controller.media)
        // 2 is the state the stub client sets after a load with autoplay, and its q() reads that
        // state as playing.
        assertEquals(2, controller.playerState)
        assertEquals("{\"k\":1}", controller.extra)
    }

    @Test
    fun playPausePauseAndSeekReachController() {
        connectTo("kitchen")
        backend().issuePlayRequest(request)
        // Toggles: the first call after the autoplaying load pauses, and the second plays again.
        backend().playPause()
        idle()
        assertFalse(controller.playing)
        // 3 is the stub client's paused state.
        assertEquals(3, controller.playerState)
        backend().playPause()
        idle()
        assertTrue(controller.playing)
        backend().pause()
        // The stub re-reports the current state with the new position, so seeking leaves playback
        // paused.
        backend().seek(5000)
        idle()
        assertFalse(controller.playing)
        assertEquals(5000L, controller.position)
    }

    @Test
    fun volumeComesBackToController() {
        connectTo("kitchen")
        // The stub session stores the level and calls its listeners at once, so the value checked
        // is the one reported back.
        backend().setVolume(0.25F)
        idle()
        assertEquals(0.25F, controller.volume)
    }

    @Test
    fun disconnectEndsSession() {
        connectTo("bedroom")
        backend().issuePlayRequest(request)
        idle()
        backend().disconnect(controller.sessionDevice!!)
        idle()
        assertNull(controller.sessionDevice)
        // The id of the last device is kept after the session is cleared.
        assertEquals("bedroom", controller.lastDeviceId)
        assertFalse(controller.playing)
        assertNull(deviceSession())
        backend().connect(controller.devices.single()) { _, _ -> }
        idle()
        // Dropping the session from the device side must clear it the same way a local disconnect
        // does.
        deviceSession()!!.remoteDisconnect(0)
        idle()
        assertNull(controller.sessionDevice)
        assertEquals("bedroom", controller.lastDeviceId)
    }

    @Test
    fun routeInUseRemovedClearsSession() {
        connectTo("garage")
        // Removes the only route, the one the session is on.
        scanner().removeRoute(scanner().l().single())
        idle()
        assertNull(controller.sessionDevice)
        assertEquals("garage", controller.lastDeviceId)
    }

    @Test
    fun pauseStopsDiscoveryAndDestroyDetachesMedia() {
        val activity = connectTo("kitchen")
        backend().issuePlayRequest(request)
        idle()
        activity.pause()
        // Discovery stopped on pause, so this route must not be listed.
        scanner().addRoute("hall")
        idle()
        assertEquals(listOf("kitchen"), backend().getDevices().map { it.id })
        activity.stop().destroy()
        // After destroy, this pause no longer reaches the controller, so playing stays true.
        deviceSession()!!.q()!!.G()
        idle()
        assertTrue(controller.playing)
    }

    @Test
    fun everyCallIsNoOpBeforeInitialize() {
        // Without the services package, initialize never runs, yet the backend is still set.
        startApp(services = false)
        scanner().addRoute("kitchen")
        idle()
        val device = RouteDevice(CastDevice("kitchen"), null)
        var answered = false
        backend().connect(device) { _, _ -> answered = true }
        idle()
        assertTrue(backend().getDevices().isEmpty())
        assertFalse(backend().isDeviceConnected(device))
        assertFalse(answered)
    }
}
