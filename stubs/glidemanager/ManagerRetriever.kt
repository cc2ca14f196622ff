// Stand-in for Glide's request-manager retriever: one manager for the application, and one for
// each activity or fragment, kept on a ManagerFragment added to that host.
package glidemanager

import android.app.Activity
import android.app.Fragment
import android.app.FragmentManager
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import app.ui.MultiTypeHandler
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import fragments.FragmentRegistry
import fragments.HostActivity
import fragments.HostFragment

/**
 * Hands out request managers: one cached manager for the application, and one per host, kept on a
 * tagged headless fragment.
 */
class ManagerRetriever(@JvmField val experiments: MultiTypeHandler) {
    @JvmField val supportFragmentViews = HashMap<View, HostFragment>()
    @JvmField val fragmentViews = HashMap<View, Fragment>()
    @JvmField val lifecycleRetriever = LifecycleRetriever()
    private var applicationManager: RequestManager? = null

    /**
     * Always returns the application manager, unlike Glide, which sends an activity context on the
     * main thread to that activity's manager.
     */
    fun managerForContext(context: Context): RequestManager = synchronized(this) {
        applicationManager ?: RequestManager(Glide.get(context), context.applicationContext).also { applicationManager = it }
    }

    fun managerForActivity(activity: Activity) = managerOn(activity.fragmentManager, activity)

    fun managerForFragmentActivity(activity: HostActivity) = managerOn(activity.fragmentManager, activity)

    /**
     * Ignores the fragment and visibility and returns the activity's manager, unlike Glide, which
     * gives each fragment its own.
     */
    fun managerForFragment(activity: Activity, fragments: FragmentManager, fragment: Fragment, visible: Boolean) =
        managerOn(fragments, activity)

    fun managerForSupportFragment(context: Context, registry: FragmentRegistry, fragment: HostFragment, visible: Boolean) =
        lifecycleRetriever.getOrCreate(context, Glide.get(context), registry, registry, visible)

    private fun managerOn(fragments: FragmentManager, context: Context): RequestManager {
        var holder = fragments.findFragmentByTag(TAG) as ManagerFragment?
        if (holder == null) {
            holder = ManagerFragment()
            fragments.beginTransaction().add(holder, TAG).commitNowAllowingStateLoss()
        }
        return holder.requestManager ?: RequestManager(Glide.get(context), context).also { holder.requestManager = it }
    }

    companion object {
        private const val TAG = "glide.manager"

        fun findActivity(context: Context): Activity? = when (context) {
            is Activity -> context
            is ContextWrapper -> findActivity(context.baseContext)
            else -> null
        }

        fun collectSupportFragments(fragments: Collection<HostFragment>, views: MutableMap<View, HostFragment>) {
            for (fragment in fragments) {
                fragment.view?.let { views[it] = fragment }
                collectSupportFragments(fragment.childRegistry().store.allFragments(), views)
            }
        }

        fun collectFragments(fragments: FragmentManager, views: MutableMap<View, Fragment>) {
            for (fragment in fragments.fragments) {
                fragment.view?.let { views[it] = fragment }
                collectFragments(fragment.childFragmentManager, views)
            }
        }
    }
}

/** Keeps one request manager per lifecycle. */
class LifecycleRetriever {
    private val managers = HashMap<Any, RequestManager>()

    fun getOrCreate(context: Context, glide: Glide, lifecycle: Any, registry: FragmentRegistry, visible: Boolean) =
        synchronized(this) { managers.getOrPut(lifecycle) { RequestManager(glide, context) } }
}

/** A headless fragment that holds its host's request manager. */
class ManagerFragment : Fragment() {
    @JvmField var requestManager: RequestManager? = null
    @JvmField val treeNode = MultiTypeHandler(this, 2)
}
