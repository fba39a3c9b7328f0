package unnamed

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle

open class BaseActivity : AppCompatActivity() {
    /** The slot where androidx.lifecycle keeps a lifecycle's coroutine scope (Java field mInternalScopeRef). */
    val Lifecycle.internalScopeRef: Lazy<Any?>
        get() = lazyOf(Lifecycle::class.java.getDeclaredField("mInternalScopeRef").also { it.isAccessible = true }.get(this))
}
