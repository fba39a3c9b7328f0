// Stand-in for the Play billing library and its wrapper. It reaches no store: nothing is owned and
// every purchase flow ends unpaid, unless a test's own call to purchaseCompleted says otherwise.
package unnamed

import android.app.Activity
import android.content.Context

class BillingManager(context: Context, private val handler: BillingEvents) {
    var billingClient: BillingClient? = BillingClient()
    val purchaseCache = PurchaseCache()

    fun isInitialized() = billingClient != null

    fun runWhenConnected(task: Runnable) = task.run()

    fun reportError(code: Int) = handler.onBillingError(code, null)

    fun purchase(activity: Activity, productId: String, callback: PurchaseListener) {
        check(billingClient?.connected == true) { "Billing client is not connected" }
        callback.onPurchaseFlowFinished(productId, purchaseCache.purchases.containsKey(productId))
    }

    /** What the store reports once [productId] is paid for. */
    fun purchaseCompleted(productId: String) {
        purchaseCache.purchases[productId] = productId
        handler.onProductPurchased(productId)
    }

    class BillingClient {
        var connected = true

        fun endConnection() {
            connected = false
        }
    }

    class PurchaseCache {
        val purchases = HashMap<String, String>()

        fun reload() {}
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}

interface BillingEvents {
    fun onProductPurchased(productId: String)

    fun onBillingError(code: Int, error: Throwable?)
}

fun interface PurchaseListener {
    fun onPurchaseFlowFinished(productId: String, paid: Boolean)
}
