// Stand-in for the promo library's configuration. LocalConfig keeps its flags in the app's
// SharedPreferences; RemoteConfig fetches nothing and serves no banner until a test sets one.
package promo.ads.core.data

import android.content.Context
import unnamed.AppContext

class LocalConfig {
    private val prefs
        get() = AppContext.context!!.getSharedPreferences("promo_local", Context.MODE_PRIVATE)

    val counter
        get() = prefs.getInt("counter", 0)

    fun isAdsDisabled() = prefs.getBoolean("ads_disabled", false)

    fun isAdsRemoved() = prefs.getBoolean("ads_removed", false)

    fun setAdsRemoved(removed: Boolean) = prefs.edit().putBoolean("ads_removed", removed).apply()

    companion object {
        val instance = LocalConfig()
    }
}

class RemoteConfig {
    var bannerEnabled = false
    var bannerUnitId = ""

    fun getAdConfig() = AdConfig(bannerEnabled, Banner(bannerUnitId))

    class AdConfig(private val bannerEnabled: Boolean, private val banner: Banner) {
        fun isBannerEnabled() = bannerEnabled

        fun getBanner() = banner
    }

    class Banner(private val unitId: String) {
        fun getUnitId() = unitId
    }

    companion object {
        val instance = RemoteConfig()
    }
}
