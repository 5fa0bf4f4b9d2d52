/*
 * Carries one request's outcome: the response text, an error message and the method name, each
 * filled in by a setter.
 */
package com.cytalia.estate.common;

/**
 * 网络请求结果
 *
 * Set by HttpTaskHandler. toString() gives the result text, because the listeners compare
 * httpTaskResult.toString() with "error" and "nonetwork".
 */
public class HttpTaskResult {

	private String httpResult;
	private String errorMessage;
	private String method;

	public String getHttpResult() {
		return httpResult;
	}

	public void setHttpResult(String httpResult) {
		this.httpResult = httpResult;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	@Override
	public String toString() {
		// Gives null when no result text was set, so a comparison should call equals on the
		// literal, as in "error".equals(result.toString()).
		return httpResult;
	}
}
