// Stand-in for a grantee principal of the policy store: principal class name and name.
package oracle.security.jps.service.policystore.info;

public interface PrincipalEntry {

    String getClassName();

    String getName();
}
