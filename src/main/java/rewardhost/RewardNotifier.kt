package rewardhost

import android.content.Context
import app.ui.MultiTypeHandler
import database.DbReference

/**
 * Shows daily rewards in `context`: it listens to a reference's children through a
 * MultiTypeHandler role 1, which reacts to the "dailyReward" child.
 */
class RewardNotifier(@JvmField val context: Context) {
    fun listen(reference: DbReference) {
        reference.addChildListener(MultiTypeHandler(this, 1))
    }
}
