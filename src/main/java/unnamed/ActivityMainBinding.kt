package unnamed

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat.requireViewById
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.chip.ChipGroup
import com.google.android.material.navigation.NavigationView
import com.google.android.material.slider.Slider
import com.google.android.material.switchmaterial.SwitchMaterial
import subwoofer.bassbooster.bassboosterapp.bass.booster.pro.R

/** The views of layout/activity_main. */
class ActivityMainBinding(val contentRoot: DrawerLayout) {
    val navDrawerLayout = contentRoot
    val toolbar: Toolbar = requireViewById(contentRoot, R.id.toolbar)
    val mainContent: View = requireViewById(contentRoot, R.id.mainContent)
    val bassBoostSwitch: SwitchMaterial = requireViewById(contentRoot, R.id.bassBoostSwitch)
    val bassChipGroup: ChipGroup = requireViewById(contentRoot, R.id.bassChipGroup)
    val loudness: Slider = requireViewById(contentRoot, R.id.loudness)
    val notificationLabel: TextView = requireViewById(contentRoot, R.id.notificationLabel)
    val notificationSwitch: SwitchMaterial = requireViewById(contentRoot, R.id.notificationSwitch)
    val navView: NavigationView = requireViewById(contentRoot, R.id.navView)
}

class ViewBindingFactory {
    fun inflate(inflater: LayoutInflater) =
        ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false) as DrawerLayout)

    companion object {
        @JvmField
        val INSTANCE = ViewBindingFactory()
    }
}
