/*
 * Lists the log files packed in the anomalie.zip archive of a batch folder as a two-column table.
 * extract unpacks the archive into the same folder, then adds one row for each entry name, with a
 * date that extractDate takes from that name.
 */
package melmevan.monitor.batch.anomalie;

import melmevan.monitor.batch.info.IExtractBatchInfo;
import melmevan.monitor.file.ZipTool;
import melmevan.monitor.log.ILogAnomalie;
import melmevan.table.Table;
import melmevan.table.TableLocal;
import melmevan.time.TimeManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExtractLogAnomalie implements IExtractBatchInfo, ILogAnomalie {

    @Override
    public String[] getEnteteResultat() {
        String[] entete = { "Date", "FichierLog" };
        return entete;
    }

    @Override
    public String getIDMessageResultat() {
        return null;
    }

    @Override
    public void setProperties(Properties p) {

    }

    public static String getFileName() {
        return "anomalie.zip";
    }

    @Override
    public Table<?> extract(String folder) {
        Table<?> tbExtract = new TableLocal(getEnteteResultat());
        File zipFile = new File(folder, getFileName());
        // A folder without the archive gives a table with its headers and no rows.
        if (!zipFile.exists()) {
            return tbExtract;
        }
        List<String> lstEntries = new ArrayList<>();
        // An extraction failure is only printed; rows are still added for whatever names
        // lstEntries holds afterwards.
        try {
            ZipTool.extractAll(lstEntries, folder, zipFile.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String csvfile : lstEntries) {
            tbExtract.createLine(new String[] { extractDate(csvfile), new File(csvfile).getPath() });
        }
        return tbExtract;
    }

    /**
     * find searches anywhere in the name, so "dir/anomalie_12345678_a.csv" gives "12345678"; a
     * name without eight digits after "anomalie_" falls back to the current time stamp.
     */
    public static String extractDate(String filename) {
        Pattern p = Pattern.compile("anomalie_([0-9]{8}).*");
        Matcher m = p.matcher(filename);
        if (m.find()) {
            return m.group(1);
        }
        return TimeManager.FORMAT_DATE.currentTimeStamp();
    }
}
