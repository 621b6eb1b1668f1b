package melmevan.monitor.batch.info;

import java.util.Properties;

import melmevan.table.Table;

/**
 * An extractor of monitoring information: setProperties, then extract a folder into a table of
 * the getEnteteResultat columns.
 */
public interface IExtractBatchInfo {

	String[] getEnteteResultat();

	String getIDMessageResultat();

	void setProperties(Properties p);

	Table<?> extract(String folder);
}
