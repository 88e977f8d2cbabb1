/*
 * A runnable demo that splits comma-separated records and groups them by their second field,
 * printing each group with ViewUtil. main runs test1 on a new instance.
 */
package cls.hlwp.xdata;

import com.bootcore.clstype.tupledef.Tuple2;
import com.bootcore.toolkits.StrsUtil;
import com.bootcore.toolkits.ViewUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

public class SplitMap {

	class Item {
		String name;
		int age = new Random().nextInt(1000);
	}

	private void test1() {
		List<String> list = new LinkedList<>();

		list.add("k1,c0,s0,p1,20150826,0");
		list.add("k2,c0,s0,p2,20150826,100");
		list.add("k3,c2,s1,p1,20150826,0");
		list.add("k4,c3,s3,p2,20150826,220");
		list.add("k5,c3,s4,p1,20150826,110");

		List<Tuple2<String,String[]>> tomap = list.stream().map(str -> {
			Tuple2<String,String[]> data = new Tuple2<>();
			String[] split = StrsUtil.split(str, ",");
			// Tuple2 holds the key split[1] as x and the whole split array as y; a line with fewer
			// than two fields throws ArrayIndexOutOfBoundsException.
			data.setXY(split[1], split);
			return data;
		}).collect(Collectors.toList());

		// groupingBy collects into a HashMap, so groups print in no set order; c0 holds the k1 and
		// k2 rows, c3 the k4 and k5 rows.
		Map<String,List<String[]>> gmap = tomap.stream().collect(Collectors.groupingBy(t -> {
			return t.x;
		},Collectors.mapping(t -> {
			return t.y;
		}, Collectors.toList())));

		gmap.forEach((k,v) -> {
			System.out.println(k +" -> "+ ViewUtil.print(v));
		});
	}

	public static void main(String[] args) {
		new SplitMap().test1();
	}
}
