/*
 * Defines the status codes as string constants, each a distinct "RM01" code; no two names share a
 * value. The declaration order does not follow numeric order, and RM01063 to RM01068 have no
 * constant here. A new status therefore needs its value checked against the whole list, not just
 * the last line.
 */
package groovy.rainmaker.constants;

/**
 * <p>List of all the status codes</p>
 * <code>public static final String ENDPOINT = "RM01XYZ"</code>
 */
public class Status {

    /**
     * These are compile-time constants, so Java inlines their values into any class that reads
     * them; a changed value only reaches such a class once that class is recompiled too.
     */
    public static final String INITIALIZING         = "RM01000";
    public static final String DEFINED              = "RM01001";
    public static final String PROCESSING           = "RM01002";
    public static final String TRANSFERING          = "RM01003";
    public static final String TRANSFERED           = "RM01004";
    public static final String STARTING             = "RM01005";
    public static final String STARTED              = "RM01006";
    public static final String PAUSED               = "RM01007";
    public static final String QUIESCING            = "RM01008";
    public static final String QUIESCED             = "RM01009";
    public static final String STOPPING             = "RM01010";
    public static final String STOPPED              = "RM01011";
    public static final String COMPLETED            = "RM01012";
    public static final String FAILED               = "RM01013";
    public static final String TRANSFER_FAILED      = "RM01014";
    public static final String TIMEOUT_FAILED       = "RM01015";
    public static final String ACTIVE               = "RM01016";
    public static final String INACTIVE             = "RM01017";
    public static final String PACKAGING            = "RM01018";
    public static final String UNPACKAGING          = "RM01019";
    public static final String SNAPSHOT             = "RM01020";
    public static final String DISCONNECTED         = "RM01021";
    /**
     * ARCHIVED sits among the early codes but carries RM01058, which in numeric order follows
     * LICENSE_NOT_ACCEPTED at RM01057.
     */
    public static final String ARCHIVED             = "RM01058";
    public static final String REGISTERED           = "RM01022";
    public static final String UNREGISTERED         = "RM01023";
    public static final String DELETING             = "RM01024";
    public static final String MAINTENANCE          = "RM01025";
    public static final String EXPORTING            = "RM01026";
    public static final String DRAFT                = "RM01027";
    public static final String PUBLISHED            = "RM01028";
    public static final String CAPTURING            = "RM01029";
    public static final String CAPTURED             = "RM01030";
    public static final String PAUSING              = "RM01031";
    public static final String RESUMING             = "RM01032";
    public static final String RESETTING            = "RM01033";
    public static final String RESET                = "RM01034";
    public static final String QUEUEING             = "RM01035";
    public static final String QUEUED               = "RM01036";
    public static final String DEPLOYING            = "RM01037";
    public static final String DEPLOYED             = "RM01038";
    public static final String SERVICING            = "RM01039";
    public static final String SERVICED             = "RM01040";
    /**
     * Service codes come in pairs of a base or finished form and its in-progress form, the first
     * always one lower, for example ROLLEDBACK_SERVICE RM01046 and ROLLINGBACK_SERVICE RM01047;
     * TRANSFER_APPLY_SERVICE RM01045 has no partner.
     */
    public static final String TRANSFERED_SERVICE   = "RM01041";
    public static final String TRANSFERING_SERVICE  = "RM01042";
    public static final String APPLIED_SERVICE      = "RM01043";
    public static final String APPLYING_SERVICE     = "RM01044";
    public static final String TRANSFER_APPLY_SERVICE = "RM01045";
    public static final String ROLLEDBACK_SERVICE   = "RM01046";
    public static final String ROLLINGBACK_SERVICE  = "RM01047";
    public static final String COMMIT_SERVICE       = "RM01048";
    public static final String COMMITTING_SERVICE   = "RM01049";
    public static final String COMMITTED            = "RM01050";
    public static final String DORMANT              = "RM01051";
    public static final String EXECUTING_SCRIPTS    = "RM01052";
    public static final String TRANSFERING_APPLYING_SERVICE = "RM01053";
    public static final String SNAPSHOT_RESTORE     = "RM01054";
    public static final String SNAPSHOT_DELETE      = "RM01055";
    public static final String SERVICE_FAILED       = "RM01056";
    public static final String LICENSE_NOT_ACCEPTED = "RM01057";

    /**
     * CAPTURE_STARTED (RM01060) is declared before WARNING (RM01059), so reading the lines in
     * order does not give ascending codes.
     */
    public static final String CAPTURE_STARTED      = "RM01060";
    public static final String WARNING              = "RM01059";
    public static final String LOGGED_IN            = "RM01061";
    public static final String LOGGED_OUT           = "RM01062";
    /**
     * Numbering resumes at RM01069 after LOGGED_OUT at RM01062, and the block through
     * HARDWARE_MODIFY then runs without gaps to RM01078.
     */
    public static final String DELETED				= "RM01069";
    public static final String PARTIAL_START		= "RM01070";
    public static final String DETACHED				= "RM01071";
    public static final String CREATED 				= "RM01072";
    public static final String RESTART 				= "RM01073";
    public static final String MIGRATE 				= "RM01074";
    public static final String MIGRATING 			= "RM01075";
    public static final String MIGRATE_NONE 		= "RM01076";
    public static final String MIGRATE_WCA_CHOOSE 	= "RM01077";
    public static final String HARDWARE_MODIFY 		= "RM01078";

    /**
     * REQUEUED through LOCKED continue the sequence from RM01079 to RM01082, making LOCKED the
     * highest code in the class.
     */
    public static final String REQUEUED = "RM01079";
    public static final String HIDDEN = "RM01080";

    public static final String SUNSET = "RM01081";
    public static final String LOCKED = "RM01082";

}
