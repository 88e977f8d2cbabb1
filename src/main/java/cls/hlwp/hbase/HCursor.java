/*
 * Empty subclass that only inherits the bs text encoding.
 */
package cls.hlwp.hbase;

public class HCursor extends BsCodec {

}
