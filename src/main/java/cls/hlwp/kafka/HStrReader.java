/*
 * Runs a simpler ZooKeeper-based Kafka consumer that passes each raw message string straight to
 * the configured handler, with no header parsing, filters, metrics or retry. bootup sizes a pool
 * of config.count + 1 threads and starts one readLoop task per stream opened from bingfa. Each
 * loop keeps running while the pool is not shut down.
 */
package cls.hlwp.kafka;

import cls.hlwp.kafka.decriptors.RawHandler;

import com.bootcore.pthread.NamedPool;
import com.bootcore.toolkits.TimeUtil;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kafka.consumer.Consumer;
import kafka.consumer.ConsumerConfig;
import kafka.consumer.ConsumerIterator;
import kafka.consumer.KafkaStream;
import kafka.javaapi.consumer.ConsumerConnector;
import kafka.message.MessageAndMetadata;
import kafka.serializer.StringDecoder;
import kafka.utils.VerifiableProperties;

public class HStrReader {
	ExecutorService service;

	ConsumerConnector consumer;

	public HStrReader(int count) {
		NamedPool factory = new NamedPool("hreader");
		// Same sizing as H80Reader: one thread beyond the stream tasks.
		int real = count + 1;
		service = Executors.newFixedThreadPool(real, factory);
	}

	final void startReading(H80Config config) {
		ConsumerConfig cfg = config.getConfig(true);

		Properties props = new Properties();
		props.put("serializer.encoding", "UTF8");
		VerifiableProperties vprops = new VerifiableProperties(props);

		consumer = Consumer.createJavaConsumerConnector(cfg);

		Map<String, Integer> bingfa = config.bingfa();

		StringDecoder decoder = new StringDecoder(vprops);

		Map<String, List<KafkaStream<String, String>>> consumerMap;
		consumerMap = consumer.createMessageStreams(bingfa, decoder,
				decoder);
		for (String topic : bingfa.keySet()) {
			List<KafkaStream<String, String>> streams = consumerMap.get(topic);
			for (KafkaStream<String, String> stream : streams) {
				service.submit(() -> {
					readLoop(config, topic, stream);
				});
			}
		}
	}

	public static void bootup(H80Config config) {
		// A config with no topics is rejected before the pool is created.
		if (config.getCount() == 0) {
			String msg = "没有定义消息订阅对象";
			throw new RuntimeException(msg);
		}
		HStrReader reader = new HStrReader(config.count);
		reader.startReading(config);
	}

	void readLoop(H80Config config, String topic,
			KafkaStream<String, String> stream) {
		ConsumerIterator<String, String> itr = stream.iterator();
		while (!service.isShutdown()) {
			// When no message is ready, the loop sleeps 100 ms and checks the pool state again.
			if (!itr.hasNext()) {
				TimeUtil.block(100L);
				continue;
			}
			MessageAndMetadata<String, String> data = itr.next();
			String msg = data.message();
			// The context holds offset -99 instead of the message offset, and it gets no topic,
			// partition or header fields.
			RawContext ctx = new RawContext(-99L);
			// A handler that throws is logged, and the loop goes on with the next message.
			try {
				// The handler's result is ignored, so Retry or Halt have no effect here; the
				// handler is looked up again for every message.
				config.getHandler().onMessage(msg, ctx);
			} catch (Exception e) {
				RawHandler.printError(e, msg, ctx);
			}
		}
	}

}
