/*
 * Configuration for a reader that needs a broker list, an update value and per-topic start places;
 * subTopic here records topics without thread counts.
 */
package cls.hlwp.kafka;

import cls.hlwp.kafka.decriptors.RawHandler;

import jodd.util.StringUtil;

public class LowConfig extends AnyConfig {
	private int update = 5;
	private String bklist = null;

	public LowConfig(String group) {
		super(group);
	}

	public final int getUpdate() {
		return update;
	}

	public final String getBklist() {
		return bklist;
	}

	public final boolean isFirst(String topic) {
		// Topics with no setFirst or setLatest call count as Current, so both isFirst and isLatest
		// return false for them.
		ReaderPlace rdplace = places.getOrDefault(topic, ReaderPlace.Current);
		return rdplace == ReaderPlace.First;
	}
	
	public final boolean isLatest(String topic) {
		ReaderPlace rdplace = places.getOrDefault(topic, ReaderPlace.Current);
		return rdplace == ReaderPlace.Latest;
	}	

	public SubConfig subTopic(String topic) {
		// A repeated topic is not added twice.
		if (!topics.contains(topic)) {
			topics.add(topic);
		}
		return new SubConfig(topic);
	}

	public void setUpdate(int update) {
		this.update = update;
	}

	public void setBklist(String bklist) {
		this.bklist = bklist;
	}

	public LowConfig regist(RawHandler handler) {
		// Same effect as on(handler), but returns LowConfig so its own setters can be chained.
		this.handler = handler;
		return this;
	}

	void checkLowConfig() throws RuntimeException {
		if (StringUtil.isBlank(group)) {
			throw new RuntimeException("group未设置");
		}
		if (StringUtil.isBlank(client)) {
			throw new RuntimeException("client未设置");
		}
		// bklist is required here in place of the zklist that H80Config requires.
		if (StringUtil.isBlank(bklist)) {
			throw new RuntimeException("bklist未设置");
		}
	}
}
