// Part of the host stand-in for the Google Play services map renderer (see MapRenderer): one object behind a
// delegate interface of play-services-maps.
package shadows;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** setX stores X, getX and isX read it back, remove takes the object off the map; subclasses answer the rest. */
class Model implements InvocationHandler {
    final Map<String, Object> state = new HashMap<>();
    final Object proxy;
    List<Model> owner;

    Model(Class<?> type) {
        proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result = call(method.getName(), args != null ? args : new Object[0]);
        Class<?> type = method.getReturnType();
        return result == null && type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : result;
    }

    Object call(String name, Object[] args) throws Exception {
        if (name.equals("remove") && owner != null) {
            owner.remove(this);
            return null;
        }
        if (name.startsWith("set") && args.length == 1) {
            state.put(name.substring(3), args[0]);
            return null;
        }
        String key = name.startsWith("get") ? name.substring(3) : name.startsWith("is") ? name.substring(2) : null;
        if (key != null && args.length == 0 && state.containsKey(key)) return state.get(key);
        throw new UnsupportedOperationException(name);
    }
}
