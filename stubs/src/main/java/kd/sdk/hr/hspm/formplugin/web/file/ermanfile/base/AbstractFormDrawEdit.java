// Stand-in for the host platform's base of pages drawn from a field configuration (the "params" custom
// parameter: a JSON list of fields).
package kd.sdk.hr.hspm.formplugin.web.file.ermanfile.base;

import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sdk.hr.hspm.common.dto.DrawFormFieldDto;

public class AbstractFormDrawEdit extends HRDynamicFormBasePlugin {

    protected List<DrawFormFieldDto> getAllFieldList(String params) {
        return JSON.parseArray(params, DrawFormFieldDto.class);
    }
}
