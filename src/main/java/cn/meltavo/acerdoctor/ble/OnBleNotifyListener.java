package cn.meltavo.acerdoctor.ble;

/**
 * BleWorker calls these methods from Bluetooth callback threads, not the main thread.
 */
public interface OnBleNotifyListener
{
    /**
     * 电池电量通知
     * 
     * @param bbd
     */
    public void onBatteryLevelUpdate(BleBatteryData bbd);
    
    /**
     * 体温通知
     * 
     * @param btd
     */
    public void onThermometerUpdate(BleThermometerData btd);
    
    /**
     * 蓝牙连接状态通知
     * 
     * @param isConnected
     */
    public void onBleConnectedStatusMayChange(boolean isConnected);
}
