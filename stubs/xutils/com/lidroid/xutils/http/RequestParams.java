// Stand-in for xUtils 2's RequestParams: headers, query string parameters and a body for HttpUtils.send.
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {

	private List<Header> headers = new ArrayList<Header>();
	private List<NameValuePair> queryStringParams = new ArrayList<NameValuePair>();
	private HttpEntity bodyEntity;

	public void addHeader(String name, String value) {
		headers.add(new BasicHeader(name, value));
	}

	public void addQueryStringParameter(String name, String value) {
		queryStringParams.add(new BasicNameValuePair(name, value));
	}

	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	public List<Header> getHeaders() {
		return headers;
	}

	public List<NameValuePair> getQueryStringParams() {
		return queryStringParams;
	}

	/**
	 * Only an entity given to setBodyEntity is returned, where xUtils would also build one from
	 * body or file parameters.
	 */
	public HttpEntity getEntity() {
		return bodyEntity;
	}
}
