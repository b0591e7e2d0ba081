// Stand-in for the platform's matrix.util API (not the vendor's code).
package matrix.util;

import java.util.ArrayList;
import java.util.List;

public class StringList extends ArrayList<String> {
    public static StringList create(String[] values) {
        StringList list = new StringList();
        list.addAll(List.of(values));
        return list;
    }
}
