/*
 * Turns a metrics JSON payload into a form-encoded POST with three fields. l is the JSON text
 * gzipped, Base64-encoded and URL-encoded. h is a SHA-1 over mat_id, game id, version, platform,
 * the encoded length and the app key. p is the same parameters, AES-encrypted with an MD5-derived
 * key and hex-encoded. The private helpers do the MD5, gzip and AES steps.
 */
package com.games.sdk.helper;

import com.calvotor.base64.Base64Encoder;
import com.calvotor.http.AnalyticsAgent;
import com.calvotor.http.Log2;
import com.calvotor.http.SharedUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public final class MetricsHelper {
	public static HttpPost buildMetricsPost(JSONObject obj, AnalyticsAgent settings) {
		String toEncode = obj.toString();
		HttpPost httpPost = null;
		
		// A null return tells MetricsHandler to skip the upload for that cycle.
		if(toEncode != null && toEncode.length() != 0) {
			// org.json escapes slashes as "\/"; undoing that means the compressed text and its
			// length use plain slashes.
			toEncode = toEncode.replace("\\/", "/");
			httpPost = new HttpPost("http://data.arcadia.example/mtrs");
			httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
			String encoded = new String (Base64Encoder.encode(gzipBytes(toEncode.getBytes()))); 
			
			String matId = settings.getString("mat_id");
			// The length is of the Base64 text before URL-encoding: a 1200-character string gives
			// hash input mat_id + gameId + "1.0android1200" + appKey and parameters
			// "mat_id||gameId||1.0||android||1200".
			String hashInput = String.format("%s%s1.0android%d%s", matId, settings.getGameId(), encoded.length(), settings.getAppKey());
			String paramInput = String.format("%s||%s||1.0||android||%d" , matId, settings.getGameId(), encoded.length());
			// If encryptAes fails it returns null, and String.format writes the text "null" into
			// p.
			String formInput = String.format("l=%s&h=%s&p=%s", URLEncoder.encode(encoded), SharedUtil.sha1(hashInput), encryptAes("PARAMS_KEY_PLACEHOLDER", paramInput));

			try {
				httpPost.setEntity(new StringEntity(formInput));
			} catch (UnsupportedEncodingException ue) {
				Log2.error("SG_METRICS_HELPER : ","Unsupported Encoding" + ue.getMessage());
			}
		}

		return httpPost;
	}

	/**
	 * The MD5 digest of the UTF-8 bytes is 16 bytes long, which is the size of a 128-bit AES key;
	 * it returns null on any failure.
	 */
	private static  byte[] md5Bytes(String in) {
	     byte[] mBytes = null;
	     try {
	          byte[] bytes = in.getBytes("UTF-8");
	          MessageDigest messageDigest = MessageDigest.getInstance("MD5");
	          messageDigest.update(bytes);
	          mBytes = messageDigest.digest();
	          
	     } catch(Exception e) {
	          
	     }
	     return mBytes;
	}
	
	/**
	 * Null input throws. The gzip stream must be closed before reading baos so the gzip trailer is
	 * written. Returns null if an IOException occurs.
	 */
	private static  byte[] gzipBytes(byte[] bytes) {
		if(bytes == null) throw new IllegalArgumentException();
		byte[] retVal = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			GZIPOutputStream zipStream = new GZIPOutputStream(baos);
			zipStream.write(bytes);
			zipStream.close();
			retVal = baos.toByteArray();
			baos.close();
		} catch(IOException e) {
			Log2.error("SG_METRICS_HELPER : ",e.getMessage());
		}
		return retVal;
	}
	
	/**
	 * The "AES" transformation with no mode or padding uses the provider's default. The input uses
	 * the platform default charset. The result is the ciphertext as hex, or null on any failure,
	 * including a null key from md5Bytes.
	 */
	private static String encryptAes(String key, String input) {
		byte[] encrypted = null;
		try {
			SecretKeySpec secretKey = new SecretKeySpec(md5Bytes(key), "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			encrypted = cipher.doFinal(input.getBytes());
			
		} catch(Exception e) { 
			Log2.error("SG_METRICS_HELPER : ",e.getMessage());
			return null;
		}
		
		return (encrypted != null) ? SharedUtil.toHex(encrypted) : null;
	}
}
