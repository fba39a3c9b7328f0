package subwoofer.bassbooster.bassboosterapp.bass.booster.pro

import android.app.NotificationManager
import android.media.audiofx.Equalizer
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAudioEffect
import org.robolectric.shadows.ShadowDialog
import subwoofer.bassbooster.bassboosterapp.bass.booster.pro.data.Prefs

@RunWith(RobolectricTestRunner::class)
class BassTest {
    private val controller = launchMainActivity()
    private val activity = controller.get()
    private val b = activity.binding
    private val service = activity.bassBoostService!!

    @Test
    fun switchTurnsBassOnAndOff() {
        b.bassBoostSwitch.performClick()
        assertTrue(Prefs.isBassEnabled() && service.bassBoost!!.enabled)
        assertTrue(b.bassChipGroup.getChildAt(1).isEnabled && b.loudness.isEnabled)
        b.bassBoostSwitch.performClick()
        assertFalse(Prefs.isBassEnabled() || service.bassBoost!!.enabled)
        assertFalse(b.bassChipGroup.getChildAt(1).isEnabled || b.loudness.isEnabled)
    }

    @Test
    fun chipsBoostTheNearestBand() {
        // The device's equalizer: five bands centred on 60, 230, 910, 3600 and 14000 Hz
        val eq = service.equalizer!!
        intArrayOf(60, 230, 910, 3600, 14000).forEachIndexed { band, hz ->
            eq.setParameter(intArrayOf(Equalizer.PARAM_CENTER_FREQ, band), intArrayOf(hz * 1000))
        }
        eq.setParameter(intArrayOf(Equalizer.PARAM_LEVEL_RANGE), shortArrayOf(-1500, 1500))
        b.bassChipGroup.check(1)
        assertEquals("150", Prefs.getBassFrequency())
        assertEquals(listOf(0, 1500, 0, 0, 0), (0..4).map { eq.getBandLevel(it.toShort()).toInt() })
        b.bassChipGroup.check(3)
        assertEquals("1000", Prefs.getBassFrequency())
        assertEquals(listOf(0, 0, 1500, 0, 0), (0..4).map { eq.getBandLevel(it.toShort()).toInt() })
    }

    @Test
    fun sliderSetsLoudness() {
        b.loudness.value = 40f
        assertEquals(40f, Prefs.getLoudness())
        assertEquals(400f, service.loudnessEnhancer!!.targetGain)
        b.loudness.value = 75f
        assertEquals(75f, Prefs.getLoudness())
        assertEquals(750f, service.loudnessEnhancer!!.targetGain)
    }

    @Test
    fun notificationActionsToggleAndExit() {
        val (toggle, exit) = shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications.single().actions.map { shadowOf(it.actionIntent).savedIntent }
        service.onStartCommand(toggle, 0, 1)
        idle()
        assertTrue(Prefs.isBassEnabled() && b.bassBoostSwitch.isChecked && b.loudness.isEnabled)
        service.onStartCommand(exit, 0, 2)
        idle()
        assertTrue(activity.isFinishing)
        controller.pause().stop().destroy()
        assertTrue(shadowOf(activity.application).boundServiceConnections.isEmpty())
    }

    @Test
    fun failedEffectAsksForRestart() {
        Shadow.extract<ShadowAudioEffect>(service.bassBoost).setErrorCode(-1)
        b.bassBoostSwitch.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.try_restarting), dialog.findViewById<TextView>(android.R.id.message)!!.text)
    }
}
