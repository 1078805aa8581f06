package hq88.server;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for the payment provider that the learning platform asks whether an order was paid
 * (the app hands an order to the provider; the platform later asks it for the result). No
 * payment is made or rebuilt here: every order answers unpaid. Only a test's own call to
 * setPaid marks an order paid. One per running server.
 */
public final class PaymentStandIn {

	private static final Map<Store, PaymentStandIn> BY_STORE = new WeakHashMap<Store, PaymentStandIn>();

	private final Set<String> paid = new HashSet<String>();

	private PaymentStandIn() {
	}

	/** The payment stand-in of this server. */
	public static synchronized PaymentStandIn of(StandInServer s) {
		return of(s.store());
	}

	static synchronized PaymentStandIn of(Store st) {
		PaymentStandIn p = BY_STORE.get(st);
		if (p == null) {
			p = new PaymentStandIn();
			BY_STORE.put(st, p);
		}
		return p;
	}

	/** What the provider answers for the order: false unless a test called setPaid. */
	public synchronized boolean isPaid(String orderUuid) {
		return paid.contains(orderUuid);
	}

	/** For tests only: the provider now reports this order paid. */
	public synchronized void setPaid(String orderUuid) {
		paid.add(orderUuid);
	}
}
