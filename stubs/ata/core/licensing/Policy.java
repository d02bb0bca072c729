package ata.core.licensing;

/**
 * Stand-in: what the app does with the licence server's answer.
 */
public interface Policy {
	int NOT_LICENSED = 1;

	void processServerResponse(int reason, ResponseData data);

	boolean allowAccess();
}
