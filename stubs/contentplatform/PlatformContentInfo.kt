// Stand-in for the compat library's wrapper of a platform ContentInfo.
package contentplatform

import android.view.ContentInfo

class PlatformContentInfo(@JvmField val info: ContentInfo)
