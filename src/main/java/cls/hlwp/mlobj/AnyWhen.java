/*
 * An AnyDate built from the current time or parsed text; the two-argument form joins date and hour
 * with a space before parsing.
 */
package cls.hlwp.mlobj;

import com.bootcore.toolkits.TimeUtil;

public class AnyWhen extends AnyDate {

	// 无参构造
    public AnyWhen() {
        super();
    }

	public AnyWhen(String date) {
        super(date);
    }

	public AnyWhen(String date, String hour) {
        super(TimeUtil.getDate(date + " " + hour));
    }

}
