/*
 * Maps key names to fixed Carbon virtual key codes and back, using two static maps filled once in
 * a static initializer. Names are stored in uppercase, so getCode matches any case and throws for
 * an unknown name. getName returns the stored name, or KEYCODE_ followed by the decimal code when
 * none is stored.
 */
package com.selnolin.gui.utils;

import java.util.HashMap;
import java.util.Map;

/** Carbon virtual key codes <-> key names. */
public class MacKeyMap {

    private static final Map<String, Integer> nameToCode = new HashMap<>();
    private static final Map<Integer, String> codeToName = new HashMap<>();

    static {
        // Codes follow key position rather than name order; for example, 0x0A sits between V and B
        // but belongs to ISO_SECTION.
        map("A", 0x00); map("S", 0x01); map("D", 0x02); map("F", 0x03); map("H", 0x04);
        map("G", 0x05); map("Z", 0x06); map("X", 0x07); map("C", 0x08); map("V", 0x09);
        map("B", 0x0B); map("Q", 0x0C); map("W", 0x0D); map("E", 0x0E); map("R", 0x0F);
        map("Y", 0x10); map("T", 0x11); map("1", 0x12); map("2", 0x13); map("3", 0x14);
        map("4", 0x15); map("6", 0x16); map("5", 0x17); map("=", 0x18); map("9", 0x19);
        map("7", 0x1A); map("-", 0x1B); map("8", 0x1C); map("0", 0x1D); map("]", 0x1E);
        map("O", 0x1F); map("U", 0x20); map("[", 0x21); map("I", 0x22); map("P", 0x23);
        map("ENTER", 0x24); map("L", 0x25); map("J", 0x26); map("'", 0x27); map("K", 0x28);
        map(";", 0x29); map("\\", 0x2A); map(",", 0x2B); map("/", 0x2C); map("N", 0x2D);
        map("M", 0x2E); map(".", 0x2F); map("GRAVE", 0x32); map("TAB", 0x30);
        // ESC and ESCAPE share 0x35, so getName(0x35) returns ESCAPE, the name written last.
        map("SPACE", 0x31); map("BACKSPACE", 0x33); map("ESC", 0x35); map("ESCAPE", 0x35);
        map("F1", 0x7A); map("F2", 0x78); map("F3", 0x63); map("F4", 0x76); map("F5", 0x60);
        map("F6", 0x61); map("F7", 0x62); map("F8", 0x64); map("F9", 0x65); map("F10", 0x6D);
        map("F11", 0x67); map("F12", 0x6F); map("F13", 0x69); map("F14", 0x6B); map("F15", 0x71);
        map("F16", 0x6A); map("F17", 0x40); map("F18", 0x4F); map("F19", 0x50); map("F20", 0x5A);
        map("LEFT", 0x7B); map("RIGHT", 0x7C); map("DOWN", 0x7D); map("UP", 0x7E);
        map("NUM0", 0x52); map("NUM1", 0x53); map("NUM2", 0x54); map("NUM3", 0x55);
        map("NUM4", 0x56); map("NUM5", 0x57); map("NUM6", 0x58); map("NUM7", 0x59);
        map("NUM8", 0x5B); map("NUM9", 0x5C); map("NUM.", 0x41); map("NUM*", 0x43);
        map("NUM+", 0x45); map("NUMCLEAR", 0x47); map("NUM/", 0x4B); map("NUM-", 0x4E);
        map("NUMENTER", 0x4C);
        map("DELETE", 0x75); map("HOME", 0x73); map("END", 0x77);
        map("PAGE_UP", 0x74); map("PAGE_DOWN", 0x79); map("HELP", 0x72);
        // ISO-keyboard-only keys
        map("ISO_SECTION", 0x0A);
        // Shares 0x32 with GRAVE; because it is mapped later, getName(0x32) returns this name.
        map("ISO_LT_GT", 0x32);
    }

    public static int getCode(String name) {
        Integer code = nameToCode.get(name.toUpperCase());
        if (code == null)
            throw new IllegalArgumentException("Unknown macOS key: " + name);
        return code;
    }

    public static String getName(int code) {
        String name = codeToName.get(code);
        // For example, getName(0x0F) returns R, and getName(200) returns KEYCODE_200.
        return name == null ? "KEYCODE_" + code : name;
    }

    /**
     * A repeated name or code overwrites the earlier entry, so the last call for a code decides
     * its reverse name.
     */
    private static void map(String name, int code) {
        nameToCode.put(name.toUpperCase(), code);
        codeToName.put(code, name.toUpperCase());
    }
}
