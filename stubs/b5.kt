// Stand-in for the cast framework's web image: an image by its Uri.
package b5

import android.net.Uri

class a_2(private val uri: Uri) {
    fun C() = uri
}
