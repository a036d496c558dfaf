/*
 * Shared helpers for the tests in this package: they install services, start the activity, reach
 * the stub scanner and drain the main looper. One test checks that a route appearing after start
 * reaches the controller.
 */
package app.cast

import android.content.pm.PackageInfo
import android.os.Looper
import casting.CastController
import m0.m_2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The stub availability check only looks for this package, so installing it makes services count
 * as present.
 */
fun installServices() = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    .installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })

/** Starts the app as the host does: the launcher activity through create, start and resume. */
fun startApp(services: Boolean = true): ActivityController<MainActivity> {
    if(services)
        installServices()
    return Robolectric.buildActivity(MainActivity::class.java).create().start().resume()
}

/**
 * The same scanner the app uses while the application context stays the same.
 */
fun scanner() = m_2.i(RuntimeEnvironment.getApplication())

/**
 * Runs the tasks queued on the main looper, so posted work has finished before the checks.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsDeviceInController() {
        startApp()
        scanner().addRoute("living-room")
        idle()
        assertEquals(listOf("living-room"), CastController.get().devices.map { it.id })
    }
}
