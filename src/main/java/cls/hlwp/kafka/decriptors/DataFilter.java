/*
 * Predicates over raw message text plus its RawContext, with static factories for blank and length
 * checks and default combinators that fold filters into one lambda. The combinators always
 * evaluate this filter first and short-circuit on its result.
 */
package cls.hlwp.kafka.decriptors;

import cls.hlwp.kafka.RawContext;

import jodd.util.StringUtil;

/**
 * 数据过滤器, 自定义了一些基本的数据过滤方案
 */
@FunctionalInterface
public interface DataFilter {
	// 当触发消息
	boolean onMessage(String message, RawContext context);

	// 不能为空
	static DataFilter nvl() {
		return (String msg, RawContext ctx) -> StringUtil.isNotBlank(msg);
	}

	// 最小长度
	static DataFilter min(int size) {
		// The message must be non-null or length() throws NullPointerException; e.g. min(3)
		// accepts "abc" and rejects "ab".
		return (String message, RawContext context) -> message.length() >= size;
	}

	// 最大长度
	static DataFilter max(int size) {
		return (String message, RawContext context) -> message.length() <= size;
	}

	// 长度范围
	static DataFilter size(int min, int max) {
		return (String message, RawContext context) -> {
			int len = message.length();
			// Both bounds are inclusive: size(2,4) accepts lengths 2, 3 and 4, and a min above max
			// accepts nothing.
			return min <= len && len <=max;
		};
	}

	static DataFilter all() {
		return (s, ctx) -> true;
	}

	static DataFilter none() {
		return (s, ctx) -> false;
	}

	/**
	 * OR with short-circuit: next runs only when this rejects, and a null next leaves this filter
	 * alone.
	 */
	default DataFilter or(DataFilter next) {
		return (String message, RawContext context) -> {
			if (next == null) {
				return this.onMessage(message, context);
			} else if(!this.onMessage(message, context)) {
				return next.onMessage(message, context);
			} else {
				return true;
			}
		};
	}

	/**
	 * Accepts only what both this filter and next reject; next runs only when this rejects. A null
	 * next negates this filter alone.
	 */
	default DataFilter not(DataFilter next) {
		return (String message, RawContext context) -> {
			return !this.onMessage(message, context) && (next == null || !next.onMessage(message, context));
		};
	}

	/**
	 * AND with short-circuit: next runs only after this accepts, so a length filter chained after
	 * nvl() never sees a null message.
	 */
	default DataFilter and(DataFilter next) {
		return (String message, RawContext context) -> {
			if (next == null) {
				return this.onMessage(message, context);
			} else if(this.onMessage(message, context)) {
				return next.onMessage(message, context);
			} else {
				return false;
			}
		};
	}
}
