// Stand-in for the service registry's component types.
package com.hyperion.hit.registry;

public enum ComponentType {
    ESSBASE_SERVER,
    SHARED_SERVICES_PRODUCT
}
