/*
 * Broker setup and helpers shared by the Kafka reader tests through static state. start must run
 * first, and it fills zklist, bklist, home, server and producer for the other methods and the
 * tests. send writes records in the semicolon-separated layout the readers parse. awaitProbe
 * repeats a probe until a reader shows it is consuming, and next skips probes while waiting for
 * the following record.
 */
package cls.hlwp.kafka;

import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import kafka.admin.AdminUtils;
import kafka.server.KafkaConfig;
import kafka.server.KafkaServerStartable;
import kafka.utils.ZKStringSerializer$;

import org.I0Itec.zkclient.ZkClient;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;

/**
 * One ZooKeeper and one Kafka broker (two partitions a topic) in this JVM, on free loopback ports.
 */
public class LocalKafka {
	/**
	 * The ZooKeeper connect string, with the chroot path the broker registers under; H80 configs
	 * take it as their zklist.
	 */
	static String zklist;

	static String bklist;

	/**
	 * A temp directory holding the ZooKeeper data, the broker logs and app.data. Tests read broker
	 * segment files and saved .meta offsets below it.
	 */
	static File home;

	static KafkaProducer<String, String> producer;

	static KafkaServerStartable server;

	static void start() throws Exception {
		home = Files.createTempDirectory("hlwp").toFile();
		// app.data points below home, where savedOffset in LowReaderTest finds the reader offsets
		// under appdata/kafka.
		System.setProperty("app.data", new File(home, "appdata").getPath());
		File zkdir = new File(home, "zk");
		// 60 is the per-client connection limit passed to the ZooKeeper factory.
		ServerCnxnFactory factory = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", freePort()), 60);
		factory.startup(new ZooKeeperServer(zkdir, zkdir, 2000));
		zklist = "127.0.0.1:" + factory.getLocalPort() + "/kafka/server";
		int port = freePort();
		bklist = "127.0.0.1:" + port;
		Properties broker = new Properties();
		broker.put("broker.id", "0");
		broker.put("host.name", "127.0.0.1");
		broker.put("port", String.valueOf(port));
		broker.put("num.partitions", "2");
		// A 500 ms retention check lets the broker delete old segments within the wait in
		// savedOffsetBelowTheEarliestStartsAtTheEarliest.
		broker.put("log.retention.check.interval.ms", "500");
		broker.put("log.dirs", new File(home, "kafka").getPath());
		broker.put("zookeeper.connect", zklist);
		server = new KafkaServerStartable(new KafkaConfig(broker));
		server.startup();
		Properties props = new Properties();
		props.put("bootstrap.servers", bklist);
		props.put("key.serializer", StringSerializer.class.getName());
		props.put("value.serializer", StringSerializer.class.getName());
		// Retries let a send made soon after restart wait for the broker to come back instead of
		// failing at once.
		props.put("retries", "20");
		producer = new KafkaProducer<>(props);
	}

	// 停止代理, 在同一端口和目录上再启动
	static void restart() {
		// Reusing the old config keeps the same broker id, port and log directory, so the topics
		// and their data survive.
		KafkaConfig config = server.serverConfig();
		server.shutdown();
		// Waiting for shutdown before startup frees the port for the new broker.
		server.awaitShutdown();
		server = new KafkaServerStartable(config);
		server.startup();
	}

	// 单分区的主题, 带主题自己的配置
	static void create(String topic, Properties config) {
		ZkClient zk = new ZkClient(zklist, 10000, 10000, ZKStringSerializer$.MODULE$);
		// Replication factor 1 matches the single broker.
		AdminUtils.createTopic(zk, topic, 1, 1, config);
		zk.close();
	}

	/**
	 * Port 0 makes the OS pick a free port. The socket is closed on return so the server can bind
	 * that port afterwards.
	 */
	static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	// 按读取器解析的格式发送
	static void send(String topic, int partion, String... payloads) throws Exception {
		for (String payload : payloads) {
			// The fields are date 20151201, vern 151222, then 1, tfidx idx1, the boot_local time
			// pair and the payload. ZkReaderTest reads these values back from the context.
			String line = "20151201;151222;1;idx1;1449000000000_1449000000100;" + payload;
			// get waits for the broker's acknowledgement, so the records are in the log, in order,
			// when send returns.
			producer.send(new ProducerRecord<String, String>(topic, partion, null, line)).get();
		}
	}

	// 发送probe直到读取器收到一条
	static void awaitProbe(String topic, int partion, BlockingQueue<String> seen) throws Exception {
		// Up to 120 probes, 500 ms apart, give the reader about a minute before the test fails.
		for (int i = 0; i < 120; i++) {
			send(topic, partion, "probe");
			String got = seen.poll(500, TimeUnit.MILLISECONDS);
			if (got != null && got.contains("probe")) {
				return;
			}
		}
		fail("读取器未收到消息: " + topic);
	}

	// 下一条非probe记录, 超时为null
	static String next(BlockingQueue<String> seen, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		String got;
		do {
			// Math.max keeps the timeout at least 1 ms once the deadline has passed, so probes
			// already queued are still drained before null is returned.
			got = seen.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
		} while (got != null && got.contains("probe"));
		return got;
	}
}
