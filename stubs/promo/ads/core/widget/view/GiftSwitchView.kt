// Stand-in for the promo library's gift icon: it shows the package name of one recommended app at a
// time and moves on to the next at each run of rotateTask.
package promo.ads.core.widget.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import java.util.ArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture

class GiftSwitchView(context: Context) : TextView(context) {
    var executor: ScheduledExecutorService? = Executors.newSingleThreadScheduledExecutor()
    var future: ScheduledFuture<*>? = null
    var intervalMs = 5000L
    private var gifts: List<*> = emptyList<Any>()
    private var index = -1

    val shownApp: String?
        get() = gifts.getOrNull(index)?.toString()

    val rotateTask = Runnable {
        Handler(Looper.getMainLooper()).post {
            if (gifts.isNotEmpty()) {
                index = (index + 1) % gifts.size
                text = shownApp
            }
        }
    }

    fun setGift(list: ArrayList<*>?) {
        gifts = list ?: emptyList<Any>()
        index = -1
    }
}
