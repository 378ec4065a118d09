/*
 * Scans for BLE advertisements, decodes the matching packets and publishes them to the app through
 * a callback and a sticky EventBus event. InitBluetooth must run before StartMonitorBroadcast,
 * because it sets up the shared adapter and the `sdl` store. Each scan result goes to
 * onBleScanCallback. Results that come from curBleDeviceAddress and pass both the filter and the
 * CRC check also refresh the persisted "last_scan_xic_ble_time". A 5-second watchdog reads that
 * timestamp. It restarts the scan after 20 seconds of silence and reports onDataState(false) after
 * two minutes of silence.
 */
package cn.meltavo.acerdoctor.ble.xic;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;

import cn.meltavo.acerdoctor.vo.MyBluetoothDevice;
import cn.meltavo.wall.local.ShareDataLocal;

import com.ypy.eventbus.EventBus;

@SuppressLint("NewApi") 
public class Bluetooth extends BluetoothProtocol{
	private static final String TAG = BluetoothProtocol.class.getSimpleName();
	private static Bluetooth mBluetooth = null;
	private static Context mContext = null;
	private static BluetoothManager mBluetoothManager = null;
	private static BluetoothAdapter mBluetoothAdapter = null;
	private IBleDataHandlerCallback mIBleDataHandlerCallback;
	private boolean isScaning = false;
	private int mOldSerialNumber;
	private String mOldId;
	private static String curBleDeviceAddress; 
	private static ShareDataLocal sdl;

	public static Bluetooth GetInstance() {
		if (mBluetooth == null) {
			mBluetooth = new Bluetooth();
		}
		return mBluetooth;
	}
	public Bluetooth(){
	}

	/**
	 * Only the first call gets the manager and registers the receiver. Later calls replace just
	 * the context, callback and store.
	 */
	public void InitBluetooth(Context context, IBleDataHandlerCallback iBleDataHandlerCallback) {
		mContext = context;
		this.mIBleDataHandlerCallback = iBleDataHandlerCallback;
		sdl = ShareDataLocal.getInstance(mContext);

		if(mBluetoothManager == null){
			mBluetoothManager = (BluetoothManager)mContext.getSystemService(Context.BLUETOOTH_SERVICE);  
			mBluetoothAdapter = mBluetoothManager.getAdapter();  
			mContext.registerReceiver(BluetoothBroadcastReceiver,
					new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		}
	}
	public String getCurBleDeviceAddress() {
		return curBleDeviceAddress;
	}
	public void setCurBleDeviceAddress(String curBleDeviceAddress) {
		Bluetooth.curBleDeviceAddress = curBleDeviceAddress;
	}


	private BroadcastReceiver BluetoothBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
			// A missing state extra defaults to 0, which no case matches, so it is ignored.
			switch (blueState) {
			case BluetoothAdapter.STATE_TURNING_ON:
				break;
			case BluetoothAdapter.STATE_ON:
				mIBleScanCallback.OnState(true);
				break;
			case BluetoothAdapter.STATE_TURNING_OFF:
				break;
			case BluetoothAdapter.STATE_OFF:
				// Stops the scan and the watchdog before listeners hear that Bluetooth is off.
				StopMonitorBroadcast();
				mIBleScanCallback.OnState(false);
				break;
			default:
				break;
			}
		}
	};

	public void StartMonitorBroadcast() {
		System.out.println("StartMonitorBroadcast ------------- ");
		isScaning = true;
		// Removing any pending watchdog first keeps repeated starts from stacking several loops.
		// The first check runs 5 seconds after the start.
		mHandler.removeCallbacks(checkConnectRunnable);
		mHandler.postDelayed(checkConnectRunnable, time);
		mBluetoothAdapter.startLeScan(mIBleScanCallback);
	}
	
	private final Handler mHandler = new Handler(); 
	private final int time = 5000;//监听连接时间 
	private final int timeOutConnect = 2*60*1000;//超时监听时间
	private final int timeReConnect = 20*1000;//重新连接时间
	Runnable checkConnectRunnable = new Runnable(){

		@Override
		public void run() {
			// Reschedules itself first, so the loop keeps running until StopMonitorBroadcast
			// clears isScaning and removes the pending post.
			if(isScaning){
				mHandler.postDelayed(checkConnectRunnable, time);
			}
			//超时提示
			long curTime = System.currentTimeMillis();
			long lastScanTime = sdl.getLongValue("last_scan_xic_ble_time", 0L);
			// If no matching packet has ever been stored, the timestamp is 0, so the duration is
			// huge. The first check then restarts the scan and reports a timeout.
			long duration = curTime - lastScanTime;
			if(duration>timeReConnect){
				mBluetoothAdapter.stopLeScan(mIBleScanCallback);
				boolean startLeScan = mBluetoothAdapter.startLeScan(mIBleScanCallback);
				System.out.println("re startLeScan ------------- "+ startLeScan);
			}
			if(duration>timeOutConnect && mIBleDataHandlerCallback != null){
				mIBleDataHandlerCallback.onDataState(false);
			}
		}
	};

	public void StopMonitorBroadcast() {
		System.out.println("StopMonitorBroadcast ------------- ");
		isScaning = false;
		mHandler.removeCallbacks(checkConnectRunnable);
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.stopLeScan(mIBleScanCallback);
		}
	}

	public void disable(){
		if (mBluetoothAdapter != null){
			mBluetoothAdapter.disable();
		}
	}
	private IBleScanCallback mIBleScanCallback = new IBleScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice bluetoothDevice, int rssi,
				byte[] receiveBytes) {
			if(mIBleDataHandlerCallback != null){
				MyBluetoothDevice device = new MyBluetoothDevice();
				// The ID and version are filled in only when the type byte and the CRC both pass.
				// Otherwise they stay unset, but the device is still reported.
				if (EquipmentFilter(receiveBytes)){
					if(CheckCrc8(receiveBytes)){
						device.deviceId = GetDeviceId(receiveBytes);
						device.bleVer = GetDeviceVer(receiveBytes);
					}
				}
				device.device = bluetoothDevice;
				mIBleDataHandlerCallback.onBleScanCallback(device);
			}
			String bleAddress = bluetoothDevice.getAddress();
			// The packet must hold at least 20 bytes, because the filter reads index 16 and the
			// CRC check reads indices 5 to 19.
			if (EquipmentFilter(receiveBytes) && curBleDeviceAddress != null && bleAddress.equals(curBleDeviceAddress)) {
				if (CheckCrc8(receiveBytes)){
					long curTime = System.currentTimeMillis();
					long lastScanTime = sdl.getLongValue("last_scan_xic_ble_time", 0L);
					// Runs before the timestamp is updated, so onDataState(true) fires only when
					// the device reappears after more than two minutes of silence, or on its first
					// sighting.
					if((curTime - lastScanTime) > timeOutConnect && mIBleDataHandlerCallback != null){
						mIBleDataHandlerCallback.onDataState(true);
					}
					if(sdl != null){
						sdl.setLongValue("last_scan_xic_ble_time", System.currentTimeMillis());
					}
					String deviceName = bluetoothDevice.getName();
					String deviceId = GetDeviceId(receiveBytes);
					if(!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(deviceName) ){
						int serialNumber = Bluetooth.GetInstance().GetPackageSerialNumber(receiveBytes);
						boolean isSerialNumberSame = serialNumber == mOldSerialNumber;
						boolean isIdSame = deviceId.equals(mOldId);
						// Posts only when the serial number or the ID differs from the last posted
						// packet. The first packet always posts, because mOldId starts as null.
						if(!isSerialNumberSame || !isIdSame){
							mOldSerialNumber = serialNumber;
							mOldId = deviceId;
							EventBus.getDefault().postSticky(
									new DeviceEntityEventBus(deviceName, deviceId, GetTemperature(receiveBytes), GetBatteryPower(receiveBytes), GetTemperature(receiveBytes)));
						}
					}
				}
			}
		}

		@Override
		public void OnState(boolean isOpened) {
			if (mIBleDataHandlerCallback != null) {
				mIBleDataHandlerCallback.OnState(isOpened);
			}
		}
		
		private boolean EquipmentFilter(byte[] receiveBytes){
			// Byte 16, XORed with the matching KeyCode byte, must equal 0x42.
			byte deviceTypeCode = (byte) (receiveBytes[16] ^ KeyCode[16]);
			return deviceTypeCode == 0x42;
		}
		
		private boolean CheckCrc8(byte[] receiveBytes){
			// Decodes bytes 5 to 19 into 15 bytes. GetCrc8 covers the first 14, and the result
			// must equal the decoded byte at index 14.
			byte[] crc8 = new byte[15];
			for (int i = 5; i <= 19; i++) {
				crc8[i-5] = (byte) (receiveBytes[i] ^ KeyCode[i]);
			}
			byte crc8Value = Crc8.GetCrc8(crc8, 15);
			boolean isSuccess = crc8[14] == crc8Value;
			return isSuccess;
		}
		/**
		 * 获取设备ID
		 * 
		 * @return 设备ID
		 */
		private String GetDeviceId(byte[] receiveBytes) {
			String deviceId = "";
			for (int i = 10; i <= 15; i++) {
				byte bitInt = receiveBytes[i];
				short xor = (short) (bitInt ^ KeyCode[i]);
				// OR-ing with 0xff00 forces four hex digits, and substring(2) keeps the last two.
				// For example, 0x0a gives "ff0a" and then "0a", so six bytes give a 12-character
				// ID.
				deviceId += Integer.toHexString(0xff00 | (xor &0xff)).substring(2);
			}
			return deviceId;
		}
		
		private int GetDeviceVer(byte[] receiveBytes) {
			byte high = (byte) (receiveBytes[9] ^ KeyCode[9]);
			byte low = (byte) (receiveBytes[8] ^ KeyCode[8]);
			// Little-endian 16-bit value from bytes 8 and 9. The short cast makes values from
			// 0x8000 upward come back negative.
			short code = (short) ((((high & 0xff) << 8) |  (low & 0xff)));
			return code;
		}

	};
	public String GetTemperature(byte[] receiveBytes) {
		byte high = (byte) (receiveBytes[6] ^ KeyCode[6]);
		byte low = (byte) (receiveBytes[5] ^ KeyCode[5]);
		// Signed little-endian value in hundredths. For example, 0x09C4 (2500) gives "25.0" and
		// 0xFF38 (-200) gives "-2.0".
		short code = (short) ((((high & 0xff) << 8) |  (low & 0xff)));
		return String.valueOf(code / 100.0);
	}

	public int GetBatteryPower(byte[] receiveBytes) {
		// The byte cast makes decoded values above 0x7F negative.
		return (byte) (receiveBytes[7] ^ KeyCode[7]);
	}
	public int GetPackageSerialNumber(byte[] receiveBytes) {
		// The signed byte (-128 to 127) plus 0x80 gives 0 to 255. For example, 0x05 gives 133 and
		// 0xFF gives 127.
		return (byte) (receiveBytes[18] ^ KeyCode[18])+ 0x80;
	}
}
