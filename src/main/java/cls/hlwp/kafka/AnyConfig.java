/*
 * Holds the consumer settings shared by the reader configurations: group, client, subscribed
 * topics, a raw message handler, and per-topic start places and filters. A SubConfig is returned
 * when a topic is subscribed and writes that topic's filter and start place back into the outer
 * maps, so calls can be chained. Readers later look up filters and places by topic name.
 */
package cls.hlwp.kafka;

import cls.hlwp.kafka.decriptors.DataFilter;
import cls.hlwp.kafka.decriptors.MsgHandler;
import cls.hlwp.kafka.decriptors.RawDecode;
import cls.hlwp.kafka.decriptors.RawHandler;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jodd.util.StringUtil;

public class AnyConfig {
	/**
	 * Bound to one topic id; every method returns itself for chaining.
	 */
	public class SubConfig {
		private String qid;

		SubConfig(String qid) {
			this.qid = qid;
		}

		public SubConfig filter(DataFilter df) {
			AnyConfig.this.addFilter(qid, df);
			return this;
		}

		public SubConfig setFirst() {
			AnyConfig.this.places.put(qid, ReaderPlace.First);
			return this;
		}

		public SubConfig setLatest() {
			AnyConfig.this.places.put(qid, ReaderPlace.Latest);
			return this;
		}

	}

	protected String group = null;

	protected String client = null;

	protected RawHandler handler;

	protected List<String> topics;

	Map<String, ReaderPlace> places = new HashMap<>();

	Map<String, DataFilter> chains = new HashMap<>();

	public AnyConfig(String group) {
		topics = new LinkedList<>();
		this.group = group;
		// Until another handler is set, messages go to the printer handler.
		handler = RawHandler.messagePrinter();
	}

	public List<String> getTopics() {
		return topics;
	}

	/**
	 * Unchecked cast of this; the class argument is not read, so a wrong class fails only where
	 * the result is assigned.
	 */
	public <T> T as(Class<T> clazz) {
		return (T) this;
	}

	public final int getCount() {
		return topics.size();
	}

	public final String getGroup() {
		return group;
	}

	public final String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public final RawHandler getHandler() {
		return handler;
	}

	public AnyConfig on(RawHandler handler) {
		this.handler = handler;
		return this;
	}

	public AnyConfig addFilter(String topic, DataFilter df) {
		// Blank topics and null filters are ignored; a second filter for the same topic is joined
		// to the first with or.
		if (StringUtil.isNotBlank(topic) && df != null) {
			if (!chains.containsKey(topic)) {
				chains.put(topic, df);
			} else {
				chains.put(topic, chains.get(topic).or(df));
			}
		}
		return this;
	}

	public <T> AnyConfig on(Class<T> as, RawDecode<T> decoder,
			MsgHandler<T> handler) {
		// The class argument is not read; it only fixes T so the decoder and the typed handler
		// match.
		this.handler = handler.rawHandler(decoder);
		return this;
	}

}
