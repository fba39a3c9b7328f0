/*
 * Helpers for the Robolectric tests: launchMainActivity creates BassBoostService first and
 * registers its binder with the shadow application, so a bind to that component receives it, then
 * sets up MainActivity.
 */
package subwoofer.bassbooster.bassboosterapp.bass.booster.pro

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

/** Starts MainActivity, with the service that Robolectric doesn't start handed to its bind. */
fun launchMainActivity(): ActivityController<MainActivity> {
    val app = RuntimeEnvironment.getApplication()
    val service = Robolectric.buildService(BassBoostService::class.java).create().get()
    shadowOf(app).setComponentNameAndServiceForBindService(
        ComponentName(app, BassBoostService::class.java), service.onBind(Intent())
    )
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    // Runs what setup posted to the main looper before the caller inspects the activity.
    idle()
    return controller
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun logs(tag: String): List<String> = ShadowLog.getLogsForTag(tag).map { it.msg }
