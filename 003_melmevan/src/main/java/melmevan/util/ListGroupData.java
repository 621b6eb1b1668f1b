package melmevan.util;

import java.util.ArrayList;

import melmevan.filemanager.log.info.LogInfo;

/**
 * The groups of a log, with the remote log information it carried.
 */
public class ListGroupData extends ArrayList<GroupData> {
    LogInfo logInfo;

    public void setLogInfo(LogInfo logInfo) {
        this.logInfo = logInfo;
    }
}
