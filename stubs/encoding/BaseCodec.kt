// Stand-in for an encoding library's codecs: standard Base64.
package encoding

import java.util.Base64

class BaseCodec private constructor(private val encoder: Base64.Encoder) {
    fun encode(data: ByteArray): String = encoder.encodeToString(data)

    companion object {
        @JvmField val base64 = BaseCodec(Base64.getEncoder())
    }
}
