// Stand-in for the host platform's format of a template column header.
package kd.hrmp.hies.entry.common.dto;

public class FieldHeaderWriterFormat {
}
