/*
 * Device stand-in: the natives of ist_img, the ID-card OCR of terminals other than the box,
 * answered by the simulated OCR engine (Terminal.ocr, as ShadowIstJni reads it).
 */
package devices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.privevel.img.ist_img;

@Implements(value = ist_img.class, isInAndroidSdk = false)
public class ShadowIstImg {
	@Implementation
	protected static int setOcr(String name, String value) {
		return 0;
	}

	@Implementation
	protected static int setTo(String type) {
		return 0;
	}

	@Implementation
	protected static int doOcr(String picPath) {
		return ShadowIstJni.readSide(picPath, "front");
	}

	@Implementation
	protected static int doOcr2(String picPath) {
		return ShadowIstJni.readSide(picPath, "back");
	}

	@Implementation
	protected static byte[] getOcrTxt1() {
		return ShadowIstJni.gbk(ShadowIstJni.ocrText);
	}

	@Implementation
	protected static byte[] getOcrTxt2() {
		return ShadowIstJni.gbk(ShadowIstJni.ocrText);
	}
}
