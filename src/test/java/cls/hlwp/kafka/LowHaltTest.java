/*
 * Checks that a handler exception on partition 0 of lowh stops the low-level readers of both
 * partitions. It also checks that the offset saved for partition 0 is the place the halt was
 * reached.
 */
package cls.hlwp.kafka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Halt ends the process 20 s later, so it runs in a JVM of its own.
 */
public class LowHaltTest {
	@BeforeClass
	public static void start() throws Exception {
		LocalKafka.start();
	}

	@Test
	public void haltSavesThePlaceAndStopsEveryReader() throws Exception {
		// Both partitions hold records before bootup, and setFirst reads them from the start.
		LocalKafka.send("lowh", 0, "h0", "halt", "h2");
		LocalKafka.send("lowh", 1, "p0");
		BlockingQueue<String> seen = new LinkedBlockingQueue<>();
		// 处理器抛出的异常按Halt处理
		LowConfig config = LowReaderTest.config(seen, (m, c) -> {
			if (m.equals("halt")) {
				throw new IllegalStateException(m);
			}
			return TakeResults.Succ;
		});
		config.subTopic("lowh").setFirst();
		LowReader.bootup(config);
		// Each entry is partition:payload. Sorting removes the order between the two partition
		// readers, and h2 never reaches the handler.
		assertEquals("[0:h0, 0:halt, 1:p0]", LowReaderTest.take(seen, 3).stream().sorted().toList().toString());
		Thread.sleep(1000);
		LocalKafka.send("lowh", 1, "p1");
		// p1, sent after the halt, is not delivered, so the partition 1 reader stopped as well.
		assertNull(LocalKafka.next(seen, 2000));
		// Offset 1 is saved: h0 counts as done but halt does not, so a resumed reader starts again
		// at halt.
		assertEquals(1, LowReaderTest.savedOffset("lowh", 0));
	}
}
