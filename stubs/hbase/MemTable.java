// Stand-in for one HBase table, kept in memory: no HBase server runs here.
package hbase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.Cell;
import org.apache.hadoop.hbase.CellComparator;
import org.apache.hadoop.hbase.CellUtil;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.RegionLocator;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.client.TableDescriptor;
import org.apache.hadoop.hbase.client.TableDescriptorBuilder;
import org.apache.hadoop.hbase.util.Bytes;

public class MemTable implements Table {
	private final TableName name;

	// 行 -> 该行的单元格(按列排序)
	private final Map<byte[], List<Cell>> rows = new TreeMap<>(Bytes.BYTES_COMPARATOR);

	public MemTable(String name) {
		this.name = TableName.valueOf(name);
	}

	// 同一列族和列的新值替换旧值
	@Override
	public synchronized void put(Put put) {
		List<Cell> cells = rows.computeIfAbsent(put.getRow(), row -> new ArrayList<>());
		for (List<Cell> added : put.getFamilyCellMap().values()) {
			for (Cell cell : added) {
				// Replaces the column's earlier cell whatever its timestamp, unlike HBase, which
				// keeps versions and reads the newest timestamp.
				cells.removeIf(old -> CellUtil.matchingColumn(old, cell));
				cells.add(cell);
			}
		}
		cells.sort(CellComparator.getInstance());
	}

	// 行不存在时为空结果
	@Override
	public synchronized Result get(Get get) {
		List<Cell> cells = rows.get(get.getRow());
		// Gives every cell of the row and ignores the Get's families, columns and version limits,
		// unlike HBase, which applies them.
		return cells == null ? Result.EMPTY_RESULT : Result.create(new ArrayList<>(cells));
	}

	@Override
	public TableName getName() {
		return name;
	}

	@Override
	public Configuration getConfiguration() {
		return new Configuration();
	}

	@Override
	public TableDescriptor getDescriptor() {
		return TableDescriptorBuilder.newBuilder(name).build();
	}

	// 内存表没有region
	@Override
	public RegionLocator getRegionLocator() {
		throw new UnsupportedOperationException("内存表没有region");
	}
}
