/*
 * Declares an empty class with no fields or methods.
 */
package cls.hlwp.mlobj;

public class AnyTime {
}
