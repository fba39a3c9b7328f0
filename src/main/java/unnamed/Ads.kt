package unnamed

import android.app.Application
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.google.android.material.chip.ChipGroup
import java.lang.ref.WeakReference
import java.util.ArrayList
import promo.ads.core.data.LocalConfig
import promo.ads.core.widget.view.GiftSwitchView
import subwoofer.bassbooster.bassboosterapp.bass.booster.pro.MainActivity
import subwoofer.bassbooster.bassboosterapp.bass.booster.pro.data.Prefs

interface RecommendedAppsListener {
    fun onRecommendedAppsChanged(arrayList: ArrayList<*>)
}

/** Callbacks: ads start after consent (10), consent form step (6), frequency chips (8), remove-ads purchase. */
class Callback private constructor(
    private val type: Int,
    private val activity: MainActivity,
    private val target: Any?,
    private val purchaseCallback: PurchaseCallback? = null,
) : Runnable, ChipGroup.OnCheckedStateChangeListener {
    constructor(activity: MainActivity, activityRef: ActivityRef, type: Int) : this(type, activity, activityRef)
    constructor(activity: MainActivity, next: Callback, type: Int) : this(type, activity, next)
    constructor(type: Int, values: Array<String>, activity: MainActivity) : this(type, activity, values)
    constructor(billing: BillingManager, purchaseCallback: PurchaseCallback, activity: MainActivity) :
        this(0, activity, billing, purchaseCallback)

    override fun run() {
        when (type) {
            10 -> AdInitializer.instance.initialize()
            6 -> ServiceLocator.factory.get(activity).loadAndShowFormIfRequired(activity, target as Callback)
            else -> (target as BillingManager).purchase(activity, REMOVE_ADS, purchaseCallback!!)
        }
    }

    /** The checked chip's id indexes the frequency values. */
    override fun onCheckedChanged(group: ChipGroup, checkedIds: List<Int>) {
        val index = checkedIds.firstOrNull() ?: return
        Prefs.setBassFrequency((target as Array<*>)[index] as String)
        activity.bassBoostService?.applySettings()
    }
}

const val REMOVE_ADS = "bassbooster.remove.ads"

/** A failed consent update is logged; the app goes on without it. */
class ErrorCallback(type: Int, callback: Callback) : ConsentErrorListener {
    override fun onConsentInfoUpdateFailure(message: String) {
        Log.e("Consent", "Consent information update failed: $message")
    }
}

/** Hands a loaded banner to the main activity; the companion reaches the analytics service. */
class Tracker(type: Int, private val activity: MainActivity) {
    fun onBannerLoaded(view: BannerAdView) {
        activity.adView = view
    }

    companion object {
        val analytics: Analytics
            get() = Analytics.instance!!
    }
}

/** Puts a loaded banner into the ad layout, if the layout still exists. */
class BannerAdListener(
    private val tracker: Tracker,
    private val view: BannerAdView,
    private val layoutRef: WeakReference<ViewGroup>,
) : AdListener {
    override fun onAdLoaded() {
        val layout = layoutRef.get() ?: return
        layout.removeAllViews()
        layout.addView(view)
        tracker.onBannerLoaded(view)
    }
}

/** Opens the store page of the app that the gift view shows. */
class GiftClickListener(private val view: GiftSwitchView, private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        view.shownApp?.let { PackageUtils.openStorePage(activity, it) }
    }
}

/** Starts the ads service off the main thread. */
class BackgroundTask(type: Int, private val application: Application, private val activity: MainActivity) : Runnable {
    override fun run() = AdInitializer.instance.initialize()
}

/** Billing events: an owned remove-ads product removes the ads for good. */
class BillingHandler(type: Int, private val activity: MainActivity) : BillingEvents {
    override fun onProductPurchased(productId: String) {
        if (productId == REMOVE_ADS) {
            LocalConfig.instance.setAdsRemoved(true)
            activity.updateRemoveAdsMenu()
        }
    }

    override fun onBillingError(code: Int, error: Throwable?) {
        Log.e("BillingHandler", "Billing error $code", error)
    }
}

class PurchaseCallback(type: Int) : PurchaseListener {
    override fun onPurchaseFlowFinished(productId: String, paid: Boolean) {
        Log.i("Purchase", "$productId paid: $paid")
    }
}
