/*
 * Runs the app's main bass-booster screen and ties it to the boost service, a banner ad, the
 * drawer and options menus, and in-app billing for removing ads. onCreate inflates the binding,
 * sets up window insets and startup tasks, requests the banner, builds the frequency chips and
 * loudness control from Prefs, then starts and binds BassBoostService and registers a broadcast
 * receiver, creating the BillingManager last. The ads-removed flag in LocalConfig decides what
 * refreshAdVisibility, updateRemoveAdsMenu and both options-menu callbacks show. onPause, onResume
 * and onDestroy pause, resume and destroy the banner, and onDestroy also ends billing, unbinds the
 * service when bound and unregisters the receiver.
 */
package subwoofer.bassbooster.bassboosterapp.bass.booster.pro

import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration.UI_MODE_NIGHT_MASK
import android.content.res.Configuration.UI_MODE_NIGHT_YES
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.chip.Chip
import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import promo.ads.core.data.LocalConfig
import promo.ads.core.data.RemoteConfig
import promo.ads.core.widget.view.GiftSwitchView
import subwoofer.bassbooster.bassboosterapp.bass.booster.pro.data.Prefs
import unnamed.ActivityMainBinding
import unnamed.ActivityRef
import unnamed.AdInitializer
import unnamed.AdUtils
import unnamed.Analytics
import unnamed.Api26WindowInsets
import unnamed.Api30WindowInsets
import unnamed.Api35WindowInsets
import unnamed.AppContext
import unnamed.AppInitializer
import unnamed.AppReceiver
import unnamed.AppStartup
import unnamed.BackgroundTask
import unnamed.BannerAdListener
import unnamed.BannerAdView
import unnamed.BannerRequest
import unnamed.BannerRequestBuilder
import unnamed.BannerSize
import unnamed.BaseActivity
import unnamed.BassBoostConnection
import unnamed.BillingHandler
import unnamed.BillingManager
import unnamed.Callback
import unnamed.CheckedChangeListener
import unnamed.ClickListener
import unnamed.CrashReporter
import unnamed.DrawerToggle
import unnamed.ErrorCallback
import unnamed.GiftClickListener
import unnamed.InitTask
import unnamed.InsetsDispatchListener
import unnamed.InsetsState
import unnamed.LaunchTask
import unnamed.LegacyWindowInsets
import unnamed.LifecycleScope
import unnamed.Logger
import unnamed.LoudnessLabelFormatter
import unnamed.NotificationPermissionUtil
import unnamed.PackageUtils
import unnamed.PermissionLauncher
import unnamed.PurchaseCallback
import unnamed.RecommendedAppsListener
import unnamed.RemoveAdsTask
import unnamed.ServiceLocator
import unnamed.ThemeUtils
import unnamed.Tracker
import unnamed.ViewBindingFactory
import unnamed.WindowInsetsHelper
import unnamed.WindowInsetsView

/**
 * Implements RecommendedAppsListener so that a new recommended-apps list can change which drawer
 * and options-menu items are visible.
 */
class MainActivity : BaseActivity(), RecommendedAppsListener {
    @JvmField
    val viewBindingFactory = ViewBindingFactory.INSTANCE
    /**
     * Created only at the end of onCreate; releaseResources and startRemoveAdsPurchase read it,
     * and lateinit access throws if they run before it is set.
     */
    lateinit var bp: BillingManager
    @JvmField
    var isReady: Boolean = false
    lateinit var binding: ActivityMainBinding
    /**
     * Looked up by id in onCreate before loadAdBanner runs, then hidden or shown by
     * refreshAdVisibility.
     */
    lateinit var adLayout: ViewGroup
    @JvmField
    var adView: BannerAdView? = null
    @JvmField
    val adRequested = AtomicBoolean(false)
    lateinit var actionBarDrawerToggle: DrawerToggle
    /**
     * Taken from the gift menu item's action view in onCreateOptionsMenu; it is null when that
     * view is absent or not a GiftSwitchView.
     */
    @JvmField
    var giftView: GiftSwitchView? = null
    @JvmField
    var bassBoostService: BassBoostService? = null
    /**
     * onDestroy unbinds the service only while this is true, and clears it afterwards.
     */
    @JvmField
    var serviceBound: Boolean = false
    /**
     * Set right after bindService succeeds in onCreate; a failed bind ends the process before this
     * line.
     */
    @JvmField
    var serviceRequested: Boolean = false
    lateinit var notificationPermissionUtil: NotificationPermissionUtil
    @JvmField
    val serviceConnection: BassBoostConnection = BassBoostConnection(0, this)
    @JvmField
    val broadcastReceiver: AppReceiver = AppReceiver(3, this)

    /**
     * Starts the launch activity in a fresh task through makeRestartActivityTask, then ends the
     * whole process with exit code 0 so the restarted task begins in a new process.
     */
    fun restartApp() {
        val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
        startActivity(Intent.makeRestartActivityTask(launchIntent?.component))
        Runtime.getRuntime().exit(0)
    }

    /**
     * Finds or creates the LifecycleScope kept in the lifecycle's internal AtomicReference, then
     * launches RemoveAdsTask in it. Publication uses compareAndSet from null, so when two callers
     * race only one scope is stored; the loser rereads the reference and reuses the winner's
     * scope. LaunchTask is launched only by the caller that published the scope, so once per
     * stored scope.
     */
    fun launchScope() {
        val scopeRef = lifecycle.internalScopeRef
        lateinit var scope: LifecycleScope
        // Reuse the scope stored for this lifecycle, or create and publish a new one
        outer@ while (true) {
            // The outer loop ends only once a non-null scope has been read here or published
            // below.
            val existing = (scopeRef.value as AtomicReference<*>).get() as LifecycleScope?
            if (existing != null) {
                scope = existing
                break
            }
            // SupervisorJob keeps one failing child coroutine from cancelling its siblings;
            // Main.immediate runs on the main thread without a redispatch when already on it.
            scope = LifecycleScope(lifecycle, SupervisorJob() + Dispatchers.Main.immediate)
            @Suppress("UNCHECKED_CAST")
            val ref = scopeRef.value as AtomicReference<Any?>
            do {
                // If another thread stored a scope first, the CAS fails, ref.get() is then
                // non-null, the inner loop stops and the outer loop picks up that scope.
                if (ref.compareAndSet(null, scope)) {
                    scope.launch(Dispatchers.Main.immediate, block = LaunchTask(scope))
                    break@outer
                }
            } while (ref.get() == null)
        }
        // RemoveAdsTask runs on every call, whether the scope was reused or just created.
        scope.launch(block = RemoveAdsTask(this))
    }

    /**
     * Builds and loads a banner once, only when the Android version is allowed, ads are neither
     * disabled nor removed, remote config enables banners and a banner unit id is set. The
     * listener gets the ad layout only through a WeakReference.
     */
    fun loadAdBanner() {
        if (!this.adRequested.get() && AdUtils.isAndroidVersionAllowed(this)) {
            this.adRequested.set(true)
            val adLayout = this.adLayout
            val tracker = Tracker(3, this)
            // Ad initialization runs before the disabled and removed checks, so it happens even
            // when no banner follows.
            AdInitializer.instance.initialize()
            val localConfig = LocalConfig.instance
            if (localConfig.isAdsDisabled() || localConfig.isAdsRemoved()) {
                return
            }
            val context = this.applicationContext
            val metrics: DisplayMetrics = this.resources.displayMetrics
            val density = metrics.density
            // Width in dp is truncated: 1080 px at density 2.75 gives 392.
            val dpWidth = (metrics.widthPixels / density).toInt()
            val r: Resources? = (applicationContext ?: this).resources
            val m: DisplayMetrics? = r?.displayMetrics
            // Height in dp is rounded; -1 marks missing resources, metrics or configuration and
            // selects BannerSize.FALLBACK below.
            val dpHeight: Int = if (r != null && m != null && r.configuration != null) {
                Math.round(m.heightPixels / m.density)
            } else {
                -1
            }
            // Adaptive banner height: scaled from the screen width, capped at 15% of the screen height
            val adSize: BannerSize = if (dpHeight == -1) {
                BannerSize.FALLBACK
            } else {
                // Worked case for a 392 by 800 dp screen: cap = min(90, round(120)) = 90; 392
                // takes the last branch, round(392 / 320 * 50) = 61; the final height is
                // max(min(61, 90), 50) = 61.
                val heightCap: Int = Math.min(90, Math.round(dpHeight * 0.15f))
                // Width bands: above 655 scales a 728 by 90 shape, 633 to 655 uses 81, 527 to 632
                // scales 468 by 60, 433 to 526 uses 68, and 432 or less scales 320 by 50.
                val desiredHeight = if (dpWidth > 655) {
                    Math.round(dpWidth / 728.0f * 90.0f)
                } else if (dpWidth > 632) {
                    81
                } else if (dpWidth > 526) {
                    Math.round(dpWidth / 468.0f * 60.0f)
                } else if (dpWidth > 432) {
                    68
                } else {
                    Math.round(dpWidth / 320.0f * 50.0f)
                }
                // The 50 dp floor beats the cap: on a screen 300 dp tall the cap is 45, yet the
                // height stays 50.
                val finalHeight: Int = Math.max(Math.min(desiredHeight, heightCap), 50)
                BannerSize(dpWidth, finalHeight)
            }
            adSize.adaptive = true
            val config: RemoteConfig = RemoteConfig.instance
            // The version check is repeated against the application context before any ad view is
            // created.
            if (!config.getAdConfig().isBannerEnabled() || !AdUtils.isAndroidVersionAllowed(context)) {
                return
            }
            val reward = BannerAdView(context)
            reward.setAdSize(adSize)
            val unitKey = config.getAdConfig().getBanner().getUnitId()
            // A null or empty unit id ends the call without a load; adRequested stays true, so no
            // retry follows.
            if (TextUtils.isEmpty(unitKey)) {
                return
            }
            reward.setAdUnitId(unitKey)
            // A load failure is printed and ignored, and the listener is still attached
            // afterwards.
            try {
                if (!localConfig.isAdsDisabled()) {
                    val builder = BannerRequestBuilder(3)
                    reward.loadAd(BannerRequest(builder))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val adLayoutWeak = WeakReference(adLayout)
            val listener = BannerAdListener(tracker, reward, adLayoutWeak)
            reward.setAdListener(listener)
        }
    }

    /**
     * Hides the ad container when ads are removed; otherwise asks the banner's remote ad whether
     * it is loaded, requests a new ad if not, and shows the container. Any exception goes to
     * CrashReporter instead of escaping.
     */
    fun refreshAdVisibility() {
        try {
            if (LocalConfig.instance.isAdsRemoved()) {
                this.adLayout.visibility = View.GONE
                return
            }
            val banner = this.adView
            if (banner != null) {
                val cell = banner.delegate
                var adLoaded: Boolean
                try {
                    val remote = cell.remoteAd
                    // A missing remote ad counts as not loaded, and so does a RemoteException
                    // while asking it.
                    adLoaded = if (remote != null) remote.isLoaded() else false
                } catch (e: RemoteException) {
                    Logger.warn("#007 Could not call remote method.", e)
                    adLoaded = false
                }
                if (!adLoaded) {
                    val builder = BannerRequestBuilder(3)
                    val adRequest = BannerRequest(builder)
                    this.adView?.loadAd(adRequest)
                }
            }
            // The container is shown even when adView is null.
            this.adLayout.visibility = View.VISIBLE
        } catch (e: Exception) {
            CrashReporter.instance.report(e)
        }
    }

    /**
     * Destroys the banner and, when billing was initialized, ends the billing client's connection
     * and drops the client, then runs the superclass onDestroy. It is called first from onDestroy,
     * so that superclass call comes before the service unbind and receiver unregistration there.
     */
    fun releaseResources() {
        this.adView?.destroy()
        val bp = this.bp
        if (bp.isInitialized()) {
            bp.billingClient?.endConnection()
            bp.billingClient = null
        }
        super.onDestroy()
    }

    /**
     * Carries the superclass onResume call for onResume, which delegates here first, and then
     * resumes the banner.
     */
    fun resumeAds() {
        super.onResume()
        this.adView?.resume()
    }

    /**
     * Refreshes the ad container, and only when ads are removed hides both the remove-ads and
     * recommended-apps drawer items and rebuilds the options menu. Inside that branch removeAds is
     * always false; when ads are not removed the drawer items keep their state.
     */
    fun updateRemoveAdsMenu() {
        this.refreshAdVisibility()
        val localConfig = LocalConfig.instance
        if (localConfig.isAdsRemoved()) {
            val removeAds = !localConfig.isAdsRemoved()
            this.binding.navView.menu.findItem(R.id.removeAdsItem).isVisible = removeAds
            this.binding.navView.menu.findItem(R.id.recommendedAppsItem).isVisible = removeAds
            this.invalidateOptionsMenu()
        }
    }

    /**
     * Stores the list in AdUtils and rebuilds the options menu so onPrepareOptionsMenu can
     * reconsider the gift item; the drawer item shows only for a non-empty list while ads are not
     * removed.
     */
    override fun onRecommendedAppsChanged(arrayList: ArrayList<*>) {
        AdUtils.setRecommendedApps(arrayList)
        this.invalidateOptionsMenu()
        val recommendedItem: MenuItem = this.binding.navView.menu.findItem(R.id.recommendedAppsItem)
        val apps = AdUtils.recommendedApps
        recommendedItem.isVisible = apps != null && !apps.isEmpty() && !LocalConfig.instance.isAdsRemoved()
    }

    /**
     * Order matters here: the binding must be set before adLayout and any binding view is used,
     * adLayout before loadAdBanner, and notificationPermissionUtil before the permission check
     * further down. bp is assigned last, so billing paths work only after onCreate returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppInitializer.init(this)
        val factory = this.viewBindingFactory
        val inflater = this.layoutInflater
        this.binding = factory.inflate(inflater)
        this.setContentView(this.binding.root)
        this.adLayout = this.findViewById<ViewGroup>(R.id.adLayout)!!
        val root: View = this.binding.root
        // Below API 30 a compat insets dispatcher is put on the root view, stored in a view tag,
        // and recorded in a static flag.
        if (Build.VERSION.SDK_INT < 30) {
            val insetsListener = InsetsDispatchListener()
            root.setTag(R.id.tag_compat_insets_dispatch, insetsListener)
            root.setOnApplyWindowInsetsListener(insetsListener)
            InsetsState.compatDispatchInstalled = true
        }
        val activityWindow = this.window
        val decorView = this.window.decorView
        val insetsView = WindowInsetsView(decorView)
        val sdk = Build.VERSION.SDK_INT
        // The helper class is chosen by SDK level (35 and up, 30 to 34, 26 to 29, older) and is
        // told whether the night UI mode is on.
        val insetsController: WindowInsetsHelper = if (sdk >= 35) {
            Api35WindowInsets(activityWindow, insetsView)
        } else if (sdk >= 30) {
            Api30WindowInsets(activityWindow, insetsView)
        } else if (sdk >= 26) {
            Api26WindowInsets(activityWindow, insetsView)
        } else LegacyWindowInsets(activityWindow, insetsView)
        insetsController.applyNightMode((this.resources.configuration.uiMode and UI_MODE_NIGHT_MASK) == UI_MODE_NIGHT_YES)
        // The static app context and analytics startup are set only when still missing, so a
        // recreated activity does not redo them.
        if (AppContext.context == null) {
            val appContext = this.applicationContext
            AppContext.context = appContext.applicationContext
        }
        if (Analytics.instance == null) {
            AppStartup.initialize(this)
        }
        val activityRef = ActivityRef(this)
        val locator = ServiceLocator.factory.get(this)
        val callback = Callback(this, activityRef, 10)
        val connection = locator.connection
        val params = AppContext(25)
        val onSuccess = Callback(this, callback, 6)
        val onFailure = ErrorCallback(16, callback)
        // started is set under the connection lock before params are stored and InitTask is queued
        // on the starter's executor; its result goes to onSuccess or onFailure.
        synchronized(connection.lock) { connection.started = true }
        connection.params = params
        val starter = connection.starter
        val initTask = InitTask(starter, this, params, onSuccess, onFailure, 7, false)
        starter.executor.execute(initTask)

        if (AdUtils.isAndroidVersionAllowed(this)) {
            AdUtils.loadPromotions(this)
        }
        this.loadAdBanner()
        this.setSupportActionBar(this.binding.toolbar)
        this.notificationPermissionUtil =
            NotificationPermissionUtil(this, PermissionLauncher(1, this), ActivityResultContracts.RequestPermission())
        val content = this.binding.mainContent
        val insetsListener = ActivityRef(this)
        ViewCompat.setOnApplyWindowInsetsListener(content, insetsListener)
        // The icon directory under filesDir is set and created only when the com.android.vending
        // package is installed.
        if (PackageUtils.isPackageInstalled(this, "com.android.vending")) {
            AdUtils.iconDir = this.filesDir.toString() + "/icon/"
            val directory = File(AdUtils.iconDir)
            if (!directory.exists()) {
                directory.mkdirs()
            }
            val localConfig = LocalConfig.instance
            localConfig.counter
        }
        val application = this.application
        val appContext = application.applicationContext
        // The background task starts on a new thread only when that package is installed and ads
        // are not removed; a failure to start it is printed.
        if ((if (appContext != null) PackageUtils.isPackageInstalled(appContext, "com.android.vending") else false)
            && !LocalConfig.instance.isAdsRemoved()
        ) {
            try {
                Thread(BackgroundTask(11, application, this)).start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        this.supportActionBar?.setTitle(this.getString(R.string.app_name))
        ThemeUtils.setFullScreen(this, false, true)
        // The toggle is added as a drawer listener so it follows the drawer's slide events.
        this.actionBarDrawerToggle = DrawerToggle(this, this.binding.navDrawerLayout, this.binding.toolbar)
        val drawerLayout = this.binding.navDrawerLayout
        drawerLayout.addDrawerListener(this.actionBarDrawerToggle)
        val adsRemoved = LocalConfig.instance.isAdsRemoved()
        this.binding.navView.menu.findItem(R.id.removeAdsItem).isVisible = !adsRemoved
        val recommendedItem = this.binding.navView.menu.findItem(R.id.recommendedAppsItem)
        val apps = AdUtils.recommendedApps
        recommendedItem.isVisible = apps != null && !apps.isEmpty() && !adsRemoved
        this.binding.navView.setNavigationItemSelectedListener(ActivityRef(this))

        // Sync the drawer indicator with the current state of the start drawer
        val toggle = this.actionBarDrawerToggle
        val toggleDrawer = toggle.drawerLayout
        if (toggleDrawer.isDrawerOpen(GravityCompat.START)) {
            toggle.setSlidePosition(1.0f)
        } else {
            toggle.setSlidePosition(0.0f)
        }
        val arrow = toggle.drawerArrowDrawable
        // An open start drawer maps to slide position 1 and the close description; a closed one
        // maps to 0 and the open description.
        val descriptionRes = if (toggleDrawer.isDrawerOpen(GravityCompat.START)) {
            toggle.closeDescriptionRes
        } else {
            toggle.openDescriptionRes
        }
        val toolbarDelegate = toggle.toolbarDelegate
        toolbarDelegate.toolbar.setNavigationIcon(arrow)
        toolbarDelegate.setNavigationDescription(descriptionRes)

        // The permission request fires only on API 33 and up, when permission is not granted and
        // Prefs says the prompt has not been shown.
        if (!this.notificationPermissionUtil.isGranted()) {
            val prefs = Prefs.instance
            if (!prefs.isNotificationPromptShown()) {
                val permissionUtil = this.notificationPermissionUtil
                if (Build.VERSION.SDK_INT >= 33) {
                    permissionUtil.launcher.launch("android.permission.POST_NOTIFICATIONS")
                }
            }
        }
        // The notification row appears only on API 33 and up, where notification permission is
        // requested at runtime; its switch mirrors the current grant.
        val isAndroid13 = Build.VERSION.SDK_INT >= 33
        this.binding.notificationLabel.visibility = if (isAndroid13) View.VISIBLE else View.GONE
        this.binding.notificationSwitch.visibility = if (isAndroid13) View.VISIBLE else View.GONE
        this.binding.notificationSwitch.isChecked = this.notificationPermissionUtil.isGranted()
        this.binding.notificationSwitch.setOnClickListener(ClickListener(this, 0))

        // set click listeners on bass chips
        val freqValues = this.resources.getStringArray(R.array.bass_freq_values)
        // The listener gets freqValues; chip ids are set to their index below, so chip id i lines
        // up with freqValues[i].
        this.binding.bassChipGroup.setOnCheckedStateChangeListener(Callback(8, freqValues, this))

        // insert all chips into freq chip group
        this.binding.bassChipGroup.removeAllViews()
        val chipLabels = this.resources.getStringArray(R.array.bass_freq_titles)
        val selectedFreq = Prefs.getBassFrequency()
        // freqValues[i] is read for every title, so bass_freq_values needs at least as many
        // entries as bass_freq_titles; if no value equals the saved frequency, no chip starts
        // checked.
        for (i in chipLabels.indices) {
            val label = chipLabels[i]
            // Inflated with attachToRoot false so that addView below adds each chip exactly once.
            val chip = this.layoutInflater.inflate(
                R.layout.chip_group_item_choice,
                this.binding.bassChipGroup,
                false
            ) as Chip
            chip.text = label
            chip.id = i
            if (freqValues[i] == selectedFreq) {
                chip.isChecked = true
            }
            this.binding.bassChipGroup.addView(chip)
        }

        // get bass boost toggle switch status
        val bassStatus = Prefs.isBassEnabled()
        this.binding.bassBoostSwitch.isChecked = bassStatus
        // The chips and the loudness control are enabled only while bass boost is on.
        this.setBassChipsEnabled(bassStatus)
        this.binding.bassBoostSwitch.setOnClickListener(ClickListener(this, 1))
        this.binding.bassBoostSwitch.setOnCheckedChangeListener(CheckedChangeListener(this, 1))

        this.binding.loudness.setLabelFormatter(LoudnessLabelFormatter(7))
        this.binding.loudness.value = Prefs.getLoudness()
        this.binding.loudness.addOnChangeListener(CheckedChangeListener(this, 1))

        // bind bass boost service
        val service = Intent(this.applicationContext, BassBoostService::class.java)
        // startService comes before bindService with flags 0, so the service stays started after
        // unbinding. If binding fails, a toast is shown and both the activity and the process end.
        this.startService(service)
        if (!this.bindService(service, this.serviceConnection, 0)) {
            Toast.makeText(this, R.string.try_restarting, Toast.LENGTH_SHORT).show()
            this.finish()
            System.exit(0)
            android.os.Process.killProcess(android.os.Process.myPid())
        }
        this.serviceRequested = true
        try {
            // The receiver listens for three app actions, named for exit, toggle change and show
            // dialog.
            val filter = IntentFilter()
            filter.addAction("SUPER.BASS.BOOSTER.ACTION_EXIT_APP")
            filter.addAction("SUPER.BASS.BOOSTER.TOGGLE_SWITCH_CHANGED")
            filter.addAction("SUPER.BASS.BOOSTER.ACTION_SHOW_DIALOG")
            try {
                // A registration failure is printed and onCreate carries on.
                WindowInsetsHelper.registerReceiverCompat(this, this.broadcastReceiver, filter)
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        } catch (exception: NullPointerException) {
            exception.printStackTrace()
        }
        this.refreshAdVisibility()
        val billingState = BillingManager.DEFAULT_STATE
        // The billing bind service in com.android.vending is queried only to log an analytics
        // event when none is found; BillingManager is created either way.
        val billingIntent = Intent("com.android.vending.billing.InAppBillingService.BIND")
        billingIntent.setPackage("com.android.vending")
        val billingServices = this.packageManager.queryIntentServices(billingIntent, 0)
        if (billingServices == null || billingServices.size <= 0) {
            Tracker.analytics.of(this).logEvent("IBillingHandler", "isIabServiceNotAvailable")
        }
        this.bp = BillingManager(this, BillingHandler(3, this))
    }

    /**
     * Walks every child of the chip group, setting the enabled state only on Chip children, and
     * applies the same state to the loudness control.
     */
    fun setBassChipsEnabled(enabled: Boolean) {
        val chipGroup = this.binding.bassChipGroup
        var index = 0
        while (index < chipGroup.childCount) {
            val child = chipGroup.getChildAt(index++)
                ?: throw IndexOutOfBoundsException()
            if (child is Chip) {
                child.isEnabled = enabled
            }
        }
        this.binding.loudness.isEnabled = enabled
    }

    /**
     * Inflates the main menu, hides remove-ads once ads are removed, and keeps the gift item's
     * action view for onPrepareOptionsMenu; a null menu leaves giftView null.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        this.menuInflater.inflate(R.menu.menu_main, menu)
        val removeAds = !LocalConfig.instance.isAdsRemoved()
        if (menu != null) {
            val item = menu.findItem(R.id.removeAdsItem)
            if (item != null) {
                item.isVisible = removeAds
            }
        }
        val actionView = menu?.findItem(R.id.ml_menu_gift)?.actionView
        this.giftView = actionView as? GiftSwitchView
        return true
    }

    /**
     * The remove-ads item logs two analytics events and then calls launchScope; every other item
     * goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.removeAdsItem) {
            val analytics = Tracker.analytics
            analytics.of(this).logEvent("Purchase", "start")
            analytics.of(this).logEvent("MainActivity", "remove_ads")
            this.launchScope()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The gift item shows only when com.android.vending is installed, the recommended list is
     * non-empty and ads are not removed; every other path hides it. When shown with a giftView, a
     * running rotation (live executor, uncancelled future) is just reattached; otherwise the list
     * is set and rotation is scheduled every intervalMs starting at once.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val localConfig = LocalConfig.instance
        val removeAds = !localConfig.isAdsRemoved()
        if (menu != null) {
            val removeItem = menu.findItem(R.id.removeAdsItem)
            if (removeItem != null) {
                removeItem.isVisible = removeAds
            }
        }
        val giftItem: MenuItem? = menu?.findItem(R.id.ml_menu_gift)
        if (PackageUtils.isPackageInstalled(this, "com.android.vending")) {
            val apps = AdUtils.recommendedApps
            if (apps != null && !apps.isEmpty() && !localConfig.isAdsRemoved()) {
                giftItem?.isVisible = true
                val giftView = this.giftView
                if (localConfig.isAdsRemoved()) {
                    giftItem?.isVisible = false
                    return true
                }
                if (!this.isFinishing && giftItem != null && giftView != null) {
                    // Gift rotation already running: just reattach the view
                    if (giftView.executor != null) {
                        val future = giftView.future
                        if (future != null && !future.isCancelled) {
                            if (!giftView.executor!!.isShutdown) {
                                giftItem.actionView = giftView
                                return true
                            }
                        }
                    }
                    giftView.setGift(AdUtils.recommendedApps)
                    giftItem.actionView = giftView
                    // A scheduling failure is printed, and the click listener below is still
                    // attached.
                    try {
                        if (!giftView.executor!!.isShutdown) {
                            giftView.future = giftView.executor!!.scheduleAtFixedRate(
                                giftView.rotateTask,
                                0L,
                                giftView.intervalMs,
                                TimeUnit.MILLISECONDS
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    val actionView = giftItem.actionView
                    if (actionView != null) {
                        actionView.setOnClickListener(GiftClickListener(giftView, this))
                        return true
                    }
                }
                return true
            }
        }
        giftItem?.isVisible = false
        return true
    }

    /**
     * The banner is paused before the superclass onPause runs.
     */
    override fun onPause() {
        adView?.pause()
        super.onPause()
    }

    /**
     * Releases ads and billing first, then unbinds the service only if it is bound, then
     * unregisters the receiver.
     */
    override fun onDestroy() {
        releaseResources()
        if (serviceBound) {
            unbindService(serviceConnection)
            serviceBound = false
        }
        unregisterReceiver(broadcastReceiver)
    }

    /**
     * On API 33 and up the switch rereads the grant, so changes made while the activity was in the
     * background show up.
     */
    override fun onResume() {
        resumeAds()
        if (Build.VERSION.SDK_INT >= 33) {
            binding.notificationSwitch.isChecked = notificationPermissionUtil.isGranted()
        }
    }

    companion object {
        const val DEFAULT_STATE = 0

        @JvmStatic
        fun startRemoveAdsPurchase(activity: MainActivity) {
            val billingProcessor = activity.bp
            val purchaseInfo = billingProcessor.purchaseCache
            purchaseInfo.reload()
            if (!purchaseInfo.purchases.containsKey("bassbooster.remove.ads")) {
                val billing = activity.bp
                val purchaseCallback = PurchaseCallback(1)
                if (billing.isInitialized() && !TextUtils.isEmpty("bassbooster.remove.ads") && !TextUtils.isEmpty("inapp")) {
                    try {
                        billing.runWhenConnected(Callback(billing, purchaseCallback, activity))
                        return
                    } catch (e: Exception) {
                        Log.e("iabv3", "Error in purchase", e)
                        billing.reportError(110)
                        return
                    }
                }
                return
            }
            activity.updateRemoveAdsMenu()
        }
    }
}
