// Stand-in for the consent (user messaging) SDK. No consent form is ever required: an information
// update succeeds while the device has a network and fails without one, reported on the main thread.
package unnamed

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ServiceLocator(val connection: ConnectionHolder) {
    fun loadAndShowFormIfRequired(activity: Activity, onDismissed: Runnable) = onDismissed.run()

    class Factory {
        private val locator = ServiceLocator(ConnectionHolder())

        fun get(context: Context) = locator
    }

    companion object {
        val factory = Factory()
    }
}

class ConnectionHolder {
    val lock = Any()
    var started = false
    var params: AppContext? = null
    val starter = ConsentStarter()
}

class ConsentStarter {
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
}

fun interface ConsentErrorListener {
    fun onConsentInfoUpdateFailure(message: String)
}

class InitTask(
    starter: ConsentStarter,
    private val activity: Activity,
    params: AppContext,
    private val onSuccess: Runnable,
    private val onFailure: ConsentErrorListener,
    type: Int,
    flag: Boolean,
) : Runnable {
    override fun run() {
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = connectivity.activeNetworkInfo?.isConnected == true
        Handler(Looper.getMainLooper()).post {
            if (online) onSuccess.run() else onFailure.onConsentInfoUpdateFailure("no network")
        }
    }
}
