/*
 * Holds window-class matching rules, each a name plus a comparison method, read from JSON with
 * Jackson. loadRoomWindowClassMatchers turns a JSON array of objects with name and method fields
 * into a list, and returns null if parsing fails. isWindowClassMatched lowercases the class name
 * and each rule name, then returns true at the first rule whose comparison succeeds, optionally
 * logging every check.
 */
package com.selnolin.x3.gui.monitoring.common;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selnolin.x3.server.utils.SelnolinUtils;

import java.io.IOException;
import java.util.List;

public class RoomWindowClassMatcher {

    /**
     * Compared after lowercasing, so matching ignores case; a null name throws when a list
     * containing this rule is checked.
     */
    private String name;
    /**
     * A null method throws in the switch of isWindowClassMatched.
     */
    private Method method;

    /**
     * The no-argument constructor plus setters let Jackson build instances from JSON objects.
     */
    public RoomWindowClassMatcher() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Method getMethod() {
        return method;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    @Override
    public String toString() {
        return "RoomWindowMatcher{" +
                "name='" + name + '\'' +
                ", method=" + method +
                '}';
    }

    /**
     * JSON method values are mapped to these constants by their exact names, for example
     * "STARTS_WITH".
     */
    public static enum Method {
        EQUALS, STARTS_WITH, ENDS_WITH, CONTAINS
    }

    public static List<RoomWindowClassMatcher> loadRoomWindowClassMatchers(String json) {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // Extra JSON fields are skipped instead of failing the whole list.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            return objectMapper.readValue(json, new TypeReference<List<RoomWindowClassMatcher>>() {
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Callers must check for null before passing the result to isWindowClassMatched, which
        // iterates the list.
        return null;
    }

    public static boolean isWindowClassMatched(List<RoomWindowClassMatcher> matchers, final String _windowClassName) {
        // Same check with debug logging off.
        return isWindowClassMatched(matchers, _windowClassName, false);
    }

    public static boolean isWindowClassMatched(List<RoomWindowClassMatcher> matchers,
            final String _windowClassName, boolean debug) {
        boolean matched = false;
        // Example: "Qt5QWindowIcon" becomes "qt5qwindowicon", so a rule named "QT5" with
        // STARTS_WITH matches.
        final String windowClassName = _windowClassName.toLowerCase();
        if (debug) {
            SelnolinUtils.debug("-------------------");
        }
        // An empty list leaves matched false, so the result is false.
        for (RoomWindowClassMatcher matcher : matchers) {
            String name = matcher.getName().toLowerCase();
            if (debug) {
                SelnolinUtils.debug("checking for " + windowClassName + " : " + name + ", " + matcher.getMethod().name());
            }
            switch (matcher.getMethod()) {
                case EQUALS:
                    if (windowClassName.equals(name)) {
                        matched = true;
                        if (debug) {
                            SelnolinUtils.debug("EQUALS for " + windowClassName + " : " + name);
                        }
                    }
                    break;
                case CONTAINS:
                    if (windowClassName.contains(name)) {
                        matched = true;
                        if (debug) {
                            SelnolinUtils.debug("CONTAINS for " + windowClassName + " : " + name);
                        }
                    }
                    break;
                case STARTS_WITH:
                    if (windowClassName.startsWith(name)) {
                        matched = true;
                        if (debug) {
                            SelnolinUtils.debug("STARTS_WITH for " + windowClassName + " : " + name);
                        }
                    }
                    break;
                case ENDS_WITH:
                    if (windowClassName.endsWith(name)) {
                        matched = true;
                        if (debug) {
                            SelnolinUtils.debug("ENDS_WITH for " + windowClassName + " : " + name);
                        }
                    }
                    break;
            }
            // Stops at the first match; later rules are neither evaluated nor logged.
            if (matched) {
                break;
            }
        }
        if (debug) {
            SelnolinUtils.debug("CHECKING for " + windowClassName + " : " + matched);
        }
        return matched;
    }
}
