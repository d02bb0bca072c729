package ata.core.clients;

import android.os.Bundle;
import android.util.Base64;

import ata.core.ATAApplication;
import ata.core.util.DebugLog;

import com.google.common.primitives.Bytes;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 *	Class for the Client object that handles HMAC authenticated requests.
 */

public class RemoteOAuthClient extends RemoteClient {

	protected SecretKey secretKey;
	public String accessToken;
	private SecureRandom random = new SecureRandom();

	/**
	 * The secret's UTF-8 bytes become the HMAC-SHA256 key. UTF-8 is always supported, so the catch
	 * only turns the checked exception into an unchecked one.
	 */
	public RemoteOAuthClient(String domain, int port, String token, String secret){
		super(domain, port);
		try {
			secretKey = new SecretKeySpec(secret.getBytes("utf-8"), "HmacSHA256");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		accessToken = token;
	}

	@Override
	public void performRemoteCall(String path, Bundle params, Map<String, String> headers, RemoteClient.Callback<JSONObject> result) {
		// A null map is swapped for a fresh one so the token header can be added. A non-null
		// caller map is changed in place.
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		// This overwrites any value the caller already put under this header name.
		headers.put("SquidAuthToken", String.format(Locale.US, "Bearer id=%s", accessToken));
		super.performRemoteCall(path, params, headers, result);
	}

	@Override
	public void performBinaryRemoteCall(String path, Bundle params, Map<String, String> headers, RemoteClient.Callback<InputStream> result) {
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		headers.put("SquidAuthToken", String.format(Locale.US, "Bearer id=%s", accessToken));
		super.performBinaryRemoteCall(path, params, headers, result);
	}

	/**
	 * Computes an HMAC for requests.
	 * @param nounce a unique, free form string
	 * @param timestamp unix level timestamp in second
	 * @param path resource being requested
	 * @param method HTTP method
	 * @param query the POST parameters.
	 * @return Base64 encodeded HMAC string
	 */
	public String computeRequestMac(String nounce, String timestamp, String path, String method, String query) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException  {
		// The path always starts with "/", so "a/b" and "/a/b" sign the same bytes.
		if(!path.startsWith("/")){
			path = String.format(Locale.US, "/%s", path);
		}
		// data to sign
		byte[] newLine = {(byte) 0x0A};
		// The server must build the same bytes: method, timestamp, path, host, nonce and query, in
		// that order. Each ends with '\n', and one extra '\n' closes the block. Changing the order
		// or the separators changes the MAC.
		byte[] plaintext = Bytes.concat(
			method.getBytes("utf-8"), newLine,
			timestamp.getBytes("utf-8"), newLine,
			path.getBytes("utf-8"), newLine,
			serverURL.getBytes("utf-8"), newLine, //Hostname
			nounce.getBytes("utf-8"), newLine,
			query.getBytes("utf-8"), newLine,
			newLine);
		DebugLog.e("PLAINTEXT: " + new String(plaintext));
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(secretKey);
		byte[] text = mac.doFinal(plaintext);
		// NO_WRAP keeps the result on one line with no line breaks.
		return Base64.encodeToString(text, Base64.NO_WRAP);
	}

	/**
	 * Generates a unique nounce, of the form timestamp + random String
	 * @return the nounce value in String form
	 */
	public String generateNonce(){
		// The form is whole server time, then ":", then 130 random bits in base 32, which is at
		// most 26 digits.
		return ATAApplication.sharedApplication.getCurrentServerTime() + ":" + new BigInteger(130, random).toString(32);
	}
}
