package subwoofer.bassbooster.bassboosterapp.bass.booster.pro

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.LoudnessEnhancer
import android.os.Binder
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import subwoofer.bassbooster.bassboosterapp.bass.booster.pro.data.Prefs
import kotlin.math.abs
import unnamed.AppContext

/**
 * Applies the stored settings to the global output mix (audio session 0) and keeps a notification
 * with toggle and exit actions.
 */
class BassBoostService : Service() {
    inner class LocalBinder : Binder() {
        val service
            get() = this@BassBoostService
    }

    var bassBoost: BassBoost? = null
    var equalizer: Equalizer? = null
    var loudnessEnhancer: LoudnessEnhancer? = null

    override fun onBind(intent: Intent) = LocalBinder()

    override fun onCreate() {
        super.onCreate()
        AppContext.context = applicationContext
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManagerCompat.from(this).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
            )
        }
        applySettings()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_TOGGLE -> {
                Prefs.setBassEnabled(!Prefs.isBassEnabled())
                applySettings()
                sendBroadcast(Intent(ACTION_TOGGLE).setPackage(packageName))
            }
            ACTION_EXIT -> {
                sendBroadcast(Intent(ACTION_EXIT).setPackage(packageName))
                stopSelf()
            }
        }
        return START_NOT_STICKY
    }

    fun applySettings() {
        try {
            val enabled = Prefs.isBassEnabled()
            val bass = bassBoost ?: BassBoost(0, 0).also { bassBoost = it }
            val eq = equalizer ?: Equalizer(0, 0).also { equalizer = it }
            val loudness = loudnessEnhancer ?: LoudnessEnhancer(0).also { loudnessEnhancer = it }
            bass.setStrength(1000)
            bass.enabled = enabled
            val milliHz = Prefs.getBassFrequency().toInt() * 1000
            val band = (0 until eq.numberOfBands).minBy { abs(eq.getCenterFreq(it.toShort()) - milliHz) }
            val maxLevel = eq.bandLevelRange[1]
            for (i in 0 until eq.numberOfBands) {
                eq.setBandLevel(i.toShort(), if (i == band) maxLevel else 0)
            }
            eq.enabled = enabled
            // The slider's 0..100 is 0..10 dB, in millibels
            loudness.setTargetGain((Prefs.getLoudness() * 10).toInt())
            loudness.enabled = enabled
        } catch (e: Exception) {
            Log.e("BassBoostService", "Audio effects failed", e)
            sendBroadcast(Intent(ACTION_SHOW_DIALOG).setPackage(packageName))
        }
        showNotification()
    }

    private fun showNotification() {
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(if (Prefs.isBassEnabled()) R.string.bass_on else R.string.bass_off))
            .setOngoing(true)
            .addAction(0, getString(R.string.toggle), actionIntent(ACTION_TOGGLE))
            .addAction(0, getString(R.string.exit), actionIntent(ACTION_EXIT))
            .build()
        NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, notification)
    }

    private fun actionIntent(action: String) = PendingIntent.getService(
        this, action.hashCode(), Intent(this, BassBoostService::class.java).setAction(action), PendingIntent.FLAG_IMMUTABLE
    )

    override fun onDestroy() {
        NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID)
        bassBoost?.release()
        equalizer?.release()
        loudnessEnhancer?.release()
        super.onDestroy()
    }

    companion object {
        const val ACTION_TOGGLE = "SUPER.BASS.BOOSTER.TOGGLE_SWITCH_CHANGED"
        const val ACTION_EXIT = "SUPER.BASS.BOOSTER.ACTION_EXIT_APP"
        const val ACTION_SHOW_DIALOG = "SUPER.BASS.BOOSTER.ACTION_SHOW_DIALOG"
        private const val CHANNEL_ID = "bass_boost"
        private const val NOTIFICATION_ID = 1
    }
}
