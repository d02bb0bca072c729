package ata.core.licensing;

/**
 * Stand-in: the licence server's signed answer.
 */
public class ResponseData {
	public String signedData;
	public String signature;
}
