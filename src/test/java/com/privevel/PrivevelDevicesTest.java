package com.privevel;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.privevel.appjni.ist_robot_cleaner;
import com.privevel.sim.istSimCardQHYD;
import com.privevel.usb.BoxIDCardModule;

import devices.ShadowIstusb;
import devices.ShadowRobotCleaner;
import devices.SimCard;
import devices.Terminal;

@RunWith(RobolectricTestRunner.class)
public class PrivevelDevicesTest {
    /**
     * The same 16 bytes are given to each SimCard and to Authentication.
     */
    private static final byte[] KEY = "SIMKEY0123456789".getBytes();

    @Before
    public void reset() {
        // Terminal is static, so it is reset before each test. nCardType is set back to 7 so that
        // no value left by an earlier InitSimCard carries over.
        Terminal.reset();
        istSimCardQHYD.nCardType = 7;
    }

    @Test
    public void boxReadsTheCardsTextThenMeetsTheDecodersLicenceRefusal() throws Exception {
        Terminal.idCard = Terminal.loadCard("stubs/devices/card.properties");
        // Sex "2" is read as 女.
        Terminal.idCard.sex = "2";
        JSONObject read = new JSONObject(BoxIDCardModule.getInstance().read(RuntimeEnvironment.getApplication()));
        assertEquals("张三", read.getString("name"));
        assertEquals("女", read.getString("sex"));
        assertEquals("汉", read.getString("nation"));
        assertEquals("330106199003070018", read.getString("idcard_number"));
        assertEquals("杭州市公安局西湖分局", read.getString("issue"));
        assertEquals("20350101", read.getString("end_date"));
        // The text fields still come back even though result is -1 and no photo path is given.
        assertEquals("-1", read.getString("result"));
        assertFalse(read.has("photo_path"));

        // With no card, result is NO_CARD and no fields are set.
        Terminal.idCard = null;
        read = new JSONObject(BoxIDCardModule.getInstance().read(RuntimeEnvironment.getApplication()));
        assertEquals(ShadowIstusb.NO_CARD, read.getInt("result"));
        assertFalse(read.has("name"));
    }

    /**
     * Passes a 2-slot array to the call and returns out[0] only if the call returned 1, otherwise
     * null.
     */
    private static String call(java.util.function.Function<String[], Integer> call) {
        String[] out = new String[2];
        return call.apply(out) == 1 ? out[0] : null;
    }

    @Test
    public void eachCardTypeIsServedByItsBackEnd() {
        // The card type is the hex digit right after "89860012", so "A" gives 10. "3" is served by
        // the same back end as "A".
        String[] types = { "4", "7", "8", "A", "3" };
        String[] backEnds = { "ZEP", "WDS", "DYK", "SCS", "SCS" };
        for (int i = 0; i < types.length; i++) {
            Terminal.sim = new SimCard("89860012" + types[i] + "0001", KEY, "898600" + i, "46000" + i);
            assertEquals(1, istSimCardQHYD.InitSimCard());
            assertEquals(Integer.parseInt(types[i], 16), istSimCardQHYD.nCardType);
            // L1L2 is the "12" that ends the shared prefix "89860012".
            assertEquals("12", istSimCardQHYD.L1L2);
            assertEquals(backEnds[i] + " 1.0", call(istSimCardQHYD::GetVersion));
            assertEquals("898600" + i, call(istSimCardQHYD::GetICCID));
            assertEquals("46000" + i, call(istSimCardQHYD::GetIMSI));
        }
        Terminal.sim = null;
        // With no SIM, InitSimCard returns 0 and later reads give null.
        assertEquals(0, istSimCardQHYD.InitSimCard());
        assertNull(call(istSimCardQHYD::GetSerialFile));
    }

    @Test
    public void authenticationNeedsTheCardsKeyAndPersonalisationIsKept() {
        Terminal.sim = new SimCard("898600128000", KEY, "89860001", "460001");
        istSimCardQHYD.InitSimCard();
        assertEquals(1, istSimCardQHYD.Authentication(KEY));
        // A wrong key and a null key both return 0.
        assertEquals(0, istSimCardQHYD.Authentication("WRONGKEY01234567".getBytes()));
        assertEquals(0, istSimCardQHYD.Authentication(null));

        // Personalize writes its values into Terminal.sim.
        assertEquals(1, istSimCardQHYD.Personalize(2, "20261213", "13800000000"));
        assertEquals(Integer.valueOf(2), Terminal.sim.numOfPhone);
        assertEquals("20261213", Terminal.sim.issueDate);
        assertEquals("13800000000", Terminal.sim.externData);
        assertEquals(1, istSimCardQHYD.CloseSimCard());
    }

    @Test
    public void aBuiltCleanerCommandParsesBackToWhatWasPutIn() {
        byte[] buf = new byte[32];
        // on_set_schedule gives the last argument (2) first, then 1, 3, 5 and 1230 in the order
        // they were passed.
        ist_robot_cleaner.set_schedule(buf, 1, 3, 5, 1230, 2);
        assertEquals(ShadowRobotCleaner.SET_SCHEDULE, ist_robot_cleaner.on_rcv_msg(buf));
        int[] ret = new int[1], add = new int[1], pos = new int[1], day = new int[1], time = new int[1];
        assertEquals(0, ist_robot_cleaner.on_set_schedule(buf, ret, add, pos, day, time));
        assertArrayEquals(new int[] { 2, 1, 3, 5, 1230 }, new int[] { ret[0], add[0], pos[0], day[0], time[0] });

        ist_robot_cleaner.set_work_mode(buf, 4);
        int[] mode = new int[1];
        // Parsing a work-mode buffer as a volume message returns -1.
        assertEquals(-1, ist_robot_cleaner.on_set_volume(buf, mode));
        assertEquals(0, ist_robot_cleaner.on_set_work_mode(buf, mode));
        assertEquals(4, mode[0]);
        // Changing one byte of a built buffer makes on_rcv_msg reject it.
        buf[3]++;
        assertEquals(-1, ist_robot_cleaner.on_rcv_msg(buf));
    }
}
