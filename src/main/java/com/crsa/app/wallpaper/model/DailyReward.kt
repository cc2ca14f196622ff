package com.crsa.app.wallpaper.model

/**
 * A daily reward as stored under users/dailyReward; the defaults make it constructible with no
 * arguments, so the database can map its plain data onto it.
 */
class DailyReward(
    var claimed: Boolean = false,
    var notified: Boolean = false,
    var resetStreak: Boolean = false,
    var eventName: String = "",
    var reward: Reward = Reward()
) {
    class Reward(var amount: Double = 0.0, var rewardTableUrl: String = "")
}
