/*
 * Checks that each of HypervisorType's two validity checks accepts its own kind of constant and
 * rejects another constant, the lower-case strings shown and null.
 */
package groovy.rainmaker.constants;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HypervisorTypeTest {

    @Test
    void hypervisorTypes() {
        assertTrue(HypervisorType.isValidHypervisorType(HypervisorType.ZVM));
        assertFalse(HypervisorType.isValidHypervisorType(HypervisorType.IPAS));
        // A lower-case string is rejected, so matching is case-sensitive.
        assertFalse(HypervisorType.isValidHypervisorType("zvm"));
        assertFalse(HypervisorType.isValidHypervisorType(null));
    }

    @Test
    void pureScaleTypes() {
        assertTrue(HypervisorType.isValidPureScaleType(HypervisorType.PURESCALE_POWERVM));
        assertFalse(HypervisorType.isValidPureScaleType(HypervisorType.IPAS));
        assertFalse(HypervisorType.isValidPureScaleType("purescale_powervm"));
        assertFalse(HypervisorType.isValidPureScaleType(null));
    }
}
