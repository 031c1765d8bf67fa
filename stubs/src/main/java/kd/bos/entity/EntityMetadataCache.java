// Stand-in for the host platform's metadata cache: entity types read from the metadata JSON files.
package kd.bos.entity;

import kd.bos.host.Metadata;

public final class EntityMetadataCache {

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String number) {
        return Metadata.type(number);
    }
}
