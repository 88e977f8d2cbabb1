// Stand-in for the missing com.bootcore toolkit: a pair of values.
package com.bootcore.clstype.tupledef;

public class Tuple2<X, Y> {
	public X x;

	public Y y;

	public void setXY(X x, Y y) {
		this.x = x;
		this.y = y;
	}
}
