/*
 * Checks that a low-level reader started with setFirst on lowd keeps delivering after the broker
 * is stopped and started again on the same port and data.
 */
package cls.hlwp.kafka;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The broker restarts, so this runs in a JVM of its own.
 */
public class LowRestartTest {
	@BeforeClass
	public static void start() throws Exception {
		LocalKafka.start();
	}

	@Test
	public void readerGoesOnAfterTheBrokerRestarts() throws Exception {
		LocalKafka.send("lowd", 0, "d0");
		BlockingQueue<String> seen = new LinkedBlockingQueue<>();
		LowConfig config = LowReaderTest.config(seen, (m, c) -> TakeResults.Succ);
		config.subTopic("lowd").setFirst();
		LowReader.bootup(config);
		assertEquals("0:d0", LocalKafka.next(seen, 20000));
		// restart returns only after the old broker has shut down and the new one has started.
		LocalKafka.restart();
		LocalKafka.send("lowd", 0, "d1");
		// 30 s, longer than the usual 20, leaves time for the reader to reconnect to the restarted
		// broker.
		assertEquals("0:d1", LocalKafka.next(seen, 30000));
	}
}
