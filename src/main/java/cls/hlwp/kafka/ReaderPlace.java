package cls.hlwp.kafka;

/**
 * Choice of where a partition starts reading when its offset is first worked out.
 */
public enum ReaderPlace {
/**
 * 第一次访问时的Offset
 * 如果数据在Kafka缓存中被抛弃，则一定不是第一条
 */
First,
/**
 * 最新的消息点（自接创建后）
 * 
 */
Latest,

/**
 * 当前已处理过的消息点
 */
Current
}
