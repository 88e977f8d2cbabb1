/*
 * Runs a ZooKeeper-based Kafka consumer that splits each message into header fields and a payload,
 * filters it, and hands it to the configured RawHandler, which can answer retry, halt or lock.
 * bootup builds a reader whose pool has config.count + 1 threads: one task per stream plus a stop
 * watcher. Every reader instance shares the static semaphore hooker and the halted flag. A permit
 * on hooker ends every read loop and lets the watcher shut the consumer and pool down after 5 s; a
 * Halt also ends the loops but only schedules the exit through onHalting.
 */
package cls.hlwp.kafka;

import cls.hlwp.kafka.decriptors.DataFilter;
import cls.hlwp.kafka.decriptors.RawHandler;

import com.bootcore.clstype.StrToken;
import com.bootcore.pthread.NamedPool;
import com.bootcore.testage.PerfUtil;
import com.bootcore.toolkits.CallUtil;
import com.bootcore.toolkits.TimeUtil;
import com.bootmain.logger.ServerLogit;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import kafka.consumer.Consumer;
import kafka.consumer.ConsumerConfig;
import kafka.consumer.ConsumerIterator;
import kafka.consumer.KafkaStream;
import kafka.javaapi.consumer.ConsumerConnector;
import kafka.message.MessageAndMetadata;
import kafka.serializer.StringDecoder;
import kafka.utils.VerifiableProperties;

public class H80Reader {

	ExecutorService service;

	ConsumerConnector consumer;

	/**
	 * Static, so one stop signal reaches the loops of every reader in the process; zero permits
	 * means keep reading.
	 */
	static Semaphore hooker = new Semaphore(0);

	static AtomicBoolean halted = new AtomicBoolean(false);

	/**
	 * Messages taken per topic, counted before filtering or parsing.
	 */
	Map<String, AtomicLong> metrics;

	/**
	 * Starts as DataFilter.nvl and is and-ed with the filter passed to bootup.
	 */
	DataFilter chain = DataFilter.nvl();

	public H80Reader(int count) {
		metrics = new ConcurrentHashMap<>();
		NamedPool factory = new NamedPool("hreader");
		// One thread beyond the stream tasks runs the stop watcher, whose two stages run one after
		// the other.
		int real = count + 1;
		service = Executors.newFixedThreadPool(real, factory);
	}

	Semaphore startReading(H80Config config) {
		// Clears permits left by an earlier stop, since hooker is shared with any previous reader.
		hooker.drainPermits();
		ConsumerConfig cfg = config.getConfig(true);

		Properties props = new Properties();
		props.put("serializer.encoding", "UTF8");
		VerifiableProperties vprops = new VerifiableProperties(props);

		consumer = Consumer.createJavaConsumerConnector(cfg);

		Map<String, Integer> bingfa = config.bingfa();

		StringDecoder decoder = new StringDecoder(vprops);

		Map<String, List<KafkaStream<String, String>>> consumerMap;
		// Opens bingfa.get(topic) streams for each topic; each stream gets its own task running
		// readLoop.
		consumerMap = consumer.createMessageStreams(bingfa, decoder, decoder);
		for (String topic : bingfa.keySet()) {
			metrics.put(topic, new AtomicLong());
			List<KafkaStream<String, String>> streams = consumerMap.get(topic);
			for (KafkaStream<String, String> stream : streams) {
				service.submit(() -> {
					readLoop(config, topic, stream);
				});
			}
		}

		// wait for a stop signal, then shut down the consumer and the pool
		CompletableFuture.runAsync(() -> {
			CallUtil.maskCall(() -> {
				hooker.acquire();
				// The permit goes back so the read loops see it. They get up to 5 s to leave before
				// the consumer shuts down.
				hooker.release();
				TimeUtil.block(5000l);
			});
		}, service).thenRunAsync(() -> {
			CallUtil.maskCall(() -> {
				consumer.shutdown();
				service.shutdown();
			});
		}, service);

		// Returned so callers can signal a stop on the same semaphore.
		return hooker;
	}

	public void stopReading() {
		// The loops exit while a permit remains available; the watcher takes one and gives it back.
		hooker.release(10);
	}

	public static Semaphore bootup(H80Config config) {
		DataFilter all = DataFilter.all();
		return bootup(config, all);
	}

	public static Semaphore bootup(H80Config config, DataFilter filter) {
		// A config with no subscribed topics is rejected before any thread or connection is made.
		if (config.getCount() == 0) {
			String msg = "没有定义消息订阅对象";
			throw new RuntimeException(msg);
		}
		H80Reader reader = new H80Reader(config.count);
		reader.chain = reader.chain.and(filter);
		return reader.startReading(config);
	}

	void onHalting(int partion, long offset, String message) {
		ServerLogit.warn("消息队列读取器进入Halt模式,环境[p=" + partion + ",offset=" + offset + "],当前消息具体内容(UTF8):"
				+ message);
		// Only the first Halt in the process schedules the exit after 20000 ms; later ones only
		// log.
		if (halted.compareAndSet(false, true)) {
			PerfUtil.exitAfter(20000);
		}
	}

	void readLoop(H80Config config, String topic,
			KafkaStream<String, String> stream) {
		// Built once per stream: the reader-wide filter and-ed with this topic's filter chain from
		// the config.
		DataFilter merged = chain.and(config.chains.get(topic));
		ConsumerIterator<String, String> itr = stream.iterator();
		RawHandler handler = config.getHandler();
		// Stops as soon as hooker has a permit or any loop has halted; the check runs once per
		// message or after each 100 ms idle wait.
		while (hooker.availablePermits() <= 0 && !halted.get()) {
			if (!itr.hasNext()) {
				TimeUtil.block(100L);
				continue;
			}
			MessageAndMetadata<String, String> data = itr.next();
			metrics.get(topic).incrementAndGet();
			String msg = data.message();
			long current = data.offset();
			int partion = data.partition();

			// message layout: date;vern;retry;tfidx[;remote];payload
			StrToken token = new StrToken(msg, ";");
			String date = token.nextToken();
			String vern = token.nextToken();
			String retry = token.nextToken();
			String tfidx = token.nextToken();
			// A message with a non-numeric version field is logged and passed over.
			int verno;
			try {
				verno = Integer.parseInt(vern);
			} catch (NumberFormatException e) {
				ServerLogit.error("消息格式错误[" + topic + "," + partion + ",off=" + current + "]" + msg, e);
				continue;
			}
			String remote = null;
			// Versions above 150000 carry an extra remote field before the payload:
			// d;150001;0;7;hostA;body gives remote hostA and payload body, while d;100;0;7;body
			// gives payload body and no remote.
			if (verno > 150000) {
				remote = token.nextToken();
			}
			String rawstr = token.nextToken();
			RawContext context = new RawContext(current);
			context.setVern(vern);
			context.setRetry("0".equals(retry));
			context.setRemote(remote);
			context.setDate(date).setTfidx(tfidx);
			context.setPartion(partion);
			context.setTopic(topic);

			// Messages the merged filter rejects are skipped without calling the handler.
			if (merged.onMessage(rawstr, context)) {
				TakeResults result = TakeResults.Retry;
				while (result == TakeResults.Retry) {
					// A handler that throws is logged and counts as Halt, as in RawHandler.convert.
					try {
						result = handler.onMessage(rawstr, context);
					} catch (Exception e) {
						RawHandler.printError(e, rawstr, context);
						result = TakeResults.Halt;
					}
					// A null result is treated as Retry, so the same message is handled again.
					if (result == null) {
						result = TakeResults.Retry;
					}
					// After a Halt the inner loop ends, because the result is no longer Retry, and
					// halted makes the outer loop exit too.
					if (result == TakeResults.Halt) {
						onHalting(partion, current, rawstr);
					}
					if (result == TakeResults.Lock) {
						// Lock parks this stream forever, logging at intervals of getOffset2 ms
						// but never less than 10000 ms: 3000 gives 10000 and 60000 gives 60000.
						long wait = context.getOffset2();
						wait = Math.max(wait, 10000l);
						while (true) {
							ServerLogit.error("持续等待[" + topic + "," + partion + "]");
							TimeUtil.block(wait);
						}
					}
					// Each retry waits 200 ms and marks the context as a retry before the handler
					// is called again with the same payload.
					if (result == TakeResults.Retry) {
						ServerLogit.warn("消息重做[" + topic + "," + partion + "off=" + current + "]");
						TimeUtil.block(200L);
					}
					if (result == TakeResults.Retry) {
						context.setRetry(true);
					}
				}
			}
		}
	}
}
