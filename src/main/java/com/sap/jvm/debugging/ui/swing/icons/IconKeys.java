/*
 * Holds the resource path strings used as keys when asking ImageRepository.getImage for an icon,
 * as AboutDialog and EditorType do with a key plus a description. Each value is a relative path
 * under resources/ including its file extension, so a key names the exact file to load. As String
 * interface constants, the values are compile-time constants copied into each class that uses
 * them. A changed path therefore only takes effect in classes recompiled against the new value.
 */
package com.sap.jvm.debugging.ui.swing.icons;

/**
 * Icon key values.
 */
public interface IconKeys {

    /**
     * The keys mix .gif and .png files. Because the extension is part of the key, changing an
     * image's format means changing its constant as well.
     */
    public static final String ICON_ARROW_DOWN = "resources/arrow_down.gif";
    public static final String ICON_ARROW_UP = "resources/arrow_up.gif";
    public static final String ICON_BACK = "resources/back.gif";
    public static final String ICON_BREAKPOINT = "resources/breakpoint.gif";
    public static final String ICON_BREAKPOINTS = "resources/breakpoints.gif";
    public static final String ICON_CHANGE = "resources/change.gif";
    public static final String ICON_CLASS = "resources/class.gif";
    public static final String ICON_CLUSTER = "resources/cluster.gif";
    /**
     * Four debugger images share one base name and differ in size suffix or format. AboutDialog
     * uses ICON_DEBUGGER_BIG, the .png without a size suffix.
     */
    public static final String ICON_DEBUGGER_SMALL = "resources/debugger.gif";
    public static final String ICON_DEBUGGER_32 = "resources/debugger-32.png";
    public static final String ICON_DEBUGGER_48 = "resources/debugger-48.png";
    public static final String ICON_DEBUGGER_BIG = "resources/debugger.png";
    public static final String ICON_DEC_CANCELED = "resources/dec_canceled.gif";
    public static final String ICON_DEC_DEBUG = "resources/dec_debug.gif";
    public static final String ICON_DEC_WARNING = "resources/dec_warning.gif";
    public static final String ICON_DECOMPILED_CODE = "resources/decompiled_code.gif";
    public static final String ICON_DEFAULT_CONFIG = "resources/default_config.gif";
    public static final String ICON_DETAIL_FORMATTER = "resources/detail_formatter.gif";
    public static final String ICON_DIR = "resources/dir.gif";
    /**
     * EditorType.DISASSEMBLED_SOURCE loads its icon from this key.
     */
    public static final String ICON_DISASSEMBLY = "resources/disassembly.gif";
    public static final String ICON_DISCONNECT = "resources/disconnect.gif";
    public static final String ICON_EDIT_SOURCE = "resources/edit_source.gif";
    public static final String ICON_EXCEPTION = "resources/exception.gif";
    public static final String ICON_EXPORT = "resources/export.gif";
    public static final String ICON_EXPRESSIONS = "resources/expressions.gif";
    public static final String ICON_FIELD = "resources/field.gif";
    /**
     * The file is small_field.png, so the constant name and the file name put the size word in
     * different positions. Search by value, not by name, when renaming the file.
     */
    public static final String ICON_FIELD_SMALL = "resources/small_field.png";
    public static final String ICON_FOLDER = "resources/folder.gif";
    public static final String ICON_FOLDERS = "resources/folders.png";
    public static final String ICON_FORWARD = "resources/forward.gif";
    public static final String ICON_HIT_COUNT = "resources/hit_count.gif";
    /**
     * The two ignore-breakpoint keys differ in format: the plain one is a .gif and the location
     * variant a .png.
     */
    public static final String ICON_IGNORE_BREAKPOINT = "resources/ignore_breakpoint.gif";
    public static final String ICON_IGNORE_BREAKPOINT_LOCATION = "resources/ignore_breakpoint_location.png";
    public static final String ICON_IMPORT = "resources/import.gif";
    public static final String ICON_JAVA_ARGS = "resources/java_args.gif";
    /**
     * EditorType.SOURCE loads its icon from this key.
     */
    public static final String ICON_JAVA_FILE = "resources/java_file.gif";
    public static final String ICON_LOGGING = "resources/logging.gif";
    public static final String ICON_LOGICAL_STRUCTURE = "resources/logical_structure.gif";
    public static final String ICON_LOGICAL_STRUCTURE_ADD = "resources/logical_structure_add.gif";
    public static final String ICON_LOGICAL_STRUCTURE_REMOVE = "resources/logical_structure_remove.gif";
    public static final String ICON_MONITOR_OWNED = "resources/monitor_owned.gif";
    public static final String ICON_MONITOR_CONTENDED = "resources/monitor_contended.gif";
    public static final String ICON_MONITORS = "resources/monitors.gif";
    public static final String ICON_MORE_OPTIONS = "resources/more_options.png";
    public static final String ICON_NEXT = "resources/next.png";
    /**
     * The overlay_ keys form one family by file-name prefix. ICON_OVERLAY_BCI is the one whose
     * file name, overlay_byte_code_index.gif, does not match its constant name.
     */
    public static final String ICON_OVERLAY_ABSTRACT = "resources/overlay_abstract.gif";
    public static final String ICON_OVERLAY_ADD = "resources/overlay_add.gif";
    public static final String ICON_OVERLAY_BCI = "resources/overlay_byte_code_index.gif";
    public static final String ICON_OVERLAY_CONDITION = "resources/overlay_condition.gif";
    public static final String ICON_OVERLAY_DELTA = "resources/overlay_delta.gif";
    public static final String ICON_OVERLAY_ENTRY = "resources/overlay_entry.gif";
    public static final String ICON_OVERLAY_EXIT = "resources/overlay_exit.gif";
    public static final String ICON_OVERLAY_FINAL = "resources/overlay_final.gif";
    public static final String ICON_OVERLAY_REMOVE = "resources/overlay_remove.gif";
    public static final String ICON_OVERLAY_REPLACE = "resources/overlay_replace.gif";
    public static final String ICON_OVERLAY_STATIC = "resources/overlay_static.gif";
    public static final String ICON_OVERLAY_TYPE = "resources/overlay_type.gif";
    public static final String ICON_REFRESH = "resources/refresh.gif";
    public static final String ICON_REMOVE = "resources/remove.gif";
    /**
     * The grey remove keys are separate from ICON_REMOVE, and each one names its own file.
     */
    public static final String ICON_REMOVE_GREY = "resources/remove_grey.gif";
    public static final String ICON_REMOVE_GREY_ALL = "resources/remove_grey_all.gif";
    public static final String ICON_RESUME = "resources/resume.gif";
    /**
     * ICON_RETURN_VALUE and ICON_RETURN_VALUES_OPTIONS differ by a plural in both the constant and
     * the file name, so copy the exact spelling when referencing them.
     */
    public static final String ICON_RETURN_VALUE = "resources/return_value.png";
    public static final String ICON_RETURN_VALUES_OPTIONS = "resources/return_values_options.png";
    public static final String ICON_SOURCE_LOOKUP = "resources/source_lookup.gif";
    /**
     * The file stackframe.gif has no underscore, unlike the constant name.
     */
    public static final String ICON_STACK_FRAME = "resources/stackframe.gif";
    public static final String ICON_STEP_INTO = "resources/step_into.gif";
    public static final String ICON_STEP_MIN = "resources/step_min.gif";
    public static final String ICON_STEP_OUT = "resources/step_out.gif";
    public static final String ICON_STEP_OVER = "resources/step_over.gif";
    public static final String ICON_SUSPEND = "resources/suspend.gif";
    public static final String ICON_SUSPENSION_TYPE = "resources/suspension_type.gif";
    public static final String ICON_SYNTHETICS = "resources/synthetics.gif";
    public static final String ICON_SYSTEM_THREAD = "resources/system_thread.gif";
    public static final String ICON_TERMINATE = "resources/terminate.gif";
    public static final String ICON_THREAD_RUNNING = "resources/thread_running.gif"; 
    public static final String ICON_THREAD_SUSPENDED = "resources/thread_suspended.gif"; 
    public static final String ICON_THREADS = "resources/threads.gif";
    /**
     * The variable keys follow a variable_ file-name pattern, with one file per constant suffix.
     */
    public static final String ICON_VARIABLE_DEFAULT = "resources/variable_default.gif";
    public static final String ICON_VARIABLE_EXPRESSION = "resources/variable_expression.gif";
    public static final String ICON_VARIABLE_LOCAL = "resources/variable_local.gif";
    public static final String ICON_VARIABLE_PRIVATE = "resources/variable_private.gif";
    public static final String ICON_VARIABLE_PROTECTED = "resources/variable_protected.gif";
    public static final String ICON_VARIABLE_PUBLIC = "resources/variable_public.gif";
    public static final String ICON_VARIABLES = "resources/variables.gif";
    public static final String ICON_VM = "resources/vm.gif";
    public static final String ICON_VM_ARGS = "resources/vm_args.gif";
    /**
     * The three watchpoint keys share one base name, with _read and _write suffixes for the two
     * variants.
     */
    public static final String ICON_WATCHPOINT = "resources/watchpoint.gif";
    public static final String ICON_WATCHPOINT_READ = "resources/watchpoint_read.gif";
    public static final String ICON_WATCHPOINT_WRITE = "resources/watchpoint_write.gif";
    public static final String ICON_ZIP_FILE = "resources/zip_file.gif";
}
