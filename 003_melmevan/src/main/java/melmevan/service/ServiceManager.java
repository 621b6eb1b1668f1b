/*
 * Holds one shared registry of service objects keyed by type. Only IDefinitionBlock is built on
 * demand, and any other unregistered type gives null.
 */
package melmevan.service;

import java.util.HashMap;
import java.util.Map;

public class ServiceManager {
    private static final ServiceManager instance = new ServiceManager();
    private final Map<Class<?>, Object> services = new HashMap<>();

    public static ServiceManager getInstance() {
        return instance;
    }

    /**
     * The block definitions are created on first use.
     */
    public synchronized Object get(Class<?> serviceType) {
        Object service = services.get(serviceType);
        // Because get is synchronized, two threads cannot each build a DefinitionBlock.
        if (service == null && serviceType == IDefinitionBlock.class) {
            service = new DefinitionBlock();
            services.put(serviceType, service);
        }
        return service;
    }
}
