/*
 * Wraps a native OCR library for document and seal images, and adds OpenCV circle-finding and
 * image-saving helpers. The two parse methods share one path. They reject a missing or empty file,
 * copy the two config assets to external storage if needed, read the rotation from EXIF (or from a
 * one-shot camera flag) and then call the native parser. The plain getters read the native
 * results, so they belong after a parse call. The static Hough helpers each run the same circle
 * detection and differ only in how they pick a circle and what they return.
 */
package com.valratra.pub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;

import com.privevel.jni.ist_jni;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.Size;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

public class OcrMoudle {
	/**
	 * Fixed target paths for the copied assets under external storage; the native code is handed
	 * that storage root, and hasIdcardCfg looks for exactly these two files.
	 */
	private String FILE_IDC_DAT = Environment.getExternalStorageDirectory()
			.getPath() + "/istOcrSdk/idc.dat";
	private String FILE_XML_DAT = Environment.getExternalStorageDirectory()
			.getPath() + "/istOcrSdk/istfc.xml";
	private static OcrMoudle mOcrMoudle = null;
	private static  String TAG = "OcrMoudle";
	/**
	 * Shared static flag set by setCameraDir and consumed by readPictureDegree; any positive value
	 * forces one 90-degree reading, then it resets.
	 */
	private static int nCameraDir = 0;

	private OcrMoudle() {
	}

	public static OcrMoudle getInstance() {
		if (mOcrMoudle == null) {
			mOcrMoudle = new OcrMoudle();
		}
		return mOcrMoudle;
	}

	/**
	 * Copies both assets, into the istOcrSdk directory it makes, only when either target file is
	 * missing. Returns false if any step throws.
	 */
	private boolean CheckCfgPrivate(Context contest) {
		boolean bRet = false;
		try {
			if (hasIdcardCfg() == false) {
				// The parent directory must exist before FileOutputStream can create the file.
				// Both assets are rewritten even if only one of them was missing.
				new File(FILE_IDC_DAT).getParentFile().mkdirs();
				InputStream ins = null;
				ins = contest.getResources().getAssets()
						.open("IDCard/idcard.dat");
				CopyIdcardCfg(ins);
				ins.close();
				Log.d(TAG, "CopyIdcardCfg succ!");

				ins = contest.getResources().getAssets()
						.open("IDCard/istfc.xml");
				CopyIdcardCfg_xml(ins);
				ins.close();
				Log.d(TAG, "CopyIdcardCfg xml succ!");
			} else {
				Log.d(TAG, "CopyIdcardCfg exist!");
			}
			bRet = true;
		} catch (Exception e) {
		}
		return bRet;
	}

	/**
	 * Opens and closes both config files. Any failure, such as one file being absent, yields
	 * false.
	 */
	public boolean hasIdcardCfg() {
		boolean bRet = false;
		try {
			InputStream ins = new FileInputStream(FILE_IDC_DAT);
			ins.close();
			ins = new FileInputStream(FILE_XML_DAT);
			ins.close();
			bRet = true;
		} catch (Exception e) {
			bRet = false;
		}
		return bRet;
	}

	/**
	 * Reads the whole stream in one read call into a buffer sized by available(), then writes it
	 * to the fixed dat path. Returns 0 on success and -1 if anything throws.
	 */
	public int CopyIdcardCfg(InputStream ins) {
		int ret = -1;
		try {
			FileOutputStream ous = new FileOutputStream(FILE_IDC_DAT);
			byte[] buffer = new byte[ins.available()];
			ins.read(buffer);
			ous.write(buffer);
			ous.close();
			ret = 0;
		} catch (Exception e) {
		}
		return ret;
	}
	
	
	public int CopyIdcardCfg_xml(InputStream ins) {
		int ret = -1;
		try {
			FileOutputStream ous = new FileOutputStream(FILE_XML_DAT);
			byte[] buffer = new byte[ins.available()];
			ins.read(buffer);
			ous.write(buffer);
			ous.close();
			ret = 0;
		} catch (Exception e) {
		}
		return ret;
	}	

	/**
	 * Returns -11 for a missing or empty image, -1 if config setup fails, and otherwise the native
	 * result. The EXIF degree goes in as the last argument.
	 */
	public int parseImageA4(Context contest, String strFile, int nType) {
		String strPath = Environment.getExternalStorageDirectory().getPath();
		File file = new File(strFile);
		if (file.length() == 0 || !file.exists()){
			Log.d(TAG, "ERR:file not exists! " + strFile);
			return -11;
		}
		if (CheckCfgPrivate(contest) == false) {
			return -1;
		}

		int jd = readPictureDegree(strFile);
		Log.d(TAG, "file jd=" + jd);
		
		return ist_jni.parseImageA4(strFile, nType, strPath, contest, jd);
	}

	/**
	 * Error cases return strings starting with "ERR:" rather than null. On success the result is
	 * the company string the native side holds after parseYz.
	 */
	public String parseYz(Context contest, String strFile) {
		String strPath = Environment.getExternalStorageDirectory().getPath();
		File file = new File(strFile);
		String strYz = null;
		if (file.length() == 0 || !file.exists()) {
			strYz = "ERR:file not exists! " + strFile;
			Log.d(TAG, strYz);
			return strYz;
		}
		if (CheckCfgPrivate(contest) == false) {
			return "ERR:cfg file error!";
		}

		int jd = readPictureDegree(strFile);
		Log.d(TAG, "file jd=" + jd);
		ist_jni.parseYz(strFile, strPath, contest);
		strYz = ist_jni.getCompany();

		return strYz;
	}

	/**
	 * Native error text is GBK bytes. If decoding throws, the method returns an empty string.
	 */
	public String getErrStr() {
		String strErr = "";
		try {
			strErr = new String(ist_jni.getErrStr(), "GBK");
		} catch (Exception e) {
		}
		return strErr;
	}

	public String getBusinessInfo() {
		byte[] biInfo = ist_jni.getBusinessInfo();
		String str = "";
		if (biInfo == null) {
			return str;
		}
		try {
			str = new String(biInfo, "GBK");
		} catch (Exception e) {
		}
		return str;
	}

	public int getBusinessId() {
		return ist_jni.getBusinessId();
	}

	/**
	 * Keeps only the first comma-separated field, so "A,B" gives "A". A null native title becomes
	 * "".
	 */
	public String getTitle() {
		String str = ist_jni.getTitle();
		if (str == null) {
			return "";
		}
		String[] strs = str.split(",");
		if(strs.length >= 1){
			Log.d(TAG, str);
			str = strs[0];	  
		}
		return str;
	}

	public String getCompany() {
		return ist_jni.getCompany();
	}

	public String getNumber() {
		return ist_jni.getNumber();
	}

	public boolean signed() {
		return ist_jni.signed();
	}

	public boolean businessIsOk(int nBusinessType, int operType, int businessId, int nRuleXY, int nRuleSld, 
			int nRuleCnt, int nRuleSc) {
		return ist_jni.businessIsOk(nBusinessType, operType, businessId, nRuleXY, nRuleSld, nRuleCnt, nRuleSc);
	}

	public int sldORxy() {
		return ist_jni.sldORxy();
	}

	public int getLicenseType() {
		return ist_jni.getLicenseType();
	}

	public String getLicenseId() {
		return ist_jni.getLicenseId();
	}

	public String getLicenseName() {
		return ist_jni.getLicenseName();
	}

	public String getLicenseCode() {
		return ist_jni.getLicenseCode();
	}

	/**
	 * Each result goes into slot 0 of its array. If no circle is found, all arrays are left
	 * untouched. With two or more circles, the right-most of the first two ends up in fx/fy/fR and
	 * the other in fx2/fy2/fR2. With exactly one, the second set is zeroed.
	 */
	static public void getMatCircle(Mat matGry, float[] fx, float[] fy, 
			float[] fR, float[] fx2, float[] fy2, float[] fR2) {

		Mat circles = new Mat();
		Imgproc.HoughCircles(matGry, circles, Imgproc.CV_HOUGH_GRADIENT,
				1.0, 50.0);
		Log.d(TAG, "cic rows=" + circles.rows() + ",cols="
				+ circles.cols());
		float[] fv = new float[3];
		if (circles.rows() > 0) {
			circles.get(0, 0, fv);
			Log.d(TAG, "cic x=" + fv[0] + ",y=" + fv[1]
					+ ",R=" + fv[2]);
			
			fx[0] = Math.round(fv[0]); 
			fy[0] = Math.round(fv[1]); 
			fR[0] = fv[2]; 

			if (circles.cols() > 1) {
				circles.get(0, 1, fv);
				Log.d(TAG, "cic x2=" + fv[0] + ",y2=" + fv[1]
						+ ",R2=" + fv[2]);
				
				fx2[0] = Math.round(fv[0]);
				fy2[0] = Math.round(fv[1]);
				fR2[0] = fv[2];
				
				// keep the right-most circle in the first slot
				if(fx2[0] > fx[0]){
					float temFxy;
					temFxy = fx[0]; fx[0] = fx2[0]; fx2[0] = temFxy;
					temFxy = fy[0]; fy[0] = fy2[0]; fy2[0] = temFxy;
					temFxy = fR[0]; fR[0] = fR2[0]; fR2[0] = temFxy;
				}
			}else{
				fx2[0] = 0;
				fy2[0] = 0;
				fR2[0] = 0;
			}
		}
	}
	
	/**
	 * Returns 0 for no circle, for a single circle, or for two circles that overlap along x.
	 * Otherwise it writes the left-most circle and returns 1.
	 */
	static public int getMatCircleCnt(Mat matGry, float[] fx, float[] fy, float[] fR) {
		Log.d(TAG, "mat r=" + matGry.rows() + ",c=" + matGry.cols());
		Mat circles = new Mat();
		Imgproc.HoughCircles(matGry, circles, Imgproc.CV_HOUGH_GRADIENT,
				1.0, 50.0);
		Log.d(TAG, "cic rows=" + circles.rows() + ",cols="
				+ circles.cols());
		if (circles.rows() == 0) {
			return 0;
		}

		if (circles.cols() == 1) {
			float[] fv = new float[3];
			circles.get(0, 0, fv);
			Log.d(TAG, "x=" + fv[0] + ",y=" + fv[1] + ",r="
					+ fv[2]);
			return 0;
		}else if (circles.cols() == 2){
			float[] fv1 = new float[3];
			float[] fv2 = new float[3];
			circles.get(0, 0, fv1); 
			circles.get(0, 1, fv2); 
			// Overlap test on x only. For x=100 and x=150 with radii 30 and 40, 50 < 70, so the
			// pair counts as overlapping and the method returns 0.
			if(Math.abs(fv1[0] - fv2[0]) < fv1[2] + fv2[2]){
				return 0;
			}else{
				if(fv1[0] < fv2[0]){
					fx[0] = fv1[0];
					fy[0] = fv1[1];
					fR[0] = fv1[2];
				}else{
					fx[0] = fv2[0];
					fy[0] = fv2[1];
					fR[0] = fv2[2];
				}
				return 1;
			}
		}else{
			// pick the left-most circle
			float[] fv = new float[3];
			// The starting minimum only works if every detected x is below 100000.
			float fMinx = 100000.0f;
			int nMix = 0;
			for(int i = 0; i < circles.cols(); i++){
				circles.get(0, i, fv); 
				if(fMinx > fv[0]){
					fMinx = fv[0];
					nMix = i;
				}	
			}
			circles.get(0, nMix, fv); 
			fx[0] = fv[0];
			fy[0] = fv[1];
			fR[0] = fv[2];
		}
		return 1;
	}
	
	/**
	 * The inverse of getMatCircleCnt for one or two circles. A single circle is accepted. Two
	 * circles are accepted only when they overlap along x, keeping the left one. Three or more
	 * give the left-most.
	 */
	static public int getMatCircleCntSc(Mat matGry, float[] fx, float[] fy, float[] fR) {
		Log.d(TAG, "sc mat r=" + matGry.rows() + ",c=" + matGry.cols());
		Mat circles = new Mat();
		Imgproc.HoughCircles(matGry, circles, Imgproc.CV_HOUGH_GRADIENT,
				1.0, 50.0);
		Log.d(TAG, "cic rows=" + circles.rows() + ",cols="
				+ circles.cols());
		if (circles.rows() == 0) {
			return 0;
		}

		if (circles.cols() == 1) {
			float[] fv = new float[3];
			circles.get(0, 0, fv);
			Log.d(TAG, "x=" + fv[0] + ",y=" + fv[1] + ",r="
					+ fv[2]);
			fx[0] = fv[0];
			fy[0] = fv[1];
			fR[0] = fv[2];
			return 1;
		}else if (circles.cols() == 2){
			float[] fv1 = new float[3];
			float[] fv2 = new float[3];
			circles.get(0, 0, fv1); 
			circles.get(0, 1, fv2); 
			// For x=100 and 150 with radii 30 and 40, 50 < 70, so the circle at x=100 is written
			// and the method returns 1.
			if(Math.abs(fv1[0] - fv2[0]) < fv1[2] + fv2[2]){
				if(fv1[0] < fv2[0]){
					fx[0] = fv1[0];
					fy[0] = fv1[1];
					fR[0] = fv1[2];
				}else{
					fx[0] = fv2[0];
					fy[0] = fv2[1];
					fR[0] = fv2[2];
				}
				return 1;
			}else{
				return 0;
			}
		}else{
			// pick the left-most circle
			float[] fv = new float[3];
			float fMinx = 100000.0f;
			int nMix = 0;
			for(int i = 0; i < circles.cols(); i++){
				circles.get(0, i, fv); 
				if(fMinx > fv[0]){
					fMinx = fv[0];
					nMix = i;
				}	
			}
			circles.get(0, nMix, fv); 
			fx[0] = fv[0];
			fy[0] = fv[1];
			fR[0] = fv[2];
		}
		return 1;
	}

	/**
	 * Writes the circle only when exactly one is detected. The return value is 0 in every case.
	 */
	static public int getMatCircleSi( Mat matGry, float[] fx, float[] fy, float[] fR ) {
		Log.d(TAG, "mat r=" + matGry.rows() + ",c=" + matGry.cols());
		Mat circles = new Mat();
		Imgproc.HoughCircles(matGry, circles, Imgproc.CV_HOUGH_GRADIENT,
				1.0, 50.0);
		Log.d(TAG, "cic rows=" + circles.rows() + ",cols="+ circles.cols());
		if (circles.rows() == 0) {
			return 0;
		}

		if (circles.cols() == 1) {
			float[] fv = new float[3];
			circles.get(0, 0, fv);
			Log.d(TAG, "x=" + fv[0] + ",y=" + fv[1] + ",r="	+ fv[2]);
			fx[0] = fv[0];
			fy[0] = fv[1];
			fR[0] = fv[2];
		}
		return 0;
	}

	/**
	 * With several circles, keeps the one with the largest radius. The method returns 1 whenever
	 * any circle is found.
	 */
	static public int getMatCircleJgdm( Mat matGry, float[] fx, float[] fy, float[] fR ) {

		Mat circles = new Mat();
		Imgproc.HoughCircles(matGry, circles, Imgproc.CV_HOUGH_GRADIENT,
				1.0, 50.0);
		Log.d(TAG, "cic rows=" + circles.rows() + ",cols="
				+ circles.cols());
		if (circles.rows() == 0) {
			return 0;
		}

		if (circles.cols() == 1) {
			float[] fv = new float[3];
			circles.get(0, 0, fv);
			
			fx[0] = fv[0];
			fy[0] = fv[1];
			fR[0] = fv[2]; 
		}else{
			// pick the circle with the largest radius
			float[] fv = new float[3];
			// Starting from 0 with index 0 as the default, the first circle is kept unless a later
			// one has a strictly larger radius.
			float fMax = 0.0f;
			int nMix = 0;
			for(int i = 0; i < circles.cols(); i++){
				circles.get(0, i, fv); 
				if(fMax < fv[2]){
					fMax = fv[2];
					nMix = i;
				}	
			}
			circles.get(0, nMix, fv); 
			fx[0] = fv[0];
			fy[0] = fv[1];
			fR[0] = fv[2];
		}
		return 1;
	}
	

	/**
	 * A pending camera flag takes priority and is cleared, so only the next call returns 90.
	 * Otherwise the EXIF orientation maps to 90, 180 or 270. Other values, or a read error, give
	 * 0.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		if( nCameraDir > 0){
			nCameraDir = 0;
			degree = 90;	
		}else{
			try {
				ExifInterface exifInterface = new ExifInterface(path);
				// 读取图片中相机方向信息
				int ori = exifInterface.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
				switch (ori) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return degree;
	}
	
	/**
	 * Stores the direction for the next readPictureDegree call only.
	 */
	public void setCameraDir(int nDir){
		nCameraDir = nDir;
	}
	
	
	/**
	 * Returns the input unchanged when it is null, when degree is 0, or when memory runs out. When
	 * a new bitmap is made, the input is recycled, so callers must use only the returned one.
	 */
	public static Bitmap rotate(Bitmap bitmap, int degree) {  
	      
	     if (degree != 0 && degree != 0 && bitmap != null) {  
	      Matrix m = new Matrix();  
	      m.setRotate(degree, (float) bitmap.getWidth(), (float) bitmap.getHeight());  

	      try {  
	       Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);  
	       if (bitmap != b2) {  
	        bitmap.recycle();  
	        bitmap = b2;  
	       }  
	      } catch (OutOfMemoryError ex) {  
	       // 内存不足时返回原始的bitmap对象
	      }  
	     }  
	     return bitmap;  

	} 
	
	  /**
	   * Deletes any existing file first, then writes PNG. The quality argument 90 has no effect
	   * for PNG, which is lossless. Errors are printed, not thrown.
	   */
	  public void saveBitmap(String picName, Bitmap bm) {
		    Log.e(TAG, "保存图片");
		    File f = new File(picName);
		    if (f.exists()) {
		      f.delete();
		    }
	    try {
	      FileOutputStream out = new FileOutputStream(f);
	      bm.compress(Bitmap.CompressFormat.PNG, 90, out);
	      out.flush();
	      out.close();
	      Log.i(TAG, "已经保存");
	    } catch (FileNotFoundException e) {
	      e.printStackTrace();
	    } catch (IOException e) {
	      e.printStackTrace();
	    }
	    
	  }	  
	
	/**
	 * Scales the image to two thirds in each dimension using integer division before writing the
	 * JPEG at the given quality. For example, 900x600 becomes 600x400.
	 */
	public void saveJpg(String src, String dst, int comPress){
		Log.d(TAG, "saveJpg..1");
		Mat matSrc = Highgui.imread(src, Highgui.CV_LOAD_IMAGE_COLOR);
		MatOfInt mParams = new MatOfInt(Highgui.CV_IMWRITE_JPEG_QUALITY, comPress);
		Mat matDst = new Mat(matSrc.rows()*2/3, matSrc.cols() * 2/3, matSrc.type());
		Size dsize = new Size(matSrc.cols() * 2/3, matSrc.rows()* 2/3);
		Imgproc.resize(matSrc, matDst, dsize);
		Highgui.imwrite(dst, matDst, mParams);
		Log.d(TAG, "saveJpg..2");
	}	
	
	
	/**
	 * Loads the image as grayscale and applies a median filter with an 11-pixel aperture, which
	 * OpenCV requires to be odd.
	 */
	public void testBlur(String src, String dst){
		Log.d(TAG, "testBlur..1");
		Mat matSrc = Highgui.imread(src, Highgui.CV_LOAD_IMAGE_GRAYSCALE);
		Mat matDst = new Mat(matSrc.size(), matSrc.type());
		Imgproc.medianBlur(matSrc, matDst, 11);
		Highgui.imwrite(dst, matDst);
		Log.d(TAG, "testBlur..2");
	}	
	
	
}
