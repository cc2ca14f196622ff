// Stand-in for the realtime database's write-location check: a path is at most 768 UTF-8 bytes
// and 32 keys deep, the keys of a written map included.
package databasecheck

import database.DbException

class PathValidator {
    lateinit var parts: MutableList<String>
    var byteLength = 0

    fun checkLength() {
        if (byteLength > 768 || parts.size > 32) {
            throw DbException("Path too long or too deep (" + byteLength + " bytes, " + parts.size + " keys): " + parts.joinToString("/"))
        }
    }

    fun validate(value: Any?) {
        if (value !is Map<*, *>) return
        for ((key, child) in value) {
            val length = utf8Length(key as String) + 1
            parts.add(key)
            byteLength += length
            checkLength()
            validate(child)
            parts.removeAt(parts.size - 1)
            byteLength -= length
        }
    }

    companion object {
        fun utf8Length(text: CharSequence) = text.toString().toByteArray(Charsets.UTF_8).size
    }
}
