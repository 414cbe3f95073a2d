// Stand-in for the policy store's grant reader.
package oracle.security.jps.service.policystore.entitymanager;

import java.util.List;

import oracle.security.jps.service.policystore.PolicyStoreException;
import oracle.security.jps.service.policystore.info.GrantEntry;
import oracle.security.jps.service.policystore.search.GrantSearchQuery;

public interface GrantManager {

    List<GrantEntry> getGrants(GrantSearchQuery query) throws PolicyStoreException;
}
