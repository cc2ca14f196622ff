/*
 * Robolectric tests of the daily reward flow. Each test starts MainActivity, which registers a
 * RewardNotifier on "users", then writes into Repo.shared as the server would. Repo raises its
 * child events synchronously inside the write, so the dialog, the event log and the notified flag
 * can be checked on the next line. Repo.shared and EventTracker.events outlive a single test, so
 * clear() must run first.
 */
package app.ui

import android.app.Activity
import android.app.AlertDialog
import android.widget.TextView
import com.crsa.app.wallpaper.MainActivity
import com.crsa.app.wallpaper.R
import database.DbException
import database.Repo
import databasecore.DbPath
import databasedata.ChildSnapshot
import glidemanager.ManagerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import rewardhost.RewardNotifier
import tracking.EventTracker
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DailyRewardTest {
    private val repo = Repo.shared
    private val rewardPath = DbPath(listOf("users", "dailyReward"))
    /**
     * A file URI to a real drawable: the Glide stub reads any URL's bytes, so this image decodes
     * without network access.
     */
    private val image = File("src/main/res/drawable/gem.png").toURI().toString()

    @Before
    fun clear() {
        repo.data = null
        // Listeners registered by earlier tests' activities would otherwise still react to this
        // test's writes and show extra dialogs.
        repo.listeners.clear()
        EventTracker.events.clear()
    }

    /** Writes a reward as the server would. */
    private fun serverWrites(claimed: Boolean, notified: Boolean, resetStreak: Boolean, eventName: String, url: String = image) {
        // The amount 5.9 is expected to show as "× 5", so the shown count drops the fraction
        // instead of rounding it.
        val reward = mapOf("amount" to 5.9, "rewardTableUrl" to url)
        repo.write(rewardPath, mapOf("claimed" to claimed, "notified" to notified, "resetStreak" to resetStreak,
            "eventName" to eventName, "reward" to reward), null)
    }

    /**
     * setup() runs onCreate, which registers the notifier; the tree is empty at that point, so
     * registering raises nothing.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun text(dialog: AlertDialog, id: Int) = dialog.findViewById<TextView>(id).text.toString()

    @Test
    fun startShowsRewardDialogAndMarksNotified() {
        val activity = start()
        // A claimed reward that has not been notified is the only case expected to open a dialog
        // and log the event name.
        serverWrites(claimed = true, notified = false, resetStreak = false, eventName = "daily_reward_streak3")

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val shown = listOf(R.id.gemsCount, R.id.tvRewardText, R.id.tvContentText).map { text(dialog, it) }
        println("Dialog shows: " + shown.joinToString(" | "))
        assertTrue(dialog.isShowing)
        // The dialog must not be cancelable, so only the ok button or the close view can dismiss
        // it.
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals(listOf("× 5", activity.getString(R.string.daily_reward_earned_dialog_head),
            activity.getString(R.string.daily_reward_earned_dialog_message_add_streak)), shown)
        val background = shadowOf(dialog.window).backgroundDrawable
        // The image loaded, so the background is the decoded bitmap rather than the placeholder.
        assertNotEquals(R.drawable.image_placeholder, shadowOf(background).createdFromResId)
        assertEquals(listOf("daily_reward_streak3"), EventTracker.events)
        // The handler writes notified back as true. Repo queues that write's events behind the
        // current one, and the re-raised child now has notified true, so exactly one dialog is
        // shown.
        assertEquals(true, repo.get(DbPath(listOf("users", "dailyReward", "notified"))))
        assertEquals(1, ShadowDialog.getShownDialogs().size)

        dialog.findViewById<TextView>(R.id.okButton).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun resetStreakPlainMessageUnloggedStreak1PlaceholderAndClose() {
        val activity = start()
        // Reading this URL fails in the Glide stub, which then hands the placeholder drawable to
        // the target instead of a bitmap.
        serverWrites(claimed = true, notified = false, resetStreak = true, eventName = "daily_reward_streak1", url = "file:/missing.png")

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.daily_reward_earned_dialog_message), text(dialog, R.id.tvContentText))
        assertEquals(R.drawable.image_placeholder, shadowOf(shadowOf(dialog.window).backgroundDrawable).createdFromResId)
        // Unlike the streak3 event in the first test, a streak1 event name is expected not to be
        // logged.
        assertTrue(EventTracker.events.isEmpty())
        dialog.findViewById<android.view.View>(R.id.close).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun unclaimedStaysUnmarkedUntilClaimedNotifiedOrOtherKeyShowsNothing() {
        // Three writes that must stay silent: an unclaimed reward, a claimed reward already
        // notified, and a claimed child under another key.
        start()
        serverWrites(claimed = false, notified = false, resetStreak = false, eventName = "daily_reward_streak2")
        assertEquals(false, repo.get(DbPath(listOf("users", "dailyReward", "notified"))))
        serverWrites(claimed = true, notified = true, resetStreak = false, eventName = "daily_reward_streak2")
        repo.write(DbPath(listOf("users", "profile")), mapOf("claimed" to true), null)

        // Only the dailyReward child is handled, so no notified flag is written under profile.
        assertNull(repo.get(DbPath(listOf("users", "profile", "notified"))))
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
        assertTrue(EventTracker.events.isEmpty())

        // Changing notified from true back to false makes the child differ, so it is raised again
        // and now shows a dialog.
        serverWrites(claimed = true, notified = false, resetStreak = false, eventName = "daily_reward_streak2")
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun eachActivityKeepsOneRequestManager() {
        val hostActivity = start()
        val plainActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Adds a second listener on the same location, this time backed by a plain Activity with
        // no host base class.
        RewardNotifier(plainActivity).listen(repo.reference("users"))
        serverWrites(claimed = true, notified = false, resetStreak = false, eventName = "daily_reward_streak2")
        // Removing the reward raises onChildRemoved, so the next write counts as a new change and
        // is raised again.
        repo.write(rewardPath, null, null)
        serverWrites(claimed = true, notified = false, resetStreak = false, eventName = "daily_reward_streak2")

        // Each listener sees both claimed writes while notified is still false in its snapshot: 2
        // writes × 2 listeners gives the 4 dialogs checked below. Each activity must still end up
        // with exactly one ManagerFragment, whose request manager belongs to that activity.
        for (activity in listOf(hostActivity, plainActivity)) {
            val holders = activity.fragmentManager.fragments.filterIsInstance<ManagerFragment>()
            assertEquals(1, holders.size)
            assertSame(activity, holders[0].requestManager!!.context)
        }
        assertEquals(4, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun overlongPathFailsBeforeWrite() {
        // A reference whose middle key is 760 characters long.
        val ref = repo.reference("users/" + "k".repeat(760) + "/dailyReward")
        val handler = MultiTypeHandler(RewardNotifier(start()), 1)
        val reward = mapOf("claimed" to true, "notified" to true, "reward" to mapOf("amount" to 1.0, "rewardTableUrl" to image))

        // The handler is expected to throw DbException before writing anything, so the tree stays
        // null.
        assertThrows(DbException::class.java) { handler.onNamedEvent(ChildSnapshot(ref, reward), null) }
        assertNull(repo.data)
    }
}
