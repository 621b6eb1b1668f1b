package melmevan.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melmevan.structure.DefinitionBlocExt;
import melmevan.table.util.IFormatable;

/**
 * One SSV block: its number, its name and its values. Positions are the indexes of the block
 * definitions, from 0, not counting the block name. A subfield keeps one value per occurrence.
 */
public class GroupData implements IFormatable {
	private final int group;
	private final String name;
	private final List<DefinitionBlocExt> defs;
	private final Map<String, List<String>> values = new HashMap<>();

	public GroupData(int group, String name, List<DefinitionBlocExt> defs) {
		this.group = group;
		this.name = name;
		this.defs = defs;
	}

	public int getGroup() {
		return group;
	}

	public String getGroupName() {
		return name;
	}

	public void add(String id, String value) {
		liste(id).add(value);
	}

	public void set(int position, String value) {
		List<String> lst = liste(defs.get(position).getId());
		if (lst.isEmpty())
			lst.add(value);
		else
			lst.set(0, value);
	}

	private List<String> liste(String id) {
		List<String> lst = values.get(id);
		if (lst == null) {
			lst = new ArrayList<>();
			values.put(id, lst);
		}
		return lst;
	}

	/* "" when the value or the position is absent */
	public String getValue(int position) {
		return defs == null || position >= defs.size() ? "" : getValue(defs.get(position).getId());
	}

	public String getValue(String name) {
		return getValue(name, 0);
	}

	private String getValue(String id, int occurrence) {
		List<String> lst = values.get(id);
		return lst == null || occurrence >= lst.size() ? "" : lst.get(occurrence);
	}

	@Override
	public String getValueString(String name) {
		return getValue(name);
	}

	@Override
	public String getValueString(int position) {
		return getValue(position);
	}

	@Override
	public String toDataString(int i, boolean b) {
		return convertToByteArray().convertToString();
	}

	/**
	 * Back to one SSV line, in the order SSVUtil.setText reads it: a field with subfields is
	 * followed by each occurrence of its subfields.
	 */
	public ByteArray convertToByteArray() {
		ByteArray bt = new ByteArray(name);
		for (int id = 0; defs != null && id < defs.size(); id++) {
			DefinitionBlocExt def = defs.get(id);
			int n = def.getNbSubField();
			bt.append("|" + getValue(def.getId()));
			for (int j = 0; j < n * def.getNbOccurence(); j++) {
				bt.append("|" + getValue(defs.get(id + 1 + j % n).getId(), j / n));
			}
			id += n;
		}
		return bt;
	}
}
