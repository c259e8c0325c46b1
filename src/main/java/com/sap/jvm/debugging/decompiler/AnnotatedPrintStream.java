/*
 * A PrintStream that keeps what is printed as text lines, for a disassembly or decompiled code.
 * Besides the lines it holds annotations: the key "<context>:<bci>" maps an instruction of the
 * method named by the current context to the index of the line that shows it, so that a frontend
 * can go from a bci to a line and back.
 */
package com.sap.jvm.debugging.decompiler;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnotatedPrintStream extends PrintStream {
	private final Map<String, Integer> annotations = new HashMap<String, Integer>();
	private String context;
	/**
	 * The line at which the current context was set; a bci with no annotation to copy maps to it.
	 */
	private int contextLine;

	/**
	 * @param title the first context
	 * @param internalId not kept: no caller reads it back
	 */
	public AnnotatedPrintStream(String title, long internalId) {
		super(new LineBuffer(), true, StandardCharsets.UTF_8);
		this.context = title;
	}

	public String getContext() {
		return context;
	}

	/**
	 * Starts a new context, usually a method's fully qualified name; later annotations are keyed
	 * by it.
	 */
	public void setContext(String context) {
		this.context = context;
		this.contextLine = getLineNumber();
	}

	/**
	 * @return the index of the line printed next (or being printed), counted from 0
	 */
	private int getLineNumber() {
		flush();
		return ((LineBuffer)out).lines.size();
	}

	/**
	 * Maps the given bci of the current context to the current line, unless it is mapped already.
	 */
	public void setAnnotation(int bci) {
		if (bci >= 0) {
			annotations.putIfAbsent(context + ":" + bci, getLineNumber());
		}
	}

	/**
	 * Maps toBci to the line of fromBci, or to the context's first line if fromBci has none
	 * (fromBci may be -1).
	 */
	public void duplicateAnnotation(int fromBci, int toBci) {
		Integer line = annotations.get(context + ":" + fromBci);
		annotations.put(context + ":" + toBci, line != null ? line : contextLine);
	}

	/**
	 * Keys are "context:bci", values line indexes into getLines().
	 */
	public Map<String, Integer> getAnnotations() {
		return annotations;
	}

	/**
	 * @return the printed text as lines without line separators; an unfinished last line is
	 *         included
	 */
	public String[] getLines() {
		flush();
		LineBuffer buffer = (LineBuffer)out;
		List<String> result = new ArrayList<String>(buffer.lines);
		if (buffer.size() > 0) {
			result.add(buffer.toString(StandardCharsets.UTF_8));
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Collects bytes up to each line feed and stores them as one line.
	 */
	private static class LineBuffer extends ByteArrayOutputStream {
		private final List<String> lines = new ArrayList<String>();

		@Override
		public synchronized void write(int b) {
			if (b == '\n') {
				String line = toString(StandardCharsets.UTF_8);
				lines.add(line.endsWith("\r") ? line.substring(0, line.length() - 1) : line);
				reset();
			} else {
				super.write(b);
			}
		}

		@Override
		public synchronized void write(byte[] b, int off, int len) {
			for (int i = off; i < off + len; i++) {
				write(b[i]);
			}
		}
	}
}
