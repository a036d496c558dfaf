// Stand-in for the play-services availability check: 0 when the services package is installed.
package z4

import android.content.Context
import android.content.pm.PackageManager

object e_2 {
    fun n() = this

    /**
     * Only package presence is checked here.
     */
    fun g(context: Context) = try {
        context.packageManager.getPackageInfo("com.google.android.gms", 0)
        0
    } catch(e: PackageManager.NameNotFoundException) {
        1
    }
}
