// Stand-in for the platform's matrix.db API (not the vendor's code), over the in-memory Database.
package matrix.db;

import java.util.Map;

import matrix.util.StringList;

/** A relationship with the values of the selects it was read with, and the object at its far end. */
public class RelationshipWithSelect extends SelectRow {
    private final BusinessObjectWithSelect target;

    RelationshipWithSelect(Map<String, StringList> values, BusinessObjectWithSelect target) {
        super(values);
        this.target = target;
    }

    public BusinessObjectWithSelect getTarget() {
        return target;
    }
}
