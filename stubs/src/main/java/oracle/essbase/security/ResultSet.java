// Stand-in for the security provider's search result, walked with hasMore/getNext and then closed.
package oracle.essbase.security;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class ResultSet {

    private Iterator<?> items;

    ResultSet(List<?> items) {
        this.items = new ArrayList<>(items).iterator();
    }

    public boolean hasMore() {
        return items.hasNext();
    }

    /** A User for a user search, a Group for a group search. */
    public Object getNext() {
        if (!items.hasNext()) {
            throw new NoSuchElementException();
        }
        return items.next();
    }

    public void close() {
        items = Collections.emptyIterator();
    }
}
