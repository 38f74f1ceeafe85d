/*
 * Reads identity-card data through native ist_jni calls and returns it as a JSON string, along
 * with a barcode reader and access to the card photo as base64 bytes. The model string from
 * ist_jni.whoami() picks the path: "GZ" goes to read_gz, "CB" must open a Bluetooth link through
 * BoxManager before reading, and any other model reads the card directly. In the JSON, "result"
 * holds "0" on success and a negative code otherwise, and read_two uses that code to decide
 * whether to retry. The instance is a lazily created singleton, and the static photo buffer is
 * shared by every call.
 */
package com.valratra.pub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.privevel.jni.ist_jni;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class IDCardModule 
{	
	private static final String TAG = "IDCardModule";
	private static IDCardModule        mIDCardModule = null;
	
	/**
	 * Reused by every getBase64 call; after a call, only its first len bytes belong to that call.
	 */
	private static byte[] imgBase64 = new byte[53115];
	
	public static IDCardModule getInstance()
	{
       if(mIDCardModule == null){
    	   mIDCardModule = new IDCardModule();
       }
       return mIDCardModule;
	}
		
	/**
	 * Copies the bytes the native call wrote into an array of exactly len bytes, or returns null
	 * when the reported length is zero or negative. The copy stays unchanged when a later call
	 * overwrites the shared buffer.
	 */
	public byte[] getBase64() {
		byte[] imgRet = null;
		int len = ist_jni.getIdcBase64(imgBase64);
		if(len > 0) {
			imgRet = new byte[len];
			System.arraycopy(imgBase64, 0, imgRet, 0, len);
		}
		
		return imgRet;
	}
	
	/**
	 * Only the "CB" model reads a barcode; every other model, and any exception, gives an empty
	 * string. A failed Bluetooth link gives a fixed error text instead, so callers cannot treat
	 * every non-empty result as a barcode.
	 */
	public String readBarCode() {
		String barCode = "";
		try {
			Log.i(TAG, "start whoami");
	        String MODEL = ist_jni.whoami();
	        Log.i(TAG, "whoami: " + MODEL);
	        if("CB".equalsIgnoreCase(MODEL)) {
	        	try {
		        	// An exception thrown while linking is swallowed, and the barcode read still
		        	// goes ahead.
		        	if (!BoxManager.getInstance().doBluetoothLogic()) {
		        		return "蓝牙连接失败！";
		        	}
	        	}catch(Exception ex) {
	        	}
	        	barCode = ist_jni.cbReadBarCode();
	        	// The native call may return null, so it is turned into "" to keep the
	        	// empty-string convention.
	        	if(barCode == null) {
	        		barCode = "";
	        	}
	        }
		}catch(Exception ex) {
		}
		return barCode;
	}
    
	private IDCardModule(){
	}
	
	 /**
	  * Writes the bitmap as a JPEG at quality 100. An IOException from createNewFile propagates,
	  * while errors from open, flush and close are only printed.
	  */
	 public void saveMyBitmap(String bitName,Bitmap mBitmap) throws IOException {
	      File f = new File(bitName);
	      f.createNewFile();
	      FileOutputStream fOut = null;
	      try {
	               fOut = new FileOutputStream(f);
	              } catch (FileNotFoundException e) {
	                      e.printStackTrace();
	              }
	      mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
	      try {
	            fOut.flush();
	              } catch (IOException e) {
	                      e.printStackTrace();
	              }
	             try {
	                   fOut.close();
	                   } catch (IOException e) {
	                           e.printStackTrace();
	                   }
	      } 
	 
	 private String read_gz () throws Exception{
		String idinfo[] = new String[12];
		for(int i = 0; i < idinfo.length; ++i){
			idinfo[i] = "i=" + i;
		}
		byte img[] = new byte[51816];
		
		byte[] decimg = Base64.decode(img, Base64.DEFAULT);
		
		for(int  j = 0; j <idinfo.length; ++j){
			Log.i("idinfo", idinfo[j] + "i = " + j);
		}
		
		JSONObject json = new JSONObject();
		json.put("result", "-1");
		String name = idinfo[0];
		String sex = idinfo[1];
		String nation = idinfo[2];
		String birth = idinfo[3];
		String address = idinfo[4];
		String idcard_number = idinfo[5];
		String issue = idinfo[6];
		String start_date = idinfo[7];
		String end_date = idinfo[8];
		json.put("name", name);
		int otestsex = Integer.valueOf(idcard_number.substring(16, 17));
		if((otestsex % 2) == 1){
			json.put("sex", "男");
		}else{
			json.put("sex", "女");
		}
		json.put("nation",nation);
		json.put("birth", idcard_number.substring(6, 14));
		json.put("address", address);
		json.put("idcard_number", idcard_number);
		json.put("issue", issue);
		json.put("start_date", "20060923");
		json.put("end_date", "20260923");
		json.put("new_address", "");
		
		String bmppath = "/sdcard/zp.jpg";
		Bitmap bitmap=BitmapFactory.decodeByteArray(decimg, 0, 38862, null);
		saveMyBitmap(bmppath, bitmap);
		json.put("photo_path", bmppath);
		return json.toString();
	}
	 
	 /**
	  * Calls read at most twice and stops early when "result" is "0"; either way it returns the
	  * JSON from the last attempt.
	  */
	 public String read_two(Context context) throws Exception {
		 String jsonStr = "";
		 for (int i = 0; i < 2; ++i) {
			 jsonStr = read(context);
			 JSONObject jsonObj = new JSONObject(jsonStr);
			 // On a native failure, read stores "result" as a number, and getString coerces it, so
			 // a code such as -3 compares as "-3" and does not stop the loop.
			 String result = (String)jsonObj.getString("result");
			 if ("0".equals(result)) break;
		 }
		 return jsonStr;
	 }
	 
	 /**
	  * For models other than "GZ", the result codes are "-10" when Bluetooth fails, the native
	  * negative code when the card read fails, "-1" for any exception, and "0" after every field
	  * is filled.
	  */
	 public String read(Context context) throws Exception{
		 String jsonStr = null;
		 String tag = ist_jni.whoami();
		 if(tag.equals("GZ")){
			 jsonStr = read_gz();
		 }else{
		        // Starts at "-1", so a failure part-way through still returns a failing result.
		        JSONObject json = new JSONObject();
				json.put("result", "-1");
				try {
	    			Log.i(TAG, "start whoami");
	    	        // Asks the native layer for the model again here, and this value, not tag,
	    	        // decides the Bluetooth steps and the photo path.
	    	        String MODEL = ist_jni.whoami();
	    	        Log.i(TAG, "whoami: " + MODEL);
	    	        if("CB".equalsIgnoreCase(MODEL)) {
	    	        	try {
	    		        	if (!BoxManager.getInstance().doBluetoothLogic()) {
	    		        		json.put("result", "-10");
	    		        		return json.toString();
	    		        	}
	    	        	}catch(Exception ex) {
	    	        	}
	    	        }
	    			Log.i(TAG, "checkFile start");
	    			Log.i(TAG, "checkFile end, readIdCard ");
					// A negative value stops the read before any field getter runs, and that
					// number is copied into "result".
					int result =ist_jni.readIdCard();//读身份证结果
					if (result<0 ) {
						Log.d(TAG,"read result:" + result);
						json.put("result", result);
						return json.toString();
					}
					Log.i(TAG, "readIdCard end");
					// The native fields are UTF-16 little-endian without a byte-order mark; trim
					// removes padding at the ends.
					json.put("name", new String(ist_jni.getIdName(),"UnicodeLittleUnmarked").trim());
					String sex = new String(ist_jni.getIdSex(),"UnicodeLittleUnmarked").trim();
					// Only the exact text "1" maps to 男; any other value, including empty, maps to
					// 女.
					if("1".equals(sex))
					{						
						json.put("sex","男");
					}
					else
					{
						json.put("sex","女");
					}
					String nation="";
					// If the code is not a number, nation stays "" and the read still succeeds; a
					// number outside the table gives decodeNation's default text.
					try{
						nation = decodeNation(Integer.valueOf(new String(ist_jni.getIdNation(),"UnicodeLittleUnmarked").trim()));
					}catch(Exception e){
						Log.d(TAG, "getIdNation: " + ist_jni.getIdNation(), e);
						e.printStackTrace();
					}
					json.put("nation",nation);
					json.put("birth", new String(ist_jni.getIdBirth(),"UnicodeLittleUnmarked").trim());
					json.put("address", new String(ist_jni.getIdAddr(),"UnicodeLittleUnmarked").trim());
					json.put("idcard_number", new String(ist_jni.getIdNbr(),"UnicodeLittleUnmarked").trim());
					json.put("issue", new String(ist_jni.getIdGA(),"UnicodeLittleUnmarked").trim());
					json.put("start_date", new String(ist_jni.getIdStart(),"UnicodeLittleUnmarked").trim());
					json.put("end_date", new String(ist_jni.getIdEnd(),"UnicodeLittleUnmarked").trim());
					json.put("new_address", new String(ist_jni.getIdNewAddr(),"UnicodeLittleUnmarked").trim());
					// The photo is written by the native layer; only its location differs between
					// "CB" and other models.
					if("CB".equalsIgnoreCase(MODEL)) {
						json.put("photo_path", "/sdcard/zp.bmp");
					}else {
						json.put("photo_path", "/tmp/zp.bmp");
					}
					json.put("result", "0");
	        	    // The Bluetooth link is closed only on this success path, after "result" has
	        	    // been set to "0".
	        	    if("CB".equalsIgnoreCase(MODEL)) {
	        	    	BoxManager.getInstance().doBluetoothLogicClose();
	        	    }
				} catch (Exception e) {
					e.printStackTrace();
	        		json.put("result", "-1");
				}
				jsonStr = json.toString();
		 }
		return jsonStr;
	}
	
	/**
	 * Replaces the file's contents with all of buf; any failure is printed and not reported to the
	 * caller.
	 */
	void writeBytesToFile(String filename , byte[] buf) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filename);
			fos.write(buf, 0, buf.length);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps codes 1 to 56, 97 and 98 to names; any other number returns the initial message text.
	 */
	private String decodeNation(int n){
		String nation = "不认识参数！请联系我们！";
		switch(n){
		case 1 : nation = "汉" ;break;
		case 2 : nation = "蒙古" ;break;
		case 3 : nation = "回" ;break;
		case 4 : nation = "藏" ;break;
		case 5 : nation = "维吾尔" ;break;
		case 6 : nation = "苗" ;break;
		case 7 : nation = "彝" ;break;
		case 8 : nation = "壮" ;break;
		case 9 : nation = "布依" ;break;
		case 10 : nation = "朝鲜" ;break;
		case 11 : nation = "满" ;break;
		case 12 : nation = "侗" ;break;
		case 13 : nation = "瑶" ;break;
		case 14 : nation = "白" ;break;
		case 15 : nation = "土家" ;break;
		case 16 : nation = "哈尼" ;break;
		case 17 : nation = "哈萨克" ;break;
		case 18 : nation = "傣" ;break;
		case 19 : nation = "黎" ;break;
		case 20 : nation = "傈僳" ;break;
		case 21 : nation = "佤" ;break;
		case 22 : nation = "畲" ;break;
		case 23 : nation = "高山" ;break;
		case 24 : nation = "拉祜" ;break;
		case 25 : nation = "水" ;break;
		case 26 : nation = "东乡" ;break;
		case 27 : nation = "纳西" ;break;
		case 28 : nation = "景颇" ;break;
		case 29 : nation = "柯尔克孜" ;break;
		case 30 : nation = "土" ;break;
		case 31 : nation = "达斡尔" ;break;
		case 32 : nation = "仫佬" ;break;
		case 33 : nation = "羌" ;break;
		case 34 : nation = "布朗" ;break;
		case 35 : nation = "撒拉" ;break;
		case 36 : nation = "毛南" ;break;
		case 37 : nation = "仡佬" ;break;
		case 38 : nation = "锡伯" ;break;
		case 39 : nation = "阿昌" ;break;
		case 40 : nation = "普米" ;break;
		case 41 : nation = "塔吉克" ;break;
		case 42 : nation = "怒" ;break;
		case 43 : nation = "乌孜别克" ;break;
		case 44 : nation = "俄罗斯" ;break;
		case 45 : nation = "鄂温克" ;break;
		case 46 : nation = "德昂" ;break;
		case 47 : nation = "保安" ;break;
		case 48 : nation = "裕固" ;break;
		case 49 : nation = "京" ;break;
		case 50 : nation = "塔塔尔" ;break;
		case 51 : nation = "独龙" ;break;
		case 52 : nation = "鄂伦春" ;break;
		case 53 : nation = "赫哲" ;break;
		case 54 : nation = "门巴" ;break;
		case 55 : nation = "珞巴" ;break;
		case 56 : nation = "基诺" ;break;
		case 97 : nation = "其他" ;break;
		case 98 : nation = "外国血统中国籍人士" ;break;
		default : 
			break;
		}
		return nation;
	}
	
	/**
	 * Copies the asset to path only when no file exists there, so a file that is already present
	 * is never replaced; copy errors are printed and not rethrown.
	 */
	private void checkFile(Context context, String name, String path) throws Exception{
		   
		   File licFile = new File(path);
		   if(!licFile.exists()) {
	    		
				InputStream in = null;
				FileOutputStream fos = null;
				try {
					in = context.getAssets().open(name);
					fos = new FileOutputStream(licFile);
					byte[] buffer = new byte[1024];
					int len = 0;
					while((len = in.read(buffer, 0, 1024)) != -1){
						fos.write(buffer, 0, len);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if(fos != null) {
							fos.close();
						}
						if(in != null) {
							in.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
	    	}
	}
	 
	
	
}
