// Stand-in for the pay SDK's package config (billing, not rebuilt).
package pkgconfig

class PkgConfig(private val pkgId: String, private val paid: Boolean, private val info: Info?) {
    class Info(private val channel: String) {
        fun channel() = channel
    }

    fun pkgId() = pkgId

    fun isPaid() = paid

    fun info() = info
}
