// Stand-in for the service registry: reads the components of this host from a
// java.util.Properties file named by the system property standin.registry.file.
// Key scheme: <ComponentType name>.<property>=value, one component per type, e.g.
//   ESSBASE_SERVER.PostLogoffUri=/logout.html
//   ESSBASE_SERVER.clusterNames=clusterA,clusterB
//   SHARED_SERVICES_PRODUCT.filesystem.artifact.path=/data/artifacts
// A type with no key in the file has no component.
package com.hyperion.hit.registry;

import com.hyperion.hit.registry.exceptions.RegistryException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Registry {

    public static final String FILE_PROPERTY = "standin.registry.file";

    private final Properties properties = new Properties();

    /** Reads the file now; RegistryException when the setting or the file is missing. */
    public Registry() throws RegistryException {
        String file = System.getProperty(FILE_PROPERTY);
        if (file == null || file.trim().isEmpty()) {
            throw new RegistryException("No registry file: " + FILE_PROPERTY + " is not set");
        }
        Path path = Paths.get(file.trim());
        try (InputStream in = Files.newInputStream(path)) {
            properties.load(in);
        } catch (IOException e) {
            throw new RegistryException("Cannot read registry file " + path, e);
        }
    }

    /** A registry read afresh from the file, so a changed file or setting is seen. */
    public static Registry getInstance() throws RegistryException {
        return new Registry();
    }

    public List<Component> lookupLocalHostComponents(ComponentType type) throws RegistryException {
        List<Component> components = new ArrayList<>();
        Component component = lookupWithException(type.name());
        if (component != null) {
            components.add(component);
        }
        return components;
    }

    /** The component of the type with this name, or null when the file has none. */
    public Component lookupWithException(String typeName) throws RegistryException {
        ComponentType type;
        try {
            type = ComponentType.valueOf(typeName);
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new RegistryException("Unknown component type: " + typeName);
        }
        String prefix = type.name() + ".";
        Map<String, String> values = new LinkedHashMap<>();
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                values.put(key.substring(prefix.length()), properties.getProperty(key));
            }
        }
        return values.isEmpty() ? null : new Component(type, values);
    }
}
