// Stand-in for the platform's matrix.db API (not the vendor's code), over the in-memory Database.
package matrix.db;

import java.util.Map;

import matrix.util.StringList;

/** The values that a row was read with, select by select. */
class SelectRow {
    private final Map<String, StringList> values;

    SelectRow(Map<String, StringList> values) {
        this.values = values;
    }

    /** The first value, or "" when the select has none. */
    public String getSelectData(String select) {
        StringList list = getSelectDataList(select);
        return list.isEmpty() ? "" : list.get(0);
    }

    public StringList getSelectDataList(String select) {
        return values.getOrDefault(select, new StringList());
    }
}
