/*
 * Builds an HBase Put for one row, encoding row key, family, qualifier and value as UTF-8 text
 * through bs.
 */
package cls.hlwp.hbase;

import org.apache.hadoop.hbase.client.Put;

public class RowOffer extends BsCodec {
	private transient Put hput;

	public RowOffer(String rowid) {
		hput = new Put(bs(rowid));
	}

	public final Put getHput() {
		return hput;
	}

	public void off(String name, Object data) {
		// The two-argument form always writes to the family col.
		off("col", name, data);
	}

	public void off(String ns, String name, Object data) {
		hput.addColumn(bs(ns), bs(name), bs(data));
	}
}
