/*
 * Connects to a BLE device over GATT and turns its data packets into battery and temperature
 * updates for an OnBleNotifyListener. connectGatt opens the client with auto-connect. On
 * connection it waits 500 ms and starts service discovery. Discovery picks two characteristics
 * from the service whose UUID starts with 0000fffa-, then schedules a keep-connect write after 500
 * ms and a first read of the data characteristic after 1 s on the main looper. That first read is
 * parsed and then turns on notifications, after which each change is parsed the same way. The
 * listener should be set before connecting because every callback skips a null listener, and close
 * only fully releases the client if setIsUserChooseDisConnected(true) was called first.
 */
package cn.meltavo.acerdoctor.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.List;

@SuppressLint("NewApi")
public class BleWorker extends BluetoothGattCallback
{
    /**
     * Write target for sendDataToKeepConnect, found by its 0000fffd- UUID prefix during discovery.
     */
    private BluetoothGattCharacteristic keepConnectCharacteristic;
    /**
     * Characteristic whose value is parsed; it is matched by reference in the read and change
     * callbacks, and whether discovery found it decides if the link counts as connected.
     */
    private BluetoothGattCharacteristic dataCharacteristic;
    private BluetoothGatt gatt;
    private OnBleNotifyListener onBleNotifyListener;
    /**
     * When true, a disconnect event also closes and drops the client; when false the client stays
     * open, so the auto-connect requested in connectGatt can bring it back.
     */
    private boolean  isUserChooseDisConnected = false;
    private BluetoothDevice currDevice=null;
    /**
     * Kept for its main looper, which onServicesDiscovered needs to schedule delayed work; only
     * connectGatt sets it.
     */
    private Context context;
    public BleWorker()
    {
    
    }
    public void connectGatt(Context context, BluetoothDevice currDevice)
    {
        // A null device is ignored and leaves any current client untouched.
        if(currDevice!=null)
        {
            this.context = context;
            this.currDevice = currDevice;
            // A previous client is closed, so it neither stays registered nor reconnects.
            if(gatt!=null)
            {
                gatt.close();
                gatt=null;
            }
            // autoConnect true lets the system keep trying to connect rather than give up after
            // one attempt.
            gatt = currDevice.connectGatt(context, true, this);
        }
    }
    
    public void close()
    {
        // Only disconnects; the client is closed later in onConnectionStateChange, and only if the
        // user-disconnect flag is set.
        if(gatt!=null)
        {
            gatt.disconnect();
        }
    }
    
    public void setIsUserChooseDisConnected(boolean isUserChooseDisConnected)
    {
        this.isUserChooseDisConnected = isUserChooseDisConnected;
    }
    
    public void setOnBleNotifyListener(OnBleNotifyListener onBleNotifyListener)
    {
        this.onBleNotifyListener = onBleNotifyListener;
    }
    
    public void setOnDefaultNotifyListener()
    {
        // Installs a listener whose callbacks do nothing, so updates are received and dropped.
        this.setOnBleNotifyListener(new OnBleNotifyListener()
        {
            
            @Override
            public void onThermometerUpdate(BleThermometerData btd)
            {
            
            }
            
            @Override
            public void onBleConnectedStatusMayChange(boolean isConnected)
            {
            
            }
            
            @Override
            public void onBatteryLevelUpdate(BleBatteryData bbd)
            {
            
            }
        });
    }
    
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
    {
        System.out.println("onConnectionStateChange+++++++++++++" + status + "->" + newState );
        // Connecting and disconnecting states match neither branch. The listener is not told about
        // a connection here; that comes from onServicesDiscovered once the data characteristic is
        // found.
        if (newState == BluetoothProfile.STATE_CONNECTED)// connect success
        {
            this.gatt = gatt;
            Log.i("wdj", "stateChange,connect:true");
            try
            {
                // The 500 ms sleep blocks this callback before discovery starts; an interrupt only
                // prints its trace, and discovery still runs.
                Thread.sleep(500);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            gatt.discoverServices();
            
        }
        
        else if (newState == BluetoothProfile.STATE_DISCONNECTED) // disconnect
        {
            Log.i("wdj", "stateChange,connect:false , isUserChooseDisConnected = " + isUserChooseDisConnected);
            if (onBleNotifyListener != null)
            {
                // The listener hears of every disconnect, whatever caused it.
                onBleNotifyListener.onBleConnectedStatusMayChange(false);
            }
            if (isUserChooseDisConnected && this.gatt != null)
            {
                this.gatt.close();
                this.gatt = null;
            }
        }
    }
    
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status)
    {
        // A failed discovery is ignored, so the listener gets no status call for it.
        if (status == BluetoothGatt.GATT_SUCCESS)
        {
            this.gatt = gatt;
            List<BluetoothGattService> list = gatt.getServices();
            for (BluetoothGattService s : list)
            {
                String s_uuid = s.getUuid().toString().toLowerCase();
                
                // Only services whose lowercased UUID starts with this prefix are searched for the
                // two characteristics.
                if (s_uuid.startsWith("0000fffa-"))
                {
                    System.out.println("S==" + s_uuid);
                    List<BluetoothGattCharacteristic> lbs = s.getCharacteristics();
                    for (BluetoothGattCharacteristic b : lbs)
                    {
                        String rs = b.getUuid().toString();
                        rs = rs.toLowerCase();
                        System.out.println("rs ============= " + rs);
                        if (rs.startsWith("0000fffd-"))
                        {
                            keepConnectCharacteristic = b;
                            // Both follow-ups are posted to the main looper: the keep-connect
                            // write after 500 ms and the first data read after 1000 ms.
                            new Handler(context.getMainLooper()).postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    sendDataToKeepConnect();
                                }
                            }, 500);
                        }
                        else if (rs.startsWith("0000fffe-"))
                        {
                            dataCharacteristic = b;
                            new Handler(context.getMainLooper()).postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    gatt.readCharacteristic(dataCharacteristic);
                                }
                            }, 1000);
                        }
                    }
                }
                
            }
            // Connected means a data characteristic was found; without one the link is
            // disconnected and the listener hears false.
            boolean connect = (dataCharacteristic != null);
            if (!connect)
            {
                BleWorker.this.close();
            }
            Log.i("wdj", "disCover,connect:" + connect);
            if (onBleNotifyListener != null)
            {
                onBleNotifyListener.onBleConnectedStatusMayChange(connect);
            }
        }
    }
    
    public void sendDataToKeepConnect()
    {
        // Byte 0 keeps Java's default of zero; the other five are set below.
        byte[] enable_value = new byte[6];
        enable_value[1] = 0x31;
        enable_value[2] = 0x41;
        enable_value[3] = 0x59;
        enable_value[4] = 0x26;
        enable_value[5] = 0x53;
        // 发送数据给蓝牙设备
        keepConnectCharacteristic.setValue(enable_value);
        gatt.writeCharacteristic(keepConnectCharacteristic);
        System.out.println("sendDataToKeepConnect ============= uuid-" + keepConnectCharacteristic.getUuid());
    }
    
    public void readCurThermograhoData()
    {
        
    }
    
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
    {
        Log.i("BleItem", "onCharacteristicWrite+++++++++++++ status = " + status);
    }
    
    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status)
    {
        Log.i("BleItem", "onReadRemoteRssi+++++++++++++ rssi = " + rssi + " , status = " + status);
    }
    
    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
    {
        Log.i("BleItem", "onDescriptorRead+++++++++++++ status = " + status);
    }
    
    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status)
    {
        Log.i("BleItem", "onReliableWriteCompleted+++++++++++++ status = " + status);
    }
    
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
    {
        Log.i("BleItem", "onDescriptorWrite+++++++++++++ status = " + status +" , uuid = "+descriptor.getUuid());
    }
    
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
    {
        Log.i("BleItem", "onCharacteristicRead+++++++++++++ status = " + status);
        // A read of the data characteristic is parsed first. Then notifications are enabled on the
        // client, and ENABLE_NOTIFICATION_VALUE is written to every descriptor, so later values
        // arrive through onCharacteristicChanged. Any exception is printed and swallowed.
        if (characteristic == dataCharacteristic)
        {
            try
            {
                byte[] data = characteristic.getValue();
                getDataInfo(data);
                gatt.setCharacteristicNotification(dataCharacteristic, true);
                for (BluetoothGattDescriptor d : dataCharacteristic.getDescriptors())
                {
                    d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(d);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c)
    {
        Log.i("BleItem", "onCharacteristicChanged+++++++++++++");
        // Reference comparison with the stored characteristic filters out changes from any other
        // characteristic.
        if (c == dataCharacteristic)
        {
            try
            {
                byte[] data = c.getValue();
                getDataInfo(data);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    private void getDataInfo(byte[] data)
    {
        // Null packets and packets shorter than 15 bytes are dropped without notifying the
        // listener; only bytes 1 to 5 are read.
        if (data != null && data.length >= 15)
        {
            // 温度为小端 16 位值，单位 0.01
            float temperature = (float) (((data[2] & 0xFF) << 8 | data[1] & 0xFF) / 100.0);
            // The real temperature uses the same layout in bytes 4 and 5.
            float realTemperature = (float) (((data[5] & 0xFF) << 8 | data[4] & 0xFF) / 100.0);
            // Byte 3 is signed, so values above 0x7F come out negative; Math.abs below turns 0xB0,
            // which is -80, into 80.
            int battery = data[3];
            System.out.println("onCharacteristicData+++++++++++++  battery = " + Math.abs(battery) + " , temperature = "
                + temperature + " , r_temperature = " + realTemperature);
            if (onBleNotifyListener != null)
            {
                BleBatteryData btData = new BleBatteryData();
                btData.setBatteryLevel(Math.abs(battery));
                onBleNotifyListener.onBatteryLevelUpdate(btData);
                
                // A new object per packet; its date and part are never set, so isDateInvalid is
                // true and isPartValid false. Both temperatures are stored with the unit flag
                // true.
                BleThermometerData therData = new BleThermometerData();
                therData.setThermometer(true, temperature);
                therData.setRealThermometer(true, realTemperature);
                onBleNotifyListener.onThermometerUpdate(therData);
            }
        }
    }
}
