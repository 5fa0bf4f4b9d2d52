/*
 * Checks the two URL forms UrlGenerator builds. A GET path is the method followed by name/value
 * segments; empty values are dropped, and a repeated name keeps its first slot but takes the later
 * value. A POST URL is the method alone, and getHttpParams keeps every pair in order, empty values
 * and duplicates included.
 */
package com.cytalia.estate.common;

import static org.junit.Assert.assertEquals;

import com.cytalia.estate.AppTest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.junit.Test;

public class UrlGeneratorTest extends AppTest {

	@Test
	public void getPathHasEncodedNonEmptyValuesAndARepeatedNameReplaces() {
		UrlGenerator url = new UrlGenerator("NewsListPage");
		url.setParameter("class", "楼市 动态");
		url.setParameter("region", "");
		url.setParameter("page", "2");
		url.setParameter("page", "13");
		url.setParameter("class", "政策解读");
		// "class" stays first but holds its second value, encoded; "region" is empty and left out;
		// "page" ends as 13.
		assertEquals("http://www.property-app.example/app/NewsListPage/class/%E6%94%BF%E7%AD%96%E8%A7%A3%E8%AF%BB/page/13",
				url.toGetString());
		assertEquals("NewsListPage", url.getMethod());
	}

	@Test
	public void aNameInsideAnEarlierNameOrValueIsAddedToo() {
		UrlGenerator url = new UrlGenerator("GetTelCustomer");
		url.setParameter("customer_id", "5");
		url.setParameter("keyword", "page");
		url.setParameter("id", "25");
		url.setParameter("page", "2");
		// "id" occurs inside "customer_id" and "page" occurs as a value, yet both are still added
		// as names of their own.
		assertEquals("http://www.property-app.example/app/GetTelCustomer/customer_id/5/keyword/page/id/25/page/2",
				url.toGetString());
	}

	@Test
	public void postKeepsEveryParameterInOrder() {
		UrlGenerator url = new UrlGenerator("signUp");
		url.setParameter("prom_id", "1");
		url.setParameter("signup_name", "");
		url.setParameter("prom_id", "2");
		assertEquals("http://www.property-app.example/app/signUp", url.toPostString());
		List<String> pairs = new ArrayList<String>();
		for (NameValuePair p : url.getHttpParams()) {
			pairs.add(p.getName() + "=" + p.getValue());
		}
		// Nothing is dropped or merged for POST.
		assertEquals("[prom_id=1, signup_name=, prom_id=2]", pairs.toString());
	}
}
