/*
 * Queue name constants, as plain strings, for action, event, error, throw and Linux system-log
 * streams.
 */
package cls.hlwp.xdata;

// Queue Names
public interface QNames {
	String Flume = "hlwp_flume_action";
	String Event = "hlwp_event_happen";
	String Error = "hlwp_error_happen";
	String Throw = "hlwp_throw_happen";

	// OShells Log
	String OSTsar = "hlwp_linux_ostsar";
	String IORate = "hlwp_linux_iorate";
	String Volume = "hlwp_linux_volume";

}
