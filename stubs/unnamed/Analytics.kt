// Stand-in for the analytics SDK: each event is written to the log under the tag "Analytics".
package unnamed

import android.content.Context
import android.util.Log

class Analytics {
    fun of(context: Context) = this

    fun logEvent(category: String, action: String) = Log.i("Analytics", "$category/$action")

    companion object {
        var instance: Analytics? = null
    }
}

object AppStartup {
    fun initialize(context: Context) {
        Analytics.instance = Analytics()
    }
}
