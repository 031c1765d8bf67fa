// Stand-in for the host platform's kinds of entry import validators.
package kd.hrmp.hies.entry.common.enu;

public enum EntryValidatorEnum {
    MUST_FILL_IN_VALIDATOR,
    CUSTOM_VALIDATOR
}
