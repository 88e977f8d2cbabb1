/*
 * Holds a calendar day, year and month taken from java.util.Date, with conversions to DTMonth and
 * DTSeason. The String and Instant constructors funnel through the Date constructor.
 */
package cls.hlwp.mlobj;

import com.bootcore.toolkits.TimeUtil;

import java.time.Instant;
import java.util.Date;

public class AnyDate {
	private int day;
	/**
	 * Stored as Date.getYear(), which counts years since 1900, so 2015 is held as 115; DTMonth and
	 * DTSeason carry the same offset.
	 */
	private int year;
	private int month; //1-12

	// 无参构造
	public AnyDate() {
		// Uses the current instant, read in the JVM default time zone.
		this(new Date());
	}

	public AnyDate(Date date) {
		this.day = date.getDate();
		this.year = date.getYear();
		// Date months run 0-11, so adding 1 stores 1-12; January is 0 and becomes 1.
		this.month = date.getMonth()+1;
	}

	public AnyDate(String date) {
		this(TimeUtil.getDate(date));
	}

	public AnyDate(Instant date) {
		this(Date.from(date));
	}

	// -------------------------------get-and-set----------------------
	public final int getDay() {
		return day;
	}
	public final int getYear() {
		return year;
	}
	public final int getMonth() {
		return month;
	}

	public void setDay(int day) {
		this.day = day;
	}
	public void setYear(int year) {
		this.year = year;
	}
	public void setMonth(int month) {
		this.month = month;
	}

	// ---------------转换-------------------
	public final DTMonth toMonth() {
		return new DTMonth(this.year,this.month);
	}

	public final DTSeason toSeason() {
		return this.toMonth().toSeason();
	}

}
