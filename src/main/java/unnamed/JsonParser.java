/*
 * Parses JSON bytes into nested Hashtables, Vectors and Strings, starting from readValue with the
 * first character already read. Every reader shares one position. Each nextChar call decodes UTF-8
 * and records where that character began, so readNumber can step back one character. Numbers, true
 * and false stay as strings, and null becomes the empty string.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import multime.MultiME;

public final class JsonParser {
    byte[] data;
    int position = 0;
    /**
     * Start of the last character returned by nextChar; readNumber uses it to unread that
     * character.
     */
    private int markedPosition = 0;

    private byte nextByte() {
        return this.data[this.position++];
    }

    // Decodes one UTF-8 character; sequences longer than three bytes become '?'.
    final char nextChar() {
        this.markedPosition = this.position;
        byte b = this.nextByte();
        if(b >= 0) {
            return (char)b;
        } else if((b & 224) == 192) {
            // For example, bytes C3 A9 give (0x03 << 6) | 0x29 = 0xE9, which is 'é'.
            return (char)((b & 63) << 6 | 63 & this.nextByte());
        } else if((b & 240) == 224) {
            return (char)((b & 31) << 12 | (63 & this.nextByte()) << 6 | 63 & this.nextByte());
        } else {
            byte len = 0;
            if((b & 248) == 240) {
                len = 3;
            } else if((b & 252) == 248) {
                len = 4;
            } else if((b & 254) == 252) {
                len = 5;
            }

            // The continuation bytes are skipped, so the next read starts at the following
            // character.
            for(int i = len; i > 0; --i) {
                this.nextByte();
            }

            return '?';
        }
    }

    private String readNumber(char ch) {
        StringBuffer sb = new StringBuffer();

        while(Character.isDigit(ch)) {
            sb.append(ch);
            ch = this.nextChar();
        }

        // The first non-digit was already consumed by nextChar, so the position returns to where
        // it began for the caller to read again.
        this.position = this.markedPosition;
        return sb.toString();
    }

    private Hashtable readObject() {
        Hashtable hash = new Hashtable();
        char nextChar = this.nextChar();

        while('}' != nextChar) {
            // Each entry reads a key, skips the ':' with one nextChar, then reads the value; no
            // whitespace between tokens is expected.
            Object key = this.readValue(nextChar);
            this.nextChar();
            Object value = this.readValue(this.nextChar());
            hash.put(key, value);
            nextChar = this.nextChar();
            if(',' == nextChar) {
                nextChar = this.nextChar();
            }
        }

        return hash;
    }

    private Vector readArray() {
        Vector array = new Vector();
        char nextChar = this.nextChar();

        while(']' != nextChar) {
            array.addElement(this.readValue(nextChar));
            nextChar = this.nextChar();
            if(',' == nextChar) {
                nextChar = this.nextChar();
            }
        }

        return array;
    }

    final Object readValue(char ch) {
        if('"' == ch) {
            char endChar = ch;
            StringBuffer sb = new StringBuffer();

            for(ch = this.nextChar(); endChar != ch; ch = this.nextChar()) {
                // A backslash makes the next character literal, so an escaped quote does not end
                // the string.
                if('\\' == ch) {
                    ch = this.nextChar();
                }

                sb.append(ch);
            }

            return sb.toString();
        } else if('{' == ch) {
            return this.readObject();
        } else if('[' == ch) {
            return this.readArray();
        } else if('n' == ch) {
            // Skips the remaining three letters of null.
            this.nextChar();
            this.nextChar();
            this.nextChar();
            return "";
        } else if('t' == ch || 'f' == ch) {
            String literal = 't' == ch ? "true" : "false";
            // ch was already consumed, so the position moves past the remaining 3 or 4 letters;
            // 'false' advances it by 4.
            this.position += literal.length() - 1;
            return literal;
        } else {
            return this.readNumber(ch);
        }
    }

    static {
        MultiME.classLoaded("fx");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("fx");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
