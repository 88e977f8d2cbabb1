package cls.hlwp.kafka;

/**
 * Handler outcome. LowReader treats a null result the same as Retry.
 */
public enum TakeResults {
/**
 * 操作成功，消息已经处理完成
 * 消息队列中当前Offset需要更新
 */
Succ,

/**
 * 无法识别是否正确执行，但该消息可以跳过
 * 消息队列中当前Offset也需要及时更新
 */
Skip,

/**
 * 处理结果失败，读取器保存位置后持续等待
 */
Lock,

/**
 * 当前消息无法进行处理，而且接下来的后续消息对当前消息有依赖关系
 * 系统不能继续执行
 */
Halt,
/**
 * 暂时无法处理当前消息，但过会儿可以重试
 * 如:数据库网络中断
 * 消息队列中Offset不需继续进行移动
 */
Retry
}
