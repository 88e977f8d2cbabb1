/*
 * Configuration for the ZooKeeper-based high-level Kafka consumer. It records a stream count per
 * topic and a total thread count, and it checks group, client and zklist before building a
 * ConsumerConfig. H80Reader and HStrReader read count to size their pools and bingfa to decide how
 * many streams to open per topic.
 */
package cls.hlwp.kafka;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import jodd.util.StringUtil;

import kafka.consumer.ConsumerConfig;

import org.apache.kafka.common.serialization.StringDeserializer;

public class H80Config extends AnyConfig {
	/**
	 * Sum of the thread numbers from every subTopic call, including repeats of a topic.
	 */
	int count = 0;

	/**
	 * Stream count per topic, passed to createMessageStreams.
	 */
	Map<String, Integer> bingfa;

	private String zklist = null;

	public H80Config(String group) {
		super(group);
		bingfa = new HashMap<>();
	}

	public SubConfig subTopic(String topic) {
		return subTopic(topic, 1);
	}

	Map<String, Integer> bingfa() {
		return bingfa;
	}

	public SubConfig subTopic(String topic, int thread) {
		// Counts below 1 become 1. For example, subTopic(a, 3) then subTopic(b, 0) give count 4
		// and bingfa {a=3, b=1}; a later subTopic(a, 2) adds 2 to count but keeps a=3.
		int conc = Math.max(thread, 1);
		count += conc;
		if (!topics.contains(topic)) {
			topics.add(topic);
			bingfa.put(topic, conc);
		}
		return new SubConfig(topic);
	}

	public final String getZklist() {
		return zklist;
	}

	public void setZklist(String zklist) {
		this.zklist = zklist;
	}

	public ConsumerConfig getConfig(boolean auto) {
		// Throws before any property is set if group, client or zklist is blank.
		checkHighConfig();
		Properties config = new Properties();
		config.put("zookeeper.connect", zklist);
		config.put("auto.commit.enable", "true");
		config.put("auto.commit.interval.ms", "1000");
		// When the group has no committed offset, reading starts at the newest message.
		config.put("auto.offset.reset", "largest");
		String ks = StringDeserializer.class.getName();
		config.put("key.deserializer", ks);
		config.put("value.deserializer", ks);
		config.put("group.id", "group." + group);
		config.put("client.id", "client." + client);
		config.put("consumer.id", "consumer." + client);
		config.put("zookeeper.sync.time.ms", "2000");
		config.put("zookeeper.session.timeout.ms", "300");
		config.put("zookeeper.connection.timeout.ms", "1000");

		return new ConsumerConfig(config);
	}

	void checkHighConfig() throws RuntimeException {
		if (StringUtil.isBlank(group)) {
			throw new RuntimeException("group未设置");
		}
		if (StringUtil.isBlank(client)) {
			throw new RuntimeException("client未设置");
		}
		if (StringUtil.isBlank(zklist)) {
			throw new RuntimeException("zklist未设置");
		}
	}

}
