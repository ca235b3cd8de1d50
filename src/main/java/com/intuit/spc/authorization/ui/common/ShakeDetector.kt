/*
 * Detects shakes from accelerometer readings and calls the ShakeListener once strong motion lasts
 * long enough. As a LifecycleObserver it registers for sensor updates on resume and unregisters on
 * pause, so it must be added to a lifecycle to receive anything. onSensorUpdate keeps the start
 * and last times of the current burst between calls.
 */
package com.intuit.spc.authorization.ui.common

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.intuit.spc.authorization.handshake.internal.Logger

class ShakeDetector(context: Context, private val accelerationThreshold: Double, private val shakeDuration: Int, private val shakeInterval: Int) : SensorEventListener, LifecycleObserver {
    private val sensorManager: SensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private var timeShakeStart: Long = 0
    private var timeShakeLast: Long = 0

    var shakeListener: ShakeListener? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume(){
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL)
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause(){
        sensorManager.unregisterListener(this)
    }

    override fun onSensorChanged(sensorEvent: SensorEvent) { onSensorUpdate(sensorEvent.values[0], sensorEvent.values[1], sensorEvent.values[2]) }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun onSensorUpdate(x: Float, y: Float, z: Float) {
        // Magnitude of the acceleration vector: a reading of 9, 9, 9 gives about 15.6, above the
        // debug threshold of 15.
        val acceleration = (Math.sqrt((x * x + y * y + z * z).toDouble())).toFloat()
        if (acceleration > accelerationThreshold) {
            val thisTime = System.currentTimeMillis()
            // With the debug values, strong readings every 100 ms from t=0 start a shake at 0. At
            // 1600 the 1500 ms duration is exceeded, so the listener fires and timing restarts
            // from 1600. A gap over 500 ms between strong readings starts a new shake.
            if ((thisTime - timeShakeLast) > shakeInterval) {
                //start of a new shake gesture, start shake timer
                timeShakeStart = thisTime
            } else if ((thisTime - timeShakeStart) > shakeDuration) {
                //continuous shake motion longer than shakeDuration, trigger the shake event
                Logger.getInstance().logDebug("shake DETECTED! - total time=${(thisTime - timeShakeStart)/1000f}")
                timeShakeStart = thisTime
                shakeListener?.onShakeEvent()
            }
            // Updated only on readings above the threshold, so weak readings in between do not end
            // a burst.
            timeShakeLast = thisTime
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    interface ShakeListener {
        fun onShakeEvent()
    }

    companion object {
        const val DEBUG_SHAKE_ACCELERATION_THRESHOLD:Double = 15.0
        const val DEBUG_SHAKE_DURATION         = 1500
        const val DEBUG_SHAKE_INTERVAL         = 500
    }
}
