package com.valratra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;

import com.privevel.bluetooth.BluetoothControler;
import com.valratra.custom.PrinterCustom;
import com.valratra.pub.BoxManager;
import com.valratra.pub.CameraPowerMgr;
import com.valratra.pub.I2CSIMCard;
import com.valratra.pub.IDCardImage;
import com.valratra.pub.IDCardModule;
import com.valratra.pub.ISTDevice;
import com.valratra.pub.ISTSysInfo;
import com.valratra.pub.OcrMoudle;

import devices.SimCard;
import devices.Terminal;

/**
 * Terminal holds static device state that each test sets and then reads back through the
 * com.valratra.pub classes.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalDevicesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // Terminal and BluetoothControler keep static state. Without this reset, a type, flag or
        // connection from one test would carry into the next.
        Terminal.reset();
        BluetoothControler.close();
    }

    /**
     * Makes the adapter report exactly one bonded device with this name. Until it runs,
     * connectBluetooth("IST") finds no box and returns false.
     */
    private static BluetoothDevice pairedBox(String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Fixed address, so a later check can confirm that the controller connected to this very
        // device.
        BluetoothDevice box = adapter.getRemoteDevice("00:15:83:00:00:01");
        shadowOf(box).setName(name);
        shadowOf(box).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(box));
        return box;
    }

    /** A photo file of the camera. */
    private static String photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The image content does not matter. Recognised text comes from Terminal.ocr under the
            // file's path, so a path that was never registered reads as nothing.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    @Test
    public void identityIsTheTerminalsType() {
        // Right after reset the type is "IST". whoami follows Terminal.type on every call and does
        // not keep the value from getInstance.
        assertEquals("IST", ISTDevice.getInstance().whoami());
        Terminal.type = "CB";
        assertEquals("CB", ISTDevice.getInstance().whoami());
        assertEquals("01", ISTDevice.getInstance().getDeviceInfo());
    }

    @Test
    public void boxLinkConnectsReconnectsAndCloses() throws Exception {
        BoxManager box = BoxManager.getInstance();
        assertFalse("no paired box", box.connectBluetooth("IST"));
        BluetoothDevice paired = pairedBox("IST-BOX-01");
        assertEquals(BoxManager.TYPE_BLUETOOTH, box.getConnectType());
        assertTrue(box.connectBluetooth("IST"));
        assertEquals(BoxManager.STATE_CONNECTED, box.getBluetoothConnectState());
        assertEquals(paired.getAddress(), BluetoothControler.getDevice().getAddress());

        box.closeBluetoothConnection();
        assertEquals(BoxManager.STATE_NONE, box.getBluetoothConnectState());
        Terminal.type = "CB";
        // With type "CB", doBluetoothLogic reconnects the closed link by itself and reads the box
        // version.
        assertTrue(box.doBluetoothLogic());
        assertEquals(BoxManager.STATE_CONNECTED, box.getBluetoothConnectState());
        assertEquals("IST V2.1", box.getBoxVersion());

        box.closeBluetoothConnection();
        // Out of range, reconnecting to the last box fails and leaves the state at NONE rather
        // than connecting.
        Terminal.bluetoothOutOfRange = true;
        assertFalse(box.connectLastBluetooth());
        assertEquals(BoxManager.STATE_NONE, box.getBluetoothConnectState());

        // This address was never bonded, so pairing cannot complete. The connect call runs on its
        // own thread with a 10 s cap, so a hang fails this test instead of stalling the run.
        BluetoothDevice stranger = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:15:83:00:00:09");
        java.util.concurrent.FutureTask<Boolean> pairing = new java.util.concurrent.FutureTask<Boolean>(() -> box.connectBluetooth(stranger));
        new Thread(pairing).start();
        assertFalse("a box that won't pair", pairing.get(10, java.util.concurrent.TimeUnit.SECONDS));
    }

    @Test
    public void idCardIsReadToJson() throws Exception {
        // The expected fields below are the contents of this properties file.
        Terminal.idCard = Terminal.loadCard("stubs/devices/card.properties");
        JSONObject read = new JSONObject(IDCardModule.getInstance().read(context));
        assertEquals("0", read.getString("result"));
        assertEquals("张三", read.getString("name"));
        assertEquals("男", read.getString("sex"));
        assertEquals("汉", read.getString("nation"));
        assertEquals("浙江省杭州市西湖区文三路100号", read.getString("address"));
        assertEquals("20150101", read.getString("start_date"));
        assertEquals("/tmp/zp.bmp", read.getString("photo_path"));
        // getBase64 gives the Base64 form of the card's wlt bytes.
        assertEquals(Base64.getEncoder().encodeToString(Terminal.idCard.wlt), new String(IDCardModule.getInstance().getBase64()));

        Terminal.idCard = null;
        // With no card, read reports result -2, and getBase64 drops the previous card's data and
        // returns null.
        assertEquals(-2, new JSONObject(IDCardModule.getInstance().read(context)).getInt("result"));
        assertNull(IDCardModule.getInstance().getBase64());
    }

    /** Photos are decoded for real, as on a device. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void frontSideOfAnIdCardPhotoIsRead() throws Exception {
        String front = photo("front.jpg");
        // The recognised name contains a space, and the result below has it removed.
        Terminal.ocr.put(front, Collections.singletonMap("front", "李 四,女,1985-05-12,汉族,北京市东城区东长安街1号,11010119850512002X"));
        assertEquals("李四,女,1985-05-12,汉族,北京市东城区东长安街1号,11010119850512002X",
                IDCardImage.getInstance().getFrontInfo(context, front));
        // A readable photo with no recognised text gives null, not an error string.
        assertNull(IDCardImage.getInstance().getFrontInfo(context, photo("blank.jpg")));

        Terminal.type = "CB";
        assertEquals("李四,女,1985-05-12,汉族,北京市东城区东长安街1号,11010119850512002X",
                IDCardImage.getInstance().getFrontInfo(context, front));
        assertEquals("李四,女,1985-05-12,汉族,北京市东城区东长安街1号,11010119850512002X",
                IDCardImage.getInstance().getFrontInfo_old(context, front));
        // A missing file is reported differently from an unrecognised one: an "ERROR: CODE=-11"
        // string.
        assertTrue(IDCardImage.getInstance().getFrontInfo(context, "/no/such.jpg").startsWith("ERROR: CODE=-11"));
    }

    @Test
    public void a4DocumentsAreParsed() throws Exception {
        String form = photo("form.jpg");
        Map<String, String> document = new HashMap<String, String>();
        // Only the text before the first comma comes back as the title.
        document.put("title", "业务受理单,第一联");
        document.put("company", "示例通信有限公司");
        document.put("number", "NO.20261213001");
        // The business id arrives as text and is read back as the int 12.
        document.put("businessId", "12");
        document.put("businessInfo", "号码:13800000000");
        document.put("signed", "true");
        document.put("licenseType", "1");
        document.put("licenseName", "王五");
        Terminal.ocr.put(form, document);

        OcrMoudle ocr = OcrMoudle.getInstance();
        assertEquals(0, ocr.parseImageA4(context, form, 1));
        assertEquals("业务受理单", ocr.getTitle());
        assertEquals("示例通信有限公司", ocr.getCompany());
        assertEquals("NO.20261213001", ocr.getNumber());
        assertEquals(12, ocr.getBusinessId());
        assertEquals("号码:13800000000", ocr.getBusinessInfo());
        assertTrue(ocr.signed());
        // Only the third argument differs between these two calls: 12 matches the parsed business
        // id and 13 does not.
        assertTrue(ocr.businessIsOk(1, 1, 12, 0, 0, 0, 0));
        assertFalse(ocr.businessIsOk(1, 1, 13, 0, 0, 0, 0));
        assertEquals(1, ocr.getLicenseType());
        assertEquals("王五", ocr.getLicenseName());

        // Parsing leaves the engine's config file under external storage.
        assertTrue("the engine's config is in place",
                new File(android.os.Environment.getExternalStorageDirectory(), "istOcrSdk/idc.dat").isFile());
        // -11 means a missing file and -1 an unrecognised photo. The failed parse also clears the
        // previous document's business info to "".
        assertEquals(-11, ocr.parseImageA4(context, "/no/such.jpg", 1));
        assertEquals(-1, ocr.parseImageA4(context, photo("other.jpg"), 1));
        assertTrue(ocr.getErrStr().startsWith("无法识别"));
        assertEquals("", ocr.getBusinessInfo());
    }

    @Test
    public void i2cSimIsReadWithRetriesAndWritten() {
        I2CSIMCard reader = I2CSIMCard.getInstance();
        Terminal.i2cSim = new SimCard("", null, "89860012345678901234", "460001234567890");
        assertEquals("89860012345678901234", reader.readICCID(1));
        // The 19-digit form is the first 19 of the 20 ICCID digits.
        assertEquals("8986001234567890123", reader.readICCID19(1));
        assertEquals("460001234567890", reader.readIMSI(1));
        assertEquals(0, reader.writeNumber(1, "460009876543210", "+8613800571500", "13900000000"));
        assertEquals("460009876543210", Terminal.i2cSim.imsi);
        assertEquals("+8613800571500", Terminal.i2cSim.smsc);
        assertEquals("13900000000", Terminal.i2cSim.number);

        // A 7-digit ICCID is still returned, but only after three tries.
        Terminal.i2cSim.iccid = "8986001";
        long start = System.currentTimeMillis();
        assertEquals("8986001", reader.readICCID(1));
        assertTrue("three tries a second apart", System.currentTimeMillis() - start >= 3000);
        Terminal.i2cSim = null;
        // With no card present the read gives the string "-99".
        assertEquals("-99", reader.readIMSI(1));
    }

    private static int printBill() {
        // A LinkedHashMap keeps the charge lines in the order they are put.
        LinkedHashMap<String, String> charges = new LinkedHashMap<String, String>();
        charges.put("月租费:", "58.00");
        charges.put("合计:", "58.00");
        return PrinterCustom.getInstance().printBJ("CB1", "330100000000001", charges, "伍拾捌元整", "2026-12-13", "王五",
                "20261213001", "FW0001", "SK0001");
    }

    @Test
    public void billIsPrintedAfterTheBlackMark() {
        Terminal.linesAfterBlackMark = 40;
        assertEquals(0, printBill());
        // The bill goes out as two print jobs. The head carries a payee line that is not among the
        // arguments.
        assertEquals(2, Terminal.printed.size());
        String head = Terminal.printed.get(0);
        assertTrue(head, head.startsWith("            330100000000001\r\n          示例收款单位\r\n              王五\r\n"));
        assertTrue(head, head.contains("月租费:") && head.contains("58.00"));
        assertTrue(Terminal.printed.get(1).contains("伍拾捌元整\r\n            20261213001\r\n"));

        Terminal.printed.clear();
        // With no paper, printBJ returns -2 before printing any part.
        Terminal.paperOut = true;
        assertEquals(-2, printBill());
        assertTrue(Terminal.printed.isEmpty());
    }

    @Test
    public void batteryLevelComesFromTheGaugeAndTheChargeState() {
        ISTSysInfo info = ISTSysInfo.getInstance();
        // Default gauge readings: level 70, voltage 3.85, discharge current 300.
        assertEquals(70, info.GetBatVStat());
        assertEquals(3.85, info.GetBatDianYaBy192(), 0.001);
        assertEquals(300, info.GetBatFDDianLiu());
        // A gauge value of 2500 makes the level -1.
        Terminal.batteryGauge = 2500;
        assertEquals(-1, info.GetBatVStat());
        Terminal.batteryState = 1;
        // The charge state overrides the gauge: state 1 gives -100 and state 0 gives -99.
        assertEquals(-100, info.GetBatVStat());
        assertEquals(1, info.GetBatCDState(1));
        Terminal.batteryState = 0;
        assertEquals(-99, info.GetBatVStat());
    }

    @Test
    public void serialNumberAndModemAreTheTerminals() {
        ISTSysInfo info = ISTSysInfo.getInstance();
        assertEquals("20261213000001", info.GetIISTSeqId());
        assertEquals("460001234567890", info.getIMSI());
    }

    @Test
    public void cameraPowerIsSwitchedThroughItsPins() {
        CameraPowerMgr camera = CameraPowerMgr.getInstance();
        assertEquals("ok", camera.OpenPower());
        // Order matters here. Pins 225, 227 and 228 go low, "F0" is written to camera, and 0=255
        // comes last.
        assertEquals(Arrays.asList("225=0", "camera=F0", "227=0", "228=0", "0=255"), Terminal.gpioCalls);
        // A second open reports "haveopen". Note the case: open answers "ok" and close answers
        // "OK".
        assertEquals("haveopen", camera.OpenPower());
        Terminal.gpioCalls.clear();
        assertEquals("OK", camera.ClosePower());
        // Closing sets the same three pins high, and pin 228 is left at 1.
        assertEquals(Arrays.asList("225=1", "227=1", "228=1"), Terminal.gpioCalls);
        assertEquals(Integer.valueOf(1), Terminal.gpio.get(228));
    }
}
