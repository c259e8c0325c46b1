/*
 * Stands in for the JDI library's connector: makes a VirtualMachine over the JDK's com.sun.jdi
 * (module jdk.jdi) from an open SocketAdapter: JDWP handshake, then a com.sun.jdi Connection over
 * the adapter's streams. Every object is wrapped in a java.lang.reflect.Proxy implementing the
 * com.sap.jvm.jdi counterparts (same simple name) of its com.sun.jdi interfaces, which hands each
 * call on: proxies in arguments are unwrapped (also in lists, maps, arrays), com.sun.jdi results
 * are wrapped, collections come back as mutable copies, equals/hashCode/toString follow the wrapped
 * object, and com.sun.jdi exceptions become the same-named com.sap.jvm.jdi ones where those exist.
 * The extensions are answered here (see rawVariableTable for the variable table).
 */
package com.sap.jvm.jdi;

import com.sap.jvm.tools.jdi.StackTracker;
import com.sap.jvm.util.misc.SocketAdapter;
import com.sun.jdi.Bootstrap;
import com.sun.jdi.connect.spi.ClosedConnectionException;
import com.sun.jdi.connect.spi.Connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class VirtualMachineFactory implements InvocationHandler {
    private static final String JDK = "com.sun.jdi.";
    private static final String OURS = "com.sap.jvm.jdi.";
    private static final byte[] HANDSHAKE = "JDWP-Handshake".getBytes(StandardCharsets.US_ASCII);

    /** Counterpart interfaces per JDK class (none: not wrapped); com.sun.jdi method per interface method. */
    private static final Map<Class<?>, Class<?>[]> INTERFACES = new ConcurrentHashMap<>();
    private static final Map<java.lang.reflect.Method, java.lang.reflect.Method> METHODS = new ConcurrentHashMap<>();

    private final Object target;
    private final Object traceContext;
    private final Map<Object, StackTracker> trackers;

    private VirtualMachineFactory(Object target, Object traceContext, Map<Object, StackTracker> trackers) {
        this.target = target;
        this.traceContext = traceContext;
        this.trackers = trackers;
    }

    /**
     * Performs the JDWP handshake over the adapter and makes a VirtualMachine over it.
     *
     * @param adapter an open connection to a debuggee's JDWP agent
     * @param traceContext returned by {@link VirtualMachine#getTraceContext()}
     * @throws IOException if the handshake fails or the connection breaks
     */
    public static VirtualMachine create(final SocketAdapter adapter, Object traceContext) throws IOException {
        final InputStream in = adapter.getInputStream();
        final OutputStream out = adapter.getOutputStream();
        out.write(HANDSHAKE);
        out.flush();
        if (!Arrays.equals(in.readNBytes(HANDSHAKE.length), HANDSHAKE)) {
            adapter.close();
            throw new IOException("The debuggee did not answer the JDWP handshake");
        }
        Connection connection = new Connection() {
            private volatile boolean open = true;

            @Override
            public byte[] readPacket() throws IOException {
                if (!open) {
                    throw new ClosedConnectionException();
                }
                synchronized (in) { // framed by the length field; an empty packet means end of stream
                    byte[] head = in.readNBytes(4);
                    int length = head.length < 4 ? 0 : ByteBuffer.wrap(head).getInt();
                    if (length > 0 && length < 11) {
                        throw new IOException("Invalid JDWP packet length " + length);
                    }
                    byte[] packet = Arrays.copyOf(head, length);
                    return length > 0 && in.readNBytes(packet, 4, length - 4) == length - 4 ? packet : new byte[0];
                }
            }

            @Override
            public void writePacket(byte[] packet) throws IOException {
                if (!open) {
                    throw new ClosedConnectionException();
                }
                if (packet.length < 11) {
                    throw new IllegalArgumentException("Invalid JDWP packet length " + packet.length);
                }
                synchronized (out) {
                    out.write(packet);
                    out.flush();
                }
            }

            @Override
            public void close() throws IOException {
                open = false;
                adapter.close();
            }

            @Override
            public boolean isOpen() {
                return open;
            }
        };
        com.sun.jdi.VirtualMachine vm = Bootstrap.virtualMachineManager().createVirtualMachine(connection);
        return (VirtualMachine) new VirtualMachineFactory(null, traceContext, new ConcurrentHashMap<>()).wrap(vm);
    }

    @Override
    public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) throws Throwable {
        Object[] a = args == null ? new Object[0] : args;
        if (method.getDeclaringClass() == Object.class) { // equals, hashCode and toString
            return method.getName().equals("equals") ? target.equals(unwrap(a[0])) : method.invoke(target, a);
        }
        switch (method.getName()) {
        case "getTraceContext":
            return traceContext;
        case "getStackTracker":
            return trackers.get(target);
        case "setStackTracker":
            if (a[0] == null) {
                trackers.remove(target);
            } else {
                trackers.put(target, (StackTracker) a[0]);
            }
            return null;
        case "getRawExceptionTable":
            return new int[0];
        case "getRawVariableTable":
            return rawVariableTable((com.sun.jdi.Method) target);
        default:
            break;
        }
        try {
            if (!method.getDeclaringClass().getName().startsWith(OURS)) {
                // Set members of EventSet answer from a copy of wrapped events
                return method.invoke(wrap(new LinkedHashSet<>((Set<?>) target)), a);
            }
            return wrap(METHODS.computeIfAbsent(method, VirtualMachineFactory::counterpart).invoke(target, (Object[]) unwrap(a)));
        } catch (InvocationTargetException e) {
            throw translate(e.getCause());
        }
    }

    private static java.lang.reflect.Method counterpart(java.lang.reflect.Method method) {
        Class<?>[] types = method.getParameterTypes();
        for (int i = 0; i < types.length; i++) {
            types[i] = jdkType(types[i]);
        }
        try {
            return jdkType(method.getDeclaringClass()).getMethod(method.getName(), types);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException("No com.sun.jdi counterpart of " + method, e);
        }
    }

    /** The class named like type with prefix from replaced by to, or null if there is none. */
    private static Class<?> renamed(Class<?> type, String from, String to) {
        try {
            return type.getName().startsWith(from) ? Class.forName(to + type.getName().substring(from.length())) : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static Class<?> jdkType(Class<?> type) {
        Class<?> jdk = renamed(type, OURS, JDK);
        return jdk == null ? type : jdk;
    }

    /** The com.sap.jvm.jdi interfaces standing for the com.sun.jdi interfaces a class implements. */
    private static Class<?>[] counterparts(Class<?> type) {
        Set<Class<?>> result = new LinkedHashSet<>();
        List<Class<?>> todo = new ArrayList<>(); // breadth first: the most specific interfaces first
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            todo.addAll(Arrays.asList(c.getInterfaces()));
        }
        while (!todo.isEmpty()) {
            Class<?> i = todo.remove(0);
            todo.addAll(Arrays.asList(i.getInterfaces()));
            Class<?> ours = renamed(i, JDK, OURS);
            if (ours != null) {
                result.add(ours);
            }
        }
        return result.toArray(new Class<?>[0]);
    }

    private Object wrap(Object value) {
        return convert(value, true);
    }

    private Object unwrap(Object value) {
        return convert(value, false);
    }

    /** Wraps com.sun.jdi objects or unwraps proxies, also inside maps, collections and arrays. */
    private Object convert(Object value, boolean wrap) {
        if (value == null) {
            return null;
        }
        if (wrap) {
            Class<?>[] interfaces = INTERFACES.computeIfAbsent(value.getClass(), VirtualMachineFactory::counterparts);
            if (interfaces.length > 0) {
                return Proxy.newProxyInstance(VirtualMachineFactory.class.getClassLoader(), interfaces,
                        new VirtualMachineFactory(value, traceContext, trackers));
            }
        } else if (Proxy.isProxyClass(value.getClass()) && Proxy.getInvocationHandler(value) instanceof VirtualMachineFactory) {
            return ((VirtualMachineFactory) Proxy.getInvocationHandler(value)).target;
        }
        if (value instanceof Map) {
            Map<Object, Object> result = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> result.put(convert(k, wrap), convert(v, wrap)));
            return result;
        }
        if (value instanceof Collection) {
            Collection<Object> result = value instanceof Set ? new LinkedHashSet<>() : new ArrayList<>();
            for (Object element : (Collection<?>) value) {
                result.add(convert(element, wrap));
            }
            return result;
        }
        if (value instanceof Object[] && !wrap) {
            Object[] result = ((Object[]) value).clone();
            for (int i = 0; i < result.length; i++) {
                result[i] = unwrap(result[i]);
            }
            return result;
        }
        return value;
    }

    /** Turns a com.sun.jdi exception into the same-named com.sap.jvm.jdi one, if there is one. */
    private Throwable translate(Throwable jdk) {
        Class<?> ours = renamed(jdk.getClass(), JDK, OURS);
        Throwable result;
        try {
            if (jdk instanceof com.sun.jdi.InvocationException) {
                result = new InvocationException((ObjectReference) wrap(((com.sun.jdi.InvocationException) jdk).exception()));
            } else if (ours != null && Throwable.class.isAssignableFrom(ours)) {
                result = (Throwable) ours.getConstructor(String.class).newInstance(jdk.getMessage());
            } else {
                return jdk;
            }
        } catch (ReflectiveOperationException e) {
            return jdk;
        }
        result.initCause(jdk);
        return result;
    }

    /**
     * Five entries per variable: Integer start pc, Integer length, Integer slot, name, type
     * signature. com.sun.jdi hides scope and slot of a variable. Arguments are exact: all are in scope
     * from code index 0, so compareTo orders them by slot, and their slots follow from the signatures
     * (this = 0 in instance methods, long and double take two). The other variables are an
     * approximation: in scope over the whole code, with the next free slots in the order the JDK
     * gives (by scope start), so a slot that javac reuses for a later variable is reported as a new
     * one. No variable information: empty table.
     */
    private static Object[] rawVariableTable(com.sun.jdi.Method method) {
        List<Object> table = new ArrayList<>();
        try {
            List<com.sun.jdi.LocalVariable> variables = new ArrayList<>(method.arguments());
            variables.sort(null);
            List<com.sun.jdi.LocalVariable> locals = new ArrayList<>(method.variables());
            locals.removeAll(variables);
            locals.sort(null);
            variables.addAll(locals);
            int slot = method.isStatic() ? 0 : 1;
            int length = method.bytecodes().length;
            for (com.sun.jdi.LocalVariable variable : variables) {
                table.addAll(Arrays.asList(0, length, slot, variable.name(), variable.signature()));
                slot += variable.signature().equals("J") || variable.signature().equals("D") ? 2 : 1;
            }
        } catch (com.sun.jdi.AbsentInformationException e) {
            table.clear();
        }
        return table.toArray();
    }
}
