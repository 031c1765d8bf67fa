// Stand-in for the host platform's builder of a designed field from its configuration.
package kd.sdk.hr.hspm.formplugin.web.file.ermanfile.drawutil;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.control.FieldAp;
import kd.sdk.hr.hspm.common.dto.DrawFormFieldDto;

public final class ApCreateUtils {

    private ApCreateUtils() {
    }

    public static FieldAp createFieldAp(DrawFormFieldDto field) {
        FieldAp fieldAp = new FieldAp();
        fieldAp.setId(field.getField());
        fieldAp.setKey(field.getField());
        fieldAp.setName(new LocaleString(field.getName()));
        return fieldAp;
    }
}
