package unnamed

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowInsets
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/** The decor view whose system bars a [WindowInsetsHelper] controls. */
class WindowInsetsView(val view: View)

/** A window's status-bar icons, through androidx on every API level. */
open class WindowInsetsHelper(private val window: Window, private val insetsView: WindowInsetsView) {
    /** Light icons on the dark bars of night mode, dark icons by day. */
    fun applyNightMode(night: Boolean) {
        WindowInsetsControllerCompat(window, insetsView.view).isAppearanceLightStatusBars = !night
    }

    companion object {
        fun registerReceiverCompat(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                context.registerReceiver(receiver, filter)
            }
        }
    }
}

class Api35WindowInsets(window: Window, view: WindowInsetsView) : WindowInsetsHelper(window, view)

class Api30WindowInsets(window: Window, view: WindowInsetsView) : WindowInsetsHelper(window, view)

class Api26WindowInsets(window: Window, view: WindowInsetsView) : WindowInsetsHelper(window, view)

class LegacyWindowInsets(window: Window, view: WindowInsetsView) : WindowInsetsHelper(window, view)

/** Below API 30: applies the insets to the root and hands them on unconsumed, so they reach its children. */
class InsetsDispatchListener : View.OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        v.onApplyWindowInsets(insets)
        return insets
    }
}

object InsetsState {
    var compatDispatchInstalled = false
}

object ThemeUtils {
    /** Hides the system bars or not; draws the content behind them (edge to edge) or not. */
    fun setFullScreen(activity: Activity, hideSystemBars: Boolean, edgeToEdge: Boolean) {
        WindowCompat.setDecorFitsSystemWindows(activity.window, !edgeToEdge)
        if (hideSystemBars) {
            WindowInsetsControllerCompat(activity.window, activity.window.decorView).hide(WindowInsetsCompat.Type.systemBars())
        }
    }
}
