// Stand-in for the security provider factory. The provider's data comes from the seed file named by
// the setting standin.security.seed; a changed setting loads that file afresh, the same setting keeps
// the in-memory state (with every change made through the services).
package oracle.essbase.security;

import java.io.File;

public final class EssbaseSecurityProviderFactory {

    static final String SEED_SETTING = "standin.security.seed";

    private static String loadedSeed;
    private static EssbaseSecurityProvider provider;

    private EssbaseSecurityProviderFactory() {
    }

    public static synchronized EssbaseSecurityProvider getDefaultSecurityProvider() throws EssbaseSecurityException {
        String seed = System.getProperty(SEED_SETTING);
        if (seed == null || seed.isEmpty()) {
            throw new EssbaseSecurityException("The setting " + SEED_SETTING + " names no security seed file");
        }
        if (provider == null || !seed.equals(loadedSeed)) {
            provider = new EssbaseSecurityProvider(SecurityStore.load(new File(seed)));
            loadedSeed = seed;
        }
        return provider;
    }
}
