/*
 * Hands out identity stores, building a new NativeIdentityStore on every call with no caching.
 */
package oracle.essbase.platform.security.store.factory;

import oracle.essbase.platform.security.store.IdentityStore;
import oracle.essbase.platform.security.store.internal.NativeIdentityStore;

public class IdentityStoreFactory
{
    public static IdentityStore getIdentityStore()
    {
        return new NativeIdentityStore();
    }
}
