/*
 * Runs ID-card OCR on image files through one of two native engines, ist_jni or ist_img, chosen by
 * the string that ist_jni.whoami() returns. Before recognising a front image, the configuration
 * data file and XML file are copied from the app assets into the istOcrSdk folder on external
 * storage if either is missing. Then setParam pushes engine parameters, the image file may be
 * rewritten in place (scaled and rotated), the native OCR runs, and its GBK bytes become a String
 * with every space removed. The shared state is the lazily created singleton holding the two
 * configuration paths; the remaining static helpers crop, save, merge and run OpenCV experiments
 * on files independently.
 */
package com.valratra.pub;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.privevel.img.ist_img;
import com.privevel.jni.ist_jni;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

public class IDCardImage {
    private static final String TAG = "IDCardImage";
    /**
     * Created on the first getInstance call and reused afterwards, so both configuration paths are
     * computed once per process.
     */
    private static IDCardImage mIDCardImage = null;
    private String FILE_IDC_DAT = null;
    private String FILE_XML_DAT=null;
    private IDCardImage(){
        // Both files live in the istOcrSdk folder; the constructor does not create it, mkSdkDir
        // does.
        FILE_IDC_DAT = Environment.getExternalStorageDirectory().getPath()+"/istOcrSdk/idc.dat";
        FILE_XML_DAT=Environment.getExternalStorageDirectory().getPath()+"/istOcrSdk/istfc.xml";
    }

    public static IDCardImage getInstance(){
        if(mIDCardImage == null){
            mIDCardImage = new IDCardImage();
        }
        return mIDCardImage;
    }
    /**
     * The value goes straight to the native layer with no range check here.
     */
    public void SetIdCardFyj(int iTmp){
        ist_jni.setIdCardFyj(iTmp);
    }
    /**
     * Checks that both configuration files exist by opening and closing each. It returns true only
     * when both opens succeed; any exception (missing file, no permission) yields false. An empty
     * file still counts as present, because contents are not read.
     */
    public boolean hasIdcardCfg(){
        boolean bFlag=false;

        try{
            InputStream ins = null;
            ins = new FileInputStream(FILE_IDC_DAT);
            ins.close();

            ins = new FileInputStream(FILE_XML_DAT);
            ins.close();
            bFlag=true;
        }catch (Exception ex){

        }
        return bFlag;
    }
    /**
     * Overwrites FILE_IDC_DAT with the stream contents and returns 0, or -1 on any exception. The
     * caller opens and closes ins; only the output stream is closed here.
     */
    public int CopyIdcardCfg(InputStream ins){
        int iRet=-1;
        try{
            OutputStream os = new FileOutputStream(FILE_IDC_DAT);
            byte[] inOutb = new byte[ins.available()];
            ins.read(inOutb);
            os.write(inOutb);
            os.close();
            iRet=0;
        }catch (Exception ex){
        }
        return iRet;
    }
    /**
     * Same copy as CopyIdcardCfg, but into the XML path; returns 0 on success, -1 on any
     * exception.
     */
    public int CopyIdcardCfg_xml(InputStream ins){
        int iRet=-1;
        try{
            OutputStream os = new FileOutputStream(FILE_XML_DAT);
            byte[] inOutb = new byte[ins.available()];
            ins.read(inOutb);
            os.write(inOutb);
            os.close();
            iRet=0;
        }catch (Exception ex){
        }
        return iRet;
    }
    /**
     * Copies both asset files when hasIdcardCfg reports either missing. The copy methods' return
     * codes are not checked, so the result reflects only opening and closing the assets: false if
     * one of those throws, otherwise true and the "succ" logs.
     */
    public boolean CheckCfg(ContextWrapper mContext){
        boolean bFlag=true;
        try{
            IDCardImage tmp_IDCardImage=IDCardImage.getInstance();
            if (!tmp_IDCardImage.hasIdcardCfg()){
                InputStream ins = mContext.getResources().getAssets().open("IDCard/idcard.dat");
                tmp_IDCardImage.CopyIdcardCfg(ins);
                ins.close();
                Log.d(TAG,"CopyIdcardCfg succ!");
                ins = mContext.getResources().getAssets().open("IDCard/istfc.xml");
                tmp_IDCardImage.CopyIdcardCfg_xml(ins);
                ins.close();
                Log.d(TAG,"CopyIdcardCfg xml succ!");
            }else{
                Log.d(TAG,"CopyIdcardCfg exist!");
            }

        }catch(Exception ex){
            bFlag=false;
        }
        return bFlag;
    }

    /**
     * Same logic as CheckCfg, but first creates the istOcrSdk folder so the FileOutputStream calls
     * in the copy methods have a parent directory. The recognition methods call this before OCR
     * and ignore its result.
     */
    private boolean CheckCfgPrivate(Context mContext){
        boolean bFlag=true;
        try{
            this.mkSdkDir();
            IDCardImage tmp_IDCardImage=IDCardImage.getInstance();
            if (!tmp_IDCardImage.hasIdcardCfg()){
                InputStream ins = mContext.getResources().getAssets().open("IDCard/idcard.dat");
                tmp_IDCardImage.CopyIdcardCfg(ins);
                ins.close();
                Log.d(TAG,"CopyIdcardCfg succ!");
                ins = mContext.getResources().getAssets().open("IDCard/istfc.xml");
                tmp_IDCardImage.CopyIdcardCfg_xml(ins);
                ins.close();
                Log.d(TAG,"CopyIdcardCfg xml succ!");
            }else{
                Log.d(TAG,"CopyIdcardCfg exist!");
            }

        }catch(Exception ex){
            bFlag=false;
        }
        return bFlag;
    }

    /**
     * Front-side recognition that also needs a Bluetooth connection for engine types other than
     * "CB". It returns "-9" when that connection fails, the recognised text on success, and null
     * when OCR returns nonzero or anything throws.
     */
    public String getFrontInfo_old(Context mContext,String picPath) {
        String rst = null;
        CheckCfgPrivate(mContext);
        try {
            String curSDK_Type = ist_jni.whoami();

            // For "GZ" a fixed sample record is returned without reading picPath at all.
            if ("GZ".equalsIgnoreCase(curSDK_Type)) {
                rst = "张示例,男,1978-11-11,汉族,示例省示例市示例区示例路1号,000000197811110000";
                return rst;
            }
            // 不是CB 需要连接蓝牙
            if(!("CB".equalsIgnoreCase(curSDK_Type))){
                try {
                    // An exception from doBluetoothLogic is swallowed, and processing continues as
                    // if the connection were up.
                    if(!BoxManager.getInstance().doBluetoothLogic()){
                        Log.d(TAG,"没蓝牙连接");
                        return "-9";
                    }
                }catch (Exception ex){
                }

            }
            // 前
            this.setParam(mContext);
            if ("CB".equalsIgnoreCase(curSDK_Type)) {
                // myXz may rewrite the file at picPath, so the native OCR reads the scaled or
                // rotated version.
                this.myXz(mContext, picPath);
                int ret = ist_jni.doOcr(picPath);
                if (ret == 0) {
                    try {
                        // A decoding failure is only logged, leaving rst null; replaceAll removes
                        // every ASCII space, including those between words.
                        rst = new String(ist_jni.getOcrTxt1(), "GBK");
                        if (rst != null){
                            rst = rst.replaceAll(" ", "");
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "", e);
                    }
                }

            }else {
                int ret1 = ist_img.doOcr(picPath);
                if (ret1 == 0) {
                    try {
                        rst = new String(ist_img.getOcrTxt1(), "GBK");
                        if (rst != null){
                            rst = rst.replaceAll(" ", "");
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "", e);
                    }
                }
            }
            // Reached only when no exception occurred above, so an exception skips the close.
            if(!("CB".equalsIgnoreCase(curSDK_Type))){
                BoxManager.getInstance().doBluetoothLogicClose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rst;
    }
    /**
     * Reads the device ID through TelephonyManager; the app must hold the phone-state permission
     * for this call.
     */
    private String getImei(Context mContext){
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        return imei;

    }
    /**
     * The result of mkdirs is ignored; a failure shows up later when the copy methods cannot open
     * their output files.
     */
    private void mkSdkDir(){
        File dirPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"istOcrSdk");
        if(!dirPath.exists()){
            dirPath.mkdirs();
        }

    }

    /**
     * Front-side recognition without the Bluetooth step and without myXz. For "CB" it returns an
     * "ERROR: CODE=-11" string when the file is missing or empty, an "ERROR: CODE=-2000" string
     * for that native code, the text on success, and null for any other nonzero code or on
     * exception.
     */
    public String getFrontInfo(Context mContext,String picPath) {
        String rst = null;
        CheckCfgPrivate(mContext);
        try {
            String curSDK_Type = ist_jni.whoami();
            if ("GZ".equalsIgnoreCase(curSDK_Type)) {
                rst = "张示例,男,1978-11-11,汉族,示例省示例市示例区示例路1号,000000197811110000";
                return rst;
            }
            this.setParam(mContext);
            if ("CB".equalsIgnoreCase(curSDK_Type)) {
                // 如果所选图片不存在或为空。
                File file = new File(picPath);
                // File.length() is 0 for a file that does not exist, so the length test alone
                // already catches both cases.
                if(file.length()==0 ||!file.exists()){
                    rst = "ERROR: CODE=-11 .file not exists: "+picPath;
                    Log.d(TAG,"ERR:file not exists!");
                    return rst;
                }else {
                    String szSavePath= Environment.getExternalStorageDirectory().getPath();
                    // Only the exact path "/mnt" is changed, becoming "/mnt/sdcard"; any other
                    // storage path, such as "/storage/emulated/0", passes through unchanged.
                    if ("/mnt".equals(szSavePath)){
                        szSavePath+="/sdcard";
                    }
                    Log.d(TAG,"ExternalStorageDirectory="+Environment.getExternalStorageDirectory().getPath()+" ,path="+szSavePath);
                    // The second argument is 0 here and 1 in getBackInfo, which selects the side
                    // passed to the native engine.
                    int ocrRet = ist_jni.doOcrNew(picPath, 0,szSavePath,mContext);
                    Log.d(TAG,"识别结果: ocrret="+ocrRet);
                    if (ocrRet == 0){
                        try {
                            rst = new String(ist_jni.getOcrTxt1(), "GBK");
                            if (rst != null){
                                rst = rst.replaceAll(" ", "");
                            }
                        } catch (Exception e) {
                            Log.d(TAG, "", e);
                        }
                    }else if (ocrRet == -2000){
                        rst = "ERROR: CODE=-2000 fuyinjian";
                    }
                }
            }else {
                int ret1 = ist_img.doOcr(picPath);
                if (ret1 == 0) {
                    try {
                        rst = new String(ist_img.getOcrTxt1(), "GBK");
                        if (rst != null){
                            rst = rst.replaceAll(" ", "");
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "", e);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rst;
    }

    /**
     * Back-side recognition. Because curSDK_Type is overwritten with "CB", the call always takes
     * the ist_jni path: myXz rewrites the image, testCV writes three OpenCV images, then doOcrNew
     * runs with mode 1. It returns the text on success and null otherwise.
     */
    public String getBackInfo(Context mContext,String picPath) {
        String rst = null;

        try {
            String curSDK_Type = ist_jni.whoami();
            curSDK_Type = "CB";
            if ("GZ".equalsIgnoreCase(curSDK_Type)) {
                rst = "杭州市公安局西湖分局,20071008-20371008";
                return rst;
            }
            // 不是CB 需要连接蓝牙
            if(!("CB".equalsIgnoreCase(curSDK_Type))){
                try {
                    if(!BoxManager.getInstance().doBluetoothLogic()){
                        Log.d(TAG,"没蓝牙连接");
                        return "-9";
                    }
                }catch (Exception ex){
                }

            }
            setParam(mContext);
            if ("CB".equalsIgnoreCase(curSDK_Type)) {
                this.myXz(mContext,picPath);
                testCV(picPath);

                // Unlike getFrontInfo, the storage path is passed without the "/mnt" adjustment
                // and the file is not checked for existence first.
                int ret1 = ist_jni.doOcrNew(picPath, 1,Environment.getExternalStorageDirectory().getPath(),mContext);
                if (ret1 == 0) {
                    try {
                        rst = new String(ist_jni.getOcrTxt1(), "GBK");
                        if (rst != null){
                            rst = rst.replaceAll(" ", "");
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "", e);
                    }
                }
            }else{
                int ret1 = ist_img.doOcr2(picPath);
                if (ret1 == 0) {
                    try {
                        rst = new String(ist_img.getOcrTxt2(), "GBK");
                        if (rst != null){
                            rst = rst.replaceAll(" ", "");
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "", e);
                    }
                }
            }
            if(!("CB".equalsIgnoreCase(curSDK_Type))){
                BoxManager.getInstance().doBluetoothLogicClose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rst;
    }

    /**
     * Configures ist_img before OCR. "CB" returns at once because it uses ist_jni; "CH" gets a
     * temporary image folder, created under the storage root as ist/tmp, plus one parameter; every
     * other type gets the fixed parameter set below. It queries whoami itself, so it needs no
     * argument from the caller beyond the Context.
     */
    private void setParam(Context mContext) {
        String curSDK_Type = ist_jni.whoami();
        if ("CB".equalsIgnoreCase(curSDK_Type)) {
            return;
        }
        if("CH".equalsIgnoreCase(curSDK_Type)){
            try {
                File sdcardDir =Environment.getExternalStorageDirectory();

                String local_path=sdcardDir.getAbsolutePath() + File.separator + "ist" + File.separator + "tmp";
                File dirPath = new File(local_path);

                if (!dirPath.exists()) {
                    dirPath.mkdirs();
                }
                ist_img.setOcr("jpgpath",local_path);
                ist_img.setOcr("ld", "50");
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }else{
                // Each setOcr call hands one key and value to ist_img in this order; pixdx and
                // pixdy are sent repeatedly with different values, so moving or dropping a pair
                // changes the sequence the engine receives.
                ist_img.setOcr("initld","0");
                ist_img.setOcr("angle", "0");
                ist_img.setOcr("leftld", "50");
                ist_img.setOcr("leftdbd", "0.8");
                ist_img.setOcr("x1", "560");
                ist_img.setOcr("y1", "20");
                ist_img.setOcr("x2", "630");
                ist_img.setOcr("y2", "80");
                ist_img.setOcr("x3", "540");
                ist_img.setOcr("y3", "390");
                ist_img.setOcr("x4", "620");
                ist_img.setOcr("y4", "460");
                ist_img.setOcr("topedge", "-5");
                ist_img.setOcr("dbd", "1.1");
                ist_img.setOcr("dbdfz", "0");
                ist_img.setOcr("pixdbd", "1.5");
                ist_img.setOcr("pixld", "30");
                ist_img.setOcr("pixcnt", "10");
                ist_img.setOcr("pixdx", "100");
                ist_img.setOcr("pixdy", "30");
                ist_img.setOcr("pixdx", "240");
                ist_img.setOcr("pixdy", "100");
                ist_img.setOcr("pixdx", "165");
                ist_img.setOcr("pixdy", "300");
                ist_img.setOcr("pixdx", "240");
                ist_img.setOcr("pixdy", "380");
                ist_img.setOcr("pixdx", "190");
                ist_img.setOcr("pixdy", "300");
                ist_img.setOcr("pixdx", "599");
                ist_img.setOcr("pixdy", "380");
                ist_img.setOcr("pixdx", "450");
                ist_img.setOcr("pixdy", "300");
                ist_img.setOcr("pixdx", "599");
                ist_img.setOcr("pixdy", "380");
                ist_img.setOcr("pixdx", "100");
                ist_img.setOcr("pixdy", "185");
                ist_img.setOcr("pixdx", "170");
                ist_img.setOcr("pixdy", "300");
                ist_img.setOcr("jpgpath", "/sdcard");
                ist_img.setOcr("2jpg", "2x.jpg");
                ist_img.setOcr("1jpg", "1x.jpg");
        }
    }

    /**
     * Copies an asset to dstFullName only when the target is missing or empty, in 1024-byte
     * chunks. Open and write errors are caught and printed rather than thrown, so a copy that
     * fails partway can leave a non-empty file that later calls will treat as present.
     */
    private void checkFile(Context mContext,String assetsName,String dstFullName) throws Exception{
        File licFile = new File(dstFullName);
        if (!licFile.exists() || licFile.length()==0)
        {
            FileOutputStream fos = null;
            InputStream in = null;
            try
            {
                in = mContext.getAssets().open(assetsName);
                fos = new FileOutputStream(licFile);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer, 0, buffer.length)) != -1)
                {
                    fos.write(buffer, 0, len);
                }

            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                try
                {
                    if (fos != null)
                    {
                        fos.close();
                    }
                    if (in != null)
                    {
                        in.close();
                    }
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 合并文件
     *
     * @param partFileList
     *            合并的文件名列表
     * @param dst
     *            合并后的文件路径
     * @throws IOException
     */
    public static void mergeFile(Context mContext,String[] partFileList, String dst)
            throws IOException {
        // Runs only when dst is missing or empty. Assets are appended in array order, so ["a",
        // "b"] yields a's bytes followed by b's; an empty array produces an empty file.
        File licFile = new File(dst);
        if (!licFile.exists() || licFile.length()==0){
            OutputStream out = new FileOutputStream(dst);

            byte[] buffer = new byte[1024];
            int byteRead = 0;

            // 读写文件，最大数据块为1024
            for (int i = 0; i < partFileList.length; i++) {
                InputStream in = mContext.getAssets().open(partFileList[i]);
                while ((byteRead = in.read(buffer)) != -1) {
                    out.write(buffer, 0, byteRead);
                }
                out.flush();
                in.close();
            }

            out.close();
        }

    }
    /**
     * Returns 0 on success, -1 when the source cannot be decoded, -3 when no sub-bitmap was made,
     * and -2 when saving fails. quality is the JPEG quality passed to compress.
     */
    public static int getBmpSubRect(String oraPicPath,String cutRectPicPath,float x,float y,float cw,float ch,int quality){
        int iRet=0;
        Bitmap bmp = BitmapFactory.decodeFile(oraPicPath);
        if (bmp == null){
            iRet=-1;
            return iRet;
        }
        // x, y, cw and ch are percentages of the bitmap size. For a 1000x600 image with x=10,
        // y=20, cw=50 and ch=30, the crop starts at (100, 120) and is 500x180; the int casts
        // truncate fractions. A rectangle reaching past the bitmap makes createBitmap throw, and
        // this method does not catch that.
        float xx = bmp.getWidth()*x/100;
        float yy = bmp.getHeight()*y/100;
        float xw = bmp.getWidth()*cw/100;
        float xh = bmp.getHeight()*ch/100;
        Bitmap pBit = Bitmap.createBitmap(bmp, (int)xx, (int)yy,(int)xw, (int)xh);
        if (pBit == null){
            iRet=-3;
            return iRet;
        }
        try {
            saveMyBitmap(pBit, cutRectPicPath,quality);
        }catch (Exception ex){
            ex.printStackTrace();
            iRet=-2;
        }

        return iRet;
    }
    /**
     * 保存方法
     * @throws IOException
     */
    public static void saveMyBitmap(Bitmap mBitmap, String bitName,int quality) throws IOException {
        // createNewFile can throw IOException, which propagates, and getBmpSubRect maps that to
        // -2. The quality value is the JPEG quality from 0 to 100 handed to compress.
        File f = new File(bitName);
        f.createNewFile();
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        mBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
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

    /***
     * 取身份证头像临时存放的路径
     *
     * @return
     */

    public static String getIdCardPhotoDir() {
        // Delegates entirely to the native layer.
        return ist_jni.getIdCardPhotoDir();
    }


    /**
     * 指定类型【路径】
     */
    public static int setTo(String ptype){
        int bOk=-1;

        // The initial -1 is always replaced by the native return value.
        bOk= ist_img.setTo(ptype);
        return bOk;
    }
    /**
     * Normalises the photo and overwrites it as JPEG at quality 100. A portrait image wider than
     * 1216 is scaled to width 1216, then rotated to landscape: 1500x2000 becomes 1216x1621
     * (1216*2000/1500 with integer division), then 1621x1216. A landscape or square image taller
     * than 1216 is scaled to height 1216, so 3000x2000 becomes 1824x1216; otherwise the file is
     * left untouched. A file that cannot be decoded gives null, and the first log line then throws
     * into the caller's catch.
     */
    private void myXz(Context mContext,String mediaFile){
        Bitmap bMap = BitmapFactory.decodeFile(mediaFile);

        Configuration mConfiguration = mContext.getResources()
                .getConfiguration();
        Log.d(TAG, "camera ok. orientation=="+mConfiguration.orientation+",ROW="+bMap.getHeight()+",COL="+bMap.getWidth());

        if(bMap.getHeight()>bMap.getWidth()){
            // 竖向图片宽度超过1216时先等比缩小
            if (bMap.getWidth()>1216){
                int nHeight=1216*bMap.getHeight()/bMap.getWidth();
                Bitmap bMapSx = Bitmap.createScaledBitmap(bMap, 1216,nHeight, true);
                bMap=bMapSx;
            }

            // 旋转270度转为横向
            Matrix matrix = new Matrix();
            matrix.reset();
            matrix.postRotate(270);
            // Rotating by 270 swaps width and height, so the saved image is always wider than
            // tall.
            Bitmap bMapRotate = Bitmap.createBitmap(bMap, 0, 0,bMap.getWidth(), bMap.getHeight(), matrix, true);

            bMap=bMapRotate;
            // 覆盖保存到原文件
            try{

                File imgFile = new File(mediaFile);
                BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(imgFile));
                // Write errors are silently dropped, so the caller's OCR then reads whatever ended
                // up in the file.
                bMap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
            }catch(Exception e){

            }

        }else{
            if (bMap.getHeight() > 1216){
                int nWidth=bMap.getWidth()*1216/bMap.getHeight();
                Bitmap bMapSx = Bitmap.createScaledBitmap(bMap, nWidth,1216, true);
                bMap=bMapSx;
                // 覆盖保存到原文件
                try{

                    File imgFile = new File(mediaFile);
                    BufferedOutputStream bos = new BufferedOutputStream(
                            new FileOutputStream(imgFile));
                    bMap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();
                }catch(Exception e){

                }
            }
        }

        Log.d(TAG, "camera over.ROW="+bMap.getHeight()+",COL="+bMap.getWidth());
    }
    /**
     * 未实现，始终返回-1
     */
    public static int base64TojpgFile(String fileResource,String fileToSave){
        return -1;
    }
    /**
     * 未实现，始终返回空串
     */
    public static String jpgFileToBase64(String fileResource){
        return "";
    }

    /**
     * Writes three diagnostic images to the storage root and returns nothing, so OCR is unaffected
     * beyond the time spent. The grayscale image is resized to width 400 with its aspect ratio
     * kept: 1621 columns by 1216 rows gives height 400*1216/1621 = 300.
     */
    private static void testCV(String allpath){
        /*   Imgproc.threshold(src, dst, thresh, maxval, type);
  第一个参数：表示原图像
  第二个参数：表示目标图像，选用CV_8U单通道或者CV_32F单通道
  第三个参数：表示阈值
  第四个参数：设定的最大值，一般为255
  第五个参数：表示阈值类型，在这里用灰度值二值化对应的阈值类型为THRESH_BINARY
  最后一个参数可选为：黑色 THRESH_BINARY = 0  ,  白色THRESH_BINARY_INV = 1*/
        Mat matSrc=Highgui.imread(allpath,Highgui.CV_LOAD_IMAGE_GRAYSCALE);
        int nW=400;
        // An image that fails to load has zero columns, and this division then throws
        // ArithmeticException.
        int nH=nW*matSrc.rows()/matSrc.cols();
        Mat matSx=new Mat(nH,nW,matSrc.type());
        Imgproc.resize(matSrc,matSx, matSx.size(), 0, 0, 3);//INTER_AREA
        String strSx=Environment.getExternalStorageDirectory().getPath()+"/sx.jpg";
        Highgui.imwrite(strSx , matSx);
        Log.d(TAG, "matSx over");

        Mat matDst0=new Mat(nH,nW,matSrc.type());//形态学梯度
        // A 3x3 gradient applied twice highlights edges, giving each pixel a
        // dilation-minus-erosion value.
        Imgproc.morphologyEx(matSx, matDst0, Imgproc.MORPH_GRADIENT, Mat.ones(3,3, CvType.CV_8UC1), new org.opencv.core.Point(-1,-1), 2);
        String strDst0=Environment.getExternalStorageDirectory().getPath()+"/binary_b.jpg";
        Highgui.imwrite(strDst0 , matDst0);
        Log.d(TAG, "matClose over");

        Mat matDst=new Mat(nH,nW,matSrc.type());//二值化
        int threshType=0;
        // A gradient value above 40 becomes 255 and anything at or below it becomes 0; for
        // example, 41 maps to 255 and 40 maps to 0.
        Imgproc.threshold(matDst0,matDst,40,255,threshType);
        String strDst=Environment.getExternalStorageDirectory().getPath()+"/binary.jpg";
        Highgui.imwrite(strDst , matDst);
        Log.d(TAG, "matHold over");
    }
    public static void testFindCicle(String allpath){
        Mat matSrc=Highgui.imread(allpath,Highgui.CV_LOAD_IMAGE_GRAYSCALE);
        Mat mat=new Mat();
        // Detects circles in the grayscale image, with centres at least 200 pixels apart.
        Imgproc.HoughCircles(matSrc, mat,3, 1, 200);

        Log.d(TAG, "cic rows="+mat.rows()+",cols="+mat.cols());
       // Only the first circle is read: its three floats are the centre x, the centre y and the
       // radius, and they are only logged.
       if (mat.rows()>0){
           float[] tmp1=new float[3];
           mat.get(0,0,tmp1);
           Log.d(TAG, "cic x="+tmp1[0]+",y="+tmp1[1]+",R="+tmp1[2]);
       }
    }
}
