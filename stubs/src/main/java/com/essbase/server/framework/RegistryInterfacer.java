// Stand-in for the OLAP server's registry helper: the cluster names kept in the service
// registry stand-in under ESSBASE_SERVER.clusterNames (comma-separated).
package com.essbase.server.framework;

import com.essbase.api.base.EssException;
import com.hyperion.hit.registry.Component;
import com.hyperion.hit.registry.ComponentType;
import com.hyperion.hit.registry.Registry;
import com.hyperion.hit.registry.exceptions.RegistryException;

import java.util.ArrayList;
import java.util.List;

public final class RegistryInterfacer {

    private RegistryInterfacer() {
    }

    public static String[] getClusterNames() throws EssException {
        List<String> names = new ArrayList<>();
        try {
            for (Component server : Registry.getInstance().lookupLocalHostComponents(ComponentType.ESSBASE_SERVER)) {
                String value = server.getPropertyValue("clusterNames");
                if (value != null) {
                    for (String name : value.split(",")) {
                        if (!name.trim().isEmpty()) {
                            names.add(name.trim());
                        }
                    }
                }
            }
        } catch (RegistryException e) {
            throw new EssException(e);
        }
        if (names.isEmpty()) {
            throw new EssException("The registry holds no cluster names");
        }
        return names.toArray(new String[0]);
    }
}
