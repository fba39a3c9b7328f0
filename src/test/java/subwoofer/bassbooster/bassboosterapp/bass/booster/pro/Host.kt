package subwoofer.bassbooster.bassboosterapp.bass.booster.pro

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Starts MainActivity as the system would: Robolectric doesn't run started services, so the
 * service that MainActivity binds is created here and handed to the bind.
 */
fun launchMainActivity(): ActivityController<MainActivity> {
    org.robolectric.shadows.ShadowLog.stream = System.out
    val app = RuntimeEnvironment.getApplication()
    val service = Robolectric.buildService(BassBoostService::class.java).create().get()
    shadowOf(app).setComponentNameAndServiceForBindService(
        ComponentName(app, BassBoostService::class.java), service.onBind(Intent())
    )
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    idle()
    return controller
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()
