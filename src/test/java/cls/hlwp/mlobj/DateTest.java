/*
 * Checks AnyDate, BirthDays, AnyWhen, DTMonth and DTSeason built from text, java.util.Date and
 * Instant. Years count from 1900 (2015 is 115), months count from 1, and seasons are the quarters
 * 1 to 4.
 */
package cls.hlwp.mlobj;

import static org.junit.Assert.assertEquals;

import java.time.Instant;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class DateTest {
	static void assertDay(AnyDate date, int day, int year, int month) {
		assertEquals(day, date.getDay());
		assertEquals(year, date.getYear());
		assertEquals(month, date.getMonth());
	}

	@Test
	public void datesFromTextDateAndInstant() {
		// Date(115, 7, 26) is 26 August 2015: the year is offset from 1900 and the month is
		// zero-based.
		Date aug26 = new Date(115, 7, 26);
		// Noon UTC stays on 26 August in any time zone less than twelve hours from UTC.
		for (AnyDate date : Arrays.asList(new AnyDate("2015-08-26"), new AnyDate(aug26),
				new AnyDate(Instant.parse("2015-08-26T12:00:00Z")), new BirthDays("20150826"),
				new BirthDays(aug26), new BirthDays(Instant.parse("2015-08-26T12:00:00Z")))) {
			assertDay(date, 26, 115, 8);
			assertEquals(115, date.toMonth().getYear());
			assertEquals(8, date.toMonth().getMonth());
			assertEquals(115, date.toSeason().getYear());
			// August falls in season 3.
			assertEquals(3, date.toSeason().getSeason());
		}
	}

	@Test
	public void monthsFallInTheirSeasons() {
		// The season boundaries: 31 March is in 1, 1 April is in 2, and 1 October is in 4.
		assertEquals(1, DTMonth.parse("2015-01-01").toSeason().getSeason());
		assertEquals(1, DTSeason.parse("2015-03-31").getSeason());
		assertEquals(2, DTSeason.parse("2015-04-01").getSeason());
		assertEquals(4, DTSeason.parse("2015-10-01").getSeason());
		assertEquals(4, DTMonth.parse("20151231").toSeason().getSeason());
		assertEquals(12, DTMonth.parse(new Date(115, 11, 31)).getMonth());
		assertEquals(3, DTMonth.parse(Instant.parse("2015-09-15T12:00:00Z")).toSeason().getSeason());
		assertEquals(115, DTSeason.parse(new Date(115, 0, 1)).getYear());
	}

	@Test
	public void whenTakesItsText() {
		assertDay(new AnyWhen("2015-08-26"), 26, 115, 8);
		// The second argument adds an hour part such as HH:mm or HH; the day, year and month are
		// unaffected.
		assertDay(new AnyWhen("20151231", "23:59"), 31, 115, 12);
		assertDay(new AnyWhen("2014-01-02", "08"), 2, 114, 1);
	}

	@Test(expected = IllegalArgumentException.class)
	public void unreadableHourThrows() {
		new AnyWhen("2015-08-26", "xx");
	}

	@Test(expected = IllegalArgumentException.class)
	public void unreadableDateThrows() {
		// Slashes are not among the accepted date layouts, so the constructor throws.
		new AnyDate("2015/08/26");
	}
}
