package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import subwoofer.bassbooster.bassboosterapp.bass.booster.pro.MainActivity
import subwoofer.bassbooster.bassboosterapp.bass.booster.pro.R

/** Holds the application context; an instance carries the flags of a consent request. */
class AppContext(val flags: Int) {
    companion object {
        @JvmField
        var context: Context? = null
    }
}

object AppInitializer {
    fun init(activity: Activity) {
        AppContext.context = activity.applicationContext
    }
}

object PackageUtils {
    fun isPackageInstalled(context: Context, packageName: String) = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    fun openStorePage(context: Context, packageName: String) = context.startActivity(
        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )
}

/** The main activity's insets listener (pads by the system bars) and drawer item listener. */
class ActivityRef(val activity: MainActivity) : OnApplyWindowInsetsListener,
    NavigationView.OnNavigationItemSelectedListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
        return WindowInsetsCompat.CONSUMED
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.removeAdsItem -> activity.onOptionsItemSelected(item)
            R.id.recommendedAppsItem -> AdUtils.recommendedApps?.firstOrNull()?.let { PackageUtils.openStorePage(activity, it.toString()) }
        }
        activity.binding.navDrawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}

/** The toolbar's drawer button: appcompat's ActionBarDrawerToggle, with the parts MainActivity syncs itself. */
class DrawerToggle(activity: Activity, val drawerLayout: DrawerLayout, toolbar: Toolbar) :
    ActionBarDrawerToggle(activity, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
    val openDescriptionRes = R.string.drawer_open
    val closeDescriptionRes = R.string.drawer_close
    val toolbarDelegate = ToolbarDelegate(toolbar)

    fun setSlidePosition(position: Float) {
        drawerArrowDrawable.progress = position
    }

    class ToolbarDelegate(val toolbar: Toolbar) {
        fun setNavigationDescription(resId: Int) = toolbar.setNavigationContentDescription(resId)
    }
}
