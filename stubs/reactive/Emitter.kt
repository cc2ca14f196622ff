// Stand-in for a reactive stream's emitter: it records what it is given.
package reactive

class Emitter {
    @JvmField val received = ArrayList<Any?>()

    fun onNext(value: Any?) {
        received.add(value)
    }
}
