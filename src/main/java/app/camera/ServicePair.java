package app.camera;

/**
 * Keeps a service together with its config. Neither field is checked for null.
 */
public final class ServicePair {
    public final ServiceComponent service;
    public final ServiceConfig config;

    public ServicePair(ServiceComponent service2, ServiceConfig config2) {
        this.service = service2;
        this.config = config2;
    }
}
