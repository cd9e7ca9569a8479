/*
 * Keeps the service passed to its constructor in a package-private field.
 */
package app.service;

import app.alrivex.aidl.SpccServiceInterface;

/**
 * Wraps the service instance
 */
public class ServiceWrapper {
    SpccServiceInterface service;

    public ServiceWrapper(SpccServiceInterface service) {
        this.service = service;
    }

}
