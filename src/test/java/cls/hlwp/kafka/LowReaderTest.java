/*
 * Integration tests for LowReader against the local broker. They cover where a reader starts
 * (first, latest or a saved offset), what filters and Skip do, and how it stops. config wraps each
 * test handler so that every delivered message lands in seen as partition:payload. savedOffset
 * reads the offset the reader stored under app.data. Readers are stopped through the semaphore
 * bootup returns, and stop drains it again before the next reader starts.
 */
package cls.hlwp.kafka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cls.hlwp.kafka.decriptors.RawHandler;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

import org.apache.kafka.clients.producer.ProducerRecord;
import org.junit.BeforeClass;
import org.junit.Test;

public class LowReaderTest {
	@BeforeClass
	public static void start() throws Exception {
		LocalKafka.start();
	}

	static LowConfig config(BlockingQueue<String> seen, RawHandler handler) {
		LowConfig config = new LowConfig("low");
		config.setClient("c");
		config.setBklist(LocalKafka.bklist);
		// The message is recorded before the test handler runs, so it shows up in seen even when
		// the handler then throws.
		config.regist((m, c) -> {
			seen.add(c.getPartion() + ":" + m);
			return handler.onMessage(m, c);
		});
		return config;
	}

	static long savedOffset(String topic, int partion) throws Exception {
		File meta = new File(LocalKafka.home, "appdata/kafka/" + topic + "/" + partion + ".meta");
		// The .meta file is JSON whose offset is the next record to read; for example, 3 after m0
		// to m2 on partition 0.
		return JSON.parseObject(new String(Files.readAllBytes(meta.toPath()))).getLongValue("offset");
	}

	static List<String> take(BlockingQueue<String> seen, int count) throws Exception {
		List<String> got = new ArrayList<>();
		while (got.size() < count) {
			// Each wait lasts up to 20 s. A timeout adds null, which then fails the caller's
			// comparison.
			got.add(LocalKafka.next(seen, 20000));
		}
		return got;
	}

	// 停止所有低阶读取器并清空共用的信号量
	static void stop(Semaphore hooker) throws Exception {
		// One release signals the readers, and the 2 s sleep gives them time to stop and save
		// offsets. Draining removes any permit left over before another reader uses the same
		// semaphore.
		hooker.release();
		Thread.sleep(2000);
		hooker.drainPermits();
	}

	@Test
	public void firstReadsEveryPartitionThenCurrentResumes() throws Exception {
		LocalKafka.send("lowa", 0, "m0", "m1", "m2");
		LocalKafka.send("lowa", 1, "n0", "n1");
		BlockingQueue<String> seen = new LinkedBlockingQueue<>();
		LowConfig config = config(seen, (m, c) -> TakeResults.Succ);
		config.subTopic("lowa").setFirst();
		Semaphore hooker = LowReader.bootup(config);
		List<String> got = take(seen, 5);
		// Sorts by the partition digit only. List.sort is stable, so each partition keeps its read
		// order.
		got.sort((a, b) -> a.charAt(0) - b.charAt(0));
		assertEquals("[0:m0, 0:m1, 0:m2, 1:n0, 1:n1]", got.toString());
		stop(hooker);
		// The saved offsets equal the record counts read, 3 and 2.
		assertEquals(3, savedOffset("lowa", 0));
		assertEquals(2, savedOffset("lowa", 1));

		LocalKafka.send("lowa", 0, "m3");
		LowConfig again = config(seen, (m, c) -> TakeResults.Succ);
		// Without setFirst the reader resumes from the saved offsets, so only m3 arrives, and
		// nothing else within a second.
		again.subTopic("lowa");
		LowReader.bootup(again);
		assertEquals("0:m3", LocalKafka.next(seen, 20000));
		assertNull(LocalKafka.next(seen, 1000));
		// hooker comes from the first bootup; stopping the second reader with it relies on the
		// semaphore being shared.
		stop(hooker);
	}

	@Test
	public void latestFiltersAndSkips() throws Exception {
		LocalKafka.send("lowb", 0, "old");
		BlockingQueue<String> seen = new LinkedBlockingQueue<>();
		LowConfig config = config(seen, (m, c) -> {
			if (m.equals("skip")) {
				// The handler sets the context offset to -2 and returns Skip. The test expects the
				// next record, jumped, never to reach the handler, while after does.
				c.getOffset().set(-2);
				return TakeResults.Skip;
			}
			return TakeResults.Succ;
		});
		// setLatest starts past old, which was sent before bootup.
		config.subTopic("lowb").setLatest();
		// The filter given to bootup drops drop before the handler sees it.
		Semaphore hooker = LowReader.bootup(config, (m, c) -> !m.startsWith("drop"));
		LocalKafka.awaitProbe("lowb", 0, seen);
		// A raw line without the semicolon fields is expected not to reach the handler.
		LocalKafka.producer.send(new ProducerRecord<String, String>("lowb", 0, null, "no fields")).get();
		LocalKafka.send("lowb", 0, "drop", "skip", "jumped", "after");
		assertEquals("[0:skip, 0:after]", take(seen, 2).toString());
		assertNull(LocalKafka.next(seen, 1000));
		stop(hooker);
		// 停止5秒后关闭读取器的线程池
		Thread.sleep(6000);
		// No lreader-named pool thread may remain after the pool is closed.
		assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("lreader")));
	}

	@Test
	public void savedOffsetBelowTheEarliestStartsAtTheEarliest() throws Exception {
		Properties retain = new Properties();
		retain.put("segment.bytes", "100");
		// The tiny segment and retention sizes let the broker delete the oldest segment file, so
		// offset 0 no longer exists in the log.
		retain.put("retention.bytes", "100");
		LocalKafka.create("lowr", retain);
		LocalKafka.send("lowr", 0, "r0", "r1", "r2");
		File first = new File(LocalKafka.home, "kafka/lowr-0/00000000000000000000.log");
		// 保留检查在代理启动30秒后才开始
		for (int i = 0; i < 300 && first.exists(); i++) {
			Thread.sleep(200);
		}
		assertFalse(first.exists());
		File meta = new File(LocalKafka.home, "appdata/kafka/lowr/0.meta");
		meta.getParentFile().mkdirs();
		// The saved offset 0 now lies below the earliest offset left in the log.
		Files.write(meta.toPath(), "{\"offset\":0,\"offtop\":0,\"update\":0}".getBytes());
		BlockingQueue<String> seen = new LinkedBlockingQueue<>();
		LowConfig config = config(seen, (m, c) -> TakeResults.Succ);
		config.subTopic("lowr");
		Semaphore hooker = LowReader.bootup(config);
		// The reader starts from the earliest record still kept, some r record, rather than
		// stalling at offset 0.
		assertTrue(LocalKafka.next(seen, 20000).startsWith("0:r"));
		stop(hooker);
	}

	@Test
	public void failedConsumerLeavesTheReaderRunning() throws Exception {
		LocalKafka.send("lowc", 0, "c0");
		// No handler is registered here. The test only checks that a thread is still inside
		// LowReader.readLoop 3 s after bootup.
		LowConfig config = new LowConfig("bad group");
		config.setClient("c");
		config.setBklist(LocalKafka.bklist);
		config.subTopic("lowc").setFirst();
		Semaphore hooker = LowReader.bootup(config);
		Thread.sleep(3000);
		assertTrue(Thread.getAllStackTraces().values().stream().anyMatch(s -> Arrays.toString(s).contains("LowReader.readLoop")));
		stop(hooker);
	}
}
