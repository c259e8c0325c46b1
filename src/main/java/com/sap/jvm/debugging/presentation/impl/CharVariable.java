package com.sap.jvm.debugging.presentation.impl;

import com.sap.jvm.debugging.presentation.VisibilityType;
import com.sap.jvm.debugging.types.ValueFactory;
import com.sap.jvm.debugging.types.ValueHandle;
import com.sap.jvm.jdi.Mirror;

/**
 * A 16-bit character.
 */
public final class CharVariable extends PrimitiveVariable {

    private final char value;

    /**
     * Creates a new immutable char variable with the given information.
     * 
     * @param name the name of the variable
     * @param value the value of the variable
     * @param isStatic true if the variable is static
     * @param isFinal true if the variable is final
     */
    public CharVariable(final String name, final char value, final boolean isStatic, final boolean isFinal, final VisibilityType visibility) {
        super(name, isStatic, isFinal, visibility);

        this.value = value;
    }

    /** 
     * @see Variable#getValue()
     */
    @Override
    public String getValue() {
        // Printability decides between the literal character and an escaped form.
        if (isPrintableCharacter()) {
            return Character.toString(value);
        } else {
            switch (value) {
                case 8:
                    return "\\b";
                case 9:
                    return "\\t";
                case 10:
                    return "\\n";
                case 12:
                    return "\\f";
                case 13:
                    return "\\r";
                default:
                    return "\\u" + Integer.toHexString(0x10000 | value).substring(1);
            }
        }
    }

    /**
     * @see PrimitiveVariable#parse(Mirror, String)
     */
    public ValueHandle parse(final Mirror mirror, final String string) {
        // A single character is taken literally, even a lone backslash.
        if (string.length() == 1) {
            return ValueFactory.create(string.charAt(0));
        } else {
            if (string.length() > 1 && string.charAt(0) == '\\') {
                // Apart from 'u', only the character after the backslash is examined; anything
                // after it is not checked.
                switch (string.charAt(1)) {
                    case 'b':
                        return ValueFactory.create((char) 8);
                    case 't':
                        return ValueFactory.create((char) 9);
                    case 'n':
                        return ValueFactory.create((char) 10);
                    case 'f':
                        return ValueFactory.create((char) 12);
                    case 'r':
                        return ValueFactory.create((char) 13);
                    case 'u':
                        final String hexValue = string.substring(2);
                        
                        if (hexValue.trim().length() == 0 || hexValue.length() > 4) {
                            throw new IllegalArgumentException("Character string invalid: " + string);
                        }
                        
                        return ValueFactory.create((char) Integer.parseInt(hexValue, 16));
                    default:
                        throw new IllegalArgumentException("Character string invalid: " + string);
                }
            } else {
                throw new IllegalArgumentException("Character string invalid: " + string);
            }
        }
    }
    
    /**
     * Determines whether a character is necessarily printable in a character stream.
     * 
     * @return false, if it certainly not printable
     */
    private boolean isPrintableCharacter() {
        // unknown characters do NOT belong to a unicode block AND 
        // are definitely non-printable.
        final Character.UnicodeBlock block = Character.UnicodeBlock.of(value);
        // Not printable: 0xFFFF, characters in no Unicode block, characters in the Specials block,
        // and ISO control characters. For example, a tab is an ISO control character, so getValue
        // shows it as "\t".
        return (value != 0xFFFF) && (block != null && block != Character.UnicodeBlock.SPECIALS && !Character.isISOControl(value));
    }
    
    /** 
     * @see PrimitiveVariable#getDeclaredTypeName()
     */
    public String getDeclaredTypeName() {
        return char.class.getName();
    }

}
