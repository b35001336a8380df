/*
 * Builds Apache HttpClient parameter sets that carry a connection timeout and a socket read
 * timeout.
 */
package net.lanrevio.AkinatorAcademy.international.DataTypes;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpParameters {

	/**
	 * Both timeouts are in milliseconds, with 0 meaning no limit; each call returns a new object.
	 */
	public static HttpParams getHttpParamsWithTimeout(int timeoutConnection, int timeoutSocket) {

		HttpParams httpParams = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);

		return httpParams;
	}

}
