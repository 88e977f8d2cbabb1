/*
 * Two sample entry points: main starts an H80Reader built from a Zookeeper list, and main2 starts
 * a LowReader from a broker list that reads one topic from the first offset.
 */
package cls.hlwp.kafka;

/**
 * 测试样例
 */
public class SamplesRun {


    public static void main(String [] args)
    {
        /**
         * Zookeeper模式结合Kafka运行
         */
        H80Config confg = new H80Config("debug");
        confg.setClient("democlient");
        // The "zklist" system property overrides the default value; in main2 "bklist" does the
        // same.
        confg.setZklist(System.getProperty("zklist", "192.168.80.234/kafka/server"));
        confg.subTopic("jstc_trade_action");
        H80Reader.bootup(confg);
    }

    public static void main2(String [] args)
    {
        /**
         * 低阶模式下运行
         */
        LowConfig config = new LowConfig("debug");
        config.setClient("democlient");
        config.setBklist(System.getProperty("bklist", "192.168.80.234:9092"));
        config.subTopic("jstc_trade_action").setFirst();
        LowReader.bootup(config);
    }
}
