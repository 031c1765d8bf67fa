// Stand-in for the host platform's operations of a person change record.
package kd.hr.hpfs.common.perchg;

public enum PerChgBizOperateType {

    /** The scheduled change is discarded. */
    CHGOPERATION_DISCARDSCHEDULE
}
