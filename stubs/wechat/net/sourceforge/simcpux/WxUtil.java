// Stand-in for the WeChat pay helper WxUtil: builds the pay/orderquery request XML and reads the
// reply XML. No merchant key is in the app, so the sign is an MD5 over the plain fields only.
package net.sourceforge.simcpux;

import java.io.StringReader;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;

import android.util.Xml;

public class WxUtil {

	private static final String APP_ID = "APP_ID";
	private static final String MCH_ID = "MCH_ID";

	public static String genOrderCode(String outTradeNo) {
		String nonceStr = UUID.randomUUID().toString().replace("-", "");
		String sign = md5("appid=" + APP_ID + "&mch_id=" + MCH_ID + "&nonce_str=" + nonceStr
				+ "&out_trade_no=" + outTradeNo);
		return "<xml>"
				+ "<appid>" + APP_ID + "</appid>"
				+ "<mch_id>" + MCH_ID + "</mch_id>"
				+ "<nonce_str>" + nonceStr + "</nonce_str>"
				+ "<out_trade_no>" + outTradeNo + "</out_trade_no>"
				+ "<sign>" + sign + "</sign>"
				+ "</xml>";
	}

	/** The text of each element under the root, by its name; null when the XML can't be read. */
	public static Map<String, String> decodeXml(String content) {
		try {
			Map<String, String> xml = new HashMap<String, String>();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(content));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
					String name = parser.getName();
					xml.put(name, parser.nextText());
				}
				event = parser.next();
			}
			return xml;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
