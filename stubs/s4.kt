// Stand-in for the cast framework's data classes: cast listener, control category, media
// metadata and seek options, kept in memory.
package s4

import b5.a_2

class c_2 {
    open class d_2 {
        open fun f() {}
        open fun b(error: Int) {}
    }
}

object d_2 {
    fun a(appId: String) = "com.google.android.gms.cast.CATEGORY_CAST/$appId"
}

class g_2(private val type: Int) {
    private val strings = mutableMapOf<String, String>()
    private val images = mutableListOf<a_2>()

    fun H(key: String, value: String) {
        strings[key] = value
    }

    fun F(key: String) = strings[key]

    fun b(image: a_2) {
        images.add(image)
    }

    fun G() = images.isNotEmpty()

    fun v(): List<a_2> = images
}

class h_2(val position: Long) {
    class a_2 {
        private var position = 0L

        fun c(position: Long) = apply { this.position = position }

        fun a() = h_2(position)
    }
}
