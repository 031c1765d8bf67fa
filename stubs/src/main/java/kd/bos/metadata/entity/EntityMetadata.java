// Stand-in for the host platform's entity metadata of a designed field.
package kd.bos.metadata.entity;

public class EntityMetadata {
}
