/*
 * Runs the two jar tools on jars built here from compiled sources, and disassembles and decompiles
 * a compiled class with a loop, a try/catch, a lambda, a long local and calls.
 */
package com.sap.jvm.debugging.impl.decompiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.jvm.debugging.decompiler.AnnotatedPrintStream;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/**
 * Shared fixtures are built once before any test: the static temp directory, the two jar paths and
 * the parsed class T are set by compile() and only read by the tests.
 */
class ClassFileToolsTest {
	private static final String T = "public class T {\n"
			+ "  static int f(String[] a) {\n"
			+ "    long total = 0;\n"
			+ "    for (int i = 0; i < a.length; i++) {\n"
			+ "      total += a[i].length();\n"
			+ "    }\n"
			+ "    try {\n"
			+ "      Integer.parseInt(a[0]);\n"
			+ "    } catch (NumberFormatException e) {\n"
			+ "      total = -1;\n"
			+ "    }\n"
			+ "    Runnable r = () -> System.out.println(\"hi\");\n"
			+ "    r.run();\n"
			+ "    return (int) total;\n"
			+ "  }\n"
			+ "}\n";

	@TempDir
	static Path dir;
	/**
	 * Holds only A.class, which refers to Foo, q.Gone and Object.
	 */
	private static String jarA;
	/**
	 * Holds Foo.class and module-info.class, so Foo is defined by a jar but q.Gone by none.
	 */
	private static String jarB;
	private static Decompiler t;

	@BeforeAll
	static void compile() throws Exception {
		// A references Foo of jar B, q.Gone of no jar, and arrays of Foo and int
		compile("classes", "A.java", "class A { Object f() { new Foo[0].clone(); new int[0].clone(); return new q.Gone[0].clone(); } }",
				"Foo.java", "public class Foo {}", "q/Gone.java", "package q; public class Gone {}", "T.java", T);
		// Compiled in its own run and output directory, so the classes in the unnamed package are
		// not compiled as members of module m.
		compile("module", "module-info.java", "module m {}");
		jarA = jar("a.jar", "classes/A.class");
		jarB = jar("b.jar", "classes/Foo.class", "module/module-info.class");
		t = new Decompiler(new DataInputStream(Files.newInputStream(dir.resolve("classes/T.class"))));
	}

	/**
	 * Takes alternating file names and sources, writes each under src-<output>, and compiles them
	 * all in one javac run into <output>; an odd argument count would index past the array.
	 */
	private static void compile(String output, String... namesAndSources) throws Exception {
		// -g keeps local variable names, which the tests expect to see as total, i, a and e.
		List<String> arguments = new ArrayList<String>(Arrays.asList("-g", "-d", dir.resolve(output).toString()));
		for (int i = 0; i < namesAndSources.length; i += 2) {
			Path source = dir.resolve("src-" + output).resolve(namesAndSources[i]);
			// Names such as q/Gone.java need their package directory first.
			Files.createDirectories(source.getParent());
			Files.writeString(source, namesAndSources[i + 1]);
			arguments.add(source.toString());
		}
		// The null streams fall back to System.in, out and err, so compiler messages show in the
		// test log; 0 means every file compiled.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, arguments.toArray(new String[0])));
	}

	private static String jar(String name, String... classFiles) throws Exception {
		Path jar = dir.resolve(name);
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
			for (String classFile : classFiles) {
				// Cuts the output directory off the entry name, e.g. "classes/A.class" becomes
				// "A.class" and "module/module-info.class" becomes "module-info.class"; no
				// manifest is written.
				out.putNextEntry(new ZipEntry(classFile.substring(classFile.indexOf('/') + 1)));
				out.write(Files.readAllBytes(dir.resolve(classFile)));
			}
		}
		return jar.toString();
	}

	/**
	 * Captures what the tool prints to System.out and splits it on any line break; the finally
	 * restores the real stream even when the tool throws.
	 */
	private static List<String> run(Executable tool) throws Throwable {
		PrintStream systemOut = System.out;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		System.setOut(new PrintStream(output, true));
		try {
			tool.execute();
		} finally {
			System.setOut(systemOut);
		}
		return Arrays.asList(output.toString().split("\\R"));
	}

	@Test
	void constantPoolReferenceDisplayPrintsClassesNoJarDefines() throws Throwable {
		// Foo is defined in jar B and the Foo and int array types do not appear, so only Object
		// and q.Gone remain, in this order.
		assertEquals(Arrays.asList("java.lang.Object", "q.Gone"),
				run(() -> ConstantPoolReferenceDisplay.main(new String[] { jarA, jarB })));
	}

	@Test
	void missingReferenceFinderPrintsClassesNoJarDefinesWithTheirJars() throws Throwable {
		List<String> lines = run(() -> MissingReferenceFinder.main(new String[] { jarA, jarB }));
		Set<String> names = new TreeSet<String>();
		for (String line : lines) {
			// Each line reads "<class> missing in [<jars>]"; the sorted set makes the check
			// independent of line order and repeats.
			names.add(line.substring(0, line.indexOf(" missing in ")));
		}
		assertEquals(Set.of("java.lang.Object", "q.Gone"), names);
		// Only A refers to q.Gone, so its jar list holds jar A alone.
		assertTrue(lines.contains("q.Gone missing in [" + jarA + "]"), lines.toString());
	}

	@Test
	void disassemblyListsEveryInstructionAsJavapDoesAndAnnotatesItsLine() {
		AnnotatedPrintStream out = new AnnotatedPrintStream("T", 1);
		Disassembler.disassemble(t.getMethods(), out);
		List<String> lines = Arrays.asList(out.getLines());

		StringWriter javap = new StringWriter();
		// The java.util.spi ToolProvider is written out in full because the javax.tools one is
		// imported; -p also lists the private lambda method.
		java.util.spi.ToolProvider.findFirst("javap").get().run(new PrintWriter(javap), new PrintWriter(System.err),
				"-c", "-p", dir.resolve("classes/T.class").toString());
		// Only bci and mnemonic are compared, since operand text differs between javap and the
		// disassembler.
		assertEquals(instructions(Arrays.asList(javap.toString().split("\\R"))), instructions(lines));

		String text = String.join("\n", lines);
		// The loop exit target 26 is also where the try starts, as the handler line "from 26 to 33
		// at 36" shows; getstatic and ldc "hi" come from the lambda body method.
		for (String expected : new String[] { "static int f(java.lang.String[] a)\n", ": lstore_1 total\n",
				": if_icmpge 26\n", ": invokevirtual java.lang.String.length():int\n", ": iinc i 1\n",
				": invokestatic java.lang.Integer.parseInt(java.lang.String):int\n", ": ldc2_w -1L\n",
				": invokedynamic #0:run():java.lang.Runnable\n", ": invokeinterface java.lang.Runnable.run():void\n",
				"catch java.lang.NumberFormatException from 26 to 33 at 36\n",
				": getstatic java.lang.System.out:java.io.PrintStream\n", ": ldc \"hi\"\n" }) {
			assertTrue(text.contains(expected), expected);
		}

		for (MethodInfo method : t.getMethods()) {
			// ByteCode.getSize steps from one instruction start to the next, so every bci visited
			// begins an instruction.
			for (int bci = 0; bci < method.getCode().length; bci += ByteCode.getSize(bci, method)) {
				// The annotation key is "<method>:<bci>" and its value is an index into the
				// printed lines; a missing key makes the unboxing fail.
				int line = out.getAnnotations().get(method.getFullyQualifiedName() + ":" + bci);
				assertTrue(lines.get(line).matches(" *" + bci + ": .*"), lines.get(line));
			}
		}
	}

	/**
	 * @return "bci: mnemonic" of every instruction line
	 */
	private static List<String> instructions(List<String> lines) {
		List<String> result = new ArrayList<String>();
		for (String line : lines) {
			// Keeps lines like "  14: invokevirtual #7 ..."; javap's exception table rows have no
			// colon and headers start with a letter, so both are dropped.
			if (line.matches(" *\\d+: [a-z].*")) {
				// E.g. "14: invokevirtual #7 // Method ..." becomes "14: invokevirtual".
				result.add(line.trim().split(" +")[0] + " " + line.trim().split(" +")[1]);
			}
		}
		return result;
	}

	@Test
	void decompiledCodeShowsCallsAndAssignmentsWithLocalNamesAndAnnotatesTheirLines() {
		AnnotatedPrintStream out = new AnnotatedPrintStream("T", 1);
		MethodDecompiler.decompile(t.getMethods(), out);
		List<String> lines = new ArrayList<String>();
		for (String line : out.getLines()) {
			lines.add(line.trim());
		}
		// The loop exit jumps to label L26 and the handler at L36 stores the caught exception from
		// $caught into e.
		for (String expected : new String[] { "super();", "total = 0L;", "i = 0;", "if (i >= a.length) goto L26;",
				"total += (long) a[i].length();", "i++;", "java.lang.Integer.parseInt(a[0]);",
				"L36: // catch java.lang.NumberFormatException", "e = $caught;", "total = -1L;",
				"r = invokedynamic.run();", "r.run();", "return (int) total;", "java.lang.System.out.println(\"hi\");" }) {
			assertTrue(lines.contains(expected), expected + " in " + lines);
		}

		// The test takes index 1 to be f, after the constructor whose body is super();.
		MethodInfo f = t.getMethods()[1];
		String context = f.getFullyQualifiedName();
		// bcis of lstore_1, invokevirtual length, iinc, invokeinterface run, l2i
		int[] bcis = { 1, 14, 20, 48, 54 };
		String[] shown = { "total = 0L;", "total += (long) a[i].length();", "i++;", "r.run();", "return (int) total;" };
		for (int i = 0; i < bcis.length; i++) {
			assertEquals(shown[i], lines.get(out.getAnnotations().get(context + ":" + bcis[i])));
		}
		// Every instruction of f, not just those starting a statement, must map to some line.
		for (int bci = 0; bci < f.getCode().length; bci += ByteCode.getSize(bci, f)) {
			assertTrue(out.getAnnotations().containsKey(context + ":" + bci), "bci " + bci);
		}
	}
}
