/*
 * Static date helpers on Calendar and SimpleDateFormat in the default time zone and locale. They
 * format Dates into fixed or relative Chinese strings, shift dates by days or weeks, parse compact
 * date strings, and give millisecond bounds of today or a month. The week helpers build on
 * setToFirstDay, which walks a Calendar back to FIRST_DAY. Each method using SimpleDateFormat
 * creates its own instance. Every method taking a Calendar except setToFirstDay leaves the
 * caller's object unchanged.
 */
package cn.meltavo.acerdoctor.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	/**
	 * The first day of the week, so setToFirstDay walks back to a Monday.
	 */
	private static final int FIRST_DAY = Calendar.MONDAY;

	/**
	 * 格式化日期为YYYY年MM月DD日
	 *
	 * @param date
	 * @return
	 */
	public static String getYyyyMMddStr(Date date) {
		// A null date gives the empty string; otherwise the result is a four-digit year and
		// two-digit month and day, each followed by its Chinese unit character.
		String str = "";
		if (date == null) {
			return str;
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
		str = df.format(date);
		return str;
	}

	/**
	 * 格式化日期为易识别格式
	 *
	 * @param date
	 * @return
	 */
	public static String getReadableStr(Date date) {
		String retStr;

		long now = System.currentTimeMillis();
		// Integer division drops milliseconds, so 1,500 ms elapsed becomes 1 and reads as 1
		// second, while anything under 1,000 ms takes the non-positive branch.
		long num = (now - date.getTime()) / 1000;// 秒做单位

		// Zero or negative elapsed time gives "2秒前". For example, 90 s gives
		// "1分钟前", 3 days 5 hours gives "3天前", and 7 days or more uses yyyy-MM-dd HH:mm.
		if (num <= 0) {
			retStr = String.format("%d秒前", 2);
		} else if (num < 60) {
			retStr = String.format("%d秒前", num);// 秒内
		} else if (num < 60 * 60) {
			retStr = String.format("%d分钟前", num / 60);// 分钟内
		} else if (num < 60 * 60 * 24) {
			retStr = String.format("%d小时前", num / (60 * 60));// 小时内
		} else if (num < 60 * 60 * 24 * 7) {
			retStr = String.format("%d天前", num / (60 * 60 * 24));// 7天内
		} else {
			retStr = getDateStr(date);
		}

		return retStr;
	}

	/**
	 * 格式化时间
	 *
	 * @param date
	 * @return HH:mm格式
	 */
	public static String getHourStr(Date date) {
		// A null date gives the empty string; hours and minutes below 10 get a leading zero, so 7
		// hours 5 minutes becomes 07:05 and 14 hours 30 minutes becomes 14:30.
		return date == null ? ""
				: (date.getHours() <= 9) ? "0" + date.getHours() + ":"
						+ (date.getMinutes() <= 9 ? "0" + date.getMinutes()
								: date.getMinutes())
						: date.getHours() + ":"
								+ (date.getMinutes() <= 9 ? "0"
										+ date.getMinutes() : date.getMinutes());
	}

	/**
	 * 格式化日期字符串 默认 yyyy-MM-dd HH:mm
	 *
	 * @param date
	 * @return
	 */
	public static String getDateStr(Date date) {

		return getDateStr(date, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 按指定格式返回日期
	 *
	 * @param date
	 * @param format
	 * @return
	 */
	public static String getDateStr(Date date, String format) {
		// The formatter is built before the null check, so an invalid pattern throws
		// IllegalArgumentException even when the date is null.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		return date == null ? "" : dateFormat.format(date);
	}


	/**
	 * 按yyyy-MM-dd格式返回日期
	 *
	 * @param date
	 * @param isFull
	 * @return
	 */
	public static String getDateStrYMD(Date date, boolean isFull) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(isFull ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd");
		return date == null ? "" : dateFormat.format(date);
	}

	/**
	 * 返回日前时间前几天
	 *
	 * @param d
	 * @param day
	 * @return
	 */
	public static Date getDateBefore(Date d, int day) {
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		// Calendar is lenient by default, so a day number below 1 carries into the previous month:
		// day 3 minus 5 becomes day -2, the 26th of a 28-day previous month.
		now.set(Calendar.DATE, now.get(Calendar.DATE) - day);

		return now.getTime();
	}

	/**
	 * 返回日前时间的后几天
	 *
	 * @param d
	 * @param day
	 * @return
	 */
	public static Date getDateAfter(Date d, int day) {
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		// A day past the month's end carries forward the same way: day 30 plus 5 in a 31-day month
		// becomes the 4th of the next.
		now.set(Calendar.DATE, now.get(Calendar.DATE) + day);
		return now.getTime();
	}

	/**
	 * YYYYMMdd 或 YYYY-mm-dd 转 日期类型
	 *
	 * @param dateStr
	 *            YYYYMMdd，或YYYY-mm-dd
	 * @return
	 * @throws Exception
	 */
	public static Date getDateByStr(String dateStr) throws Exception {
		Calendar c = Calendar.getInstance();

		// Empty or null input, and any length other than 8 or 10, returns the current moment. The
		// 10-character form reads digits at fixed offsets and skips characters 4 and 7, whatever
		// they are.
		if ("".equals(dateStr) || dateStr == null) {
			return c.getTime();
		}

		if (dateStr.length() == 8) {// 按yyyyMMdd处理
			int year = Integer.parseInt(dateStr.substring(0, 4));
			int month = Integer.parseInt(dateStr.substring(4, 6));
			int day = Integer.parseInt(dateStr.substring(6, 8));
			// Calendar months start at 0, hence month - 1; set keeps the current time of day, and
			// non-digit text throws NumberFormatException.
			c.set(year, month - 1, day);
		} else if (dateStr.length() == 10) {// 按yyyy-MM-dd处理
			int year = Integer.parseInt(dateStr.substring(0, 4));
			int month = Integer.parseInt(dateStr.substring(5, 7));
			int day = Integer.parseInt(dateStr.substring(8, 10));
			c.set(year, month - 1, day);
		}else{
			return c.getTime();
		}
		return c.getTime();
	}


	public static int differenceInDays(long time1, long time2) {
		int retValue = 0;
		int year1, month1, day1, year2, month2, day2;

		Calendar calendar = null;
		// time1
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time1);

		year1 = calendar.get(Calendar.YEAR);
		month1 = calendar.get(Calendar.MONTH) + 1;
		day1 = calendar.get(Calendar.DAY_OF_MONTH);

		// time2
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time2);
		year2 = calendar.get(Calendar.YEAR);
		month2 = calendar.get(Calendar.MONTH) + 1;
		day2 = calendar.get(Calendar.DAY_OF_MONTH);

		// Within one month the result is the difference of day numbers, so the 10th minus the 7th
		// gives 3 whatever the hours. Across months it divides elapsed milliseconds by a day and
		// truncates toward zero, so two moments 2 hours apart across a month boundary give 0.
		if (year1 == year2 && month1 == month2 && day1 == day2) {
			retValue = 0;
		} else if (year1 == year2 && month1 == month2 && day1 != day2) {
			retValue = day1 - day2;
		} else {
			int DAY = 1000 * 60 * 60 * 24;
			retValue = (int) ((time1 - time2) / DAY);
		}

		return retValue;
	}

	public static long getCurrentDateStartTime() {
		// Together with getCurrentDateEndTime this bounds today in local time, from 00:00:00.000
		// through 23:59:59.999.
		Calendar todayStart = Calendar.getInstance();
		todayStart.set(Calendar.HOUR_OF_DAY, 0);
		todayStart.set(Calendar.MINUTE, 0);
		todayStart.set(Calendar.SECOND, 0);
		todayStart.set(Calendar.MILLISECOND, 0);

		Date dd = todayStart.getTime();

		return dd.getTime();
	}

	public static long getCurrentDateEndTime() {
		Calendar todayEnd = Calendar.getInstance();
		todayEnd.set(Calendar.HOUR_OF_DAY, 23);
		todayEnd.set(Calendar.MINUTE, 59);
		todayEnd.set(Calendar.SECOND, 59);
		todayEnd.set(Calendar.MILLISECOND, 999);
		Date dd = todayEnd.getTime();

		return dd.getTime();
	}

	public static long getCurrentDateTimeByHour(int hour) {
		Calendar todayEnd = Calendar.getInstance();
        // Calendar is lenient, so hour 24 gives the midnight that starts tomorrow and a negative
        // hour reaches back into yesterday.
        todayEnd.set(Calendar.HOUR_OF_DAY, hour);
        todayEnd.set(Calendar.MINUTE, 0);
        todayEnd.set(Calendar.SECOND, 0);
        todayEnd.set(Calendar.MILLISECOND, 0);
        Date dd = todayEnd.getTime();

        return dd.getTime();
	}

	public static int getCurrentDateHour(){
		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY);
		return hour;
	}


	/**
	 * 取得当月开始时间
	 *
	 * @return long
	 */
	public static long getCurrentMonthStartTime() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DATE, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime().getTime();

	}

	/**
	 * 取得当月结束时间
	 *
	 * @return long
	 */
	public static long getCurrentMonthEndTime() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DATE, 1);
		// roll changes the day without carrying into another month, so rolling day 1 back by one
		// lands on the last day of the same month, such as 30 in a 30-day month.
		c.roll(Calendar.DATE, -1);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 999);
		return c.getTime().getTime();
	}

	public static long getMonthStartTimeByDate(long milliseconds) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(milliseconds);
		c.set(Calendar.DATE, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime().getTime();
	}

	public static Calendar[] getWeekDaysBySetDay(Calendar cal) {

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(cal.getTimeInMillis());

		// The walk goes back to Monday and then one day earlier, so the seven entries run Sunday
		// through Saturday. A Wednesday starts from the Sunday three days before it. A Sunday
		// input walks back seven days and yields the week ending the day before it.
		setToFirstDay(calendar);
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		

		Calendar[] values = new Calendar[7];		

		for (int i = 0; i < 7; i++) {
			Calendar addCal = Calendar.getInstance();
			addCal.setTimeInMillis(calendar.getTimeInMillis());			
			
			values[i] = addCal;
			
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}

		return values;
	}
	
	
	public static Calendar operCalendar(Calendar calendar, int type) {
		Calendar newCal = Calendar.getInstance();
		newCal.setTimeInMillis(calendar.getTimeInMillis());
		// Type 0 moves back seven days, type 1 moves forward seven, and any other type returns an
		// unchanged copy.
		if(type == 0){
			for (int i = 0; i < 7; i++) {
				newCal.add(Calendar.DAY_OF_MONTH, -1);
			}
			return newCal;
		}else if(type == 1){
			for (int i = 0; i < 7; i++) {
				newCal.add(Calendar.DAY_OF_MONTH, 1);
			}
		}		
		
		return newCal;
	}

	public static String getWeekdays(int weekDay) {
		Calendar calendar = Calendar.getInstance();
		setToFirstDay(calendar);

		String s = "";

		// weekDay counts from 0 for Monday to 6 for Sunday of the current week; any other value
		// finds no match and returns the empty string.
		for (int i = 0; i < 7; i++) {
			if (i == weekDay) {
				
				s = printDay(calendar);
				break;
			}

			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}

		return s;
	}

	/**
	 * calendar 获得星期一的日期
	 *
	 * @param calendar
	 */
	public static void setToFirstDay(Calendar calendar) {
		// Runs at most six times and changes the given Calendar in place.
		while (calendar.get(Calendar.DAY_OF_WEEK) != FIRST_DAY) {
			calendar.add(Calendar.DATE, -1);
		}

	}
	public static Calendar setToMonday(Calendar cal) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(cal.getTimeInMillis());
		// A Sunday first moves to the following Monday; any other day walks back to the Monday of
		// its own week.
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			calendar.add(Calendar.DATE, 1);
		}
		while (calendar.get(Calendar.DAY_OF_WEEK) != FIRST_DAY) {
			calendar.add(Calendar.DATE, -1);
		}
		return calendar;
	}

	private static String printDay(Calendar calendar) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd");

		return dateFormat.format(calendar.getTime());
	}
	
	//今天之后第afterDay天，格式 MM/dd 星期X
	public static String getWeekByAfterCurDay(int afterDay){
		Calendar cal = Calendar.getInstance();
		// Negative offsets move into the past; the result is MM/dd, a space, then the weekday
		// name.
		cal.add(Calendar.DAY_OF_MONTH, afterDay);
		
		String week = "";
		if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
			week = "星期天";
		}else if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY){
			week = "星期一";
		}else if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY){
			week = "星期二";
		}else if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY){
			week = "星期三";			
		}else if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY){
			week = "星期四";
		}else if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY){
			week = "星期五";
		}else if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
			week = "星期六";
		}
		
		return printDay2(cal)+" "+week;
		
	}
	
	private static String printDay2(Calendar calendar) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");

		return dateFormat.format(calendar.getTime());
	}

	public static float getHourTimeByDate(long milliseconds) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(milliseconds);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		// Seconds are ignored, so 14:30:59 gives 14.5 and 09:15 gives 9.25.
		double minute = cal.get(Calendar.MINUTE)/60.0;
		
		float hourtime = (float)( hour + minute );
		return hourtime;
	}	
}
