/*
 * Carries one reading: a displayed and a real temperature sharing one unit flag, an optional date
 * and an optional part index, where a null calendar or a negative part marks that field as unset.
 */
package cn.meltavo.acerdoctor.ble;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class BleThermometerData
{
    /**
     * Both temperature setters overwrite this flag, so the unit is whatever the last setter
     * passed.
     */
    private boolean isCMode;
    private float thermometer;
    private float realThermometer;
    /**
     * -1 marks no part; isPartValid accepts only 0 and up.
     */
    private int part = -1;
    /**
     * Stays null until setDate runs, which is what isDateInvalid checks.
     */
    private Calendar calendar = null;
    
    public boolean isCMode()
    {
        return isCMode;
    }
    
    public float getThermometer()
    {
        return thermometer;
    }
    
    public void setThermometer(boolean isCMode, float thermometer)
    {
        this.thermometer = thermometer;
        this.isCMode = isCMode;
    }
    
    public float getRealThermometer()
    {
        return realThermometer;
    }
    
    public void setRealThermometer(boolean isCMode, float realThermometer)
    {
        this.realThermometer = realThermometer;
        this.isCMode = isCMode;
    }
    
    public boolean isDateInvalid()
    {
        return calendar == null;
    }
    
    public Calendar getDate()
    {
        return calendar;
    }
    
    /**
     * Month uses Calendar numbering, where 0 is January, and hour runs 0 to 23. Fields not set
     * here, such as milliseconds, keep the values from the moment of creation.
     */
    public void setDate(int year, int month, int day, int hour, int minute, int second)
    {
        // A fresh calendar on each call replaces any earlier date.
        this.calendar = new GregorianCalendar();
        this.calendar.set(Calendar.YEAR, year);
        this.calendar.set(Calendar.MONTH, month);
        this.calendar.set(Calendar.DATE, day);
        this.calendar.set(Calendar.HOUR_OF_DAY, hour);
        this.calendar.set(Calendar.MINUTE, minute);
        this.calendar.set(Calendar.SECOND, second);
    }
    
    public boolean isPartValid()
    {
        return part >= 0;
    }
    
    public int getPart()
    {
        return part;
    }
    
    public void setPart(int part)
    {
        this.part = part;
    }
}
