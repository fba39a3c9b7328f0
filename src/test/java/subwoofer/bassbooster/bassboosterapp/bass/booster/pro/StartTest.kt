package subwoofer.bassbooster.bassboosterapp.bass.booster.pro

import android.view.Menu
import com.google.android.material.chip.Chip
import com.google.android.material.slider.LabelFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

/** The README's start command: launches MainActivity and prints what the main screen shows. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun mainScreen() {
        val activity = launchMainActivity().get()
        val b = activity.binding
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
    }
}
