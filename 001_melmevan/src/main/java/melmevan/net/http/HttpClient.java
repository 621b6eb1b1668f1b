/*
 * Sends one HTTP GET or POST and copies the response body to a caller's stream, logging each step
 * to an optional ILogFile. openConnection must come first because it stores the connection in
 * httpConnection, which getData, postData and readResponse then use; readResponse disconnects it
 * at the end. RequestBuilder builds the form body twice in parallel, once as sent and once for
 * display with chosen values masked. Each I/O failure becomes an HttpException whose message is
 * also written to the log in a finally block.
 */
package melmevan.net.http;

import melmevan.core.Console;
import melmevan.filemanager.log.ILogFile;
import melmevan.filemanager.log.info.LogInfo;
import melmevan.net.exception.HttpException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpClient implements IHttpConstante {

	private static final String HTTP_FORMAT_URL_INCORRECT = "HTTP - Format URL incorrect";
	private static final String HTTP_ECHEC_DE_LA_CONNECTION = "HTTP - Echec de la connection";
	private static final String HTTP_ENVOI_REQUETE_POST = "HTTP - envoi requete POST:";
	private static final String HTTP_ENVOI_REQUETE_GET = "HTTP - envoi requete GET:";
	private static final String HTTP_LECTURE_DE_LA_REPONSE = "HTTP - Lecture de la reponse: ";
	private static final String HTTP_ECHEC_DE_LA_REQUETE = " HTTP - Echec de la requete";
	private static final String HTTP_ENVOI_DE_LA_REQUETE_CODE_ERREUR = "HTTP - Envoi de la requete : Code Erreur :  ";

	ILogFile lf;
	IHttpURLDelegateConnection delegateConnection;
	/**
	 * Shared between calls: set by openConnection, then used by the request and read methods, so
	 * calling those before a successful openConnection fails with NullPointerException.
	 */
	HttpURLConnection httpConnection;

	/**
	 * A null delegate makes openConnection fall back to URL.openConnection.
	 */
	public HttpClient(IHttpURLDelegateConnection delegate) {
		delegateConnection = delegate;
	}

	public void setLogFile(ILogFile lf) {
		this.lf = lf;
	}

	public static class RequestBuilder {
		StringBuilder sbParam = new StringBuilder();
		String mediaType;
		StringBuilder sbLogin = new StringBuilder();

		/**
		 * Values are appended as given, with no URL encoding; e.g. ("user","bob") then
		 * ("pwd","x",true) gives content "user=bob&pwd=x" and login string "user=bob&pwd=****".
		 */
		public RequestBuilder appendFormParameter(String param, String value) {
			appendFormParameter(sbParam, param, value, false);
			appendFormParameter(sbLogin, param, value, false);
			return this;
		}

		/* The value is masked only in the login string, never in the sent content */
		public RequestBuilder appendFormParameter(String param, String value, boolean mask) {
			appendFormParameter(sbParam, param, value, false);
			appendFormParameter(sbLogin, param, value, mask);
			return this;
		}

		private RequestBuilder appendFormParameter(StringBuilder sb, String param, String value, boolean mask) {
			if (sb.length() > 0)
				sb.append("&");
			sb.append(param).append("=").append(mask ? "****" : value);
			return this;
		}

		public String getContentString() {
			return sbParam.toString();
		}

		public String getLoginString() {
			return sbLogin.toString();
		}

		public void setMediaType(String mediaType) {
			this.mediaType = mediaType;
		}

		public String getMediaType() {
			return mediaType;
		}

		/**
		 * Counts characters, not encoded bytes.
		 */
		public int getContentLength() {
			return sbParam.length();
		}

	}

	public HttpURLConnection openConnection(String urlString) throws HttpException {
		Throwable loge = null;
		try {
			URL url = new URL(urlString);
			if (delegateConnection == null) {
				return httpConnection = (HttpURLConnection) url.openConnection();
			} else {
				return httpConnection = delegateConnection.openConnection(url);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw (HttpException) (loge = new HttpException(HTTP_FORMAT_URL_INCORRECT, e, 0));
		} catch (IOException e) {
			e.printStackTrace();
			throw (HttpException) (loge = new HttpException(HTTP_ECHEC_DE_LA_CONNECTION, e, 0));
		} finally {
			// loge is set only on the failing paths, so this logs just the exception that is being
			// thrown.
			if (lf != null && loge != null) {
				lf.add(new LogInfo(loge.getMessage()));
			}
		}
	}

	public void getData(RequestBuilder reqBuilder) throws HttpException {
		Throwable loge = null;
		try {
			httpConnection.setDoOutput(true);
			// With redirects off, a 3xx reply reaches the status check below and ends in an
			// HttpException carrying that code.
			httpConnection.setInstanceFollowRedirects(false);
			httpConnection.setRequestMethod("GET");
			httpConnection.setRequestProperty("Accept", "application/XML");

			if (lf != null) {
				lf.add(new LogInfo(HTTP_ENVOI_REQUETE_GET + "url=" + httpConnection.getURL()));
			}
			httpConnection.setUseCaches(false);

			// getResponseCode is what sends the request and reads the status line, so the request
			// goes out here.
			if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw (HttpException) (loge = new HttpException(
						HTTP_ENVOI_DE_LA_REQUETE_CODE_ERREUR + httpConnection.getResponseCode(),
						null, httpConnection.getResponseCode()));
			} else {
				if (lf != null) {
					lf.add(new LogInfo("HTTP - statut reponse OK"));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw (HttpException) (loge = new HttpException(HTTP_ECHEC_DE_LA_REQUETE, e, 0));
		} finally {
			if (lf != null && loge != null) {
				lf.add(new LogInfo(loge.getMessage()));
			}
		}
	}

	public void postData(RequestBuilder reqBuilder) throws HttpException {
		Throwable loge = null;
		try {
			httpConnection.setDoOutput(true);
			httpConnection.setInstanceFollowRedirects(false);
			httpConnection.setRequestMethod("POST");
			httpConnection.setRequestProperty("Accept", "*/*");
			// The media type comes from the builder and is used unchanged, so it must be set on it
			// before this call.
			httpConnection.setRequestProperty("Content-Type", reqBuilder.mediaType);

			String input = reqBuilder.getContentString();
			// The logged length counts characters, while the body is written with the platform
			// default charset, so the two differ for non-ASCII content.
			int len = reqBuilder.getContentLength();
			if (lf != null) {
				lf.add(new LogInfo(HTTP_ENVOI_REQUETE_POST + "url=" + httpConnection.getURL() + ", Content-Type="
						+ reqBuilder.mediaType + ", Content-Length=" + len));
			}
			httpConnection.setUseCaches(false);
			OutputStream os = httpConnection.getOutputStream();
			try {
				os.write(input.getBytes());

				os.flush();
			} finally {
				// Closing the stream in finally releases it even if write or flush throws, and the
				// body is complete before the status is read below.
				os.close();
			}
			if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw (HttpException) (loge = new HttpException(
						HTTP_ENVOI_DE_LA_REQUETE_CODE_ERREUR + httpConnection.getResponseCode(),
						null, httpConnection.getResponseCode()));
			} else {
				if (lf != null) {
					lf.add(new LogInfo("HTTP - statut reponse OK"));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw (HttpException) (loge = new HttpException(HTTP_ECHEC_DE_LA_REQUETE, e, 0));
		} finally {
			if (lf != null && loge != null) {
				lf.add(new LogInfo(loge.getMessage()));
			}
		}
	}

	/**
	 * Lines are written without their line terminators, so multi-line responses come out joined.
	 * The connection is disconnected after the read, a failed one too.
	 */
	public void readResponse(OutputStream responseStream) throws HttpException {
		PrintWriter printWriter = null;
		Throwable loge = null;
		try {
			BufferedReader responseBuffer = new BufferedReader(
					new InputStreamReader(httpConnection.getInputStream()));
			// Closing this PrintWriter in the finally block also closes the caller's
			// responseStream. PrintWriter swallows write errors, so a failing responseStream never
			// reaches the IOException catch.
			printWriter = new PrintWriter(responseStream);

			Console.printTest("Output from Server:  \n");
			String output;
			int outputLength = 0;
			while ((output = responseBuffer.readLine()) != null) {
				printWriter.write(output);
				Console.printTest(output);
				// Sums characters per line with terminators excluded, so the "octets" figure
				// logged is a character count.
				outputLength += output.length();
			}

			if (lf != null) {
				lf.add(new LogInfo(HTTP_LECTURE_DE_LA_REPONSE + outputLength + " octets lus"));
			}

		} catch (IOException e) {
			e.printStackTrace();
			throw (HttpException) (loge = new HttpException(HTTP_LECTURE_DE_LA_REPONSE, e, 0));
		} finally {
			if (printWriter != null)
				printWriter.close();
			// Runs after both success and failure; once disconnected, this client needs a new
			// openConnection before another request.
			httpConnection.disconnect();
			if (lf != null && loge != null) {
				lf.add(new LogInfo(loge.getMessage()));
			}
		}
	}

}
