/*
 * Converts raw message text and its context into a typed value; Empty passes text through
 * unchanged.
 */
package cls.hlwp.kafka.decriptors;

import cls.hlwp.kafka.RawContext;

/**
 * 原始文本解码器
 */
public interface RawDecode<T> {
	static final RawDecode<String> Empty = (msg, ctx) -> msg;
	// 解码消息体
	T decode(String message, RawContext context);

}
