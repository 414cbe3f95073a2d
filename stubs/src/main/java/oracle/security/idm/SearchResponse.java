// Stand-in for a directory search result, read one entry at a time.
package oracle.security.idm;

import java.util.Iterator;
import java.util.List;

public class SearchResponse {

    private final Iterator<? extends Identity> entries;

    /** Holds a copy, so the directory may change while the result is read. */
    SearchResponse(List<? extends Identity> entries) {
        this.entries = List.copyOf(entries).iterator();
    }

    public boolean hasNext() {
        return entries.hasNext();
    }

    public Identity next() {
        return entries.next();
    }
}
