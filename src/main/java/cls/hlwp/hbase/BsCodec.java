package cls.hlwp.hbase;

import java.nio.charset.StandardCharsets;

public abstract class BsCodec {

	/**
	 * A null argument becomes the text "null", and the bytes are UTF-8, as RowTaker reads them.
	 */
	public byte[] bs(Object x) {
		return String.valueOf(x).getBytes(StandardCharsets.UTF_8);
	}

}
