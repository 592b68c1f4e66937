/*
 * Converts between key names and Windows virtual-key codes in both directions, using two static
 * lookup tables filled once when the class loads. getVK uppercases the name and throws for unknown
 * names, while getName never fails and falls back to a synthetic name. Letters and digits are
 * generated from their character codes, and every other key is listed explicitly.
 */
package com.selnolin.gui.utils;

import java.util.HashMap;
import java.util.Map;

public class WindowsKeyMap {

    /**
     * Name to code. Several names may share a code, as ENTER and RETURN both give 13.
     */
    private static final Map<String, Integer> nameToVk = new HashMap<>();
    /**
     * Code to name. The last put for a code wins, so only one name per code survives.
     */
    private static final Map<Integer, String> vkToName = new HashMap<>();

    static {
        // Letters
        for (char c = 'A'; c <= 'Z'; c++) {
            // The character value is the code itself, so 'A' gives 65 and 'Z' gives 90.
            int vk = c; // KeyEvent.VK_A..VK_Z
            nameToVk.put("" + c, vk);
            vkToName.put(vk, "" + c);
        }

        // Numbers 0-9
        for (char c = '0'; c <= '9'; c++) {
            // Digits follow the same rule: '0' gives 48 and '9' gives 57.
            int vk = c; // KeyEvent.VK_0..VK_9
            nameToVk.put("" + c, vk);
            vkToName.put(vk, "" + c);
        }

        // Function keys F1-F24
        nameToVk.put("F1", 112); vkToName.put(112, "F1");
        // F1 to F24 take the consecutive codes 112 to 135, so Fn maps to 111 + n.
        nameToVk.put("F2", 113); vkToName.put(113, "F2");
        nameToVk.put("F3", 114); vkToName.put(114, "F3");
        nameToVk.put("F4", 115); vkToName.put(115, "F4");
        nameToVk.put("F5", 116); vkToName.put(116, "F5");
        nameToVk.put("F6", 117); vkToName.put(117, "F6");
        nameToVk.put("F7", 118); vkToName.put(118, "F7");
        nameToVk.put("F8", 119); vkToName.put(119, "F8");
        nameToVk.put("F9", 120); vkToName.put(120, "F9");
        nameToVk.put("F10", 121); vkToName.put(121, "F10");
        nameToVk.put("F11", 122); vkToName.put(122, "F11");
        nameToVk.put("F12", 123); vkToName.put(123, "F12");
        nameToVk.put("F13", 124); vkToName.put(124, "F13");
        nameToVk.put("F14", 125); vkToName.put(125, "F14");
        nameToVk.put("F15", 126); vkToName.put(126, "F15");
        nameToVk.put("F16", 127); vkToName.put(127, "F16");
        nameToVk.put("F17", 128); vkToName.put(128, "F17");
        nameToVk.put("F18", 129); vkToName.put(129, "F18");
        nameToVk.put("F19", 130); vkToName.put(130, "F19");
        nameToVk.put("F20", 131); vkToName.put(131, "F20");
        nameToVk.put("F21", 132); vkToName.put(132, "F21");
        nameToVk.put("F22", 133); vkToName.put(133, "F22");
        nameToVk.put("F23", 134); vkToName.put(134, "F23");
        nameToVk.put("F24", 135); vkToName.put(135, "F24");

        // Modifier / control keys
        nameToVk.put("ESC", 27); vkToName.put(27, "ESC");
        nameToVk.put("TAB", 9); vkToName.put(9, "TAB");
        nameToVk.put("ENTER", 13); vkToName.put(13, "ENTER");
        // Overwrites the ENTER entry in vkToName, so getName(13) returns RETURN while getVK
        // accepts both names.
        nameToVk.put("RETURN", 13); vkToName.put(13, "RETURN");
        nameToVk.put("SPACE", 32); vkToName.put(32, "SPACE");
        nameToVk.put("BACKSPACE", 8); vkToName.put(8, "BACKSPACE");
        nameToVk.put("DELETE", 46); vkToName.put(46, "DELETE");
        nameToVk.put("INSERT", 45); vkToName.put(45, "INSERT");

        // Navigation
        nameToVk.put("LEFT", 37); vkToName.put(37, "LEFT");
        nameToVk.put("UP", 38); vkToName.put(38, "UP");
        nameToVk.put("RIGHT", 39); vkToName.put(39, "RIGHT");
        nameToVk.put("DOWN", 40); vkToName.put(40, "DOWN");
        nameToVk.put("HOME", 36); vkToName.put(36, "HOME");
        nameToVk.put("END", 35); vkToName.put(35, "END");
        nameToVk.put("PAGE_UP", 33); vkToName.put(33, "PAGE_UP");
        nameToVk.put("PAGE_DOWN", 34); vkToName.put(34, "PAGE_DOWN");

        // Numpad
        nameToVk.put("NUM0", 96); vkToName.put(96, "NUM0");
        // NUM0 to NUM9 run from 96 to 105, so NUMn maps to 96 + n.
        nameToVk.put("NUM1", 97); vkToName.put(97, "NUM1");
        nameToVk.put("NUM2", 98); vkToName.put(98, "NUM2");
        nameToVk.put("NUM3", 99); vkToName.put(99, "NUM3");
        nameToVk.put("NUM4", 100); vkToName.put(100, "NUM4");
        nameToVk.put("NUM5", 101); vkToName.put(101, "NUM5");
        nameToVk.put("NUM6", 102); vkToName.put(102, "NUM6");
        nameToVk.put("NUM7", 103); vkToName.put(103, "NUM7");
        nameToVk.put("NUM8", 104); vkToName.put(104, "NUM8");
        nameToVk.put("NUM9", 105); vkToName.put(105, "NUM9");
        nameToVk.put("NUM*", 106); vkToName.put(106, "NUM*");
        nameToVk.put("NUM+", 107); vkToName.put(107, "NUM+");
        // 108 has no entry, so getName(108) returns the fallback VK_108.
        nameToVk.put("NUM-", 109); vkToName.put(109, "NUM-");
        nameToVk.put("NUM.", 110); vkToName.put(110, "NUM.");
        nameToVk.put("NUM/", 111); vkToName.put(111, "NUM/");

        // Other common
        nameToVk.put("PRINTSCREEN", 44); vkToName.put(44, "PRINTSCREEN");
        nameToVk.put("SCROLL_LOCK", 145); vkToName.put(145, "SCROLL_LOCK");
        nameToVk.put("PAUSE", 19); vkToName.put(19, "PAUSE");
        nameToVk.put("WIN", 91); vkToName.put(91, "WIN");
        nameToVk.put("MENU", 93); vkToName.put(93, "MENU");

        // OEM symbol keys
        nameToVk.put("OEM_1", 186); vkToName.put(186, "OEM_1"); // ';:'
        nameToVk.put("OEM_PLUS", 187); vkToName.put(187, "OEM_PLUS"); // '=+'
        nameToVk.put("OEM_COMMA", 188); vkToName.put(188, "OEM_COMMA"); // ','
        nameToVk.put("OEM_MINUS", 189); vkToName.put(189, "OEM_MINUS"); // '-'
        nameToVk.put("OEM_PERIOD", 190); vkToName.put(190, "OEM_PERIOD"); // '.'
        nameToVk.put("OEM_2", 191); vkToName.put(191, "OEM_2"); // '/?'
        nameToVk.put("OEM_3", 192); vkToName.put(192, "OEM_3"); // '`~'
        nameToVk.put("OEM_4", 219); vkToName.put(219, "OEM_4"); // '[{'
        nameToVk.put("OEM_5", 220); vkToName.put(220, "OEM_5"); // '\|'
        nameToVk.put("OEM_6", 221); vkToName.put(221, "OEM_6"); // ']}'
        nameToVk.put("OEM_7", 222); vkToName.put(222, "OEM_7"); // '"'
        nameToVk.put("OEM_8", 223); vkToName.put(223, "OEM_8");
    }

    /**
     * Lookup VK code from a string name (case-insensitive, supports aliases).
     */
    public static int getVK(String name) {
        // Keys are stored in upper case, so "f5" and "F5" both find 116. A null name throws
        // NullPointerException from toUpperCase.
        Integer v = nameToVk.get(name.toUpperCase());
        if (v == null) {
            throw new IllegalArgumentException("Unknown key: " + name);
        }
        // The null case has already thrown, so unboxing here always has a value.
        return v;
    }

    /**
     * Lookup string name from a VK code.
     */
    public static String getName(int vk) {
        // Stored names are all upper case and match the keys getVK looks up, so getVK(getName(vk))
        // returns vk for every mapped code.
        String n = vkToName.get(vk);
        if (n == null) {
            // An unknown code such as 300 yields "VK_300" instead of null, so callers always get a
            // displayable name.
            return "VK_" + vk; // fallback if not in map
        }
        return n;
    }
}
