/*
 * Callback whose single method receives an HttpTaskResult when an HTTP task completes.
 */
package com.cytalia.estate.common;

/**
 * 
 * 网络请求结果接口类
 *
 */
public interface OnHttpTaskExecuteListener {

	public abstract void OnHttpTaskComplete(HttpTaskResult result);
	
}
