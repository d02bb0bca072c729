package ata.core.licensing;

/**
 * Stand-in: how the licence checker answers.
 */
public interface LicenseCheckerCallback {
	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int errorCode);
}
