/*
 * Reads an ID card through the native istusb reader and returns its fields as a JSON string. read
 * makes sure a wltlib directory on external storage holds the license and base files copied from
 * the app assets, opens the card, decodes each text field, maps the nation code through
 * decodeNation, and then tries to turn the raw photo into a bitmap with IDCReaderSDK. The "result"
 * key carries the outcome: "0" on success, the reader's negative code if opening fails, and "-1"
 * otherwise. ysbIdCardClose runs on every path.
 */
package com.privevel.usb;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.ivsign.android.IDCReader.IDCReaderSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class BoxIDCardModule {

	private static final String TAG = "IDCardModule";
	/**
	 * Created lazily by getInstance; the private constructor leaves that as the only way to get an
	 * instance.
	 */
	private static BoxIDCardModule mIDCardModule = null;

	public static BoxIDCardModule getInstance() {
		if (mIDCardModule == null) {
			mIDCardModule = new BoxIDCardModule();
		}
		return mIDCardModule;
	}

	private BoxIDCardModule() {
	}

	/**
	 * Declares Exception because JSONObject.put can throw the checked JSONException, even inside
	 * the catch block.
	 */
	public String read(Context context) throws Exception {

		int result = -1;
		JSONObject jsonData = new JSONObject();
		jsonData.put("result", "-1");
		try {

			File rootDir = Environment.getExternalStorageDirectory();
			String filePath = rootDir.getAbsolutePath() + File.separator
					+ "wltlib";
			File fileRoot = new File(filePath);

			if (!fileRoot.exists()) {
				// mkdir creates only the last path level.
				fileRoot.mkdir();
			}

			checkFile(context, "IDCard/license.lic", filePath + File.separator
					+ "license.lic");// 只在应用安装后复制一次
			checkFile(context, "IDCard/base.dat", filePath + File.separator
					+ "base.dat");// 只在应用安装后复制一次
			// A negative code returns early with that code as a JSON number, e.g. -2 gives
			// {"result":-2}; the finally block still closes the reader.
			result = istusb.ysbIdCardOpen();

			if (result < 0) {
				Log.d(TAG, "read result:" + result);

				jsonData.put("result", result);
				return jsonData.toString();
			}
			// Each field arrives as UTF-16 little-endian bytes without a byte order mark; trim
			// strips padding such as spaces and NULs, because it removes every leading and
			// trailing character up to U+0020.
			jsonData.put("name", new String(istusb.getIdName(), "UnicodeLittleUnmarked").trim());

			String sex = new String(istusb.getIdSex(), "UnicodeLittleUnmarked").trim();
			// Only the exact text "1" selects the first label; any other value, including an empty
			// field, gets the second.
			if("1".equals(sex)) {
				jsonData.put("sex", "\u7537");
			} else {
				jsonData.put("sex", "\u5973");
			}
			// The field must be decimal text: "01" becomes 1 and maps to the first entry, while
			// non-numeric text throws NumberFormatException, which the catch turns into result
			// "-1".
			int nationValue = Integer.valueOf(new String(istusb.getIdNation(), "UnicodeLittleUnmarked").trim());
			String nation = decodeNation(nationValue);
			jsonData.put("nation", nation);
			jsonData.put("birth", new String(istusb.getIdBirth(), "UnicodeLittleUnmarked").trim());
			jsonData.put("address", new String(istusb.getIdAddr(), "UnicodeLittleUnmarked").trim());
			jsonData.put("idcard_number", new String(istusb.getIdNbr(), "UnicodeLittleUnmarked").trim());
			jsonData.put("issue", new String(istusb.getIdGA(), "UnicodeLittleUnmarked").trim());
			jsonData.put("start_date", new String(istusb.getIdStart(), "UnicodeLittleUnmarked").trim());
			jsonData.put("end_date", new String(istusb.getIdEnd(), "UnicodeLittleUnmarked").trim());
			jsonData.put("new_address", new String(istusb.getIdNewAddr(), "UnicodeLittleUnmarked").trim());
			
			byte[] photo = istusb.getIdPhoto();
			int wlt = IDCReaderSDK.wltInit(fileRoot.toString());
			// wltInit is given the wltlib directory and signals success with 0.
			if(wlt == 0) {
			    Log.i(TAG, "Main wltInit success");
			    byte[] licData = istusb.getIdLicData();
			    int wltBmp = IDCReaderSDK.wltGetBMP(photo, licData);
			    Log.i(TAG, "wltGetBMP ret = "+wltBmp);
			    // With 1 the JSON also carries photo_path; any other value still reports success,
			    // just without a photo.
			    if(wltBmp == 1) {
			        jsonData.put("photo_path", filePath + File.separator + "zp.bmp");
			        jsonData.put("result", "0");
			        return jsonData.toString();
			    }else {
			        jsonData.put("result", "0");
			        return jsonData.toString();
			    }
			}else {
			    // Falls through to the final return with every text field filled in but result
			    // still at the preset "-1".
			    Log.d(TAG, "wlt init error "); 
			}

		} catch (Exception e) {
			// Fields put before the exception stay in the output; only result is reset.
			e.printStackTrace();
			jsonData.put("result", "-1");
		} finally {
			istusb.ysbIdCardClose();
		}

		return jsonData.toString();

	}

	/**
	 * Codes 1 to 56, 97 and 98 each have a name; any other code, such as 0 or 57, gets the
	 * fallback message rather than an exception.
	 */
	private String decodeNation(int i) {
		String nationStr = "";
		switch (i) {
			case 1:
				nationStr = "\u6c49";// "汉";
				break;
			case 2:
				nationStr = "\u8499\u53e4";// "蒙古";
				break;
			case 3:
				nationStr = "\u56de";// "回";
				break;
			case 4:
				nationStr = "\u85cf";// "藏";
				break;
			case 5:
				nationStr = "\u7ef4\u543e\u5c14";// "维吾尔";
				break;
			case 6:
				nationStr = "\u82d7";// "苗";
				break;
			case 7:
				nationStr = "\u5f5d";// "彝";
				break;
			case 8:
				nationStr = "\u58ee";// "壮";
				break;
			case 9:
				nationStr = "\u5e03\u4f9d";// "布依";
				break;
			case 10:
				nationStr = "\u671d\u9c9c";// "朝鲜";
				break;
			case 11:
				nationStr = "\u6ee1";// "满";
				break;
			case 12:
				nationStr = "\u4f97";// "侗";
				break;
			case 13:
				nationStr = "\u7476";// "瑶";
				break;
			case 14:
				nationStr = "\u767d";// "白";
				break;
			case 15:
				nationStr = "\u571f\u5bb6";// "土家";
				break;
			case 16:
				nationStr = "\u54c8\u5c3c";// "哈尼";
				break;
			case 17:
				nationStr = "\u54c8\u8428\u514b";// "哈萨克";
				break;
			case 18:
				nationStr = "\u50a3";// "傣";
				break;
			case 19:
				nationStr = "\u9ece";// "黎";
				break;
			case 20:
				nationStr = "\u5088\u50f3";// "傈僳";
				break;
			case 21:
				nationStr = "\u4f64";// "佤";
				break;
			case 22:
				nationStr = "\u7572";// "畲";
				break;
			case 23:
				nationStr = "\u9ad8\u5c71";// "高山";
				break;
			case 24:
				nationStr = "\u62c9\u795c";// "拉祜";
				break;
			case 25:
				nationStr = "\u6c34";// "水";
				break;
			case 26:
				nationStr = "\u4e1c\u4e61";// "东乡";
				break;
			case 27:
				nationStr = "\u7eb3\u897f";// "纳西";
				break;
			case 28:
				nationStr = "\u666f\u9887";// "景颇";
				break;
			case 29:
				nationStr = "\u67ef\u5c14\u514b\u5b5c";// "柯尔克孜";
				break;
			case 30:
				nationStr = "\u571f";// "土";
				break;
			case 31:
				nationStr = "\u8fbe\u65a1\u5c14";// "达斡尔";
				break;
			case 32:
				nationStr = "\u4eeb\u4f6c";// "仫佬";
				break;
			case 33:
				nationStr = "\u7f8c";// "羌";
				break;
			case 34:
				nationStr = "\u5e03\u6717";// "布朗";
				break;
			case 35:
				nationStr = "\u6492\u62c9";// "撒拉";
				break;
			case 36:
				nationStr = "\u6bdb\u5357";// "毛南";
				break;
			case 37:
				nationStr = "\u4ee1\u4f6c";// "仡佬";
				break;
			case 38:
				nationStr = "\u9521\u4f2f";// "锡伯";
				break;
			case 39:
				nationStr = "\u963f\u660c";// "阿昌";
				break;
			case 40:
				nationStr = "\u666e\u7c73";// "普米";
				break;
			case 41:
				nationStr = "\u5854\u5409\u514b";// "塔吉克";
				break;
			case 42:
				nationStr = "\u6012";// "怒";
				break;
			case 43:
				nationStr = "\u4e4c\u5b5c\u522b\u514b";// "乌孜别克";
				break;
			case 44:
				nationStr = "\u4fc4\u7f57\u65af";// "俄罗斯";
				break;
			case 45:
				nationStr = "\u9102\u6e29\u514b";// "鄂温克";
				break;
			case 46:
				nationStr = "\u5fb7\u6602";// "德昂";
				break;
			case 47:
				nationStr = "\u4fdd\u5b89";// "保安";
				break;
			case 48:
				nationStr = "\u88d5\u56fa";// "裕固";
				break;
			case 49:
				nationStr = "\u4eac";// "京";
				break;
			case 50:
				nationStr = "\u5854\u5854\u5c14";// "塔塔尔";
				break;
			case 51:
				nationStr = "\u72ec\u9f99";// "独龙";
				break;
			case 52:
				nationStr = "\u9102\u4f26\u6625";// "鄂伦春";
				break;
			case 53:
				nationStr = "\u8d6b\u54f2";// "赫哲";
				break;
			case 54:
				nationStr = "\u95e8\u5df4";// "门巴";
				break;
			case 55:
				nationStr = "\u73de\u5df4";// "珞巴";
				break;
			case 56:
				nationStr = "\u57fa\u8bfa";// "基诺";
				break;
			case 98:
				nationStr = "\u5916\u56fd\u8840\u7edf\u4e2d\u56fd\u7c4d\u4eba\u58eb";// "外国血统中国籍人士";
				break;
			case 97:
				nationStr = "\u5176\u4ed6";//"其他";
				break;
			default:
				nationStr = "\u4e0d\u8ba4\u8bc6\u53c2\u6570\uff01\u8bf7\u8054\u7cfb\u6211\u4eec\uff01";//"不认识参数！请联系我们！";
				break;
		}

		return nationStr;
	}
    
    /**
     * Copies asset src to file dsc only when dsc does not exist yet; copy errors are printed, not
     * rethrown, so read carries on.
     */
    private void checkFile(Context context, String src, String dsc)throws Exception{
    
		    File licFile = new File(dsc);
			if(!licFile.exists()){//文件不存在，则复制
			
				InputStream in = null;
				FileOutputStream fos = null;
				try{
					in = context.getAssets().open(src);
					
					fos = new FileOutputStream(licFile);
					byte[] buffer = new byte[1024];
					int len = 0;
					// read returns -1 at end of stream, and only len bytes are written because the
					// last chunk is usually short: a 2500-byte asset goes out as 1024, 1024 and
					// 452 bytes.
					while((len = in.read(buffer, 0, 1024)) != -1){
						fos.write(buffer, 0, len);
					}

				}catch(Exception e){
					e.printStackTrace();
				}finally{
					try {
						if(fos != null)
							fos.close();
						if(in != null){
							in.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			
			}
	
	}


}
