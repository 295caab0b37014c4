/*
 * Defines the hypervisor type names as string constants and checks a string against them. Both
 * checks use an exact, case-sensitive match against a fixed array.
 */
package groovy.rainmaker.constants;

public class HypervisorType {
    public static final String ESX = "ESX";
    public static final String ZVM = "zVM";
    public static final String POWERVM = "PowerVM";
    public static final String POWERVM_WPAR = "PowerVM_WPAR";
    public static final String HSLT = "HSLT";
    public static final String IPAS = "IPAS";
    public static final String PURESCALE_POWERVM = "PureScale_PowerVM";

    /**
     * IPAS and VM_ESX are not in this array, so isValidHypervisorType returns false for them.
     */
    public static final String[] validHypervisorTypes = {ESX, ZVM, POWERVM, POWERVM_WPAR, HSLT, PURESCALE_POWERVM};

    public static final String[] validPureScaleTypes = {PURESCALE_POWERVM};
    public static final String VM_ESX = "VMware-ESXi";

    /**
     * A null argument returns false, because equals is called on each array entry and never on the
     * argument.
     */
    public static boolean isValidHypervisorType(String type) {
        for (String validType : validHypervisorTypes) {
            if (validType.equals(type)) {
                return true;
            }
        }

        return false;
    }
    public static boolean isValidPureScaleType(String type) {
        for (String validType : validPureScaleTypes) {
            if (validType.equals(type)) {
                return true;
            }
        }

        return false;
    }
}
