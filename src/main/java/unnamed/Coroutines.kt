package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import subwoofer.bassbooster.bassboosterapp.bass.booster.pro.MainActivity

/** A coroutine scope that is cancelled when its lifecycle is destroyed. */
class LifecycleScope(private val lifecycle: Lifecycle, override val coroutineContext: CoroutineContext) :
    CoroutineScope, LifecycleEventObserver {
    fun register() {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.INITIALIZED)) {
            lifecycle.addObserver(this)
        } else {
            coroutineContext.cancel()
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            lifecycle.removeObserver(this)
            coroutineContext.cancel()
        }
    }
}

fun LaunchTask(scope: LifecycleScope): suspend CoroutineScope.() -> Unit = { scope.register() }

fun RemoveAdsTask(activity: MainActivity): suspend CoroutineScope.() -> Unit =
    { MainActivity.startRemoveAdsPurchase(activity) }
