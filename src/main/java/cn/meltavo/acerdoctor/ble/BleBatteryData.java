/*
 * Holds one battery level, starting at -1 so that isBatteryLevelValid is false until a value from
 * 0 to 100 is set.
 */
package cn.meltavo.acerdoctor.ble;

public class BleBatteryData
{
    private int batteryLevel;
    
    public BleBatteryData()
    {
        setBatteryLevel(-1);
    }
    
    public boolean isBatteryLevelValid()
    {
        return (batteryLevel >= 0) && (batteryLevel <= 100);
    }
    
    public int getBatteryLevel()
    {
        return batteryLevel;
    }
    
    public void setBatteryLevel(int batteryLevel)
    {
        this.batteryLevel = batteryLevel;
    }
}
