package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import subwoofer.bassbooster.bassboosterapp.bass.booster.pro.MainActivity

/** A coroutine scope that is cancelled when its lifecycle is destroyed. */
class AdCoroutine(private val lifecycle: Lifecycle, override val coroutineContext: CoroutineContext) :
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

fun CoroutineContextHolder() = SupervisorJob()

object CoroutineDispatchers {
    val instance = Dispatchers
}

object DispatcherHolder {
    val dispatcher
        get() = Dispatchers.Main
}

object CoroutineUtils {
    fun plus(first: CoroutineContext, second: CoroutineContext) = first + second
}

object CoroutineLauncher {
    fun launch(scope: CoroutineScope, context: CoroutineContext?, block: suspend CoroutineScope.() -> Unit, mask: Int) =
        scope.launch(context ?: EmptyCoroutineContext, block = block)
}

fun LaunchTask(scope: AdCoroutine, continuation: Continuation<*>?): suspend CoroutineScope.() -> Unit = { scope.register() }

fun AdLoadTask(activity: MainActivity, continuation: Continuation<*>?): suspend CoroutineScope.() -> Unit =
    { MainActivity.startRemoveAdsPurchase(activity) }
