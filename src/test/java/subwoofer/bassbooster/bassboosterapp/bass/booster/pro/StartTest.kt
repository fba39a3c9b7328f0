/*
 * Robolectric tests of the main screen and the notification permission flow, each starting from
 * launchMainActivity. mainScreen prints a text dump of the screen, then checks the chips, drawer,
 * inset padding and status bar icons. The permission tests answer the start-up request through
 * answer, then follow the notification switch through a denial, the settings screen, a rationale
 * and a later grant.
 */
package subwoofer.bassbooster.bassboosterapp.bass.booster.pro

import android.Manifest.permission.POST_NOTIFICATIONS
import android.content.pm.PackageManager
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Looper
import android.provider.Settings
import android.view.Menu
import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.google.android.material.chip.Chip
import com.google.android.material.slider.LabelFormatter
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

/** The main screen (mainScreen is the README's start command) and the notification permission. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun mainScreen() {
        val activity = launchMainActivity().get()
        val b = activity.binding
        // Reads the chips in view order; the cast fails if the group holds any other view type.
        val chips = (0 until b.bassChipGroup.childCount).map { b.bassChipGroup.getChildAt(it) as Chip }
        fun items(menu: Menu) = (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.title }
        val screen = """
            |Toolbar: ${activity.supportActionBar?.title} (navigation: ${b.toolbar.navigationContentDescription})
            |${b.bassBoostSwitch.text}: ${if (b.bassBoostSwitch.isChecked) "on" else "off"}, enabled controls: ${b.loudness.isEnabled}
            |Chips: ${chips.joinToString { (if (it.isChecked) "[x] " else "[ ] ") + it.text }}
            |Loudness: ${b.loudness.value} (label ${ReflectionHelpers.getField<LabelFormatter>(b.loudness, "formatter").getFormattedValue(b.loudness.value)})
            |${b.notificationLabel.text}: ${if (b.notificationSwitch.isChecked) "on" else "off"}
            |Options menu: ${items(b.toolbar.menu)}
            |Drawer menu: ${items(b.navView.menu)}
            """.trimMargin()
        println(screen)
        assertEquals(activity.getString(R.string.app_name), activity.supportActionBar?.title)
        assertEquals(activity.resources.getStringArray(R.array.bass_freq_titles).size, chips.size)
        assertTrue(chips[0].isChecked)
        assertEquals(View.VISIBLE, b.notificationSwitch.visibility)
        // Finds the toolbar navigation button by its content description; single() fails unless
        // exactly one view matches.
        val button = ArrayList<View>().also { b.toolbar.findViewsWithText(it, "Open menu", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }
        button.single().performClick()
        // The drawer slides in as frames are drawn
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Advances the drawer's settle step before its visibility is read.
        b.navDrawerLayout.computeScroll()
        assertTrue(b.navDrawerLayout.isDrawerVisible(b.navView))
        // System bars of 24 at the top and 48 at the bottom; mainContent is expected to take them
        // as padding, giving top 24 and bottom 48.
        val bars = WindowInsetsCompat.Builder().setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 24, 0, 48)).build()
        ViewCompat.dispatchApplyWindowInsets(b.mainContent, bars)
        assertEquals(listOf(24, 48), listOf(b.mainContent.paddingTop, b.mainContent.paddingBottom))
        // In the default day configuration the status bar icons are expected to be dark, the
        // opposite of the night test below.
        assertTrue(WindowInsetsControllerCompat(activity.window, activity.window.decorView).isAppearanceLightStatusBars)
    }

    @Test
    @Config(qualifiers = "night")
    fun nightModeGivesLightStatusBarIcons() {
        val window = launchMainActivity().get().window
        assertFalse(WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars)
    }

    /**
     * Checks that the last request asks for POST_NOTIFICATIONS alone, then returns result with
     * that request's code; a grant is applied to the shadow application first, so permission
     * checks agree with the callback.
     */
    private fun answer(activity: MainActivity, result: Int) {
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(POST_NOTIFICATIONS), request.requestedPermissions.toList())
        if (result == PERMISSION_GRANTED) shadowOf(activity.application).grantPermissions(POST_NOTIFICATIONS)
        activity.onRequestPermissionsResult(request.requestCode, arrayOf(POST_NOTIFICATIONS), intArrayOf(result))
    }

    @Test
    fun startUpAsksOnceAndGrantChecksTheSwitch() {
        val activity = launchMainActivity().get()
        answer(activity, PERMISSION_GRANTED)
        assertTrue(activity.binding.notificationSwitch.isChecked)
        // Even with the permission now denied, a fresh launch is expected to make no request.
        shadowOf(activity.application).denyPermissions(POST_NOTIFICATIONS)
        assertNull(shadowOf(launchMainActivity().get()).lastRequestedPermission)
    }

    @Test
    fun denyLeavesTheSwitchOffAndClickAsksAgainOrOpensSettings() {
        val controller = launchMainActivity()
        val activity = controller.get()
        answer(activity, PERMISSION_DENIED)
        assertFalse(activity.binding.notificationSwitch.isChecked)
        // With the permission denied and no rationale due, a click is expected to open the app's
        // notification settings.
        activity.binding.notificationSwitch.performClick()
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // Once a rationale is due, the click asks again, which shows up as a started
        // request-permissions activity.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(POST_NOTIFICATIONS, true)
        activity.binding.notificationSwitch.performClick()
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).nextStartedActivity.action)
        shadowOf(activity.application).grantPermissions(POST_NOTIFICATIONS)
        // Pausing and resuming lets the activity see the grant made outside it, which should check
        // the switch.
        controller.pause().resume()
        assertTrue(activity.binding.notificationSwitch.isChecked)
    }
}
