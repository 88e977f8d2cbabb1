/*
 * An AnyDate subtype with the same four constructor forms, each ending in the Date constructor, so
 * day, year and month fill the same way.
 */
package cls.hlwp.mlobj;

import com.bootcore.toolkits.TimeUtil;

import java.time.Instant;
import java.util.Date;

public class BirthDays extends AnyDate {

    // 无参构造
    public BirthDays() {
        this(new Date());
    }

    public BirthDays(Date date) {
        super(date);
    }

    public BirthDays(String date) {
        this(TimeUtil.getDate(date));
    }

    public BirthDays(Instant date) {
        this(Date.from(date));
    }

}
