/*
 * Rewrites each outgoing form-encoded request so its body also carries an appid field and a sign
 * field computed over all fields, then passes the request down the OkHttp chain. Requests with any
 * other body, or none, continue unchanged. intercept hands the field names and still-encoded
 * values to createSign, which URL-decodes the values and hashes the joined text with strToMd5.
 */
package com.welvavik.samrtlockb.api;

import com.drarito.IdReader.utils.Logger;

import java.io.IOException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 1.添加sign签名。将所有参数排序，md5加密后作为sign值，添加到请求体中。
 */
public class LockBasicParamsInterceptor implements Interceptor {
	private static final String TAG = "OkHttp";
	
	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		Request.Builder builder = request.newBuilder();

			if (request.body() instanceof FormBody) {
				FormBody.Builder bodyBuilder = new FormBody.Builder();
				FormBody formBody = (FormBody) request.body();
				HashMap<String, String> signMap = new HashMap<String, String>();
				List<String> signList = new ArrayList<String>();

				//增加参数
				bodyBuilder.addEncoded("appid", "YOUR_APP_ID");
				signMap.put("appid", "YOUR_APP_ID");
				signList.add("appid");

				//之前的参数
				for (int i=0; i<formBody.size(); i++) {
				    // Values are copied in encoded form, so the original fields reach the new body
				    // unchanged and in their original order after appid.
				    bodyBuilder.addEncoded(formBody.encodedName(i), formBody.encodedValue(i));

				    signMap.put(formBody.encodedName(i), formBody.encodedValue(i));
					// A repeated field name is listed once per occurrence, but the map keeps only
					// its last value. That last value therefore appears once per occurrence in the
					// signed text.
					signList.add(formBody.encodedName(i));
				}

				//创建签名
				String sign = createSign(signMap, signList.toArray(new String[0]));

				//添加签名参数
				bodyBuilder.add("sign", sign);

				// Swaps in the rebuilt body and keeps the original method; sign is the final
				// field.
				builder.method(request.method(), bodyBuilder.build());
			}
		request=builder.build();
		return chain.proceed(request);
	}

	public static String createSign(HashMap<String, String> params, String[] keyArrays) {

		// A null or empty key array falls back to every key in the map, so both cases sign all
		// entries. The sort below reorders the caller's array in place.
		if (keyArrays == null || keyArrays.length == 0) {
			keyArrays = new String[params.keySet().size()];
			int m = 0;
			for(String key : params.keySet()) {
				keyArrays[m++] = key;
	        }
		}

		// 对键名重新排序
		Arrays.sort(keyArrays);

		// 生成签名
		StringBuilder signBuilder = new StringBuilder();

		for(String key : keyArrays) {
			String value = params.get(key);
			if(value==null){
				value = "";
			}
			// Example: fields b=2 and a=1 produce "a|1|b|2|" before the key is appended. A key
			// with no value signs as an empty string.
			signBuilder.append(key).append("|").append(URLDecoder.decode(value)).append("|");
        }

		// 日志中不输出签名密钥
		int textLength = signBuilder.length();
		signBuilder.append("YOUR_SIGN_KEY");

		String sign = strToMd5(signBuilder.toString(), true);

		// textLength marks where the key begins, so the logged text stops before it. The length
		// logged below and the 500 threshold both include the key.
		String signText = signBuilder.substring(0, textLength);
		// Beyond 500 characters, only the first and last 200 characters of the keyless text are
		// logged.
		if(signBuilder.length()>500){
			Logger.i(TAG, "text to sign:" + signText.substring(0, Math.min(200, signText.length())) + "..." + signText.substring(Math.max(0, signText.length()-200)));
		}else{
			Logger.i(TAG, "text to sign:" + signText);
		}
		Logger.i(TAG, "text length:" + signBuilder.length());
		
		Logger.i(TAG, "sign:" + sign);
		
		return sign;
	}
	
	/**
	 * 字符串转换成MD5字符串
	 */
	public static String strToMd5(String str,Boolean isLower){
		// Null or empty input yields null, as does any exception from the digest.
		if(str!=null&&str.length()!=0){
	        try {
	            MessageDigest instance = MessageDigest.getInstance("MD5");
	            // getBytes uses the platform default charset, so non-ASCII text hashes as that
	            // charset encodes it.
	            instance.update(str.getBytes());
	            byte[] digest = instance.digest();
	            StringBuffer sb = new StringBuffer("");
	            for (byte b : digest) {
	                int i = b & 0xff;
	                if (i<0) {
	                	i+=256;
	                }
	                // Pads values below 16 so each byte becomes exactly two hex digits, 32 in all,
	                // lowercase from toHexString.
	                if (i < 16) {
	                	sb.append("0");
	                }
	                sb.append(Integer.toHexString(i));
	            }
	            // true returns all 32 characters; false returns characters 8 to 23, the middle 16.
	            // A null flag fails on unboxing.
	            if(isLower){
	            	return sb.toString();
	            }else{
	            	return sb.toString().substring(8,24);
	            }
	        }catch(Exception e) {
	            e.printStackTrace();
	        }
		}
        return null;
	}
}
