/*
 * Lists the three kinds of editor content, each tied to an icon loaded once through
 * ImageRepository when the enum is initialised. getIcon always returns that same instance, and the
 * description is only passed to the repository.
 */
package com.sap.jvm.debugging.ui.swing.source;

import com.sap.jvm.debugging.ui.swing.icons.IconKeys;
import com.sap.jvm.debugging.ui.swing.icons.ImageRepository;

import javax.swing.Icon;

/**
 * Editor types
 */
public enum EditorType {

    SOURCE(IconKeys.ICON_JAVA_FILE, "source code"),
    DECOMPILED_SOURCE(IconKeys.ICON_DECOMPILED_CODE, "decompiled code"),
    DISASSEMBLED_SOURCE(IconKeys.ICON_DISASSEMBLY, "disassmbled code");

    private final Icon icon;

    @SuppressWarnings("synthetic-access")
    private EditorType( final String key, final String description ) {
        this.icon = ImageRepository.getImage( key, description );
    }

    public Icon getIcon() {
        return icon;
    }

}
