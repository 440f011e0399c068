/*
 * Reads a few device facts from the Android platform for other code to use. The sensor, Bluetooth
 * and dial checks each catch any Throwable, print it and return a fixed fallback instead of
 * failing. Two of them default their context to the one held by AppState, so callers may pass
 * nothing.
 */
package app.util

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.os.Build
import app.session.AppState

/**
 * 设备信息采集工具类
 */
object DeviceInfo2 {
    /**
     * Takes the first entry of the device's supported ABI list, which Android orders by
     * preference.
     */
    val primaryAbi: String
        /**
         * CPU架构（主 ABI）
         */
        get() = Build.SUPPORTED_ABIS[0] ?: Build.CPU_ABI ?: "unknown"

    /**
     * 传感器数量，获取失败时返回 0
     */
    fun countSensors(context: Context? = AppState.getInstance().getContext()): Int {
        try {
            // A null context makes this cast throw, and the catch below turns that case into a
            // result of 0.
            val sm = context?.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            val sensors = sm.getSensorList(Sensor.TYPE_ALL)
            return sensors.size
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * 是否存在蓝牙适配器
     */
    fun hasBluetoothAdapter(): Boolean {
        try {
            // getDefaultAdapter returns null on a device without Bluetooth hardware, which gives
            // false here.
            return BluetoothAdapter.getDefaultAdapter() != null
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        // 获取失败时按存在处理
        return true
    }

    /**
     * 是否存在可处理拨号 Intent 的应用
     */
    fun canDialEmergency(context: Context? = AppState.getInstance().getContext()): Boolean {
        try {
            val intent = Intent()
            intent.setData(Uri.parse("tel:90"))
            intent.setAction(Intent.ACTION_DIAL)
            // Only asks the package manager whether some activity can handle ACTION_DIAL for this
            // tel: URI, and nothing is launched. A null context throws at the !! and yields false.
            return intent.resolveActivity(context!!.getPackageManager()) != null
        } catch (t: Throwable) {
            t.printStackTrace()

            return false
        }
    }
}
