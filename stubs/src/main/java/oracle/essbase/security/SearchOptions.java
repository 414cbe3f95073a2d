// Stand-in for the security provider's search options.
package oracle.essbase.security;

public class SearchOptions {

    /** At most this many results; zero or less means no limit. */
    private int sizeLimit;

    public int getSizeLimit() {
        return sizeLimit;
    }

    public void setSizeLimit(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }
}
