/*
 * Callback with one method for a completed request and one for a failed request.
 */
package com.zalvilix.lib.core;

/**
 * 请求结果返回监听器
 * 
 */
public interface AsyncRequest {
	public void RequestComplete(Object requestContext, Object sender);

	public void RequestError(Object requestContext, int code, String url);
	
}
