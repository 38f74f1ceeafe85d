/*
 * Stand-in for the robot cleaner's native codec (ist_robot_cleaner), which no Java code calls: each
 * command is built into the buffer as a frame [0xA5, command, payload length, payload, checksum]
 * with its arguments as 16-bit big-endian values, and the on_* calls parse a received frame back,
 * so that a built command parsed gives back what was put in. Builders return the frame's length,
 * on_rcv_msg the frame's command (-1 when it is no valid frame), the other parsers 0 (-1 when the
 * frame is not of their command).
 */
package devices;

import java.util.Calendar;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.privevel.appjni.ist_robot_cleaner;

@Implements(value = ist_robot_cleaner.class, isInAndroidSdk = false)
public class ShadowRobotCleaner {
	public static final int FIND_ME = 1, POWER = 2, WORK_MODE = 3, TURBO = 4, VOLUME = 5, DIRECTION = 6, FULLGO = 7,
			BUMPER = 8, CURRENT_TIME = 9, GET_SCHEDULE = 10, SET_SCHEDULE = 11, POWER_STATUS = 12, FIRMWARE = 13;

	private static int frame(byte[] buf, int command, int... values) {
		buf[0] = (byte) 0xA5;
		buf[1] = (byte) command;
		buf[2] = (byte) (values.length * 2);
		int sum = command + values.length * 2;
		for (int i = 0; i < values.length; i++) {
			buf[3 + i * 2] = (byte) (values[i] >> 8);
			buf[4 + i * 2] = (byte) values[i];
			sum += (values[i] >> 8 & 0xFF) + (values[i] & 0xFF);
		}
		buf[3 + values.length * 2] = (byte) sum;
		return 4 + values.length * 2;
	}

	/** The frame's values, or null when it is no valid frame of command (any command when 0). */
	private static int[] values(byte[] cmd, int command) {
		if (cmd.length < 4 || (cmd[0] & 0xFF) != 0xA5 || (command != 0 && cmd[1] != command)) {
			return null;
		}
		int length = cmd[2] & 0xFF;
		int sum = (cmd[1] & 0xFF) + length;
		int[] values = new int[length / 2];
		for (int i = 0; i < length; i++) {
			sum += cmd[3 + i] & 0xFF;
		}
		for (int i = 0; i < values.length; i++) {
			values[i] = (short) ((cmd[3 + i * 2] & 0xFF) << 8 | (cmd[4 + i * 2] & 0xFF));
		}
		return (byte) sum == cmd[3 + length] ? values : null;
	}

	/** Puts the frame's values, in order, into the first element of each out array. */
	private static int parse(byte[] cmd, int command, int[]... outs) {
		int[] values = values(cmd, command);
		if (values == null) {
			return -1;
		}
		for (int i = 0; i < outs.length && i < values.length; i++) {
			outs[i][0] = values[i];
		}
		return 0;
	}

	@Implementation
	protected static int find_me(byte[] buf) {
		return frame(buf, FIND_ME);
	}

	@Implementation
	protected static int power(byte[] buf, int on_off) {
		return frame(buf, POWER, on_off);
	}

	@Implementation
	protected static int set_work_mode(byte[] buf, int mode) {
		return frame(buf, WORK_MODE, mode);
	}

	@Implementation
	protected static int set_turbo_status(byte[] buf, int on_off) {
		return frame(buf, TURBO, on_off);
	}

	@Implementation
	protected static int set_volume(byte[] buf, int on_off) {
		return frame(buf, VOLUME, on_off);
	}

	@Implementation
	protected static int set_direction(byte[] buf, int direction) {
		return frame(buf, DIRECTION, direction);
	}

	@Implementation
	protected static int set_fullgo(byte[] buf, int on_off) {
		return frame(buf, FULLGO, on_off);
	}

	@Implementation
	protected static int get_bumper(byte[] buf, int bumper) {
		return frame(buf, BUMPER, bumper);
	}

	/** The terminal's time: day of the week (1 Sunday), hour and minute. */
	@Implementation
	protected static int set_current_time(byte[] buf) {
		Calendar now = Calendar.getInstance();
		return frame(buf, CURRENT_TIME, now.get(Calendar.DAY_OF_WEEK), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
	}

	@Implementation
	protected static int get_schedule(byte[] buf) {
		return frame(buf, GET_SCHEDULE);
	}

	@Implementation
	protected static int set_schedule(byte[] buf, int add, int id, int date, int time, int mode) {
		return frame(buf, SET_SCHEDULE, add, id, date, time, mode);
	}

	@Implementation
	protected static int get_power_status(byte[] buf) {
		return frame(buf, POWER_STATUS);
	}

	@Implementation
	protected static int get_firmware_version(byte[] buf) {
		return frame(buf, FIRMWARE);
	}

	@Implementation
	protected static int on_rcv_msg(byte[] cmd) {
		return values(cmd, 0) == null ? -1 : cmd[1];
	}

	@Implementation
	protected static int on_set_work_mode(byte[] cmd, int[] mode) {
		return parse(cmd, WORK_MODE, mode);
	}

	@Implementation
	protected static int on_set_volume(byte[] cmd, int[] volume) {
		return parse(cmd, VOLUME, volume);
	}

	@Implementation
	protected static int on_get_power_status(byte[] cmd, int[] power_status) {
		return parse(cmd, POWER_STATUS, power_status);
	}

	@Implementation
	protected static int on_get_bumper(byte[] cmd, int[] ret) {
		return parse(cmd, BUMPER, ret);
	}

	@Implementation
	protected static int on_set_direction(byte[] cmd, int[] ret) {
		return parse(cmd, DIRECTION, ret);
	}

	/** ret gets the day of the week, hour and minute, as many as it holds. */
	@Implementation
	protected static int on_set_current_time(byte[] cmd, int[] ret) {
		int[] values = values(cmd, CURRENT_TIME);
		if (values == null) {
			return -1;
		}
		System.arraycopy(values, 0, ret, 0, Math.min(ret.length, values.length));
		return 0;
	}

	/** ret gets the schedule's mode. */
	@Implementation
	protected static int on_set_schedule(byte[] cmd, int[] ret, int[] add, int[] pos, int[] day, int[] time) {
		return parse(cmd, SET_SCHEDULE, add, pos, day, time, ret);
	}

	/** A schedule list: its count, then each entry's id, date and time. */
	@Implementation
	protected static int on_get_schedule(byte[] cmd, int[] ret, int[] count, int[] id, int[] date, int[] time) {
		int[] values = values(cmd, GET_SCHEDULE);
		if (values == null) {
			return -1;
		}
		count[0] = values.length == 0 ? 0 : values[0];
		for (int i = 0; i < count[0]; i++) {
			id[i] = values[1 + i * 3];
			date[i] = values[2 + i * 3];
			time[i] = values[3 + i * 3];
		}
		ret[0] = 0;
		return 0;
	}

	/** The firmware's answer: its result, the button board's year and model, the mobility board's model. */
	@Implementation
	protected static int on_get_firmware_version(byte[] cmd, byte[] ret, byte[] button_board_year, byte[] button_board_model,
			byte[] mobility_board_model) {
		int[] values = values(cmd, FIRMWARE);
		if (values == null) {
			return -1;
		}
		byte[][] outs = { ret, button_board_year, button_board_model, mobility_board_model };
		for (int i = 0; i < values.length && i < outs.length; i++) {
			outs[i][0] = (byte) values[i];
		}
		return 0;
	}
}
