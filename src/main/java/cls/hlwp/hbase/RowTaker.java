/*
 * Reads one row from HBase tables and converts cell values, fetching the row with a single Get per
 * table and caching the Result. The get* converters parse the UTF-8 text that RowOffer stores,
 * while the raw* converters read fixed-width binary values.
 */
package cls.hlwp.hbase;

import com.bootcore.toolkits.CallUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.util.Bytes;

public class RowTaker extends BsCodec {
	private transient Get hget;

	/**
	 * Cached Result per table instance; once a table is fetched, later calls reuse it and do not
	 * see newer writes.
	 */
	private Map<Table, Result> hmap;

	public RowTaker(String rowid) {
		hget = new Get(bs(rowid));
		hmap = new ConcurrentHashMap<>();
	}

	public byte[] get(Table tbl, String ns, String col) {
		assert tbl != null : "对象表不为空";
		// fetch the row once per table and cache the result
		if (!hmap.containsKey(tbl)) {
			// The second containsKey inside the lock stops two threads from both fetching the same
			// table.
			synchronized (this) {
				if (!hmap.containsKey(tbl)) {
					CallUtil.maskCall(() -> {
						Result rslt = tbl.get(hget);
						hmap.put(tbl, rslt);
					} , true);
				}
			}
		}
		return hmap.get(tbl).getValue(bs(ns), bs(col));
	}

	public String getStr(Table tbl, String ns, String col) {
		return Bytes.toString(get(tbl, ns, col));
	}

	public final int getInt(Table tbl, String ns, String col) {
		String s = getStr(tbl, ns, col);
		// Parses the text form, so a value stored by off(name, 42) as the bytes of 42 comes back
		// as 42.
		return Integer.valueOf(s);
	}

	public final long getLong(Table tbl, String ns, String col) {
		String s = getStr(tbl, ns, col);
		return Long.valueOf(s);
	}

	public final double getDouble(Table tbl, String ns, String col) {
		String s = getStr(tbl, ns, col);
		return Double.valueOf(s);
	}
	
	public final int rawInt(Table tbl, String ns, String col) {
		// Expects the four-byte binary form; the text 42 is two bytes, so values written by
		// RowOffer do not fit this reader.
		return Bytes.toInt(get(tbl, ns, col));
	}

	public final long rawLong(Table tbl, String ns, String col) {
		return Bytes.toLong(get(tbl, ns, col));
	}
	
	public final double rawDouble(Table tbl, String ns, String col) {
		return Bytes.toDouble(get(tbl, ns, col));
	}
}
