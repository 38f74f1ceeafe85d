package com.nordato.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CommonUtil {
	
	/**
	 * 取当前时间
	 * @return
	 */
	public static String getNow() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		Date date = new Date();
		return sdf.format(date);
	}
	
	public static String getNowFormat(String format){
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date = new Date();
		return sdf.format(date);
		
	}
	public static String getNowYMD(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date date = new Date();
		return sdf.format(date);
	}
	
	public static String getNowHMS(){
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		Date date = new Date();
		return sdf.format(date);
	}
	
	public static int getRandom() {
		double downLimit = 100000;
		double upLimit = 999999;
		// Returns a value in [100000, 999999): Math.random() is below 1.0, so the upper limit
		// itself is never produced.
		return (int) (downLimit + ((upLimit - downLimit) * Math.random()));
	}
	/**
	 * 取[d]-[u]间的随机数
	 * @param d
	 * @param u
	 * @return
	 */
	public static long getRandom(long d,long u){
		// Result lies in [d, u) and is cast through int, so bounds beyond the int range are
		// truncated before widening back to long.
		return (int) (d + ((u - d) * Math.random()));
	}
	
	/**
	 * md5加密
	 * @param source
	 * @return
	 */
	public static String encrypt(String source) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		// If MD5 is unavailable the exception is only printed and messageDigest stays null, so
		// this line throws NullPointerException. getBytes() uses the platform default charset, so
		// non-ASCII input can hash differently across devices.
		return dumpBytes(messageDigest.digest(source.getBytes()));
	}

	public static String dumpBytes(byte[] bytes) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// A newline goes in before every 32nd byte after the first; a 16-byte MD5 digest never
			// reaches that, so the result is 32 hex characters on one line.
			if ((i % 32) == 0 && i != 0)
				buffer.append("\n");
			// toHexString of a negative byte sign-extends, e.g. (byte)0xAB gives "ffffffab"; the
			// last two characters are kept, and single digits get a leading zero, so every byte
			// yields exactly two hex digits.
			String s = Integer.toHexString(bytes[i]);
			if (s.length() < 2)
				s = "0" + s;
			if (s.length() > 2)
				s = s.substring(s.length() - 2);
			buffer.append(s);
		}
		return buffer.toString();
	}
	
	/**
	 * 两个时间间的时间差(毫秒).
	 * @param st
	 * @param et
	 * @return
	 */
	public static long getTimeInterval(Date st,Date et){
		// Positive when st is later than et; the order is start minus end, not end minus start.
		long difference = st.getTime()-et.getTime() ;
		return difference;
	}
	
	
	/**
	 * 及取[d]分钟后的时间.
	 * @param d
	 * @return
	 */
	public static Date getDateMin(int d){
		Calendar calendar = Calendar.getInstance();
		// Calendar is lenient by default, so minutes past 59 or below 0 roll into the neighbouring
		// hours and days.
		calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE)+d);
		Date d1 = calendar.getTime();
		return d1;
	}
	
	/**
	 * 及取[d]天后的时间.
	 * @param d
	 * @return
	 */
		public static Date getDateAddDay(int d){
		Calendar calendar = Calendar.getInstance();  
		// HOUR is the 12-hour field; adding d*24 still moves the time by whole days because
		// leniency carries the overflow, e.g. d=2 adds 48 hours.
		calendar.set(Calendar.HOUR, calendar.get(Calendar.HOUR)+d*24);
		Date date = calendar.getTime();
		return date;
	}
	
	/**
	 * 及取[baseDate之后的d天]后的时间.
	 * @param d
	 * @return
	 */
	public static Date getDateAddDay(int d,Date baseDate){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(baseDate);
		calendar.set(Calendar.HOUR, calendar.get(Calendar.HOUR)+d*24);
		Date date = calendar.getTime();
		return date;
	}
	
	/**
	 * 取list中的最大值
	 * @param list
	 * @return
	 */
	public static int getMaxValue(List list){
		// Starts at 1, so an empty list or one holding only values below 1 returns 1. Every
		// element must parse as an int or NumberFormatException is thrown.
		int max = 1;
		if (list.size()>0){
			for (int i = 0;i<list.size();i++){
				int tmp = Integer.parseInt(String.valueOf(list.get(i)));
				if (tmp > max){
					max = tmp;
				}
			}
			return max;
		}else{
			return max;
		}
		
	}
	
	/**
	 * 2个时间段是否重叠,如果重叠则返回true，否则返回false
	 * @param oldStartTime,oldEndTime , newStartTime,newEndTime
	 * @return
	 */
	public static boolean compTime(String oldStartTime,
			String oldEndTime,
			String newStartTime,
			String newEndTime){
		boolean tmp = false;
		// Each boundary is tested strictly inside the other range, so ranges that only touch, like
		// 09:00-10:00 and 10:00-11:00, do not count as overlapping. Ranges with identical bounds
		// are caught by the check below.
		if (compTime(oldStartTime,newStartTime,oldEndTime) || 
				compTime(oldStartTime,newEndTime,oldEndTime) || 
				compTime(newStartTime,oldStartTime,newEndTime) ||
				compTime(newStartTime,oldEndTime,newEndTime)){
			tmp = true;
		}
		if (oldStartTime.equals(newStartTime) && oldEndTime.equals(newEndTime)){
			tmp = true;
		}
		
		return tmp;
	}
	
	/**
	 * 中间的时间是否在开始和结束的时间之间，在之间则返回true
	 * @param startTime
	 * @param midTime
	 * @param endTime
	 * @return
	 */
	public static boolean compTime(String startTime,
			String midTime,
			String endTime){
		boolean tmp = false;
		int startTimeValue = parseString(startTime);
		int midTimeValue = parseString(midTime);
		int endTimeValue = parseString(endTime);
		// Comparison is strict: midTime equal to either end is outside.
		if (midTimeValue > startTimeValue && midTimeValue < endTimeValue){
			tmp = true;
		}
		return tmp;
	}
	
	/**
	 * 除去字符串中的":"，然后转换为Integer ： "09:20" -> 920;"12:30" -> 1230
	 * @param str ("09:20" , "12:30"ect)
	 * @return
	 */
	public static int parseString(String str){
		// "09:20" becomes "0920", then "920"; the leading-zero strip does not change the number
		// since parseInt would drop it anyway. An empty string after removing colons throws
		// StringIndexOutOfBoundsException.
		String tmp = str.replaceAll(":","");
//		如果开头是"0",则去掉
		if (tmp.substring(0,1).equals("0")){
			tmp = tmp.substring(1);
		}
		return Integer.parseInt(tmp);
	}

	
	/**
	 * 比较字符串是否与list中的某一个相等
	 * @param str
	 * @param list
	 * @return
	 */
	public static boolean slcompare(String str,List list){
		boolean tmp = false;
		for (int i = 0; i < list.size(); i++){
			if (str.equals(String.valueOf(list.get(i)))){
				tmp = true;
				//跳出
				break;
			}
		}
		return tmp;
	}
	
	/**
	 * 比较字符串是否与list中的某一个相等,相等则返回其下标，否则返回1
	 * @param str
	 * @param list
	 * @return
	 */
	public static int slcompare(String str,List list,String ret){
		// Returns 1 when nothing matches, which is the same as a match at index 1; the ret
		// argument is never read.
		int tmp = 1;
		for (int i = 0; i < list.size(); i++){
			if (str.equals(String.valueOf(list.get(i)))){
				tmp = i;
				//跳出
				break;
			}
		}
		return tmp;
	}
	
	/**
	 * 当前时间(精确到秒)加上不足一秒的毫秒数
	 * 格式: yyyy-MM-dd HH:mm:ss 毫秒数
	 */
	public  static String getNowMiTime() {
		String str = "";
		try {
		  SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		  String s = f.format(new Date());
		  // Parsing the second-precision text back gives the current second's start, so tmp below
		  // is the 0-999 ms already passed within that second.
		  Date d = f.parse(s);
		  
		  //(d.getTime()，java传换成毫秒的时间)
		  long tmp = System.currentTimeMillis() - d.getTime();
		  SimpleDateFormat ddf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		  str =  ddf.format(d) + " " + tmp;
		} catch (ParseException e) {
		  e.printStackTrace();
		}
		return str;
	}

	
	/**
	 * 取[d]月后那个月的最后一天.
	 * @param d
	 * @return
	 */
	public static Date getDateAddMonth(int d){
		Calendar calendar = Calendar.getInstance();
		// The day goes to the 1st first, so a day beyond the target month's length can't roll
		// the month change below over into the month after it.
		calendar.set(Calendar.DATE, 1);
		// Month overflow rolls into the next year through leniency, e.g. December plus 1 gives
		// January of the following year.
		calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)+d);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		// Setting the day to the month's length moves to its last day while keeping the time of
		// day.
		calendar.set(Calendar.DATE, DayOfMonth(f.format(calendar.getTime())));
		Date date = calendar.getTime();
		return date;
	}
	
	
	/**
	 * 判断是否为闰年 
	 * @param year
	 * @return
	 */
	  
	public static boolean isLeapYear(int year) {
		return ((year % 4 == 0) && (year % 100 != 0))
		|| (year % 400 == 0);
	}
	
	/**
	 * 判断某年某月多少天
	 * @param sdate yyyy-MM-dd
	 * @return
	 */
	  
	public static int DayOfMonth(String sdate) {
		// Expects "yyyy-MM-dd": the year is read from characters 0-3 and the month from 5-6.
		boolean leap = isLeapYear(Integer.parseInt(sdate.substring(0, 4)));
		String month = sdate.substring(5, 7);
		if (month.equals("01") || month.equals("03")
		|| month.equals("05") || month.equals("07")
		|| month.equals("08") || month.equals("10")
		|| month.equals("12")) {
		return 31;
		} else if (month.equals("04") || month.equals("06")
		|| month.equals("09") || month.equals("11")) {
		return 30;
		} else if (leap) {
		return 29;
		} else {
		return 28;
		}
} 
	
/**
 * 运行外部命令，并返回输出结果
 * @param command
 * @return
 * @throws IOException
 */
	public static String execCommand(String command, String[] envp, File dir) throws IOException {
		StringBuilder sb = new StringBuilder();
		Runtime rt = Runtime.getRuntime();
		Process proc = rt.exec(command, envp, dir);
		proc.getOutputStream().close();
		final InputStream err = proc.getErrorStream();
		// stderr is drained beside stdout, so a command that writes a lot to it can't fill that
		// pipe and block before the loop below ends.
		new Thread() {
			public void run() {
				try {
					byte[] buf = new byte[1024];
					while (err.read(buf) != -1) {
					}
					err.close();
				} catch (IOException e) {
				}
			}
		}.start();
		InputStream is = proc.getInputStream();
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		String line = null;

		while ((line = br.readLine()) != null) {
			sb.append(line);
			sb.append('\n');
		}
		br.close();
		try {
			// A non-zero exit is only logged; the captured output is returned regardless.
			if (proc.waitFor() != 0) {
				System.err.println(command + " failed;exit value = " + proc.exitValue());
			}
		} catch (InterruptedException e) {
			System.err.println(e);
		}

		return sb.toString();
	}
	
	/**
	 * (command, envp, dir),where envp is null and dir is null ,是CommonUtil.execCommand(command, null, null)的缩写
	 * @param command
	 * @return
	 * @throws IOException
	 */
	public static String execCommand(String command) throws IOException {
		return execCommand(command, null, null);
	}
	
	/**
	 * (command, envp, dir),where envp is null and dir is dir,是CommonUtil.execCommand(command, null, dir)的缩写
	 * @param command
	 * @return
	 * @throws IOException
	 */
	public static String execCommand(String command,File dir) throws IOException {
		return execCommand(command, null, dir);
	}
}
