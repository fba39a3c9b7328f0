package subwoofer.bassbooster.bassboosterapp.bass.booster.pro

import android.content.Context
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.view.View
import androidx.lifecycle.Lifecycle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import promo.ads.core.data.LocalConfig
import promo.ads.core.data.RemoteConfig
import unnamed.REMOVE_ADS
import unnamed.ServiceLocator

/** Banner, recommended apps, remove ads, and the consent update that starts the ads. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    @After
    fun noBanner() {
        RemoteConfig.instance.bannerEnabled = false
        RemoteConfig.instance.bannerUnitId = ""
    }

    @Test
    @Config(qualifiers = "w700dp-h800dp")
    fun bannerLoadsOnceIntoTheAdLayout() {
        RemoteConfig.instance.bannerEnabled = true
        RemoteConfig.instance.bannerUnitId = "unit-1"
        val controller = launchMainActivity()
        val adView = controller.get().adView!!
        // 700 dp wide: round(700 / 728 * 90) = 87 dp, under the cap of 15% of 800 dp
        assertEquals(listOf(700, 87, true), adView.getAdSize()!!.run { listOf(width, height, adaptive) })
        assertSame(adView, controller.get().adLayout.getChildAt(0))
        controller.pause().resume()
        assertEquals(listOf("loadAd unit-1", "pause", "resume"), logs("Ads"))
    }

    @Test
    fun noBannerWithoutUnitIdOrWhenDisabledOrRemoved() {
        RemoteConfig.instance.bannerEnabled = true
        assertNull(launchMainActivity().get().adView)
        RemoteConfig.instance.bannerEnabled = false
        RemoteConfig.instance.bannerUnitId = "unit-1"
        assertNull(launchMainActivity().get().adView)
        assertTrue(logs("Ads").isEmpty())
        LocalConfig.instance.setAdsRemoved(true)
        assertEquals(View.GONE, launchMainActivity().get().adLayout.visibility)
    }

    @Test
    fun recommendedAppsShowTheGiftThatOpensTheShownApp() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = "com.android.vending" })
        val activity = launchMainActivity().get()
        val drawerItem = activity.binding.navView.menu.findItem(R.id.recommendedAppsItem)
        val giftItem = { activity.binding.toolbar.menu.findItem(R.id.ml_menu_gift) }
        activity.onRecommendedAppsChanged(arrayListOf("app.one", "app.two"))
        idle()
        assertTrue(drawerItem.isVisible && giftItem().isVisible)
        val gift = activity.giftView!!
        gift.future!!.cancel(false)
        gift.executor!!.submit {}.get()
        idle()
        assertEquals("app.one", gift.text)
        gift.rotateTask.run()
        idle()
        assertEquals("app.two", gift.text)
        giftItem().actionView!!.performClick()
        assertEquals("market://details?id=app.two", shadowOf(activity).nextStartedActivity.dataString)
        activity.onRecommendedAppsChanged(arrayListOf<String>())
        idle()
        assertFalse(drawerItem.isVisible || giftItem().isVisible)
    }

    private val MainActivity.optionsItem get() = binding.toolbar.menu.findItem(R.id.removeAdsItem)
    private val MainActivity.drawerItem get() = binding.navView.menu.findItem(R.id.removeAdsItem)

    @Test
    fun menuAndDrawerStartAnUnpaidPurchase() = with(launchMainActivity().get()) {
        onOptionsItemSelected(optionsItem)
        binding.navView.menu.performIdentifierAction(R.id.removeAdsItem, 0)
        val events = listOf("IBillingHandler/isIabServiceNotAvailable", "Purchase/start", "MainActivity/remove_ads")
        assertEquals(events + events.drop(1), logs("Analytics"))
        assertEquals(List(2) { "$REMOVE_ADS paid: false" }, logs("Purchase"))
        assertTrue(optionsItem.isVisible && drawerItem.isVisible && !LocalConfig.instance.isAdsRemoved())
    }

    @Test
    fun ownedProductRemovesTheAds() = with(launchMainActivity().get()) {
        bp.purchaseCompleted(REMOVE_ADS)
        idle()
        assertTrue(LocalConfig.instance.isAdsRemoved())
        assertFalse(optionsItem.isVisible || drawerItem.isVisible)
        assertEquals(View.GONE, adLayout.visibility)
    }

    @Test
    fun noPurchaseWithoutBillingAndErrorWhenQueueingFails() {
        val controller = launchMainActivity()
        val activity = controller.get()
        val client = activity.bp.billingClient!!
        activity.bp.billingClient = null
        activity.onOptionsItemSelected(activity.optionsItem)
        assertTrue(logs("Purchase").isEmpty())
        activity.bp.billingClient = client
        client.endConnection()
        activity.onOptionsItemSelected(activity.optionsItem)
        assertEquals(listOf("Billing error 110"), logs("BillingHandler"))
        controller.pause().stop().destroy()
        assertNull(activity.bp.billingClient)
    }

    private fun consentSettled(activity: MainActivity) {
        ServiceLocator.factory.get(activity).connection.starter.executor.submit {}.get()
        idle()
    }

    @Test
    fun consentUpdateSucceedsAndStartsTheAds() {
        val activity = launchMainActivity().get()
        consentSettled(activity)
        val connection = ServiceLocator.factory.get(activity).connection
        assertTrue(connection.started)
        assertEquals(25, connection.params!!.flags)
        assertEquals(2, logs("AdInitializer").size)
    }

    @Test
    fun failedConsentUpdateIsLoggedAndTheAppStarts() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)
        shadowOf(connectivity as ConnectivityManager).setActiveNetworkInfo(null)
        val activity = launchMainActivity().get()
        consentSettled(activity)
        assertEquals(listOf("Consent information update failed: no network"), logs("Consent"))
        assertEquals(1, logs("AdInitializer").size)
        assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
    }
}
