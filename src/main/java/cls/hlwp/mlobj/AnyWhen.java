package cls.hlwp.mlobj;

public class AnyWhen extends AnyDate {

	// 无参构造
    public AnyWhen() {
        // Fields come from the current date through AnyDate.
        super();
    }

	public AnyWhen(String date) {
    }

	public AnyWhen(String date, String hour) {
    }

}
