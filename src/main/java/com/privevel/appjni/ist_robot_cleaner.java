/*
 * Declares native methods for a robot cleaner whose bodies run in a native library. Most take a
 * byte buffer plus int settings, and each on_* method takes a received byte array together with
 * arrays the native side can fill. A library supplying these symbols must be loaded before any of
 * them is called, or the JVM throws UnsatisfiedLinkError.
 */
package com.privevel.appjni;

public class ist_robot_cleaner {

       public static native int find_me(byte[] buf);
       public static native int power(byte[] buf, int on_off);
       public static native int set_work_mode(byte[] buf, int mode);
       public static native int set_turbo_status(byte[] buf, int on_off);
       public static native int set_volume(byte[] buf, int on_off);

       public static native int set_direction(byte[] buf, int direction);

       public static native int set_fullgo(byte[] buf, int on_off);

       public static native int get_bumper(byte[] buf, int bumper);

       public static native int set_current_time(byte[] buf);

       public static native int get_schedule(byte[] buf);
       public static native int set_schedule(byte[] buf, int add, int id, int date, int time, int mode);

       public static native int get_power_status(byte[] buf);

       public static native int get_firmware_version(byte[] buf);

       public static native int on_rcv_msg(byte[] cmd);

       public static native int on_set_work_mode(byte[] cmd, int[] mode);

       public static native int on_set_volume(byte[] cmd, int[] volume);

       public static native int on_get_power_status(byte[] cmd, int[] power_status);

       public static native int on_get_bumper(byte[] cmd, int[] ret);

       public static native int on_set_direction(byte[] cmd, int[] ret);

       public static native int on_set_current_time(byte[] cmd, int[] ret);

       /**
        * Java passes ints by value, so arrays such as these are the only way the native code can
        * hand several values back besides its int result.
        */
       public static native int on_set_schedule(byte[] cmd, int[] ret, int[] add, int[] pos, int[] day, int[] time);

       public static native int on_get_schedule(byte[] cmd, int[] ret, int[] count, int[] id, int[] date, int[] time);

       public static native int on_get_firmware_version(byte[] cmd,
              byte[] ret, byte[] button_board_year, byte[] button_board_model, byte[] mobility_board_model);

}
