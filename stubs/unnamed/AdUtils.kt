// Stand-in for the promo library's helpers. It fetches no promotions: the recommended apps (package
// names) are the ones last handed to setRecommendedApps.
package unnamed

import android.content.Context
import android.os.Build
import java.util.ArrayList

object AdUtils {
    var iconDir: String? = null
    private var apps: ArrayList<*>? = null

    val recommendedApps: ArrayList<*>?
        get() = apps

    fun setRecommendedApps(list: ArrayList<*>) {
        apps = list
    }

    fun isAndroidVersionAllowed(context: Context) = Build.VERSION.SDK_INT >= 21

    fun loadPromotions(listener: RecommendedAppsListener) {
        apps?.let { listener.onRecommendedAppsChanged(it) }
    }
}
