package casting

import com.google.android.gms.cast.CastDevice
import m0.m_2

/** A cast device and the route it was found on; a device made from a session has no route. */
class RouteDevice(val castDevice: CastDevice?, val route: m_2.i_2?) {
    /**
     * Null when the device was made without a cast device.
     */
    val id: String? get() = castDevice?.v()
}
