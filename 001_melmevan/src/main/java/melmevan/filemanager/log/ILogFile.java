/*
 * Sink that receives LogInfo entries; HttpClientTest supplies one as a lambda.
 */
package melmevan.filemanager.log;

import melmevan.filemanager.log.info.LogInfo;

public interface ILogFile {

	void add(LogInfo info);
}
