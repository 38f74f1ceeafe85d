/*
 * Formats a tax receipt as fixed-width text and sends it to a printer through native calls, inside
 * a Bluetooth open and close done by BoxManager. printBJ checks the link, strips line breaks from
 * most inputs and positions the paper against a black mark. It then prints a header block holding
 * up to nine charge rows, followed by a footer block. Column widths are counted in GBK bytes, so
 * subStr, getKeyPrintStr and getValPrintStr cut and pad by encoded length, not by character count.
 * doRet maps printer and link results onto a small set of return codes.
 */
package com.valratra.custom;

import android.util.Log;

import com.privevel.jni.ist_jni;
import com.valratra.pub.BoxManager;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class PrinterCustom {
	private static final String TAG = "PrinterCustom";
	private static final boolean D = true;
	private static PrinterCustom printer = null;
	/**
	 * Every width measurement and cut uses this charset, in which a Chinese character takes two
	 * bytes and so two columns.
	 */
	private String charset  = "GBK";
	/**
	 * Byte width of the key column; the value column gets the rest of a 40-byte line, which is 14
	 * bytes.
	 */
	private static int keyMaxLen  = 26;

	private PrinterCustom(){};

	/**
	 * Creates the single shared instance on the first call.
	 */
	public static PrinterCustom getInstance(){
		if(printer==null){
			printer = new PrinterCustom();
		}
		return printer;
	}

	/** 0,成功
	 * taxNo          税号
	 * hmCharge     项目名和收费合计 LinkedHashMap.只想符合顺序的map。
	 * totalCharge 总合计
	 */
	public int printBJ(String tag, String taxNo, LinkedHashMap<String,String> hmCharge,String totalCharge,String billDate,String chargeCompany,String printNo,String taxControlNo,String taxDeviceNo){
		// Same as the full overload, with payee filled by a fixed sample name.
		return printBJ(tag,"示例收款单位",taxNo,  hmCharge, totalCharge, billDate, chargeCompany, printNo, taxControlNo, taxDeviceNo);
	}

	public int printBJ(String tag,String payee, String taxNo, LinkedHashMap<String,String> hmCharge,String totalCharge,String billDate,String chargeCompany,String printNo,String taxControlNo,String taxDeviceNo){
		int ret = 0;
		try {
			if(D){
				Log.d(TAG, "tag: " + tag);
				Log.d(TAG, "payee: " + payee);
				Log.d(TAG, "taxNo: " + taxNo);
				Log.d(TAG, "hmCharge: " + hmCharge);
				Log.d(TAG, "totalCharge: " + totalCharge);
				Log.d(TAG, "billDate: " + billDate);
				Log.d(TAG, "chargeCompany: " + chargeCompany);
				Log.d(TAG, "printNo: " + printNo);
				Log.d(TAG, "taxControlNo: " + taxControlNo);
				Log.d(TAG, "taxDeviceNo: " + taxDeviceNo);
			}
			// This early -9 is returned without going through doRet; the finally block still runs
			// and closes the link.
			if(!BoxManager.getInstance().doBluetoothLogic()){//是否连上，如果连上了就继续我们需要的流程
				return -9;
			}
			// payee and billDate skip this cleaning. A null among the cleaned values throws inside
			// checkParameter, which ends as -1.
			tag = checkParameter(tag);
			taxNo = checkParameter(taxNo);
			totalCharge = checkParameter(totalCharge);
			chargeCompany = checkParameter(chargeCompany);
			printNo = checkParameter(printNo);
			taxControlNo = checkParameter(taxControlNo);
			taxDeviceNo = checkParameter(taxDeviceNo);
			ist_jni.cbPrtSetFontSize(1);
			ist_jni.cbPrtSetFontSize(0x11);
			ist_jni.cbPrtSetSpacing(5,0,0);
			int lines = 0;
			boolean isNeedGotoBlack=false;
			int[] arrYouXiao = new int[1];
			int[] arrVal = new int[1];
			// The two one-element arrays act as out-parameters, filled with arrYouXiao[0] and
			// arrVal[0].
			int blackRet = ist_jni.cbPrtReadBlackVal(arrYouXiao, arrVal);
			Log.d(TAG, "cbPrtReadBlackVal ,ret: " + blackRet+";arrYouXiao:"+arrYouXiao[0]+",arrVal:"+arrVal[0]);
			ist_jni.cbPrtWriteBlackMark(1);
			int curLines = arrVal[0]/3;//当前位置（行）
			// A nonzero flag or a line past 34 switches to aligning on the next black mark and
			// then feeding 34 lines; at exactly 34 nothing is fed.
			if(arrYouXiao[0] != 0 || 34<curLines){//无效
				isNeedGotoBlack=true;
			}else{
				//将当前位置走到第34行
				if(34 != curLines){
					ret = ist_jni.cbPrtFeed(34 - curLines);
					Log.d(TAG, "cbPrtFeed ret: " + ret+";走纸距离: "+(34-curLines));
				}
			}

			if(isNeedGotoBlack){
				//先找到黑标对齐
				blackRet = ist_jni.cbPrtGotoBlack(2);
				Log.d(TAG, "cbPrtGotoBlack,black to next ,ret: " + blackRet);
				//再走纸
				ret = ist_jni.cbPrtFeed(34);
				Log.d(TAG, "cbPrtFeed ret: " + ret+";走纸距离: "+34);
			}

			StringBuilder sb = new StringBuilder();
			// Header lines are left-padded with fixed space counts to reach fixed columns, and
			// each line ends with CRLF.
			sb.append(getSpace(12)).append(taxNo).append("\r\n");
			sb.append(getSpace(10)).append(payee).append("\r\n");
			sb.append(getSpace(14)).append(chargeCompany).append("\r\n");
			sb.append(" ").append("\r\n");
			Iterator<String> iter = hmCharge.keySet().iterator();
			String key;
			String val;
			// At most nine map entries are read, in insertion order. lines counts printed rows,
			// and a split key adds an extra row.
			for ( int i=0; iter.hasNext() && i<9; i++) {
				key = iter.next();
				// Line breaks inside a key or value are taken out before they reach the printer.
				val = checkParameter(hmCharge.get(key));
				key = checkParameter(key);
				byte[] kbytes = key.getBytes(charset);
				// A key over 26 bytes is split. The first row holds the whole leading characters
				// that fit in 26 bytes; the second row holds the rest, cut to 26 bytes by
				// getKeyPrintStr, followed by the value.
				if(kbytes.length>keyMaxLen){
					String tmpKey = subStr(key, keyMaxLen);
					String tmpKey1 = key.substring(tmpKey.length());
					lines++;
					sb.append(getKeyPrintStr(tmpKey)).append("\r\n");
					sb.append(getKeyPrintStr(tmpKey1)).append(getValPrintStr(val)).append("\r\n");
				}else{
					sb.append(getKeyPrintStr(key)).append(getValPrintStr(val)).append("\r\n");
				}
				lines++;
			}
			// Blank rows pad the item area to nine rows so the footer starts at the same place;
			// none are added once lines reaches nine.
			for (int i=lines; i<9; i++) {
				sb.append(" ").append("\r\n");
			}

			ret = printString(sb.toString());
			Log.d(TAG, "printString1 ret: " + ret);
			if(ret!=0){
				// A failed first block skips the footer, but the finally block still runs.
				return doRet(ret);
			}
			ist_jni.cbPrtFeed(2);
			sb = new StringBuilder();
			sb.append(getSpace(12)).append(totalCharge).append("\r\n");
			sb.append(getSpace(12)).append(printNo).append("\r\n");
			sb.append(getSpace(16)).append(taxControlNo).append("\r\n");
			sb.append(getSpace(12)).append(taxDeviceNo).append("\r\n");
			sb.append(getSpace(15)).append(billDate).append("\r\n");
			sb.append(" ").append("\r\n");
			ret = printString(sb.toString());
			Log.d(TAG, "printString2 ret: " + ret);

			if(ret!=0){
				return doRet(ret);
			}
			ist_jni.cbPrtFeed(5);//走纸
		} catch (Exception e) {
			Log.d(TAG, "打印异常： ", e);
			ret = -1;
		}finally{
			// Runs on every exit: writes 0 to the black-mark setting that was set to 1 before
			// printing, then closes Bluetooth.
			ist_jni.cbPrtWriteBlackMark(0);
			String whoami = ist_jni.whoami();
			// A negative result on a device reporting "CB" over connect type 1, with a Bluetooth
			// state other than 2, becomes -9.
			if(ret<0 && "CB".equalsIgnoreCase(whoami) && BoxManager.getInstance().getConnectType()==1){
				if(2 !=BoxManager.getInstance().getBluetoothConnectState()){//不是已连接
					ret=-9;	//重连
				}
			}
			BoxManager.getInstance().doBluetoothLogicClose();
		}
		return doRet(ret);
	}


	/**
	 * Reports -3 after a successful print when cbPrtGetBlackLines is between 0 and totalLines*18;
	 * for example, two lines give a threshold of 36.
	 */
	private int print(String str,int totalLines,String t){
		int ret = printString(str);
		if(totalLines<1){totalLines=1;}
		Log.d(TAG, "printString,tag: "+t+" ;ret: " + ret);
		if(ret==0 && isFindNewBlackLine(totalLines*18)){
			ret = -3;
		}
		return ret;
	}

	/** 返回值转换
	 * 0  打印机正常
	 * -3 已经巡航到一张新小票了
	 * -9 蓝牙未连接，需要重连
	 * -2 纸张用完了（接口返回1时也转为-2）
	 * -1 其他异常
	 * @return
	 */
	private int doRet(int ret){
		Log.d(TAG, "return before ret: " + ret);
		// Codes 0 and -3 pass through. A negative code on connect type 1 with state not 2 becomes
		// -9. Otherwise -2 stays, 1 becomes -2, and anything else becomes -1; for example, -5 on a
		// connected link gives -1.
		if(ret!=0 && ret!=-3){
			if(ret<0 && BoxManager.getInstance().getConnectType()==1 && 2 !=BoxManager.getInstance().getBluetoothConnectState()){//不是已连接
				ret=-9;	//重连
			}else if(ret!=-2){
				if(ret == 1){
					ret=-2;
				}else{
					ret = -1;
				}
			}
		}
		Log.d(TAG, "return ret: " + ret);
		return ret;
	}

	/**批量打印,只有当模板str含有两个以上回车换行时才会分批，否则只能一次性打印
	 * @return
	 */
	private int batchPrint(String str,String t){
		int ret=0;
		String[] lines = str.split("\r\n");
		if(lines.length>2){//str里含有回车次数大于2分次打印
			for (int i=0,y=1; i<lines.length; i=i+2,y++) {
				StringBuilder sb = new StringBuilder();
				sb.append(lines[i]).append("\r\n");
				if(i+1<lines.length){
					sb.append(lines[i+1]).append("\r\n");
				}
				ret = print(sb.toString(), 2,t+"["+y+"]");
				if(ret<0){
					return ret;
				}
			}
		}else{//单行或两行，都按一次性打印
			ret =  print(str,1,t);
		}
		return ret;
	}

	/**
	 * @return false 没找到新黑标
	 */
	private boolean isFindNewBlackLine(int p){
		int l = ist_jni.cbPrtGetBlackLines();
		boolean ret = false;
		// A negative l leaves the result false.
		if(l<0){
		}else if(l>p){
			ret = false;
		}else{
			ret = true;
		}
		Log.d(TAG, "isFindNewBlackLine, l:"+l+" ;p: " + p+" ;ret: " + ret);
		return ret;
	}

	/*
	 * 按黑标位置定位：超过44行时走到下一个黑标，否则走纸到第44行
	 */
	private int initByBlack(){
		int ret = 0;
		int l = ist_jni.cbPrtGetBlackLines();

		int p = 44;
		if(l>=3){//距离太短时不定位
			Log.d(TAG, "cbPrtGetBlackLines ,ret: " + l);
			if(l/3 >p){
				int blackRet = ist_jni.cbPrtGotoBlack(2);
				Log.d(TAG, "black to next ,ret: " + blackRet);
				ist_jni.cbPrtGotoBlack(0);
			}else if(l/3 != p){
				ret = ist_jni.cbPrtFeed(p-l/3);
				Log.d(TAG, "cbPrtFeed ret: " + ret+",zou lines: "+(p-l/3));
			}
		}
		return ret;
	}

	/**
	 * Pads with spaces, then cuts to 26 bytes. If a two-byte character would straddle the cut, the
	 * result is 25 bytes.
	 */
	private String getKeyPrintStr(String key) throws Exception{
		key = key+"                                 ";
		key = subStr(key, keyMaxLen);
		
		return key;
	}
	/**
	 * Left-pads a value shorter than 14 bytes, leaving 3 columns free at the right end when the
	 * value is 11 bytes or less. For example, "1300.00" is 7 bytes, so 14-7-3 gives 4 spaces. At
	 * 12 or 13 bytes no space is added, and at 14 or more the value is returned unchanged.
	 */
	private String getValPrintStr(String val) throws Exception{
		String tmpStr = "";
		byte[] valbytes = val.getBytes(charset);
		int len = valbytes.length;
		int maxValLen = 40-keyMaxLen;
		
		if(len<maxValLen){
			int houLen = maxValLen-len;
			if(len <= maxValLen-3){
				houLen = 3;
			}
			tmpStr = "                                  ";
			tmpStr = tmpStr.substring(0, maxValLen-len-houLen);
			val = tmpStr+val;
		}
		return val;
	}
	
	/**
	 * Prints a fixed sample receipt through the nine-argument printBJ.
	 */
	private void print(){
		String taxNo = "123456789012345678";
		LinkedHashMap<String,String> hmCharge = new LinkedHashMap<String,String>();
		hmCharge.put("测试项目:", "1300.00");
		hmCharge.put("我来测试下换行1234567测试", "0.00");
		hmCharge.put("合计:", "1300.00");
		String totalCharge = "壹千叁百元整";
		String billDate = "2012-08-20";
		String chargeCompany ="个人";
		String printNo = "123456789012345678";
		String taxControlNo = "fangweimaabcdefg";
		String taxDeviceNo = "shuikongzhuang";
		printBJ("CB1", taxNo, hmCharge, totalCharge,billDate,chargeCompany,printNo,taxControlNo,taxDeviceNo);
	}

	private int printString(String str) {
		int ret =ist_jni.printString(this, str);
		return ret;
	}

	private String checkParameter(String str){
		str = str.replaceAll("\r\n", "");
		str = str.replaceAll("\r", "");
		str = str.replaceAll("\n", "");
		return str;
	}

	/**
	 * Array form of the same cleaning into a new array; a null array returns null, while a null
	 * element throws.
	 */
	private String[] checkParameter(String[] strs){
		if(strs==null){
			return null;
		}
		String[] rtns = new String[strs.length];
		for (int i = 0; i < strs.length; i++) {
			String str = strs[i];
			str = str.replaceAll("\r\n", "");
			str = str.replaceAll("\r", "");
			str = str.replaceAll("\n", "");
			rtns[i] = str;
		}
		return rtns;
	}
	/**
	 * n of zero or less gives an empty string.
	 */
	private String getSpace(int n){
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(" ");
		}
		return sb.toString();
	}

	/**取指定字节长度字符串util
	 * @param str
	 * @param _len
	 * @return
	 * @throws Exception
	 */
	private String subStr(String str, int _len) throws Exception{
		// Returns the longest leading part of str whose GBK bytes fit in _len. If decoding the
		// first _len bytes gives no prefix of str because a two-byte character was cut, it retries
		// with one byte fewer. For example, "测试" with _len 3 returns "测", which is 2 bytes.
		String _str = "";
		if(str==null || _len < 0 || str.equals("")){
			return _str;
		}
		byte[] bs = str.getBytes(charset);
		if(bs.length>=_len){//_len不大于str的字节长度
			byte[] tmpb = new byte[_len];
			for (int i = 0; i < tmpb.length; i++) {
				tmpb[i] = bs[i];
			}
			String tmps = new String(tmpb,charset);
			//递归，直到tmps为str的开头部分
			if(str.startsWith(tmps)){
				return tmps;
			}else{
				return subStr(str, _len-1);
			}
		}else{
			return str;
		}
	}

}
