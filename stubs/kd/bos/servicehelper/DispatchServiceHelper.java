package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Map;

/**
 * 平台微服务调用的替身（stand-in）。
 */
public class DispatchServiceHelper {

    private static final Map<String, Object> SERVICES = Map.of("GaiPrivacyService", new GaiPrivacyService());

    public static Object invokeBizService(String appId, String cloudId, String serviceName, String methodName, Object... args) {
        Object service = SERVICES.get(serviceName);
        try {
            return service.getClass().getMethod(methodName, Arrays.stream(args).map(Object::getClass).toArray(Class[]::new)).invoke(service, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
