/*
 * Groups enums for field types, build statuses and pull request states, plus a generic check of
 * whether a string names a constant of an enum. FieldType maps its external names to constants
 * through a lookup map built once when the enum loads, and BuildStatus converts to and from
 * lowercase names.
 */
package com.torrotro.agatha.crawlers.shared;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class PluginConstants {

    public enum FieldType implements Serializable {

        STRING_NOT_ANALYZED("stringNotAnalyzed"),
        DOUBLE("double"),
        LONG("long"),
        MULTI_SELECT("multiSelect");


        /**
         * Filled by the static block below after every constant exists, then made unmodifiable.
         * fromName("multiSelect") gives MULTI_SELECT, while fromName("MULTI_SELECT") gives null.
         */
        private static Map<String, FieldType> byName;

        static {
            Map<String, FieldType> map = new HashMap<>();
            for (FieldType type : FieldType.values()) {
                map.put(type.getName(), type);
            }
            FieldType.byName = Collections.unmodifiableMap(map);
        }

        public static FieldType fromName(final String name) {
            return byName.get(name);
        }

        private String name;

        FieldType(final String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }

    public enum BuildStatus {
        SUCCEEDED, FAILED, RUNNING, UNKNOWN, SKIPPED, PLANNED;

        @Override
        public String toString() {
            // For example, SUCCEEDED prints as "succeeded", and fromString uppercases that text to
            // get SUCCEEDED back.
            return this.name().toLowerCase();
        }

        public static BuildStatus fromString(String value) {
            // A null value gives null; unknown names throw IllegalArgumentException.
            return value == null ? null : BuildStatus.valueOf(value.toUpperCase());
        }
    }

    public enum PullRequestState {

        OPEN, MERGED, REJECTED, DECLINED;

        private static PullRequestState forName(String name) {
            return PullRequestState.valueOf(name.toUpperCase());
        }
    }

    /**
     * Enum.valueOf throws on a null or unknown name, and the catch turns that into false. No case
     * change is done, so contains(BuildStatus.class, "FAILED") is true but "failed" is false.
     */
    public static <E extends Enum<E>> boolean contains(Class<E> _enumClass, String value) {
        try {
            return EnumSet.allOf(_enumClass).contains(Enum.valueOf(_enumClass, value));
        } catch (Exception e) {
            return false;
        }
    }
}
