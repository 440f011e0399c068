/*
 * Robolectric tests of the device checks. Each test sets shadows for build fields, sensors,
 * memory, storage and the install source, and stores an OAID and a certificate. It then calls
 * RiskAssessor directly or lets the app send its reports to the local Server. freshDevice runs
 * before and after each test, and tearDown also clears "status" and the host.
 */
package app.util

import android.app.ActivityManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import android.os.Environment
import app.book.AdReporter
import app.book.HostChecker
import app.book.ServerConfig
import backend.Server
import com.renritia.TestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowStatFs

/** Job 16: the device fields and the risk report, the local risk score and the block rule. */
@RunWith(RobolectricTestRunner::class)
class RiskReportTest {
    private lateinit var server: Server
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        freshDevice()
        server = Server.start()
    }

    @After fun tearDown() {
        server.stop()
        freshDevice()
        MmkvStore.putBoolean("status", false)
        ServerConfig.getInstance().setHost("")
    }

    @Test fun offlineStartSendsDeviceAndCommonFieldsAndStoresStatusFromReply() {
        // Offline content keeps the app on its tabs, as in the start tests.
        server.setConfig("online_content_enabled", "0")
        TestSupport.launch()
        // A user on the server shows that the login has happened.
        assertTrue(TestSupport.waitFor { server.users().isNotEmpty() })
        // The login stored limit_ad "0"; from here on only the risk report's reply can set "status".
        server.setConfig("limit_ad", "1")
        assertTrue(TestSupport.waitFor(30) { server.reports("risk/report").isNotEmpty() })
        assertTrue(TestSupport.waitFor { MmkvStore.getBoolean("status", false) == true })
        val sent = server.reports("risk/report")[0]
        val user = server.users()[0]
        // The report carries the model, the installed packages (only the app itself under the
        // test), and the login's user id and token.
        assertEquals(Build.MODEL, sent["model"])
        assertEquals(app.packageName, sent["all_package"])
        assertEquals(user["userid"].asString, sent["userid"])
        assertEquals(user["token"].asString, sent["login_token"])
        assertEquals(app.packageName, sent["package_name"])
    }

    @Test fun scoreTakesWholeRamAndStorageAndEachWeakField() {
        // An empty OAID counts as one weak field.
        MmkvStore.putString("oaid", "")
        sensors(6)
        // 1536 << 20 bytes is 1536 MB of total memory.
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 1536L shl 20 })
        // 4 << 30 bytes divided by the block size gives the block count for 4 GB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (4L shl 30).div(ShadowStatFs.BLOCK_SIZE).toInt(), 0, 0)
        // Root and su are the test machine's own (the collector runs su): taken out of the expectation.
        val info = DeviceInfo.getInfo(app)
        // Root costs 15 and su 10 when the machine has them, for example 25 with both.
        val hostPenalty = (if (info["is_root"] == "1") 15 else 0) + (if (info["su_exists"] == "1") 10 else 0)
        val result = RiskAssessor.assessRisk()
        assertEquals(
            listOf("OAID为空", "非商店安装", "内存异常:1536MB", "存储异常:4GB", "屏幕宽度异常:320", "传感器偏少:6个"),
            result.reasons - "设备已Root" - "su文件存在"
        )
        // Without root or su this is 100 - 5 - 8 - 8 - 8 - 5 - 5 = 61; with su alone it drops to
        // 51.
        assertEquals(100 - 5 - 8 - 8 - 8 - 5 - 5 - hostPenalty, result.score)
    }

    @Test fun brandHardwareClashIsHighRiskBlocksWithCertificateAndIsReported() {
        // A store device with enough sensors, so the brand and hardware clash is what raises the
        // level.
        storeDevice(sensors = 12)
        ShadowBuild.setBrand("google")
        ShadowBuild.setHardware("unknown")
        // A stored certificate does not stop the block at level 2.
        MmkvStore.putString("certificate", "portal-1")
        val result = RiskAssessor.assessRisk()
        assertTrue(result.score > 30)
        assertEquals(2, result.riskLevel)
        assertTrue(RiskAssessor.shouldBlock())
        HostChecker(null).run()
        AdReporter.reportRiskLevel()
        assertTrue(TestSupport.waitFor { server.reports("local_video_ad_play/report").isNotEmpty() })
        val sent = server.reports("local_video_ad_play/report")[0]
        // The report sends level "2" and local_intercept "1" as text.
        assertEquals("2" to "1", sent["risk_level"] to sent["local_intercept"])
        // The reasons are sent joined by commas, in the assessor's order.
        assertEquals(result.reasons.joinToString(","), sent["reasons"])
    }

    @Test fun mediumRiskBlocksOnlyWithoutStoredCertificate() {
        // With no sensors, this store device comes out at level 1.
        storeDevice(sensors = 0)
        assertEquals(1, RiskAssessor.assessRisk().riskLevel)
        MmkvStore.putString("certificate", "")
        // At level 1 the certificate decides: an empty one blocks and a stored one lets the device
        // through.
        assertTrue(RiskAssessor.shouldBlock())
        MmkvStore.putString("certificate", "portal-1")
        assertFalse(RiskAssessor.shouldBlock())
    }

    /** A device installed from a store, with an OAID and [sensors] sensors. */
    private fun storeDevice(sensors: Int) {
        MmkvStore.putString("oaid", "oaid-1")
        shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, "com.android.vending", "com.android.vending")
        sensors(sensors)
    }

    private fun sensors(count: Int) {
        val manager = shadowOf(app.getSystemService(SensorManager::class.java))
        // Each call adds count accelerometers to the sensor manager.
        repeat(count) { manager.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)) }
    }

    /** The collector keeps its first map for the whole process: drop it so this test's device is read (and none is left). */
    private fun freshDevice() =
        DeviceInfo::class.java.getDeclaredField("cache").apply { isAccessible = true }.set(null, null)
}
