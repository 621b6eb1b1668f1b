/*
 * Helpers over GroupData values: reordering a date string and finding a block by name.
 */
package melmevan.util;

import java.util.List;

public class GroupDataUtil {

	/* AAAAMMJJ becomes JJMMAAAA; a shorter value gives null */
	public static String formatDateYMD2DMY(String date) {
		if (date == null || date.length() < 8)
			return null;
		// Only the first eight characters are used, so 12345678 gives 78563412.
		return date.substring(6, 8) + date.substring(4, 6) + date.substring(0, 4);
	}

	public static GroupData get(List<GroupData> groups, String groupName) {
		for (GroupData gd : groups) {
			if (gd.getGroupName().equals(groupName))
				return gd;
		}
		return null;
	}
}
