// Stand-in for the host platform's picture field (kind "picture"): its image when none is set.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class PictureProp extends DynamicProperty {

    public PictureProp(String name) {
        super(name, "picture", String.class, "");
    }

    public String getDefaultImgKey() {
        return "/images/pc/emotion/default_person_82_82.png";
    }
}
