/*
 * Fetches text or streams either from HTTP URLs or from the app's bundled assets. doRequest splits
 * an optional "|"-separated parameter string off the URL and opens an HttpURLConnection. It sends
 * the inherited cookie and Basic credentials, writes the parameters or a raw body, and keeps the
 * name=value part of Set-Cookie for later requests. The response goes either to a ResultParser
 * through a CustomInputStream or into a String. getInputStream instead buffers the whole response
 * through Apache HttpClient and hands back a stream. The context and byte count are static, so all
 * instances share them and the inherited cookie.
 */
package com.peldedex.android.video.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtil extends HttpAbstractUtil {
	/**
	 * Static, so each constructor call replaces the context that every instance uses to open
	 * assets.
	 */
	private static Context main;
	/**
	 * Running count of characters read into response strings, summed across all instances.
	 */
	private static long totalBytes = 0;

	public HttpUtil(Context mainApp) {
		main = mainApp;
	}

	public String doGet(String url, ResultParser oParser) throws IOException, Exception {
		return doRequest(url, oParser, "GET");
	}

	public String doRequest(String surl, ResultParser oParser, String sRequestMethod) throws IOException, Exception {
		return doRequest(surl, oParser, sRequestMethod, null);
	}

	/**
	 * Returns the response text. It returns an empty string when a GET gets a non-200 code or when
	 * a parser consumed the stream. Exceptions are logged and rethrown, and the finally block
	 * still disconnects.
	 */
	public String doRequest(String surl, ResultParser oParser, String sRequestMethod,
			byte[] post) throws IOException, OutOfMemoryError, Exception {

		HttpURLConnection hc = null; // connection ref.
		OutputStream os = null;
		OutputStream dos = null;

		ByteArrayOutputStream bos = null;

		String inputBuffer = "";
		String params = "";

		InputStream is = null;
		String rt = "";

		try {

			// Anything starting with http or containing www is treated as remote; every other
			// string is an asset path.
			if (surl.startsWith("http") || surl.contains("www")) {
				// HTTP connection.
				if (surl.indexOf("|") > -1) {
					params = surl.substring(surl.indexOf("|") + 1,
							surl.length());
				}

				if (surl.indexOf("|") > -1) {
					surl = surl.substring(0, surl.indexOf("|"));
				}

				// Replace spaces with %20
				surl = surl.replaceAll(" ", "%20");

				// gdata connections get only the request method; the headers, cookie and
				// authorization below are set on the other branch alone.
				if (surl.contains("gdata")) {
					hc = getGDataUrlConnection(surl);
					hc.setRequestMethod(sRequestMethod);
				} else {
					URL url = new URL(surl);
					URLConnection urlConn = url.openConnection();
					if (!(urlConn instanceof HttpURLConnection)) {
						throw new IOException("URL is not an Http URL");
					}
				hc = (HttpURLConnection) urlConn;
				hc.setRequestMethod(sRequestMethod); // use get or post
				hc.setRequestProperty("Connection", "close");
				hc.setRequestProperty("Pragma", "no-cache");
				hc.setRequestProperty("Content-Language", "en-US");
				
				// The cookie was captured from an earlier response's Set-Cookie and is shared
				// statically by all requests.
				if (cookie != null && cookie.length() > 0) {
					hc.setRequestProperty("Cookie", cookie);
					
				}
				
				// Credentials are sent only when username is non-empty; the value is "Basic " plus
				// the Base64 form of "username:password".
				if (username.length() > 0) {

					Base64 b64 = new Base64();
					String userPass = b64.encode((username + ":" + password).getBytes());						
					hc.setRequestProperty("Authorization", "Basic " + userPass);
				}
				
			}
				// With a post body the headers are set and the body is written before the
				// connection opens; the response is read here byte by byte, each byte as one char,
				// and returned at once, so the parser and cookie capture below never run.
				if (post != null) {
					hc.setDoOutput(true);
					hc.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					hc.setRequestProperty("Content-Length", "" + post.length);
					os = hc.getOutputStream();
					os.write(post);
					is = hc.getInputStream();
					bos = new ByteArrayOutputStream();

					int intRead;
					while ((intRead = is.read()) != -1) {
						bos.write(intRead); // Append to String buffer.
						inputBuffer += (char) intRead;
					}

					rt = inputBuffer;
					return rt;
				}
				// Requests other than GET write their parameters, so output is enabled before the
				// connection opens.
				hc.setDoOutput(!sRequestMethod.equals("GET"));
				hc.connect();

				// For GET, only HTTP_OK lets reading go on; any other code is logged and an empty
				// string is returned.
				if (sRequestMethod.equals("GET")) {
					int rc = hc.getResponseCode();
					if (rc != HttpURLConnection.HTTP_OK) {
						Log.debug("Response CODE: " + rc);
						return "";
					}

					is = hc.getInputStream();
				} else {
					// Example: params "a=1&b=x y" is encoded to "a%3D1%26b%3Dx+y", then restored
					// to "a=1&b=x+y" before it is written as the body.
					dos = hc.getOutputStream();
					OutputStreamWriter oos = new OutputStreamWriter(dos);
					// Names and values are encoded; the '=' and '&' between them stay.
					oos.write(URLEncoder.encode(String.valueOf(params)).replace("%3D", "=").replace("%26", "&"));
					oos.flush();
					is = hc.getInputStream();

				}
				// set the cookies now
				String sCookie = hc.getHeaderField("Set-cookie");

				if (sCookie != null) {
					// get the session cookie if it exists, that is all we want
					String value = sCookie;
					// Only the part before the first ';' is kept, so "sid=abc; Path=/" is stored
					// as "sid=abc".
					int i = value.indexOf(';');
					cookie = i > -1 ? value.substring(0, i) : value;
				}
			} else {
				// "/res/a.xml" becomes "res/a.xml", since asset paths are relative to the assets
				// root.
				if (surl.startsWith("/res/")) {
					surl = surl.substring(1);
				}
				Log.add("Getting local reource: " + surl);
				is = main.getAssets().open(surl);
			}

			// With a parser, the parser reads the stream; the string path closes it itself after
			// reading to the end.
			CustomInputStream disReader = new CustomInputStream(is);
			// Loop through all bytes.
			
				try {
					// Have pluggable Result Handler for parsing this
					// stuff. If this is not specified, return as a String.
					if (oParser != null) {
						Log.debug("Parsing URL: " + surl);
						oParser.parse(disReader);
					} else {
						int ch;
						StringBuffer buff = new StringBuffer();
						try {
							while ((ch = disReader.read()) != -1) {
								buff.append((char) ch);
							}
						} catch (IOException x) {
							throw x;
						}
						rt = buff.toString();
						// Each byte became one char, so the string length equals the number of
						// bytes read.
						totalBytes += rt.length();

						if (is != null)
							is.close();
					}
				}
				 catch (IOException x) {
					throw x;
			

			}
			
		} catch (IOException e) {
			Log.error(e.toString());
			e.printStackTrace();
			throw e;
		} catch (OutOfMemoryError e) {
			Log.error(e.toString());
			System.gc();
			System.gc();
			throw e;

		} catch (Exception e) {
			throw e;
		} finally {

			// SAFE SPOT
			if (hc != null) {
				hc.disconnect();
			}
			if (os != null) {
				os.close();
			}
			if (bos != null) {
				bos.close();
			}

		}
		return rt;
	}

	/**
	 * Returns remote bodies already fully buffered in memory, so the connection is finished before
	 * the caller reads. Other paths open an asset, and the result is null when the context has no
	 * assets. The status code is not checked.
	 */
	public InputStream getInputStream(String surl) throws IOException, Exception {
		InputStream in = null;

		try {

			if (surl.startsWith("http") || surl.contains("www")) {

				HttpGet httpRequest = new HttpGet(surl);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(httpRequest);
				HttpEntity entity = response.getEntity();
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(
						entity);
				in = bufHttpEntity.getContent();

			} else {
				if (surl.startsWith("/res/")) {
					surl = surl.substring(1);
				}

				if (main.getAssets() == null) {
					Log.error("main.getAssets()==null - " + surl);
				} else {
					in = main.getAssets().open(surl);
				}
			}

		} catch (Exception e) {
			Log.error(e.toString() + " - " + surl);

			throw e;
		}

		return in;

	}

	public HttpURLConnection getGDataUrlConnection(String link)
			throws IOException {

		URL url = new URL(link);

		// useProxy is false, so each call clears the process-wide HTTP proxy system properties
		// before the connection opens.
		boolean useProxy = false;

		String PROXY_HOST = "127.0.0.1";
		int PROXY_PORT_HTTP = 8118;

		if (useProxy) {
			System.setProperty("http.proxySet", "true");
			System.setProperty("http.proxyHost", PROXY_HOST);
			System.setProperty("http.proxyPort", String.valueOf(PROXY_PORT_HTTP));
		} else {
			System.clearProperty("http.proxySet");
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}

		HttpURLConnection request = (HttpURLConnection) url.openConnection();
		return request;
	}

}
