/*
 * Immutable pairing of a ServiceComponent with a ServiceConfig, both fixed at construction.
 */
package app.camera;

public final class ServicePair {
    public final ServiceComponent service;
    public final ServiceConfig config;

    public ServicePair(ServiceComponent service, ServiceConfig config) {
        this.service = service;
        this.config = config;
    }
}
