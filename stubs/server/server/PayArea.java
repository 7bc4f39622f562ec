/*
 * Stand-in for the billing service (WeChat pay's pay/orderquery; the back end's orders read their
 * paid state here whatever the way of paying): a trade is unpaid (NOTPAY) unless a test's own
 * call has set it paid with setPaid.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** pay/orderquery, and the trades the back end opens for its orders. */
public class PayArea extends Area {

	/** total fee in fen by out_trade_no, in the order the trades were opened */
	private final Map<String, Integer> trades = new LinkedHashMap<String, Integer>();
	private final Set<String> paid = new HashSet<String>();
	private String last;

	PayArea(Store store) {
		super(store);
	}

	void open(String outTradeNo, int fee) {
		trades.put(outTradeNo, fee);
		last = outTradeNo;
	}

	boolean paid(String outTradeNo) {
		return paid.contains(outTradeNo);
	}

	/** The payer paid this trade (a test's own call). */
	public void setPaid(String outTradeNo) {
		synchronized (store) {
			paid.add(outTradeNo);
		}
	}

	/** The out_trade_no of the trade opened last. */
	public String lastTrade() {
		synchronized (store) {
			return last;
		}
	}

	@Override
	Reply handle(Request req) throws Exception {
		if (!req.is("POST", "pay/orderquery")) {
			return null;
		}
		Matcher m = Pattern.compile("<out_trade_no>(.*?)</out_trade_no>").matcher(req.text());
		String no = m.find() ? m.group(1) : "";
		String state = paid(no) ? "SUCCESS" : "NOTPAY";
		// Unlike WeChat pay, the request's sign is never checked and the reply carries no sign of
		// its own.
		String xml = "<xml><return_code>SUCCESS</return_code><result_code>SUCCESS</result_code>"
				+ "<out_trade_no>" + no + "</out_trade_no>"
				+ "<trade_state>" + state + "</trade_state>"
				+ "<trade_state_desc>" + (paid(no) ? "支付成功" : "订单未支付") + "</trade_state_desc>"
				+ "<total_fee>" + trades.getOrDefault(no, 0) + "</total_fee></xml>";
		return new Reply(200, "text/xml;charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}
}
