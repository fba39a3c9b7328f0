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
class ActivityMainBinding(val root: DrawerLayout) {
    val navDrawerLayout = root
    val toolbar: Toolbar = requireViewById(root, R.id.toolbar)
    val mainContent: View = requireViewById(root, R.id.mainContent)
    val bassBoostSwitch: SwitchMaterial = requireViewById(root, R.id.bassBoostSwitch)
    val bassChipGroup: ChipGroup = requireViewById(root, R.id.bassChipGroup)
    val loudness: Slider = requireViewById(root, R.id.loudness)
    val notificationLabel: TextView = requireViewById(root, R.id.notificationLabel)
    val notificationSwitch: SwitchMaterial = requireViewById(root, R.id.notificationSwitch)
    val navView: NavigationView = requireViewById(root, R.id.navView)
}

class ViewBindingFactory {
    fun inflate(inflater: LayoutInflater) =
        ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false) as DrawerLayout)

    companion object {
        @JvmField
        val INSTANCE = ViewBindingFactory()
    }
}
