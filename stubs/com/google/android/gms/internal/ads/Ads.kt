// Stand-in for the ads SDK's internal result callback (zzgcx) and the receiver it forwards to
// (zzdel), which records what it gets.
package com.google.android.gms.internal.ads

import adsupport.AdResult

interface zzgcx<T> {
    fun zza(error: Throwable)
    fun zzb(result: T)
}

class zzdel {
    @JvmField val results = ArrayList<AdResult?>()
    @JvmField val errors = ArrayList<String?>()

    fun zza(result: AdResult?) {
        results.add(result)
    }

    fun zzb(message: String?) {
        errors.add(message)
    }
}
