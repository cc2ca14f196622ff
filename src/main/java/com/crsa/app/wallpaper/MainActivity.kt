package com.crsa.app.wallpaper

import android.os.Bundle
import appcore.AppContextProvider
import database.Repo
import fragments.HostActivity
import rewardhost.RewardNotifier

/**
 * The launcher: shares the application context and has a RewardNotifier watch the "users" data for
 * daily rewards.
 */
class MainActivity : HostActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppContextProvider.context = applicationContext
        RewardNotifier(this).listen(Repo.shared.reference("users"))
    }
}
