/*
 * Adds a fixed client key, the current AppManager token and fixed version headers to every request
 * before passing it on, changing nothing else.
 */
package com.welvavik.samrtlockb.api;

import com.welvavik.samrtlockb.utils.AppManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class WyfBasicParamsInterceptor implements Interceptor {

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		Request.Builder builder = request.newBuilder();

		builder.addHeader("x-client-key", "YOUR_CLIENT_KEY");
		
		// addHeader appends rather than replaces, and OkHttp rejects a null token.
		builder.addHeader("x-client-token", AppManager.getInstance().getToken());
		builder.addHeader("h5v", "v1.0-a");
		
		builder.addHeader("appv", "v1.3.7-a");

		request=builder.build();
		//发送请求
		return chain.proceed(request);
	}

}
