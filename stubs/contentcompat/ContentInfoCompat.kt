// Stand-in for the compat library's ContentInfo builder interface and its result.
package contentcompat

import android.net.Uri
import android.os.Bundle
import contentplatform.PlatformContentInfo

interface ContentInfoBuilder {
    fun build(): ContentInfoHolder
    fun setFlags(flags: Int)
    fun setExtras(extras: Bundle?)
    fun setImageUri(uri: Uri?)
}

class ContentInfoHolder(@JvmField val compat: PlatformContentInfo)
