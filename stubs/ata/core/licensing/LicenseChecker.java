package ata.core.licensing;

import android.content.Context;

/**
 * Stand-in for the licence server's checker: it always refuses, with no signed answer.
 */
public class LicenseChecker {

	private final Policy policy;

	public LicenseChecker(Context context, Policy policy, String publicKey) {
		this.policy = policy;
	}

	public void checkAccess(LicenseCheckerCallback callback) {
		policy.processServerResponse(Policy.NOT_LICENSED, null);
		callback.dontAllow(Policy.NOT_LICENSED);
	}
}
