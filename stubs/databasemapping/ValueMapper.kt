// Stand-in for the realtime database's mapping of objects to plain data (maps, lists, strings,
// numbers and booleans).
package databasemapping

import com.google.gson.Gson

object ValueMapper {
    private val gson = Gson()

    fun toPlain(value: Any?): Any? = when (value) {
        null, is String, is Number, is Boolean, is Map<*, *>, is List<*> -> value
        else -> gson.fromJson(gson.toJsonTree(value), Any::class.java)
    }
}
