// Stand-in for the mobile ads SDK. It reaches no ad server: a banner with a unit id "loads" on the
// next turn of the main loop and shows its unit id as text. Lifecycle calls are logged (tag "Ads").
package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.TextView

class BannerAdView(context: Context) : TextView(context) {
    val delegate = this
    var remoteAd: RemoteAdStatus? = null
    private var adSize: BannerSize? = null
    private var listener: AdListener? = null

    fun getAdSize() = adSize

    fun setAdSize(size: BannerSize) {
        adSize = size
    }

    fun setAdUnitId(unitId: String) {
        text = unitId
    }

    fun setAdListener(listener: AdListener) {
        this.listener = listener
    }

    fun loadAd(request: BannerRequest) {
        Log.i("Ads", "loadAd $text")
        Handler(Looper.getMainLooper()).post {
            remoteAd = RemoteAdStatus(true)
            listener?.onAdLoaded()
        }
    }

    fun pause() = Log.i("Ads", "pause")

    fun resume() = Log.i("Ads", "resume")

    fun destroy() {
        Log.i("Ads", "destroy")
        listener = null
    }
}

fun interface AdListener {
    fun onAdLoaded()
}

class RemoteAdStatus(private val loaded: Boolean) {
    fun isLoaded() = loaded
}

class BannerRequestBuilder(val flags: Int)

class BannerRequest(val builder: BannerRequestBuilder)

/** A banner's size in dp. */
class BannerSize(val width: Int, val height: Int) {
    var adaptive = false

    companion object {
        val FALLBACK = BannerSize(320, 50)
    }
}

class AdInitializer {
    fun initialize() {
        Log.i("AdInitializer", "initialize")
    }

    companion object {
        val instance = AdInitializer()
    }
}

object Logger {
    fun warn(message: String, e: Throwable) = Log.w("Ads", message, e)
}

class CrashReporter {
    fun report(e: Throwable) = Log.e("CrashReporter", "Reported", e)

    companion object {
        val instance = CrashReporter()
    }
}
