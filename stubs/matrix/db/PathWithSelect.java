// Stand-in for the platform's matrix.db API (not the vendor's code), over the in-memory Database.
package matrix.db;

import java.util.Map;

import matrix.util.StringList;

/** A path with the values of the selects it was read with. */
public class PathWithSelect extends SelectRow {
    PathWithSelect(Map<String, StringList> values) {
        super(values);
    }
}
