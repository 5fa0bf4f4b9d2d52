/*
 * Builds the request address for one server method, base URL plus method name, and collects its
 * parameters in two forms: "/name/value" path segments for a GET address and name-value pairs for
 * a POST body. Callers make one generator per request and add parameters with setParameter. They
 * then read toGetString, or toPostString together with getHttpParams. Setting a name already in
 * the path replaces its value there instead of adding a segment.
 */
package com.cytalia.estate.common;

import com.cytalia.estate.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UrlGenerator {
	
	private String baseUrl = StableContent.BASE_URL;
	private StringBuffer resultUrl = new StringBuffer();
	private StringBuffer resultUrlParams = new StringBuffer();
	private String mMethod;
	private List<NameValuePair> mHttpParams = new ArrayList<NameValuePair>();
	
	public UrlGenerator(String method) {
		// When StringUtil.isNull reports the method, resultUrl stays empty and getMethod returns
		// null.
		if (!StringUtil.isNull(method)){
			resultUrl.append(baseUrl).append(method);
			mMethod = method;
		}
	}
	
	public StringBuffer setParameter(String parameterName, String parameterValue){
		
		// Every call with a name adds a pair, so setting "page" to "1" then "2" leaves both pairs
		// in the list while the path shows only "/page/2".
		if(!StringUtil.isNull(parameterName)) {
			mHttpParams.add(new BasicNameValuePair(parameterName, parameterValue));
		}
		
		if (!StringUtil.isNull(parameterName) && indexOfParameter(parameterName) != -1){
			replaceParameter(parameterName, parameterValue);
			return resultUrlParams; 
		}
		// A value that StringUtil.isNull reports goes into the pair list but never into the path.
		if(!StringUtil.isNull(parameterName) && !StringUtil.isNull(parameterValue)){
				try {
					resultUrlParams.append("/").append(parameterName).append("/").append(URLEncoder.encode(parameterValue, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
		}
		return resultUrlParams; 
	}
	
	public StringBuffer replaceParameter(String parameterName, String newParameter){
		if(indexOfParameter(parameterName) != -1){
			// Skips the leading slash, the name and the slash after it to land on the value's
			// first character: for "/page/1/size/10" and "page", 0 + 4 + 2 = 6.
			int startIndex = indexOfParameter(parameterName) + parameterName.length() + 2; 
			int endIndex;
			// The value ends at the next slash, here index 7, so [6, 7) is replaced; the last
			// value runs to the buffer's end.
			if(resultUrlParams.indexOf("/", startIndex + 1) != -1){
				endIndex = resultUrlParams.indexOf("/", startIndex + 1);
			}else{
				endIndex = resultUrlParams.length();
			}
			try {
				// "utf-8" is a charset every Java platform supports, so the catch is not reached
				// in practice.
				return resultUrlParams.replace(startIndex, endIndex, URLEncoder.encode(newParameter, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// Null means the name is not in the path and nothing was changed.
		return null;
		
	}
	
	/**
	 * The index of "/name/" where name stands as a parameter name in the GET path, or -1. The path
	 * is "/name/value" pairs, so a name follows an even number of slashes; the same text inside
	 * another name or in a value is passed over.
	 */
	private int indexOfParameter(String parameterName){
		int index = resultUrlParams.indexOf("/" + parameterName + "/");
		while(index != -1 && resultUrlParams.substring(0, index).replaceAll("[^/]", "").length() % 2 != 0){
			index = resultUrlParams.indexOf("/" + parameterName + "/", index + 1);
		}
		return index;
	}
	
	public boolean hasParameter(String parameterName){
		
		return (indexOfParameter(parameterName) != -1);
	}
	
	public String getMethod() {
		return mMethod;
	}
	
	public List<NameValuePair> getHttpParams() {
		return mHttpParams;
	}
	
	
	
	public String toGetString(){
		return resultUrl.toString() + resultUrlParams.toString();
	}
	
	public String toPostString(){
		
		return resultUrl.toString();
	}
}
