package com.radiusnetworks.flybuy.sdk.presence

import android.annotation.SuppressLint
import android.app.ForegroundServiceStartNotAllowedException
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.AdvertisingSetCallback
import android.bluetooth.le.AdvertisingSetParameters
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.os.BatteryManager
import android.os.Build
import android.os.IBinder
import com.radiusnetworks.flybuy.sdk.logging.logd
import com.radiusnetworks.flybuy.sdk.logging.loge
import com.radiusnetworks.flybuy.sdk.util.targetSdkVersion

/**
 * A BLE service that will run in the foreground to allow BLE advertising
 *
 * Used in conjunction with the [PresenceManager] when [startAdvertising] is called.
 */
class PresenceService : Service() {

    /**
     * Zero is passed as both the duration and the maximum extended advertising event count of
     * startAdvertisingSet, so the set runs until it is stopped.
     */
    companion object {
        /**
         * Zero value, passed as the unlimited advertising duration and event count
         */
        const val DEFAULT_VALUE = 0

    }

    /**
     * The gatt server for connections
     */
    var gattServer: BluetoothGattServer? = null

    /**
     * Associated notification to be provided when running in Android's foreground service mode
     */
    private val foregroundNotification: Notification by lazy {
        ForegroundNotificationFactory(applicationContext)
    }

    /**
     * Broadcast receiver to handle state change messages for Bluetooth services
     */
    private val stateReceiver: StateChangeReceiver = StateChangeReceiver(this)

    /**
     * The gatt server callback that will provide the event handlers for [BluetoothGattServer]
     */
    private val gattServerCallback: PresenceGattServerCallback = PresenceGattServerCallback(this)

    /**
     * The callback to be handled when BLE advertising is or is not active
     *
     * This will provide the response for starting and stopping advertising
     */
    private val advertiseCallback: AdvertiseCallback by lazy(
        AdvertiseCallbackFactory
    )

    private val advertisingSetCallback: AdvertisingSetCallback by lazy(
        AdvertisingSetCallbackFactory
    )

    /**
     * Implementation of [PresenceBinder] for [Service]
     */
    private val binder: PresenceBinder = PresenceBinder()

    /**
     * The [BluetoothAdapter] required for BLE requests
     */
    private val bluetoothAdapter: BluetoothAdapter by lazy(LazyThreadSafetyMode.NONE) {
        bluetoothManager.adapter
    }

    /**
     * The associated [BluetoothManager] for this unit's bluetooth
     */
    private val bluetoothManager: BluetoothManager by lazy(LazyThreadSafetyMode.NONE) {
        applicationContext.getSystemService(
            Context.BLUETOOTH_SERVICE,
        ) as BluetoothManager
    }

    /**
     * Start advertising the presence of this unit
     *
     * Errors are reported to the [PresenceManager]; the start is reported by the advertising callbacks.
     */
    @SuppressLint("MissingPermission")
    fun startAdvertising() {
        // Set up Gatt Server for clients to read or write
        PresenceManager.getInstance().active?.let {
            // A new server is opened on every start, and it is only stored once its service has
            // been added; a repeated start without a stop closes the earlier server first.
            this.gattServer?.close()
            val gattServer = bluetoothManager.openGattServer(this, gattServerCallback)
            gattServer?.clearServices()

            val gattService = BluetoothGattService(
                it.gattUUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY,
            )

            val identifierCharacteristic = BluetoothGattCharacteristic(
                it.identifierCharUUID,
                BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE,
            )
            gattService.addCharacteristic(identifierCharacteristic)

            // Payload is read-only.
            val payloadCharacteristic = BluetoothGattCharacteristic(
                it.payloadCharUUID,
                BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ,
            )
            gattService.addCharacteristic(payloadCharacteristic)
            gattServer?.addService(gattService)

            this.gattServer = gattServer
        }


        // The GATT server is set up before this check, so it stays open even when the start is
        // rejected here.
        if (!bluetoothAdapter.isEnabled) {
            logd(message = "Presence service attempted to start locator while BLE is off.")
            PresenceManager.getInstance().notifyError(
                error = PresenceError(
                    errorType = PresenceErrorType.BLUETOOTH_IS_DISABLED
                )
            )
            return
        }

        // Both failure paths return before any advertising call, so no start callback follows; the
        // manager hears only the error.
        if (!bluetoothAdapter.isMultipleAdvertisementSupported) {
            logd(message = "Presence service could not start locator")
            PresenceManager.getInstance().notifyError(
                error = PresenceError(
                    errorType = PresenceErrorType.BLE_UNSUPPORTED
                )
            )
            return
        }

        // Without an active locator there is nothing to advertise.
        if (PresenceManager.getInstance().active == null) return
        logd(message = "Presence service starting locator")
        // add advertising data
        val advertisingData = AdvertiseData.Builder()
            .setIncludeTxPowerLevel(false)
            .addManufacturerData(
                // manufacturer id
                280,
                PresenceManager.getInstance().active?.let { locator ->
                    val batteryManager = getSystemService(BATTERY_SERVICE) as BatteryManager
                    // The capacity percentage is masked to its low byte, so a value such as 100
                    // fits; an unavailable reading is cut down to a byte the same way.
                    val powerLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
                    // 24 bytes: a 2-byte prefix, the 20 advertising bytes at 2 to 21, reference
                    // RSSI at 22 and battery at 23. The advertising bytes must be exactly 20 long
                    // or copyInto overflows or leaves a gap.
                    ByteArray(24).also {
                        // the prefix
                        it[0] = 0xBE.toByte()
                        it[1] = 0xAC.toByte()
                        locator.advertisingBytes.copyInto(it, 2)
                        // the ref rssi
                        it[22] = locator.referenceRssi.toByte()
                        // the battery
                        it[23] = (powerLevel and 0xff).toByte()
                    }
                }?.copyOf()
            )
            .build()

        // An empty scan response keeps the device name out of the scannable reply.
        val scanResponse = AdvertiseData.Builder()
            .setIncludeDeviceName(false)
            .build()

        // The advertising-set API is used only when both the device and the app target are O or
        // later; stopAdvertising makes the same test so that it stops through the same callback
        // that started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && targetSdkVersion() >= Build.VERSION_CODES.O) {
            val advParams =
                AdvertisingSetParameters.Builder()
                    .setLegacyMode(true)
                    .setIncludeTxPower(false)
                    .setConnectable(true)
                    .setScannable(true)
                    .setTxPowerLevel(AdvertisingSetParameters.TX_POWER_HIGH)
                    .setInterval(AdvertisingSetParameters.INTERVAL_LOW)
                    .build()
            // Legacy mode keeps the packet readable by scanners that do not handle extended
            // advertising. A null advertiser, for example while Bluetooth is turning off, skips
            // the start silently with no callback.
            bluetoothAdapter.bluetoothLeAdvertiser?.startAdvertisingSet(
                /* parameters = */ advParams,
                /* advertiseData = */  advertisingData,
                /* scanResponse = */ scanResponse,
                /* periodicParameters = */ null,
                /* periodicData = */ null,
                /* duration = */ DEFAULT_VALUE,
                /* maxExtendedAdvertisingEvents = */ DEFAULT_VALUE,
                /* callback = */ advertisingSetCallback
            )
        } else {
            val settings = AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .setConnectable(true)
                .build()
            // now start advertising with our start command
            bluetoothAdapter.bluetoothLeAdvertiser?.startAdvertising(
                /* settings = */ settings,
                /* advertiseData = */ advertisingData,
                /* scanResponse = */ scanResponse,
                /* callback = */ advertiseCallback,
            )
        }
    }

    /**
     * Stop advertising the presence of the locator
     *
     * This will not stop the foreground service. Must separately stop the advertising then
     * explicitly stop the service.
     */
    @SuppressLint("MissingPermission")
    fun stopAdvertising() {
        // The services are cleared and the server is closed and dropped before advertising stops,
        // so reads during the stop find no server and get no response.
        gattServer?.clearServices()
        gattServer?.close()
        gattServer = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && targetSdkVersion() >= Build.VERSION_CODES.O) {
            bluetoothAdapter.bluetoothLeAdvertiser?.stopAdvertisingSet(advertisingSetCallback)
        } else {
            bluetoothAdapter.bluetoothLeAdvertiser?.stopAdvertising(advertiseCallback)
        }
    }

    /**
     * Handle [Service.onCreate]
     *
     * This does not start the advertising or service and should be called separately
     */
    override fun onCreate() {
        super.onCreate()
        // Make a channel. On O+ a channel is required otherwise the notification will fail silently.
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel id must match the one the foreground notification uses; creating an existing
        // channel again leaves it unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && targetSdkVersion() >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                "notification_channel_flybuy_presence",
                getString(R.string.notif_flybuy_presence_service_channel_name),
                NotificationManager.IMPORTANCE_LOW
            )
            notificationChannel.setShowBadge(false)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        // Initialize a broadcast receiver to listen to bluetooth changes. Needed to properly send
        // events for bluetooth on/off.
        val stateFilter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        // On Tiramisu or later, with a matching target, a runtime receiver must declare its export
        // flag or registration throws.
        if (applicationContext.targetSdkVersion() >= Build.VERSION_CODES.TIRAMISU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                stateReceiver,
                stateFilter,
                Context.RECEIVER_EXPORTED
            )
        } else {
            registerReceiver(stateReceiver, stateFilter)
        }
    }

    /**
     * Handle when [PresenceService] is fully stopped
     */
    override fun onDestroy() {
        // Unregistering throws if the receiver is not registered, so the exception is swallowed
        // and super.onDestroy always runs.
        try {
            // make sure to unregister this receiver on destroy of the service to ensure the
            // receiver is not leaking, also must catch a failure to unregister that this app
            // isn't registered since system could have killed it
            unregisterReceiver(stateReceiver)
        } catch (ignored: Exception) {
            // in doubt, there were no registered receivers
        }
        // Advertising and the GATT server end with the service, whatever stopped it.
        stopAdvertising()
        super.onDestroy()
    }

    /**
     * Handle [Service.onStartCommand]
     *
     * This will start the requisite advertising with the help on Android's foreground service. This
     * should be called with the proper intent to trigger the [Service.startForeground] and should
     * include whether to start or stop advertising.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A stop request is checked first, so an intent carrying both extras stops.
        if (intent?.getBooleanExtra(
                PresenceManager.EXTRA_STOP_ADVERTISING,
                false
            ) == true
        ) {
            stopAdvertising()
            logd(message = "Stopping Presence service...")
            // The service stops and the notification is removed before the manager is told of the
            // stop.
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
            PresenceManager.getInstance().notifyStopped()
        } else if (intent?.getBooleanExtra(
                PresenceManager.EXTRA_START_ADVERTISING,
                false
            ) == true
        ) {
            // start up the advertising process
            startAdvertising()
            // Advertising is started before startForeground, so a failed foreground start still
            // leaves advertising running; the failure is only logged.
            try {
                logd(message = "Starting presence service...")
                // Q and later require the connected-device foreground type to match the service
                // declaration.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && targetSdkVersion() >= Build.VERSION_CODES.Q) {
                    startForeground(
                        1,
                        foregroundNotification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE
                    )
                } else {
                    startForeground(
                        1,
                        foregroundNotification
                    )
                }
            } catch (e: Exception) {
                // ForegroundServiceStartNotAllowedException exists only from S, so the version
                // check must come before the type test.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                            && e is ForegroundServiceStartNotAllowedException)
                ) {
                    // app in background, can't start fg service so we won't
                    loge(
                        throwable = e,
                        message = "App not in a valid state to start presence service (e.g. started from bg)"
                    )
                } else {
                    // perhaps something more catastrophic is going on; in doubt, no fg window
                    loge(
                        throwable = e,
                        message = "Unable to start presence service due to security exception."
                    )
                }
            }
        } else {
            // no-op unless intention was to start or stop
            stopSelf()
        }
        // Not sticky: if the process is killed the service is not restarted, because a redelivered
        // null intent would only stop it.
        return START_NOT_STICKY
    }

    /**
     * Handle binding this [PresenceService]
     *
     * Returns the [PresenceBinder] of this service.
     */
    override fun onBind(intent: Intent): IBinder = binder
}
