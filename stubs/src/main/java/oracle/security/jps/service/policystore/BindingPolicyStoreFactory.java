// Stand-in for the policy store's entry point: one in-memory application policy per name, kept
// for the life of the JVM.
package oracle.security.jps.service.policystore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BindingPolicyStoreFactory {

    private static final BindingPolicyStoreFactory INSTANCE = new BindingPolicyStoreFactory();

    private final Map<String, ApplicationPolicy> policies = new ConcurrentHashMap<>();

    public static BindingPolicyStoreFactory getInstance() {
        return INSTANCE;
    }

    /** The same instance for the same name on every call; created empty on first use. */
    public ApplicationPolicy getApplicationPolicy(String name) {
        return policies.computeIfAbsent(name, n -> new ApplicationPolicy());
    }
}
