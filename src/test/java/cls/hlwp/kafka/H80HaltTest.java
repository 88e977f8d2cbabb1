/*
 * Checks that a handler throwing on the record boom stops the H80 reader. The broker starts once
 * for the class. boom reaches the handler, after never does within 2 s, and H80Reader.halted is
 * set.
 */
package cls.hlwp.kafka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Halt ends the process 20 s later, so it runs in a JVM of its own.
 */
public class H80HaltTest {
	@BeforeClass
	public static void start() throws Exception {
		LocalKafka.start();
	}

	@Test
	public void throwingHandlerHaltsTheReader() throws Exception {
		BlockingQueue<String> seen = new LinkedBlockingQueue<>();
		H80Config config = ZkReaderTest.config("h80h");
		config.subTopic("h80h");
		config.on((m, c) -> {
			seen.add(m);
			if (m.equals("boom")) {
				throw new IllegalStateException(m);
			}
			return TakeResults.Succ;
		});
		H80Reader.bootup(config);
		// Probes are sent until one reaches the handler, so the reader is known to be consuming
		// before boom is sent.
		LocalKafka.awaitProbe("h80h", 0, seen);
		LocalKafka.send("h80h", 0, "boom", "after");
		assertEquals("boom", LocalKafka.next(seen, 20000));
		// Probes are skipped by next, so null here means no real record, after included, reached
		// the handler.
		assertNull(LocalKafka.next(seen, 2000));
		assertTrue(H80Reader.halted.get());
	}
}
