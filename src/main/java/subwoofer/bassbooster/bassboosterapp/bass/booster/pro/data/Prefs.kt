package subwoofer.bassbooster.bassboosterapp.bass.booster.pro.data

import android.content.Context
import android.content.SharedPreferences
import unnamed.AppContext

/** The app's stored settings. */
object Prefs {
    val instance = this

    private val prefs: SharedPreferences
        get() = AppContext.context!!.getSharedPreferences("prefs", Context.MODE_PRIVATE)

    /** One of R.array.bass_freq_values, in Hz. */
    fun getBassFrequency(): String = prefs.getString("bass_frequency", "60")!!

    fun setBassFrequency(value: String) = prefs.edit().putString("bass_frequency", value).apply()

    fun isBassEnabled() = prefs.getBoolean("bass_enabled", false)

    fun setBassEnabled(enabled: Boolean) = prefs.edit().putBoolean("bass_enabled", enabled).apply()

    /** In the loudness slider's range, 0 to 100. */
    fun getLoudness() = prefs.getFloat("loudness", 0f)

    fun setLoudness(value: Float) = prefs.edit().putFloat("loudness", value).apply()

    fun isNotificationPromptShown() = prefs.getBoolean("notification_prompt_shown", false)

    fun setNotificationPromptShown(shown: Boolean) = prefs.edit().putBoolean("notification_prompt_shown", shown).apply()
}
