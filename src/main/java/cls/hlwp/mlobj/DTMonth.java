/*
 * A year-month pair built from the current date or explicit numbers, or parsed from text, Date or
 * Instant, and convertible to its quarter as DTSeason. When taken from a Date, year keeps Date's
 * years-since-1900 value.
 */
package cls.hlwp.mlobj;

import com.bootcore.toolkits.TimeUtil;

import java.time.Instant;
import java.util.Date;

public class DTMonth {
    private int year;
	private int month; //1-12

    public DTMonth() {
        Date date = new Date();
        this.year = date.getYear();
		this.month = date.getMonth()+1;
    }

	/**
	 * No range check; both values are stored as given.
	 */
	public DTMonth(int year, int month) {
		this.year = year;
		this.month = month;
	}

    // ---------------getter-and-setter-----------------
    public final int getYear() {
        return year;
    }
    public final int getMonth() {
        return month;
    }

    public void setYear(int year) {
        this.year = year;
    }
    public void setMonth(int month) {
        this.month = month;
    }

    // ---------------转换-----------------------------
    public final DTSeason toSeason() {
        // Maps 1-12 to quarters: months 1-3 give 1, 4-6 give 2; e.g. month 8 gives 7/3+1 = 3.
        int season = (this.month-1)/3+1;
        return new DTSeason(this.year, season);
    }

    public static DTMonth parse(String date) {
        return parse(TimeUtil.getDate(date));
    }

    public static DTMonth parse(Date date) {
        int year = date.getYear();
        // getMonth is zero-based, hence the +1 below.
        int mont = date.getMonth();
		return new DTMonth(year, mont+1);
    }

    public static DTMonth parse(Instant date) {
        return parse(Date.from(date));
    }

}
