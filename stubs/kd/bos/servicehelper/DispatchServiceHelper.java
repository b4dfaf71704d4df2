/*
 * Stand-in for the platform's service dispatcher. Other apps' services (person, employee, data
 * permission, attendance, RAG) are objects that the host registers under the service name; a call
 * runs the public method of that name whose parameters take the arguments. An unregistered
 * service or an unknown method throws.
 */
package kd.bos.servicehelper;

import com.google.common.primitives.Primitives;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDException;

public class DispatchServiceHelper {
    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    /** Host side: the object that answers calls to the named service. */
    public static void registerService(String serviceName, Object service) {
        SERVICES.put(serviceName, service);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        Object service = SERVICES.get(serviceName);
        if (service == null) {
            throw new KDException("service not registered: " + appId + "." + serviceName);
        }
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && takes(method.getParameterTypes(), params)) {
                try {
                    method.setAccessible(true);
                    return method.invoke(service, params);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new KDException(e.getCause().toString());
                } catch (IllegalAccessException e) {
                    throw new KDException(e.toString());
                }
            }
        }
        throw new KDException("no method " + methodName + " on service " + serviceName);
    }

    private static boolean takes(Class<?>[] types, Object[] params) {
        if (types.length != params.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (params[i] == null ? types[i].isPrimitive() : !Primitives.wrap(types[i]).isInstance(params[i])) {
                return false;
            }
        }
        return true;
    }
}
