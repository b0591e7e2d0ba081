// Stand-in for the platform's matrix.db API (not the vendor's code), over the in-memory Database.
package matrix.db;

import java.util.Map;

import matrix.util.StringList;

/** A business object with the values of the selects it was read with. */
public class BusinessObjectWithSelect extends BusinessObject {
    private final SelectRow row;

    BusinessObjectWithSelect(String id, Map<String, StringList> values) {
        super(id);
        row = new SelectRow(values);
    }

    public String getSelectData(String select) {
        return row.getSelectData(select);
    }

    public StringList getSelectDataList(String select) {
        return row.getSelectDataList(select);
    }

    public String getPhysicalId(Context context) {
        return id;
    }
}
