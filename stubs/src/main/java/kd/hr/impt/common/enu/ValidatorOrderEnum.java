// Stand-in for the host platform's place of an entry validator among the built-in ones.
package kd.hr.impt.common.enu;

public enum ValidatorOrderEnum {
    BEFORE,
    REPLACE,
    AFTER
}
