/*
 * Unit tests, run without a broker, for the message filters, handler wrappers, RawContext time
 * parsing and config checks. Filters and handlers are called directly with a RawContext built by
 * context. stdout captures what the printing handlers write. THROWS is passed as the second
 * operand wherever a combinator must not evaluate it.
 */
package cls.hlwp.kafka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cls.hlwp.kafka.decriptors.DataFilter;
import cls.hlwp.kafka.decriptors.MsgHandler;
import cls.hlwp.kafka.decriptors.RawHandler;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.junit.Test;

public class FilterHandlerTest {
	/**
	 * Any call fails the test, so a passing assertion that uses it proves the combinator never
	 * reached it.
	 */
	static final DataFilter THROWS = (m, c) -> {
		throw new IllegalStateException("不应调用");
	};

	/**
	 * Offset 7, topic t and partition 1 are the values the printed lines in convertedHandlers
	 * expect. remote is set after the chained setters and may be null or a boot_local time pair.
	 */
	static RawContext context(String vern, String remote) {
		RawContext ctx = new RawContext(7L).setTopic("t").setPartion(1).setVern(vern);
		ctx.setRemote(remote);
		return ctx;
	}

	/**
	 * Swaps System.out for a buffer while run executes. The finally restores the old stream even
	 * when an assertion inside run fails, so later tests print normally.
	 */
	static String stdout(Runnable run) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			run.run();
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	@Test
	public void basicFilters() {
		RawContext ctx = context("1", null);
		// nvl rejects blank and null text. The min and max bounds are inclusive, so size(2, 5)
		// accepts 5 characters and rejects 6 and 1.
		assertFalse(DataFilter.nvl().onMessage("  ", ctx));
		assertFalse(DataFilter.nvl().onMessage(null, ctx));
		assertTrue(DataFilter.nvl().onMessage("a", ctx));
		assertTrue(DataFilter.min(2).onMessage("ab", ctx));
		assertFalse(DataFilter.min(2).onMessage("a", ctx));
		assertTrue(DataFilter.max(2).onMessage("ab", ctx));
		assertFalse(DataFilter.max(2).onMessage("abc", ctx));
		assertTrue(DataFilter.size(2, 5).onMessage("abcde", ctx));
		assertFalse(DataFilter.size(2, 5).onMessage("abcdef", ctx));
		assertFalse(DataFilter.size(2, 5).onMessage("a", ctx));
		assertTrue(DataFilter.all().onMessage("", ctx));
		assertFalse(DataFilter.none().onMessage("a", ctx));
	}

	@Test
	public void combinedFiltersShortCircuit() {
		RawContext ctx = context("1", null);
		// none().and and all().or settle the result from the left filter alone; evaluating THROWS
		// would fail the test.
		assertFalse(DataFilter.none().and(THROWS).onMessage("a", ctx));
		assertTrue(DataFilter.all().or(THROWS).onMessage("a", ctx));
		assertTrue(DataFilter.min(1).and(DataFilter.max(2)).onMessage("ab", ctx));
		assertFalse(DataFilter.min(1).and(DataFilter.max(2)).onMessage("abc", ctx));
		assertTrue(DataFilter.none().or(DataFilter.all()).onMessage("a", ctx));
		// A null operand of and or or leaves the left filter's result unchanged.
		assertTrue(DataFilter.all().and(null).onMessage("a", ctx));
		assertFalse(DataFilter.none().or(null).onMessage("a", ctx));
		// not passes only when neither filter passes, and a null right operand counts as not
		// passing. So empty text, which nvl rejects, passes.
		assertTrue(DataFilter.nvl().not(null).onMessage("", ctx));
		assertFalse(DataFilter.nvl().not(null).onMessage("a", ctx));
		// min(3) accepts abcd, so the result is false even though none() rejects it. When the left
		// filter passes, as all() does, not returns false without calling the right one.
		assertFalse(DataFilter.none().not(DataFilter.min(3)).onMessage("abcd", ctx));
		assertFalse(DataFilter.all().not(THROWS).onMessage("a", ctx));
	}

	@Test
	public void topicFiltersMergeThroughOr() {
		LowConfig config = new LowConfig("g");
		config.subTopic("t").filter(DataFilter.min(5));
		config.addFilter("t", DataFilter.max(1));
		// A blank topic and a null filter are expected to add nothing, since chains ends with t as
		// its only entry.
		config.addFilter(" ", DataFilter.none());
		config.addFilter("u", null);
		// chains holds one merged filter per topic: the one from subTopic and the one from
		// addFilter.
		DataFilter merged = config.chains.get("t");
		RawContext ctx = context("1", null);
		// The merge is or: abcdef passes min(5), a passes max(1), and abc passes neither.
		assertTrue(merged.onMessage("abcdef", ctx));
		assertTrue(merged.onMessage("a", ctx));
		assertFalse(merged.onMessage("abc", ctx));
		assertEquals(1, config.chains.size());
	}

	@Test
	public void convertedHandlers() {
		RawContext ctx = context("1", null);
		List<String> seen = new ArrayList<>();
		// convert wraps a Consumer so that a normal return gives Succ.
		assertEquals(TakeResults.Succ, RawHandler.convert((Consumer<String>) seen::add).onMessage("m", ctx));
		assertEquals("[m]", seen.toString());
		RawHandler failing = RawHandler.convert((Consumer<String>) m -> {
			throw new IllegalStateException("坏消息");
		});
		// A throwing consumer yields Halt. The printed log holds the context, the message and the
		// exception.
		String log = stdout(() -> assertEquals(TakeResults.Halt, failing.onMessage("m2", ctx)));
		assertTrue(log, log.contains("topic=t,partion=1,offset=7]data=>m2"));
		assertTrue(log, log.contains("IllegalStateException: 坏消息"));
		// A Function's own TakeResults value is returned unchanged.
		Function<String, TakeResults> skip = m -> TakeResults.Skip;
		assertEquals(TakeResults.Skip, RawHandler.convert(skip).onMessage("m", ctx));
		// The printer trims the text: " m3 " must show as data=>m3 for the contains check to pass.
		String printed = stdout(() -> assertEquals(TakeResults.Succ, RawHandler.messagePrinter().onMessage(" m3 ", ctx)));
		assertTrue(printed, printed.contains("收到消息[topic=t,partion=1,offset=7]data=>m3"));
	}

	@Test
	public void afterSuccRunsOnlyAfterSucc() {
		RawContext ctx = context("1", null);
		List<String> seen = new ArrayList<>();
		RawHandler next = (m, c) -> {
			seen.add(m);
			return TakeResults.Skip;
		};
		RawHandler succ = (m, c) -> TakeResults.Succ;
		RawHandler retry = (m, c) -> TakeResults.Retry;
		// afterSucc calls the next handler only when the first returns Succ, and then returns
		// next's result. Any other result, such as Retry or Lock, is returned as is. A null next
		// leaves Succ.
		assertEquals(TakeResults.Skip, succ.afterSucc(next).onMessage("a", ctx));
		assertEquals(TakeResults.Retry, retry.afterSucc(next).onMessage("b", ctx));
		assertEquals(TakeResults.Succ, succ.afterSucc(null).onMessage("c", ctx));
		MsgHandler<Integer> first = (i, c) -> i > 0 ? TakeResults.Succ : TakeResults.Lock;
		MsgHandler<Integer> then = (i, c) -> {
			seen.add("int" + i);
			return TakeResults.Succ;
		};
		assertEquals(TakeResults.Lock, first.afterSucc(then).onMessage(-1, ctx));
		assertEquals(TakeResults.Succ, first.afterSucc(then).onMessage(2, ctx));
		// Only a and int2 were recorded, because b stopped at Retry and -1 stopped at Lock.
		assertEquals("[a, int2]", seen.toString());
	}

	@Test
	public void decodersRunBeforeTheHandler() {
		RawContext ctx = context("1", null);
		List<Object> seen = new ArrayList<>();
		MsgHandler<Integer> handler = (i, c) -> {
			seen.add(i + 1);
			return TakeResults.Succ;
		};
		// rawHandler decodes with the context: 10 times partition 1 is 10, which the handler
		// records as 11. funcHandler decodes the text alone: 20 becomes 21.
		handler.rawHandler((m, c) -> Integer.valueOf(m) * c.getPartion()).onMessage("10", ctx);
		handler.funcHandler(Integer::valueOf).onMessage("20", ctx);
		// on ties a decoder to a typed handler: abc decodes to its length 3, and the handler
		// records 4.
		AnyConfig config = new H80Config("g").on(Integer.class, (m, c) -> m.length(), handler);
		assertEquals(TakeResults.Succ, config.getHandler().onMessage("abc", ctx));
		assertEquals("[11, 21, 4]", seen.toString());
	}

	@Test
	public void remoteTimesOnlyForVern151222() {
		// The remote text split at _ fills the boot and local times only when vern is 151222; any
		// other vern leaves both at 0.
		RawContext ctx = context("151222", "1449000000000_1449000000100");
		assertEquals(1449000000000L, ctx.gettBoot());
		assertEquals(1449000000100L, ctx.gettLocal());
		RawContext other = context("151223", "1449000000000_1449000000100");
		assertEquals(0L, other.gettBoot());
		assertEquals(0L, other.gettLocal());
	}

	@Test
	public void configsNeedTheirSettings() {
		H80Config h80 = new H80Config("g");
		// The H80 checks come in the order group, client, zklist, which is why a blank group is
		// reported before the missing client.
		assertEquals("client未设置", message(() -> h80.getConfig(true)));
		h80.setClient("c");
		assertEquals("zklist未设置", message(() -> h80.getConfig(true)));
		assertEquals("group未设置", message(() -> new H80Config(" ").getConfig(true)));
		// Once every setting is present, bootup still fails until a subscription is defined.
		assertEquals("没有定义消息订阅对象", message(() -> H80Reader.bootup(h80)));
		LowConfig low = new LowConfig("g");
		// LowReader.bootup runs the same checks, with bklist in place of zklist.
		assertEquals("client未设置", message(() -> LowReader.bootup(low)));
		low.setClient("c");
		assertEquals("bklist未设置", message(() -> LowReader.bootup(low)));
		assertEquals("group未设置", message(() -> LowReader.bootup(new LowConfig(null))));
		low.setBklist("127.0.0.1:9");
		assertEquals("没有定义消息订阅对象", message(() -> LowReader.bootup(low)));
	}

	/**
	 * Returns the message of the RuntimeException that run throws, or null when run completes.
	 */
	static String message(Runnable run) {
		try {
			run.run();
		} catch (RuntimeException e) {
			return e.getMessage();
		}
		return null;
	}
}
