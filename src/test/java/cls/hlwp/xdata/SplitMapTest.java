/*
 * Runs SplitMap.main and checks its printed lines. Each line is a key -> rows group, with rows
 * grouped by their second field.
 */
package cls.hlwp.xdata;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class SplitMapTest {
	@Test
	public void mainPrintsRowsGroupedBySecondField() {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			SplitMap.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// The lines are compared as sets, so the order of groups does not matter, though the rows
		// within each line must keep their order.
		assertEquals(new HashSet<>(Arrays.asList(
				"c0 -> [[k1, c0, s0, p1, 20150826, 0], [k2, c0, s0, p2, 20150826, 100]]",
				"c2 -> [[k3, c2, s1, p1, 20150826, 0]]",
				"c3 -> [[k4, c3, s3, p2, 20150826, 220], [k5, c3, s4, p1, 20150826, 110]]")),
				new HashSet<>(Arrays.asList(out.toString().split("\\R"))));
	}
}
