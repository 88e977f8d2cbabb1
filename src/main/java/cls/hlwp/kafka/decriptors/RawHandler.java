/*
 * Handlers for raw message text returning a TakeResults. Factories wrap plain functions and log
 * failures with the topic, partition and offset from RawContext, and a combinator chains handlers.
 * An Exception thrown by a wrapped function becomes Halt rather than propagating.
 */
package cls.hlwp.kafka.decriptors;

import cls.hlwp.kafka.RawContext;
import cls.hlwp.kafka.TakeResults;

import com.bootmain.logger.ServerLogit;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Kafka原始数据处理器
 */
@FunctionalInterface
public interface RawHandler {
	// 当触发消息
	TakeResults onMessage(String message, RawContext context);

	// 错误消息输出
	static void printError(Throwable e,  String msg, RawContext ctx) {
		// ctx must be non-null, since its getters build the log text, and the exception is passed
		// along as the cause.
		ServerLogit.error("消息处理出错[topic=" + ctx.getTopic() + ",partion=" + ctx.getPartion()
				+ ",offset=" + ctx.getOffset2() + "]data=>" + msg, e);
	}

	// 转换自定义的方法
	static RawHandler convert(Consumer<String> func) {
		// A normal return means Succ; any Exception is logged and turned into Halt, while Errors
		// still propagate.
		return (message, ctx) -> {
			try {
				func.accept(message);
				return TakeResults.Succ;
			} catch(Exception e) {
				// 打印异常
				printError(e, message, ctx);
				return TakeResults.Halt;
			}
		};
	}

	// 转换自定义的方法(有返回值)
	static RawHandler convert(Function<String, TakeResults> func) {
		// The function picks the result itself; only thrown Exceptions are mapped to Halt.
		return (message, ctx) -> {
			try {
				return func.apply(message);
			} catch(Exception e) {
				// 打印异常
				printError(e, message, ctx);
				return TakeResults.Halt;
			}
		};
	}

	// 打印消息内容
	static RawHandler messagePrinter() {
		return (msg, ctx) -> {
			String tp = ctx.getTopic();
			int par = ctx.getPartion();
			long off = ctx.getOffset2();
			// trim() drops surrounding whitespace only in the logged text; a null msg throws here.
			ServerLogit.info(new Object[]{"收到消息[topic=" +tp+ ",partion=" +par+ ",offset=" +off+"]"+ "data=>" +msg.trim()});
			return TakeResults.Succ;
		};
	}

	// 在数据处理成功时执行
	default RawHandler afterSucc(RawHandler next) {
		// next runs only when this returns Succ, so Halt or any other result from this is returned
		// unchanged.
		return (message, ctx) -> {
			TakeResults res = this.onMessage(message, ctx);
			if (res == TakeResults.Succ && next != null) {
				res = next.onMessage(message, ctx);
			}
			return res;
		};
	}

}
