/*
 * Working replacement of the cn.emagsoftware framework the app is written on (no public copy):
 * an HTTP response whose body is left open for the caller to read; close() ends the connection.
 */
package cn.emagsoftware.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class HttpResponseResultStream {

	private final HttpURLConnection mConnection;
	private final InputStream mDataStream;

	HttpResponseResultStream(HttpURLConnection connection, InputStream dataStream) {
		mConnection = connection;
		mDataStream = dataStream;
	}

	public InputStream getDataStream() {
		return mDataStream;
	}

	public void close() throws IOException {
		try {
			mDataStream.close();
		} finally {
			mConnection.disconnect();
		}
	}
}
