/*
 * A year and quarter built from the current date or explicit values, or parsed from text, Date or
 * Instant. When taken from a Date, year keeps Date's years-since-1900 value.
 */
package cls.hlwp.mlobj;

import com.bootcore.toolkits.TimeUtil;

import java.time.Instant;
import java.util.Date;

public class DTSeason {
	private int year;
	private int season; //1-4

	public DTSeason() {
        Date date = new Date();
		this.year = date.getYear();
        int mont = date.getMonth();
        // The zero-based month divided by 3, plus 1: months 0-2 give 1; e.g. 7 gives 7/3+1 = 3,
        // matching DTMonth.toSeason on the 1-based month.
        this.season = (mont/3)+1;
    }

	public DTSeason(int year, int season) {
		this.year = year;
		this.season = season;
	}

	// ---------------getter-and-setter-----------------
	public final int getYear() {
		return year;
	}
	public final int getSeason() {
		return season;
	}

	public void setYear(int year) {
		this.year = year;
	}
	public void setSeason(int season) {
		this.season = season;
	}

	// ---------------转换-----------------------------
	public static DTSeason parse(String date) {
        return parse(TimeUtil.getDate(date));
    }

    public static DTSeason parse(Date date) {
        int year = date.getYear();
        int mont = date.getMonth();
        // Same quarter formula as the no-argument constructor.
        int sea = (mont/3)+1;
        return new DTSeason(year, sea);
    }

    public static DTSeason parse(Instant date) {
        return parse(Date.from(date));
    }
}
