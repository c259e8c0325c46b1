/*
 * Evaluates one Java expression in a frame of a suspended thread for ExpressionEvaluationManager:
 * a tokenizer and a recursive-descent parser that evaluates while it parses (with evaluation
 * switched off for the skipped side of && and ||). Primitives, string literals and concatenations
 * are held here and mirrored into the debuggee only where a call or the result needs them. Calls
 * run in the suspended thread alone; they invalidate its frames, so the frame is fetched again
 * after each call. Objects the evaluation makes are kept from collection until it ends.
 */
package com.sap.jvm.debugging.impl;

import com.sap.jvm.debugging.impl.ExpressionEvaluationManager.EvaluationException;
import com.sap.jvm.jdi.AbsentInformationException;
import com.sap.jvm.jdi.ArrayReference;
import com.sap.jvm.jdi.ClassType;
import com.sap.jvm.jdi.Field;
import com.sap.jvm.jdi.InterfaceType;
import com.sap.jvm.jdi.InvocationException;
import com.sap.jvm.jdi.LocalVariable;
import com.sap.jvm.jdi.Method;
import com.sap.jvm.jdi.ObjectReference;
import com.sap.jvm.jdi.PrimitiveValue;
import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.jdi.StackFrame;
import com.sap.jvm.jdi.StringReference;
import com.sap.jvm.jdi.ThreadReference;
import com.sap.jvm.jdi.Value;
import com.sap.jvm.jdi.VirtualMachine;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses and evaluates one expression per instance: evaluate fills tokens and advances pos, so an
 * instance serves a single call. Parse results travel as null, a Java box, an unmirrored String, a
 * debuggee Value, a ReferenceType for a class or a Name for an unresolved prefix, and value()
 * rejects the last two wherever a value is needed.
 */
final class ExpressionEvaluator {
    /**
     * Skips leading whitespace, then matches one token: a number starting with a digit or ".digit"
     * whose sign may follow only e or E, an identifier, a string or char literal with backslash
     * escapes, && or ||, a two-character comparison, or a one-character operator. For example,
     * "2-1" gives 2, -, 1, while "1e-3" stays one token.
     */
    private static final Pattern TOKEN = Pattern.compile("\\s*((?:\\d|\\.\\d)(?:[\\w.]|(?<=[eE])[+-])*"
            + "|\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*|\"(?:\\\\.|[^\"\\\\])*\""
            + "|'(?:\\\\.|[^'\\\\])+'|&&|\\|\\||[<>=!]=|[-+*/%<>!()\\[\\].,])");
    /** Binary operators by precedence, lowest first (below them && and ||). */
    private static final List<List<String>> LEVELS = List.of(List.of("==", "!="), List.of("<", "<=", ">", ">="),
            List.of("+", "-"), List.of("*", "/", "%"));
    /**
     * JVM descriptor letters, index-aligned with PRIMITIVES and BOXES: the same index names one
     * primitive kind in all three lists.
     */
    private static final String KINDS = "ZCBSIJFD";
    private static final List<String> PRIMITIVES = List.of("boolean", "char", "byte", "short", "int", "long",
            "float", "double");
    private static final List<Class<?>> BOXES = List.of(Boolean.class, Character.class, Byte.class, Short.class,
            Integer.class, Long.class, Float.class, Double.class);

    /** A name that is neither a variable nor a loaded class: maybe the start of a qualified class name. */
    private record Name(String name) {
    }

    private final ThreadReference thread;
    private final int frameIndex;
    private final VirtualMachine vm;
    private final List<String> tokens = new ArrayList<>();
    /**
     * Objects whose collection is disabled by pin(); evaluate's finally block enables collection
     * again for each of them.
     */
    private final List<ObjectReference> pinned = new ArrayList<>();
    /**
     * The object standing for this; when the caller passes null, thisObject() fetches it from the
     * frame on first use.
     */
    private ObjectReference self;
    /**
     * Cached frame, cleared by invoke() because a call in the thread makes the old StackFrame
     * unusable.
     */
    private StackFrame frame;
    private int pos;
    /**
     * True while the unevaluated side of && or || is being parsed: methods then only consume
     * tokens and return null, so no call or read reaches the debuggee.
     */
    private boolean skip;

    ExpressionEvaluator(ThreadReference thread, int frameIndex, ObjectReference thisObject) {
        this.thread = thread;
        this.frameIndex = frameIndex;
        this.vm = thread.virtualMachine();
        this.self = thisObject;
    }

    Value evaluate(String expression) throws EvaluationException {
        final String text = expression.strip();
        final Matcher m = TOKEN.matcher(text);
        // Each pass matches one token at at and moves at to the match end; strip() has removed
        // trailing blanks, so every pass consumes a token. For example, "a + 1" yields a, +, 1.
        for (int at = 0; at < text.length(); at = m.end()) {
            if (!m.region(at, text.length()).lookingAt()) {
                throw new EvaluationException("cannot read " + text.substring(at).strip());
            }
            tokens.add(m.group(1));
        }
        try {
            final Object result = logical(true);
            // Leftover tokens mean the text is not one expression, as in "1 2", which reports
            // "unexpected 2".
            if (pos < tokens.size()) {
                throw error("unexpected " + tokens.get(pos));
            }
            // Kind 0 keeps the value's own kind: Integer 3 becomes an int value, and a String
            // result becomes a pinned string mirror.
            return mirror(value(result), (char) 0);
        } catch (EvaluationException e) {
            throw e;
        } catch (Exception e) {
            // Other failures, such as JDI errors or ArithmeticException for "1/0", become an
            // EvaluationException carrying the message ("/ by zero") or the class name.
            throw new EvaluationException(e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName(), e);
        } finally {
            for (ObjectReference o : pinned) {
                try {
                    o.enableCollection();
                } catch (RuntimeException e) {
                    // the debuggee is gone
                }
            }
        }
    }

    // ---- parser: each level evaluates unless skip is set, and then returns null

    private Object logical(boolean or) throws Exception {
        Object left = or ? logical(false) : binary(0);
        while (accept(or ? "||" : "&&")) {
            final boolean saved = skip;
            final boolean l = !saved && bool(left);
            // The right side is skipped when the left already decides: true for ||, false for &&.
            // For "false && f()", l is false and equals or (false), so f is parsed but never
            // called, and the result is false.
            skip = saved || l == or;
            final Object right = or ? logical(false) : binary(0);
            skip = saved;
            // Once an operator is applied, the result is always a local Boolean; under an outer
            // skip it stays null.
            left = saved ? null : l == or ? (Object) l : (Object) bool(right);
        }
        return left;
    }

    /**
     * Level indexes LEVELS, and one past the last falls through to unary(). The loop makes each
     * level left-associative: "8 - 3 - 2" becomes (8-3)-2 = 3.
     */
    private Object binary(int level) throws Exception {
        if (level == LEVELS.size()) {
            return unary();
        }
        Object left = binary(level + 1);
        // peek() gives "" at the end, which no level contains, so the loop stops there.
        for (String op; LEVELS.get(level).contains(op = peek());) {
            pos++;
            final Object right = binary(level + 1);
            left = skip ? null : operate(op, value(left), value(right));
        }
        return left;
    }

    private Object unary() throws Exception {
        if (accept("-")) {
            if (pos < tokens.size() && Character.isDigit(peek().charAt(0))) {
                // Folding the sign into the literal lets Integer.decode take -2147483648, whose
                // magnitude alone would fail as "bad number". ".5" does not start with a digit and
                // is negated by the branch below.
                return number("-" + next()); // so that -2147483648 is an int
            }
            final Object v = unary();
            // Multiplying by the int -1 keeps Java's promotion: -x is a long for a long x and an
            // int for a char x.
            return skip ? null : arith("*", -1, value(v));
        }
        if (accept("!")) {
            final Object v = unary();
            return skip ? null : (Object) !bool(v);
        }
        Object v = primary();
        while (true) {
            if (accept("[")) {
                final Object index = logical(true);
                expect("]");
                v = skip ? null : element(value(v), value(index));
            } else if (accept(".")) {
                final String name = next();
                // A token such as "(" or "+" after the dot is rejected. "a.1" never gets here,
                // because ".1" is tokenized as a number.
                if (!Character.isJavaIdentifierStart(name.charAt(0))) {
                    throw error("expected a name after . but found " + name);
                }
                if (peek().equals("(")) {
                    final List<Object> args = arguments();
                    v = skip ? null : call(v, name, args);
                } else {
                    v = skip ? null : member(v, name);
                }
            } else {
                return v;
            }
        }
    }

    private Object primary() throws Exception {
        final String t = next();
        final char c = t.charAt(0);
        if (t.equals("(")) {
            final Object v = logical(true);
            expect(")");
            return v;
        } else if (Character.isDigit(c) || c == '.' && t.length() > 1) {
            return number(t);
        } else if (c == '"') {
            return unescape(t);
        } else if (c == '\'') {
            final String s = unescape(t);
            // Escapes are resolved first, so '\n' counts as one character, while 'ab' is rejected.
            if (s.length() != 1) {
                throw error("bad character literal " + t);
            }
            return s.charAt(0);
        } else if (!Character.isJavaIdentifierStart(c)) {
            throw error("unexpected " + t);
        } else if (t.equals("true") || t.equals("false")) {
            return Boolean.valueOf(t);
        } else if (t.equals("null")) {
            return null;
        } else if (t.equals("this")) {
            return skip ? null : thisObject(true);
        }
        if (peek().equals("(")) {
            final List<Object> args = arguments();
            final ObjectReference me = skip ? null : thisObject(false);
            // An unqualified call goes to this when the frame has one. Otherwise it must be static
            // in the frame's declaring class. Arguments are parsed before the target is looked up.
            return skip ? null : call(me != null ? me : frame().location().declaringType(), t, args);
        }
        return skip ? null : name(t);
    }

    private List<Object> arguments() throws Exception {
        expect("(");
        final List<Object> args = new ArrayList<>();
        if (!accept(")")) {
            do {
                final Object a = logical(true);
                // Under skip the argument is parsed but kept as a null placeholder, so the
                // argument count still comes out right.
                args.add(skip ? null : value(a));
            } while (accept(","));
            expect(")");
        }
        return args;
    }

    /**
     * Returning "" instead of failing lets callers compare the next token at the end of input
     * without a bounds check.
     */
    private String peek() {
        return pos < tokens.size() ? tokens.get(pos) : "";
    }

    private String next() throws EvaluationException {
        if (pos >= tokens.size()) {
            // Reached by incomplete input such as "1 +", where the parser still needs a primary.
            throw error("unexpected end of expression");
        }
        return tokens.get(pos++);
    }

    private boolean accept(String token) {
        if (!peek().equals(token)) {
            return false;
        }
        pos++;
        return true;
    }

    private void expect(String token) throws EvaluationException {
        if (!accept(token)) {
            // For example, "(1 + 2" gives "expected ) at the end".
            throw error("expected " + token + (pos < tokens.size() ? " before " + peek() : " at the end"));
        }
    }

    /**
     * Underscores are dropped first. An L suffix gives a Long through Long.decode, a plain decimal
     * or 0x hex gives an Integer, and everything else goes to Double.parseDouble. For example,
     * "0x1F" gives 31, "010" gives 8 (decode reads octal), "1e3" gives 1000.0, and "2.5f" gives
     * the Double 2.5.
     */
    private static Object number(String t) throws EvaluationException {
        final String s = t.replace("_", "");
        try {
            if (s.endsWith("L") || s.endsWith("l")) {
                return Long.decode(s.substring(0, s.length() - 1));
            }
            return s.matches("-?(\\d+|0[xX]\\p{XDigit}+)") ? Integer.decode(s) : (Object) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw error("bad number " + t);
        }
    }

    private static String unescape(String literal) {
        final StringBuilder b = new StringBuilder();
        for (int i = 1; i < literal.length() - 1; i++) {
            char c = literal.charAt(i);
            // The ++i moves past the backslash in both branches, so the else-if below reads the
            // already advanced character.
            if (c == '\\' && literal.charAt(++i) == 'u') {
                c = (char) Integer.parseInt(literal.substring(i + 1, i + 5), 16);
                i += 4;
            } else if (c == '\\') {
                c = literal.charAt(i);
                final int e = "btnfr0".indexOf(c);
                c = e >= 0 ? "\b\t\n\f\r\0".charAt(e) : c;
            }
            b.append(c);
        }
        return b.toString();
    }

    // ---- names, members and calls in the debuggee

    private StackFrame frame() throws Exception {
        if (frame == null) {
            frame = thread.frame(frameIndex);
        }
        return frame;
    }

    private ObjectReference thisObject(boolean required) throws Exception {
        if (self == null) {
            self = frame().thisObject();
        }
        if (self == null && required) {
            throw error("no this in a static method");
        }
        return self;
    }

    /**
     * Lookup order: a visible local (needs debug information), then a field of this's runtime
     * class or, without this, a static field of the frame's class, then java.lang.n, then n in the
     * frame class's package, then any loaded class ending in .n or $n, and finally a Name
     * placeholder.
     */
    private Object name(String n) throws Exception {
        LocalVariable local = null;
        try {
            local = frame().visibleVariableByName(n);
        } catch (AbsentInformationException e) {
            // compiled without local variable information
        }
        if (local != null) {
            return local(frame().getValue(local));
        }
        final ObjectReference me = thisObject(false);
        final ReferenceType own = frame().location().declaringType();
        final ReferenceType home = me != null ? me.referenceType() : own;
        final Field f = home.fieldByName(n);
        if (f != null && (me != null || f.isStatic())) {
            return local(me != null ? me.getValue(f) : home.getValue(f));
        }
        ReferenceType type = loaded("java.lang." + n);
        if (type == null) {
            // For a class in the default package, lastIndexOf gives -1, so the prefix is empty and
            // just n is looked up.
            type = loaded(own.name().substring(0, own.name().lastIndexOf('.') + 1) + n);
        }
        // The scan over all loaded classes runs only when both direct lookups fail, and the first
        // suffix match wins.
        for (ReferenceType r : type == null ? vm.allClasses() : List.<ReferenceType>of()) {
            if (r.name().endsWith("." + n) || r.name().endsWith("$" + n)) {
                return r;
            }
        }
        return type != null ? type : new Name(n);
    }

    private Object member(Object v, String n) throws Exception {
        if (v instanceof Name) {
            // Builds dotted names one step at a time: java.util.List goes Name("java"), then
            // Name("java.util"), then the loaded ReferenceType.
            final String qualified = ((Name) v).name() + "." + n;
            final ReferenceType type = loaded(qualified);
            return type != null ? type : new Name(qualified);
        } else if (v instanceof ReferenceType) {
            final ReferenceType type = (ReferenceType) v;
            final Field f = type.fieldByName(n);
            if (f != null && f.isStatic()) {
                return local(type.getValue(f));
            }
            // When no static field has the name, a nested class Outer$n is tried, so Outer.Inner.X
            // resolves.
            final ReferenceType nested = loaded(type.name() + "$" + n);
            if (nested == null) {
                throw error("no static field " + n + " in " + type.name());
            }
            return nested;
        } else if (v instanceof ArrayReference && n.equals("length")) {
            return ((ArrayReference) v).length();
        } else if (!(v instanceof ObjectReference)) {
            // Local primitives, strings and null have no fields, as in "abc".x.
            throw error("no field " + n + " in " + describe(v));
        }
        final ObjectReference object = (ObjectReference) v;
        final Field f = object.referenceType().fieldByName(n);
        if (f == null) {
            throw error("no field " + n + " in " + object.referenceType().name());
        }
        return local(object.getValue(f));
    }

    private Object element(Object array, Object index) throws Exception {
        final Number i = num(index);
        if (!(array instanceof ArrayReference)) {
            throw error("not an array: " + describe(array));
        } else if (i instanceof Long || i instanceof Float || i instanceof Double) {
            throw error("not an int index: " + i);
        }
        final int length = ((ArrayReference) array).length();
        if (i.intValue() < 0 || i.intValue() >= length) {
            throw error("index " + i + " out of bounds for length " + length);
        }
        return local(((ArrayReference) array).getValue(i.intValue()));
    }

    /** Calls the first method of the name whose parameters take the arguments, exact types first. */
    private Object call(Object target, String name, List<Object> args) throws Exception {
        ObjectReference object = null;
        final ReferenceType type;
        if (target instanceof ReferenceType) {
            type = (ReferenceType) target;
        } else {
            final Object o = target instanceof String ? mirror(target, (char) 0) : value(target);
            if (!(o instanceof ObjectReference)) {
                throw error("cannot call " + name + "() on " + describe(o));
            }
            object = (ObjectReference) o;
            type = object.referenceType();
        }
        final List<Method> methods = type.visibleMethods();
        // The exact pass runs before the loose one, and within a pass the first fitting method in
        // visibleMethods order wins. For f(1) with f(int) and f(long), the exact pass picks
        // f(int); with only f(long), the loose pass widens int to long.
        for (boolean exact : new boolean[] {true, false}) {
            for (Method m : methods) {
                final List<String> types = m.argumentTypeNames();
                // Arity must match exactly, so varargs are not expanded. Without an object, only
                // static methods qualify.
                boolean fits = m.name().equals(name) && types.size() == args.size() && (object != null || m.isStatic());
                for (int i = 0; fits && i < types.size(); i++) {
                    fits = fits(args.get(i), types.get(i), exact);
                }
                if (fits) {
                    final List<Value> values = new ArrayList<>();
                    for (int i = 0; i < types.size(); i++) {
                        values.add(argument(args.get(i), types.get(i)));
                    }
                    return local(invoke(object, m, values));
                }
            }
        }
        throw error("no method " + name + " for " + args.size() + " argument(s) in " + type.name());
    }

    private boolean fits(Object a, String t, boolean exact) {
        final int p = PRIMITIVES.indexOf(t);
        if (p >= 0) {
            // The exact pass wants the same local box kind, so a debuggee Integer object never
            // fits int exactly. The loose pass unboxes it and allows widening.
            final char k = kind(exact ? a : unbox(a));
            return k == KINDS.charAt(p) || !exact && k != 0 && widens(k, KINDS.charAt(p));
        } else if (a == null) {
            return true;
        }
        final ReferenceType type = a instanceof ObjectReference ? ((ObjectReference) a).referenceType()
                : kind(a) != 0 || a instanceof String ? loaded(a.getClass().getName()) : null;
        return type != null && (exact ? type.name().equals(t) : isA(type, t));
    }

    private static boolean widens(char from, char to) {
        final String order = "BSIJFD";
        // Widening follows BSIJFD order: byte goes to int, but int does not go to byte. char
        // widens from int upward, not to short. boolean is not in the order, so it never widens.
        return from == 'C' ? order.indexOf(to) >= 2 : order.indexOf(from) >= 0 && order.indexOf(from) < order.indexOf(to);
    }

    /**
     * Walks superclasses and interfaces recursively. Every type counts as java.lang.Object,
     * including interfaces and arrays.
     */
    private static boolean isA(ReferenceType type, String name) {
        if (name.equals("java.lang.Object") || type.name().equals(name)) {
            return true;
        }
        final List<ReferenceType> supers = new ArrayList<>(type instanceof ClassType ? ((ClassType) type).interfaces()
                : type instanceof InterfaceType ? ((InterfaceType) type).superinterfaces() : List.of());
        if (type instanceof ClassType && ((ClassType) type).superclass() != null) {
            supers.add(((ClassType) type).superclass());
        }
        return supers.stream().anyMatch(s -> isA(s, name));
    }

    /** The argument as the parameter type takes it: unboxed or converted, or boxed in the debuggee. */
    private Value argument(Object a, String t) throws Exception {
        final int p = PRIMITIVES.indexOf(t);
        if (p >= 0) {
            // Converts to the parameter's kind: a local int 1 passed to a long parameter becomes a
            // long value 1.
            return mirror(unbox(a), KINDS.charAt(p));
        } else if (kind(a) == 0) {
            return mirror(a, (char) 0);
        }
        // fits() already found this box class loaded. Its static valueOf, for example
        // "(I)Ljava/lang/Integer;" for an Integer, boxes the value in the debuggee, which is
        // itself a call.
        final ClassType box = (ClassType) loaded(a.getClass().getName());
        final String signature = "(" + kind(a) + ")L" + box.name().replace('.', '/') + ";";
        return invoke(null, box.methodsByName("valueOf", signature).get(0), List.of(mirror(a, (char) 0)));
    }

    private Value invoke(ObjectReference object, Method m, List<Value> args) throws Exception {
        // Single-threaded invocation resumes only this thread for the call, so the others stay
        // where they are.
        final int options = ObjectReference.INVOKE_SINGLE_THREADED;
        try {
            if (!m.isStatic()) {
                return pin(object.invokeMethod(thread, m, args, options));
            } else if (m.declaringType() instanceof ClassType) {
                return pin(((ClassType) m.declaringType()).invokeMethod(thread, m, args, options));
            }
            return pin(((InterfaceType) m.declaringType()).invokeMethod(thread, m, args, options));
        } catch (InvocationException e) {
            // The debuggee exception becomes a message naming its type, such as
            // "java.lang.NullPointerException thrown by get()".
            throw error(e.exception().referenceType().name() + " thrown by " + m.name() + "()");
        } finally {
            // Any call, even a failed one, has run the thread, so the next frame() fetches the
            // frame again.
            frame = null;
        }
    }

    private ReferenceType loaded(String name) {
        final List<ReferenceType> types = vm.classesByName(name);
        // When several loaders define the name, the first one classesByName lists is used.
        return types.isEmpty() ? null : types.get(0);
    }

    // ---- values: null, a boxed primitive, a String (not yet mirrored), a debuggee Value

    private <T extends Value> T pin(T v) {
        // A new object is referenced only from here, so a later call in the thread could let the
        // debuggee reclaim it; collection stays off until evaluate ends.
        if (v instanceof ObjectReference) {
            ((ObjectReference) v).disableCollection();
            pinned.add((ObjectReference) v);
        }
        return v;
    }

    private static Object local(Value v) {
        if (!(v instanceof PrimitiveValue)) {
            return v;
        }
        final PrimitiveValue p = (PrimitiveValue) v;
        // The first signature letter picks the Java box. References and null pass through
        // unchanged.
        return switch (v.type().signature().charAt(0)) {
        case 'Z' -> p.booleanValue();
        case 'C' -> p.charValue();
        case 'B' -> p.byteValue();
        case 'S' -> p.shortValue();
        case 'I' -> p.intValue();
        case 'J' -> p.longValue();
        case 'F' -> p.floatValue();
        default -> p.doubleValue();
        };
    }

    /** The value in the debuggee, a primitive converted to the kind (0: its own). */
    private Value mirror(Object o, char kind) {
        if (o instanceof String) {
            return pin(vm.mirrorOf((String) o));
        } else if (o instanceof Boolean) {
            return vm.mirrorOf((boolean) (Boolean) o);
        } else if (kind(o) == 0) {
            // null and debuggee values are returned as they are; null is the result for a null
            // literal.
            return (Value) o;
        }
        // A char first becomes its code, so mirror('a', 'I') gives the int 97.
        final Number n = o instanceof Character ? (Number) (int) (Character) o : (Number) o;
        return switch (kind == 0 ? kind(o) : kind) {
        case 'C' -> vm.mirrorOf((char) n.intValue());
        case 'B' -> vm.mirrorOf(n.byteValue());
        case 'S' -> vm.mirrorOf(n.shortValue());
        case 'I' -> vm.mirrorOf(n.intValue());
        case 'J' -> vm.mirrorOf(n.longValue());
        case 'F' -> vm.mirrorOf(n.floatValue());
        default -> vm.mirrorOf(n.doubleValue());
        };
    }

    private static char kind(Object o) {
        // Only the eight exact box classes have a kind. String, null and debuggee values give 0.
        final int i = o == null ? -1 : BOXES.indexOf(o.getClass());
        return i < 0 ? 0 : KINDS.charAt(i);
    }

    /** A debuggee Integer, Boolean etc. as the local primitive; anything else as it is. */
    private static Object unbox(Object o) {
        if (o instanceof ObjectReference) {
            final ReferenceType type = ((ObjectReference) o).referenceType();
            for (Class<?> box : BOXES) {
                if (box.getName().equals(type.name())) {
                    // The primitive is read from the box's value field; only the exact box class
                    // names are recognized.
                    return local(((ObjectReference) o).getValue(type.fieldByName("value")));
                }
            }
        }
        return o;
    }

    private static Object value(Object v) throws EvaluationException {
        if (v instanceof Name) {
            throw error("unknown name: " + ((Name) v).name());
        } else if (v instanceof ReferenceType) {
            // For example, "Math + 1" fails with "not a value: class java.lang.Math".
            throw error("not a value: class " + ((ReferenceType) v).name());
        }
        return v;
    }

    private static String describe(Object o) {
        return o instanceof ObjectReference ? ((ObjectReference) o).referenceType().name() : String.valueOf(o);
    }

    private static boolean bool(Object o) throws EvaluationException {
        final Object v = unbox(o);
        if (!(v instanceof Boolean)) {
            throw error("not a boolean: " + describe(v));
        }
        return (Boolean) v;
    }

    private static Number num(Object o) throws EvaluationException {
        final Object v = unbox(o);
        // A char is used as its int code, as Java promotes it in arithmetic.
        if (v instanceof Character) {
            return (int) (Character) v;
        } else if (!(v instanceof Number)) {
            throw error("not a number: " + describe(v));
        }
        return (Number) v;
    }

    private String str(Object o) throws Exception {
        if (o == null || o instanceof String || kind(o) != 0) {
            return String.valueOf(o);
        } else if (o instanceof StringReference) {
            return ((StringReference) o).value();
        }
        // Other objects are converted by calling toString() in the debuggee; a null result reads
        // as "null".
        final Object s = call(o, "toString", List.of());
        return s == null ? "null" : ((StringReference) s).value();
    }

    private Object operate(String op, Object a, Object b) throws Exception {
        if (op.equals("+") && (a instanceof String || a instanceof StringReference || b instanceof String
                || b instanceof StringReference)) {
            return str(a) + str(b);
        } else if (!op.equals("==") && !op.equals("!=")) {
            return arith(op, a, b);
        }
        final boolean equal;
        if (kind(a) == 0 && kind(b) == 0) {
            // Neither side is a local box, so Objects.equals compares them. Two local strings
            // therefore compare by content, and null == null is true.
            equal = Objects.equals(a, b);
        } else if (kind(unbox(a)) == 'Z' || kind(unbox(b)) == 'Z') {
            equal = bool(a) == bool(b);
        } else {
            // A debuggee Integer compared with 5 is unboxed by num() in arith and compared by
            // value.
            equal = (Boolean) arith("==", a, b);
        }
        return equal == op.equals("==");
    }

    /** Arithmetic and comparison after Java's binary numeric promotion. */
    private static Object arith(String op, Object a, Object b) throws EvaluationException {
        final Number x = num(a);
        final Number y = num(b);
        final String kinds = "" + kind(x) + kind(y);
        // Binary numeric promotion: double if either side is double, else float, else long, else
        // int. Byte, short and char promote to int.
        final char k = kinds.contains("D") ? 'D' : kinds.contains("F") ? 'F' : kinds.contains("J") ? 'J' : 'I';
        final boolean floating = k == 'D' || k == 'F';
        final double p = x.doubleValue();
        final double q = y.doubleValue();
        final long m = x.longValue();
        final long n = y.longValue();
        switch (op) {
        case "<":
            // Comparisons use double values for floating kinds and long values otherwise, so
            // promoted ints compare exactly.
            return floating ? p < q : m < n;
        case "<=":
            return floating ? p <= q : m <= n;
        case ">":
            return floating ? p > q : m > n;
        case ">=":
            return floating ? p >= q : m >= n;
        case "==":
            return floating ? p == q : m == n;
        default:
            break;
        }
        if (floating) {
            final double r = op.equals("+") ? p + q : op.equals("-") ? p - q : op.equals("*") ? p * q
                    : op.equals("/") ? p / q : p % q;
            return k == 'F' ? (Object) (float) r : (Object) r;
        }
        final long r = op.equals("+") ? m + n : op.equals("-") ? m - n : op.equals("*") ? m * n
                : op.equals("/") ? m / n : m % n;
        // int results are cut from the long result, matching Java overflow: 2147483647 + 1 gives
        // -2147483648. An integer division by zero throws ArithmeticException here.
        return k == 'J' ? (Object) r : (Object) (int) r;
    }

    /**
     * Returns the exception instead of throwing it, so call sites write "throw error(...)".
     */
    private static EvaluationException error(String message) {
        return new EvaluationException(message);
    }
}
