/*
 * Checks the lookups on PluginConstants' enums: FieldType is found by its wire name, BuildStatus
 * is parsed in any case and printed in lower case, and contains matches constant names exactly.
 */
package com.torrotro.agatha.crawlers.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrotro.agatha.crawlers.shared.PluginConstants.BuildStatus;
import com.torrotro.agatha.crawlers.shared.PluginConstants.FieldType;

import org.junit.jupiter.api.Test;

class PluginConstantsTest {

    @Test
    void fieldTypeIsFoundByItsWireName() {
        assertEquals(FieldType.MULTI_SELECT, FieldType.fromName("multiSelect"));
        // The Java constant name is not the wire name, so it finds nothing; null also gives null
        // rather than throwing.
        assertNull(FieldType.fromName("MULTI_SELECT"));
        assertNull(FieldType.fromName(null));
    }

    @Test
    void buildStatusIsReadInAnyCaseAndWrittenInLowerCase() {
        assertEquals(BuildStatus.SUCCEEDED, BuildStatus.fromString("succeeded"));
        assertEquals(BuildStatus.FAILED, BuildStatus.fromString("Failed"));
        assertNull(BuildStatus.fromString(null));
        // Unlike FieldType, an unknown status throws instead of giving null; only null input gives
        // null.
        assertThrows(IllegalArgumentException.class, () -> BuildStatus.fromString("green"));
        assertEquals("running", BuildStatus.RUNNING.toString());
    }

    @Test
    void containsMatchesConstantNamesExactly() {
        assertTrue(PluginConstants.contains(BuildStatus.class, "SKIPPED"));
        // contains is case-sensitive, unlike fromString, and null simply gives false.
        assertFalse(PluginConstants.contains(BuildStatus.class, "skipped"));
        assertFalse(PluginConstants.contains(BuildStatus.class, null));
    }
}
