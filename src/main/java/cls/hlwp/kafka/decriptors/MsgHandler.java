/*
 * Typed message handlers that become RawHandlers by pairing with a decoder: raw text is decoded,
 * then handed to onMessage with the same context. afterSucc chains a second handler that runs only
 * on Succ.
 */
package cls.hlwp.kafka.decriptors;

import cls.hlwp.kafka.RawContext;
import cls.hlwp.kafka.TakeResults;

import java.util.function.Function;

/**
 * Kafka消息体处理器
 */
@FunctionalInterface
public interface MsgHandler<T> {
	// 当触发消息
	TakeResults onMessage(T object, RawContext context);

	// 创建一个字符串解码器
	default RawHandler rawHandler(RawDecode<T> decoder) {
		// The assert fires only with -ea; otherwise a null decoder fails at the first message
		// instead.
		assert(decoder != null) : "解码器为空";
		return (msg, ctx) -> {
			T object = decoder.decode(msg, ctx);
			return this.onMessage(object, ctx);
		};
	}

	// 创建一个简单的字符串解码器
	default RawHandler funcHandler(Function<String, T> func) {
		return this.rawHandler((m, ctx) -> {
			return func.apply(m);
		});
	}

	// 在数据处理成功时执行
	default MsgHandler<T> afterSucc(MsgHandler<T> next) {
		return (T tobject, RawContext ctx) -> {
			TakeResults res = this.onMessage(tobject, ctx);
			if (res == TakeResults.Succ && next != null) {
				res = next.onMessage(tobject, ctx);
			}
			return res;
		};
	}
}
