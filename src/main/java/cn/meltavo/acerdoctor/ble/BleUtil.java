/*
 * Reports whether the device runs Android API 18 or later.
 */
package cn.meltavo.acerdoctor.ble;

public class BleUtil
{
    public static boolean canUseBLE()
    {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2;    
    }
}
