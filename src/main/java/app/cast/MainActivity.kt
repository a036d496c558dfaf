/*
 * Hands one CastManager to the shared CastController as its backend, initializes it only where
 * cast is supported, and passes each later lifecycle step on to it.
 */
package app.cast

import android.app.Activity
import android.os.Bundle
import casting.CastController

class MainActivity : Activity() {

    private val castManager = CastManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CastController.get().backend = castManager
        if(CastManager.isCastSupported(this))
            castManager.initialize(this)
    }

    override fun onResume() {
        super.onResume()
        castManager.onResume()
    }

    override fun onPause() {
        super.onPause()
        castManager.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        castManager.onDestroy()
    }
}
