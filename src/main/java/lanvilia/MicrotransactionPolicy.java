/*
 * Turns remotely configured A/B test values into an Allow, Wait or Reject decision for purchases
 * whose receipt check failed or could not reach the server. The two lookups read different entries
 * under the same group and parse them the same way, and the getPolicy overloads pick one of them
 * from an exception type or a validation result code. A missing, non-numeric or unmatched value
 * falls back to Allow.
 */
package lanvilia;

import com.evrivel.obtelin.UnrealEngine3.SwrveResourceHelper;

/**
 * Query and return micro-transaction related policy, such as receipt validation failure handle policy
 * 
 * @see SwrveResourceHelper#getABTestValue(String, String)
 *
 */
public class MicrotransactionPolicy {
	
	public static boolean MicrotransactionEnabled() {
		return true;
	}
	
	public enum Policy {
		Allow(0), Wait(1), Reject(2);
		private final int value;
		Policy(int type) {
			this.value = type;
		}
		
		int valueOf() { return value;}
		
		/**
		 * Scans the three constants for a matching number; an unmatched number such as 7 or -1
		 * yields Allow, so this never returns null.
		 */
		static Policy fromValue(int value) {
			for (Policy item : Policy.values()) {
				if (item.value == value) {
					return item;
				}
			}
			return Allow;
		}
	}
	
	/**
	 * Starts from Allow and keeps it when the value is null, non-numeric (for example "abc", whose
	 * NumberFormatException is swallowed) or unmatched; "2" gives Reject.
	 */
	public static Policy GetInvalidReceiptPolicy() {
		Policy ret = Policy.Allow;
		
		final String ReceiptFailurePurchasePolicy = "ReceiptFailurePurchasePolicy";
		final String MicroTransactionPolicy = "MicroTransactionPolicy";
		String policy = SwrveResourceHelper.getABTestValue(MicroTransactionPolicy, ReceiptFailurePurchasePolicy);
		if (policy != null) {
			try {
				ret = Policy.fromValue(Integer.valueOf(policy));
			} catch (NumberFormatException e) {}
		}
		return ret;
	}
	
	/**
	 * Parses the offline entry exactly as GetInvalidReceiptPolicy parses the failure entry.
	 */
	public static Policy GetInvalidResponsePolicy() {
		Policy ret = Policy.Allow;
		
		final String ReceiptOfflinePurchasePolicy = "ReceiptOfflinePurchasePolicy";
		final String MicroTransactionPolicy = "MicroTransactionPolicy";
		String policy = SwrveResourceHelper.getABTestValue(MicroTransactionPolicy, ReceiptOfflinePurchasePolicy);
		if (policy != null) {
			try {
				ret = Policy.fromValue(Integer.valueOf(policy));
			} catch (NumberFormatException e) {}
		}
		return ret;
	}
	
	/**
	 * Only a VerificationException selects the receipt-failure policy; any other throwable, and
	 * null, falls to the offline policy.
	 */
	public static Policy getPolicy(Throwable error) {
		Policy ret = null;
		if (error instanceof ReceiptValidateService_.VerificationException) {
			ret = GetInvalidReceiptPolicy();
		} else {
			ret = GetInvalidResponsePolicy();
		}
		
		return ret;
	}

	/**
	 * Unreachable (2) selects the offline policy and Fake (1) the failure policy; any other code,
	 * such as OK (0) or Unattempted (4), returns null, which callers must handle.
	 */
	public static Policy getPolicy(int receiptResult) {
		Policy ret = null;
		if (receiptResult == ReceiptValidateService_.EReceiptValidationResult.ReceiptValidation_Unreachable.valueOf()) {
			ret = GetInvalidResponsePolicy();
		} else if (receiptResult == ReceiptValidateService_.EReceiptValidationResult.ReceiptValidation_Fake.valueOf()) {
			ret = GetInvalidReceiptPolicy();
		}
		
		return ret;
	}
}
