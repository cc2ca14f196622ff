// Stand-in for the crash reporting SDK: reports wait in queues until a send moves them, on an
// executor, to an in-memory server; a send fails while the server is unreachable.
package crashreport

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.io.IOException
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class CrashServer {
    @JvmField val received = ArrayList<String>()
    @JvmField var reachable = true

    fun send(queue: MutableList<String>, executor: Executor): Task<Void> {
        val source = TaskCompletionSource<Void>()
        executor.execute {
            synchronized(this) {
                if (!reachable) return@execute source.setException(IOException("Crash server unreachable"))
                received.addAll(queue)
                queue.clear()
            }
            source.setResult(null)
        }
        return source.task
    }
}

class Worker(@JvmField val executor: Executor = Executors.newSingleThreadExecutor())

class ReportCoordinator(private val server: CrashServer) {
    @JvmField val reports = ArrayList<String>()

    /** Sends every queued report; the id would pick one report, null sends all. */
    fun sendReports(executor: Executor, id: String?): Task<Void> = server.send(reports, executor)
}

class CrashReporter(private val server: CrashServer, @JvmField val worker: Worker) {
    @JvmField val pendingReports = ArrayList<String>()
    @JvmField val coordinator = ReportCoordinator(server)

    companion object {
        fun sendPendingReports(reporter: CrashReporter) = reporter.server.send(reporter.pendingReports, reporter.worker.executor)
    }
}

class CrashHandler(@JvmField val reporter: CrashReporter)
