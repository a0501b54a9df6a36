/*
 * Checks that parameter lookups return the mapped field or else the key itself, and null for a
 * missing key or a blank parameter.
 */
package kd.mpscmm.msbd.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class MethodParameterUtilTest {
    @Test
    void mappedFieldOrTheKeyItself() {
        String customparameter = "{\"billentry\":\"entryentity\",\"ischecktotalerror\":\"true\"}";
        assertEquals("entryentity", MethodParameterUtil.getProperytMappingValue(customparameter, "billentry"));
        assertEquals("material", MethodParameterUtil.getProperytMappingValue(customparameter, "material"));
        assertEquals("true", MethodParameterUtil.getValue(customparameter, "ischecktotalerror"));
        assertNull(MethodParameterUtil.getValue(customparameter, "ischeckpriceerror"));
    }

    @Test
    void blankParameterHasNoValues() {
        // A parameter of only spaces counts as blank.
        assertNull(MethodParameterUtil.getValue(" ", "orgfunction"));
        assertEquals("billno", MethodParameterUtil.getProperytMappingValue(null, "billno"));
    }
}
