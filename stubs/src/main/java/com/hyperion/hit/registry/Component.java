// Stand-in for a service registry component: its type and its properties.
package com.hyperion.hit.registry;

import java.util.Map;

public class Component {

    private final ComponentType type;
    private final Map<String, String> properties;

    public Component(ComponentType type, Map<String, String> properties) {
        this.type = type;
        this.properties = properties;
    }

    public ComponentType getType() {
        return type;
    }

    public String getPropertyValue(String name) {
        return properties.get(name);
    }

    /** The component's own, mutable property map. */
    public Map<String, String> getProperties() {
        return properties;
    }
}
