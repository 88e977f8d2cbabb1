/*
 * Checks that a row built with RowOffer and stored with MemTable.put reads back through RowTaker.
 * Values offered without a family are read from family col, and the three-argument off names its
 * own family. A missing column or row reads as null. Numbers written with plain Bytes.toBytes
 * decode through the raw getters. A taker keeps returning the row it read first, even after a
 * newer put.
 */
package cls.hlwp.hbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import hbase.MemTable;

import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.Test;

public class RowTest {
	@Test
	public void offeredRowReadsBack() throws Exception {
		MemTable table = new MemTable("demo");
		RowOffer row = new RowOffer("r1");
		row.off("name", "hlwp");
		row.off("city", "杭州");
		row.off("count", 42);
		// The first argument here is the family, so this value is read from info, not col.
		row.off("info", "total", 1449000000000L);
		row.off("price", 9.5);
		table.put(row.getHput());
		RowTaker taker = new RowTaker("r1");
		assertEquals("hlwp", taker.getStr(table, "col", "name"));
		assertEquals("杭州", taker.getStr(table, "col", "city"));
		assertEquals(42, taker.getInt(table, "col", "count"));
		assertEquals(1449000000000L, taker.getLong(table, "info", "total"));
		assertEquals(9.5, taker.getDouble(table, "col", "price"), 0);
		// A column that was never offered and a row key that was never put both come back as null
		// rather than throwing.
		assertNull(taker.getStr(table, "col", "absent"));
		assertNull(new RowTaker("r2").getStr(table, "col", "name"));
	}

	@Test
	public void binaryValuesReadRaw() throws Exception {
		MemTable table = new MemTable("demo");
		// This Put is built by hand with Bytes.toBytes, bypassing RowOffer, so these cells are
		// read with rawInt, rawLong and rawDouble instead of the get methods.
		Put put = new Put(Bytes.toBytes("r1"));
		put.addColumn(Bytes.toBytes("col"), Bytes.toBytes("i"), Bytes.toBytes(7));
		put.addColumn(Bytes.toBytes("col"), Bytes.toBytes("l"), Bytes.toBytes(8L));
		put.addColumn(Bytes.toBytes("col"), Bytes.toBytes("d"), Bytes.toBytes(0.5));
		table.put(put);
		RowTaker taker = new RowTaker("r1");
		assertEquals(7, taker.rawInt(table, "col", "i"));
		assertEquals(8L, taker.rawLong(table, "col", "l"));
		assertEquals(0.5, taker.rawDouble(table, "col", "d"), 0);
	}

	@Test
	public void takerKeepsTheRowItFirstRead() throws Exception {
		MemTable table = new MemTable("demo");
		RowOffer row = new RowOffer("r1");
		row.off("name", "old");
		table.put(row.getHput());
		RowTaker taker = new RowTaker("r1");
		assertEquals("old", taker.getStr(table, "col", "name"));
		RowOffer later = new RowOffer("r1");
		later.off("name", "new");
		table.put(later.getHput());
		// The same taker still returns old after the second put, so it holds the row from its
		// first read; only a new taker sees new.
		assertEquals("old", taker.getStr(table, "col", "name"));
		assertEquals("new", new RowTaker("r1").getStr(table, "col", "name"));
	}
}
