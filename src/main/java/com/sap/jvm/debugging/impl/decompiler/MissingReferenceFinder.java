/*
 * Reads every class in the jars named on the command line and prints each class that their
 * constant pools reference but none of the jars defines, along with the jars that reference it.
 * main runs two passes over all jars in order: add first records every defined class in the shared
 * static sets, then check compares each class's pool entries against them, so a reference to a
 * class in a later jar is not reported. Results collect in missingClasses and are printed in
 * HashMap order, which is unspecified.
 */
package com.sap.jvm.debugging.impl.decompiler;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Lists the classes referenced from the given jars that are not
 * defined in any of them.
 */
public class MissingReferenceFinder {
	private static final HashSet<String> classes = new HashSet<String>();
	private static final HashSet<String> methods = new HashSet<String>();
	private static final HashSet<String> fields = new HashSet<String>();
	/**
	 * Key is the referenced class, dotted, an array by its element class; the value holds each
	 * referencing jar path once.
	 */
	private static final HashMap<String, HashSet<String>> missingClasses = new HashMap<String, HashSet<String>>();
	
	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.out.println("MissingReferenceFinder <jar> [<jar> ...]");
			return;
		}
		
		// All jars are added before any is checked, otherwise classes defined in later jars would
		// be reported as missing.
		for (String jar : args) {
			add(jar);
		}
		for (String jar : args) {
			check(jar);
		}
		for (String clazz : missingClasses.keySet()) {
			System.out.println(clazz + " missing in " + missingClasses.get(clazz));			
		}
	}
	
	private static void add(String jar) throws Exception {
		JarFile file = new JarFile(jar);
		
		Enumeration<JarEntry> entries = file.entries();
		while (entries.hasMoreElements()) {
			JarEntry entry = entries.nextElement();
			if (entry.getName().endsWith(".class")) {
				InputStream is = file.getInputStream(entry);
				BufferedInputStream bis = new BufferedInputStream(is);
				DataInputStream dis = new DataInputStream(bis);
				
				Decompiler decomp;
				try {
					decomp = new Decompiler(dis);
				} catch (IOException e) {
					continue; // a pool the reader cannot read, e.g. of a module-info.class
				} finally {
					dis.close();
				}
				
				// Let's store the classes
				classes.add(decomp.getClassName());
				
				// Also store all methods and fields
				for (MethodInfo method : decomp.getMethods()) {
					methods.add(method.className + "." + method.name + method.signature);
				}
				for (FieldInfo field : decomp.getFields()) {
					fields.add(field.type + " " + field.name);
				}
			}
		}

		file.close();
	}
	
	private static void check(String jar) throws Exception {
		JarFile file = new JarFile(jar);
		
		Enumeration<JarEntry> entries = file.entries();
		while (entries.hasMoreElements()) {
			JarEntry entry = entries.nextElement();
			if (entry.getName().endsWith(".class")) {
				InputStream is = file.getInputStream(entry);
				BufferedInputStream bis = new BufferedInputStream(is);
				DataInputStream dis = new DataInputStream(bis);
				
				Decompiler decomp;
				try {
					decomp = new Decompiler(dis);
				} catch (IOException e) {
					continue; // a pool the reader cannot read, e.g. of a module-info.class
				} finally {
					dis.close();
				}
				
				// Check constant pool for class references (tag 7)
				for (ConstantPoolEntry cpEntry : decomp.getCp()) {
					if (cpEntry == null || cpEntry.getType() != ConstantPoolEntry.CONSTANT_Class) {
						continue;					
					}

					String toSearch = cpEntry.getString();
					// Array descriptors are reduced to their element class: "[[Ljava/lang/String;"
					// gives "java/lang/String", while primitive arrays such as "[I" have no ';'
					// and are skipped.
					if (toSearch.startsWith("[")) {
						if (!toSearch.contains(";")) {
							continue;
						}
						toSearch = toSearch.substring(toSearch.indexOf('L') + 1, toSearch.indexOf(';'));
					}
					
					if (classes.contains(toSearch)) {
						continue;
					}
					
					HashSet<String> missing = missingClasses.get(toSearch.replace('/', '.'));
					// The first reference to a class creates its set; the put below stores it, and
					// on later hits it just stores the same set again.
					if (missing == null) {
						missing = new HashSet<String>();
					}
					missing.add(jar);
					missingClasses.put(toSearch.replace('/', '.'), missing);
				}
				classes.add(decomp.getClassName().replace('/', '.'));
			}
		}

		file.close();
	}
}
