// Stand-in for the realtime database's data snapshot: a reference and the plain data under it.
package databasedata

import com.google.gson.Gson
import database.DbReference

class ChildSnapshot(@JvmField val ref: DbReference, @JvmField val value: Any?) {
    fun <T> toValue(type: Class<T>): T? = gson.fromJson(gson.toJsonTree(value), type)

    companion object {
        private val gson = Gson()
    }
}
