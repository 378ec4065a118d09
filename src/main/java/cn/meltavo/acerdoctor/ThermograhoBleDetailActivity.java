/*
 * Reads the device and the offered firmware from the extras and shows them. The user can pick
 * another firmware from the list screen or apply the current one. curDevice and verBle are shared
 * by the list result, the view texts and the update. The result is set to false first, so
 * finishing by any route reports RESULT_OK with isOtaUpdateOk false; only a completed write
 * replaces it with true.
 */
package cn.meltavo.acerdoctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltavo.acerdoctor.comp.BaseActivity;
import cn.meltavo.acerdoctor.vo.MyBluetoothDevice;
import cn.meltavo.acerdoctor.vo.VersionBle;

import device.ThermometerStandIn;

/**
 * Shows the picked thermometer ("curDevice") and the firmware offered ("verBle"). Another version
 * can be picked from ThermograhBleFirmwareActivity ("versionBle"); the update writes it to the
 * device. Always finishes with RESULT_OK, "isOtaUpdateOk" telling the caller whether to drop the
 * connection (true) or resume the scan.
 */
public class ThermograhoBleDetailActivity extends BaseActivity implements OnClickListener {
	/**
	 * Request code for the firmware list; onActivityResult takes a version only when this code
	 * comes back.
	 */
	private static final int REQUEST_FIRMWARE = 1;
	private TextView deviceIdTv;
	private Button otaVerBtn;
	private MyBluetoothDevice curDevice;
	private VersionBle verBle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thermograho_ble_detail);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Either extra may be missing; updateView then shows the not-connected and
			// choose-version texts.
			curDevice = (MyBluetoothDevice) bundle.getParcelable("curDevice");
			verBle = (VersionBle) bundle.getParcelable("verBle");
		}
		// Set before anything else, so leaving the screen at once still gives the caller a result
		// carrying false.
		setOtaResult(false);

		TextView topTitle = (TextView) findViewById(R.id.top_title);
		Button btnReturn = (Button) findViewById(R.id.btn_back);
		btnReturn.setVisibility(View.VISIBLE);
		btnReturn.setOnClickListener(this);
		topTitle.setText("蓝牙温度计");
		Button btnFirmware = (Button) findViewById(R.id.btn_ble_detail);
		btnFirmware.setText("固件列表");
		btnFirmware.setVisibility(View.VISIBLE);
		btnFirmware.setOnClickListener(this);
		deviceIdTv = (TextView) findViewById(R.id.ble_detail_device_id);
		otaVerBtn = (Button) findViewById(R.id.ble_detail_ota_ver);
		otaVerBtn.setOnClickListener(this);
		// Fills both texts from whatever the extras provided; it must come after the views are
		// found.
		updateView();
	}

	/**
	 * Also called after a version returns from the list, so the button text follows verBle.
	 */
	private void updateView() {
		if (curDevice != null) {
			deviceIdTv.setText("设备ID：" + curDevice.deviceId + "  固件版本：" + curDevice.bleVer);
		} else {
			deviceIdTv.setText("未连接设备");
		}
		if (verBle != null) {
			otaVerBtn.setText("升级固件到" + verBle.versionName + "版本");
		} else {
			otaVerBtn.setText("请选择固件版本");
		}
	}

	private void setOtaResult(boolean isOtaUpdateOk) {
		Intent intent = new Intent();
		intent.putExtra("isOtaUpdateOk", isOtaUpdateOk);
		setResult(RESULT_OK, intent);
	}

	/**
	 * Writes the chosen firmware to the picked device; on success the caller drops the connection.
	 */
	private void updateFirmware() {
		if (verBle == null) {
			Toast.makeText(thisActivity, "请选择固件版本", Toast.LENGTH_SHORT).show();
			return;
		}
		ThermometerStandIn thermometer = null;
		// No lookup happens when there is no device or its Bluetooth device is missing;
		// thermometer then stays null and the update is refused.
		if (curDevice != null && curDevice.device != null) {
			thermometer = ThermometerStandIn.find(curDevice.device.getAddress());
		}
		if (thermometer == null) {
			Toast.makeText(thisActivity, "未连接设备，升级失败", Toast.LENGTH_SHORT).show();
			return;
		}
		thermometer.writeFirmware(verBle.versionCode);
		// The local record takes the written version code, not the name, so the id line would show
		// the code. This object is not put into the result.
		curDevice.bleVer = verBle.versionCode;
		Toast.makeText(thisActivity, "固件升级成功", Toast.LENGTH_SHORT).show();
		// Overwrites the false result set in onCreate just before finishing.
		setOtaResult(true);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty return keeps the version chosen before.
		if (requestCode == REQUEST_FIRMWARE && resultCode == RESULT_OK && data != null) {
			verBle = (VersionBle) data.getParcelableExtra("versionBle");
			updateView();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_ble_detail:
			Intent intent = new Intent(thisActivity, ThermograhBleFirmwareActivity.class);
			// The list screen gets the device only when one was passed in.
			if (curDevice != null) {
				intent.putExtra("curDevice", curDevice);
			}
			startActivityForResult(intent, REQUEST_FIRMWARE);
			break;
		case R.id.ble_detail_ota_ver:
			updateFirmware();
			break;
		}
	}
}
