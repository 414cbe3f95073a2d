// Stand-in for the service registry's checked exception.
package com.hyperion.hit.registry.exceptions;

public class RegistryException extends Exception {

    private static final long serialVersionUID = 1L;

    public RegistryException(String message) {
        super(message);
    }

    public RegistryException(String message, Throwable cause) {
        super(message, cause);
    }
}
