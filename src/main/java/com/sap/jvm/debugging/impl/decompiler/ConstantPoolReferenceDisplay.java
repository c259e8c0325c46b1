/*
 * Command-line tool that prints, one per line, the class names referenced by classes in the given
 * jars but defined in none of them. main gathers two sets over all jars through addReferences,
 * subtracts the defined names from the referenced ones and prints the rest sorted
 * case-insensitively.
 */
package com.sap.jvm.debugging.impl.decompiler;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Java class to display the class references of all classes in
 * a number of jars that are not defined in these jars.
 */
public class ConstantPoolReferenceDisplay {
    public static void main(String[] args) throws Exception {
        // With no jar argument it prints a usage line and exits.
        if (args.length == 0) {
            System.out.println("ConstantPoolReferenceDisplay <jar> [<jar> ...]");
            return;
        }
        
        // References of all classes
        HashSet<String> references = new HashSet<>();
        
        // Class names of all classes (to be removed from references)
        HashSet<String> classes = new HashSet<>();
        
        for (String jar : args) {
            addReferences(references, classes, jar);
        }
        
        // References to a class is not "missing" if the
        // class is found
        for (String clazz : classes) {
            // Removal runs after every jar is read, so a class defined in a later jar still
            // cancels a reference from an earlier one.
            references.remove(clazz);
        }
        
        ArrayList<String> result = new ArrayList<>(references);
        Collections.sort(result, String.CASE_INSENSITIVE_ORDER);
        for (String clazz : result) {
            System.out.println(clazz);
        }
    }

    /**
     * For each .class entry it parses the class, adds the source-form name of every Class constant
     * and records the class's own name.
     */
    private static void addReferences(HashSet<String> references, HashSet<String> classes, String jar) throws Exception {
        JarFile file = new JarFile(jar);
        Enumeration<JarEntry> it = file.entries();
        while (it.hasMoreElements()) {
            JarEntry entry = it.nextElement();
            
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
                
                for (ConstantPoolEntry cpEntry : decomp.getCp()) {
                    // Null slots in the pool array are skipped; getExternalClass reads the
                    // resolved string, so these entries must already be resolved.
                    // An array counts as its element class, an array of primitives not at all.
                    if (cpEntry != null && cpEntry.getType() == ConstantPoolEntry.CONSTANT_Class && !cpEntry.getString().matches("\\[+[^L].*")) {
                        references.add(cpEntry.getExternalClass().replace("[]", ""));
                    }
                }
                
                // Stored in dotted form so it can match the names in references.
                classes.add(decomp.getClassName().replace('/', '.'));
            }
        }
        file.close();
    }
}
