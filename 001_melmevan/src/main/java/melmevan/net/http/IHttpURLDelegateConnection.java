/*
 * Lets an implementation supply how an HttpURLConnection is opened for a URL.
 */
package melmevan.net.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public interface IHttpURLDelegateConnection {

	HttpURLConnection openConnection(URL url) throws IOException;
}
