package cls.hlwp.hbase;

public abstract class BsCodec {

	/**
	 * A null argument becomes the text "null", and the bytes use the platform default charset.
	 */
	public byte[] bs(Object x) {
		x = String.valueOf(x);
		return ((String) x).getBytes();
	}

}
