/*
 * Integration tests for the ZooKeeper-based readers H80Reader and HStrReader, and for SamplesRun,
 * against the local broker. Each test uses its own group and waits for a probe to prove
 * consumption has started. It then sends records in the layout of LocalKafka.send and checks what
 * each handler receives.
 */
package cls.hlwp.kafka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

import org.apache.kafka.clients.producer.ProducerRecord;
import org.junit.BeforeClass;
import org.junit.Test;

public class ZkReaderTest {
	@BeforeClass
	public static void start() throws Exception {
		LocalKafka.start();
	}

	/**
	 * Sets the client and zklist that getConfig requires; the caller supplies the group.
	 * H80HaltTest uses this too.
	 */
	static H80Config config(String group) {
		H80Config config = new H80Config(group);
		config.setClient("c");
		config.setZklist(LocalKafka.zklist);
		return config;
	}

	@Test
	public void h80ReaderFiltersRetriesAndStops() throws Exception {
		BlockingQueue<String> seen = new LinkedBlockingQueue<>();
		H80Config config = config("h80");
		// 两个流各占一个线程, 停止的监视另有一个
		config.subTopic("h80t", 2).filter((m, c) -> !m.startsWith("topicdrop"));
		config.on((m, c) -> {
			seen.add(m + "|" + c.getTopic() + "|" + c.getPartion() + "|" + c.getDate() + "|" + c.getVern() + "|"
					+ c.getTfidx() + "|" + c.gettBoot() + "|" + c.gettLocal() + "|" + c.isRetry());
			return m.equals("again") && !c.isRetry() ? TakeResults.Retry : TakeResults.Succ;
		});
		// Filters apply at two levels, the reader-wide one given to bootup and the topic one set
		// with filter, and each drops its own records.
		Semaphore hooker = H80Reader.bootup(config, (m, c) -> !m.startsWith("readerdrop"));
		LocalKafka.awaitProbe("h80t", 1, seen);
		// A raw line with no fields is expected never to reach the handler.
		LocalKafka.producer.send(new ProducerRecord<String, String>("h80t", 1, null, "no fields")).get();
		LocalKafka.send("h80t", 1, "readerdrop", "topicdrop", "again", "kept");
		// These are the fields parsed from the line: topic, partition, date, vern, tfidx, boot and
		// local times. isRetry follows last.
		String tail = "|h80t|1|20151201|151222|idx1|1449000000000|1449000000100|";
		assertEquals("again" + tail + "false", LocalKafka.next(seen, 20000));
		// Retry on the first delivery makes the reader hand again over once more with isRetry
		// true, before kept arrives.
		assertEquals("again" + tail + "true", LocalKafka.next(seen, 20000));
		assertEquals("kept" + tail + "false", LocalKafka.next(seen, 20000));

		hooker.release();
		// After 7 s the stop is complete. late must not arrive, and no thread stack may still
		// include H80Reader.
		Thread.sleep(7000);
		LocalKafka.send("h80t", 1, "late");
		assertNull(LocalKafka.next(seen, 3000));
		assertFalse(Thread.getAllStackTraces().values().stream().anyMatch(s -> Arrays.toString(s).contains("H80Reader")));
	}

	@Test
	public void hstrReaderHandsOnRawMessages() throws Exception {
		BlockingQueue<String> seen = new LinkedBlockingQueue<>();
		H80Config config = config("hstr");
		config.subTopic("hstrt");
		config.on((m, c) -> {
			if (m.endsWith("boom")) {
				throw new IllegalStateException(m);
			}
			// The test expects getOffset2 to be -99 for HStrReader messages.
			seen.add(m + "|" + c.getOffset2());
			return TakeResults.Succ;
		});
		HStrReader.bootup(config);
		LocalKafka.awaitProbe("hstrt", 0, seen);
		LocalKafka.send("hstrt", 0, "boom", "whole");
		// The whole line arrives unparsed. whole still arrives after boom threw, so the exception
		// did not stop HStrReader.
		assertEquals("20151201;151222;1;idx1;1449000000000_1449000000100;whole|-99", LocalKafka.next(seen, 20000));
	}

	@Test
	public void samplesRunPrintsMessages() throws Exception {
		// The local ZooKeeper address is given through the zklist system property before main
		// runs.
		System.setProperty("zklist", LocalKafka.zklist);
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			SamplesRun.main(new String[0]);
			// main returns while consuming goes on, so sample is resent every 500 ms, up to 60
			// times, until its printed line appears.
			for (int i = 0; i < 60 && !out.toString("UTF-8").contains("data=>sample"); i++) {
				LocalKafka.send("jstc_trade_action", 0, "sample");
				Thread.sleep(500);
			}
		} finally {
			System.setOut(old);
		}
		String printed = out.toString("UTF-8");
		// (?s) lets .* span the other printed lines, and the offset may be any number.
		assertTrue(printed, printed.matches("(?s).*收到消息\\[topic=jstc_trade_action,partion=0,offset=\\d+\\]data=>sample.*"));
	}
}
