/*
 * Fills a small person card shown as a tip. It reads the person id, name and number from the
 * form's custom params and writes name and number into labels. It then looks up the person's
 * organisation relation by id to fill department, post type, position and a caption that names the
 * kind of position. Nothing is filled when no id was passed in.
 */
package kd.hr.hdm.formplugin.parttime.web;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hdm.business.domain.transfer.service.external.PersonExternalService;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;

/**
 * @desc: 兼职档案名片（领导/兼职负责人/兼职人员）
 */
public class PartBusinessCardPlugin extends HRDynamicFormBasePlugin {

    private static final String NAME = "lbl_name";

    private static final String NUMBER = "lbl_number";

    private static final String DEPARTMENT = "lbl_department";

    private static final String POST_PATTERN = "lbl_postpattern";

    private static final String POSITION = "lbl_position";

    private static final String POST_TYPE = "lbl_postype";

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        IFormView view = this.getView();
        FormShowParameter formShowParameter = view.getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // The id arrives as a string; PartPersonCardPlugin stores it with String.valueOf, and it
        // is parsed to a long below.
        String id = (String)customParams.get("id");
        // Without an id every label stays as designed, including name and number.
        if (HRStringUtils.isEmpty(id)){
            return;
        }
        String name = (String)customParams.get("name");
        String number = (String)customParams.get("number");
        // 人员姓名，工号
        TransferPageUtil.setLabelValue(view, NAME, name);
        TransferPageUtil.setLabelValue(view, NUMBER, number);

        // 部门，岗位，岗位类型，岗位模式
        Map<String, Object> personInfo = PersonExternalService.getInstance().invokeGetEmpOrgrelByPersonId(Long.parseLong(id));
        // When the lookup returns nothing, the department, post-type and position labels stay
        // unset while name and number are already shown.
        if (!CollectionUtils.isEmpty(personInfo)){
            TransferPageUtil.setLabelValue(view, DEPARTMENT, personInfo.get("adminorg"));
            TransferPageUtil.setLabelValue(view, POST_TYPE, personInfo.get("postype"));
            // The position type picks both the caption and the source field: "0" uses stdposition,
            // "2" uses job, and any other value, null included, falls back to position.
            String positionType = (String)personInfo.get("apositiontype");
            String positionTypeName;
            if ("0".equals(positionType)){
                positionTypeName = ResManager.loadKDString("标准岗位：", "TransferBusinessCardPlugin_0", "hr-hdm-formplugin", new Object[0]);
                TransferPageUtil.setLabelValue(view, POSITION, personInfo.get("stdposition"));
            } else if ("2".equals(positionType)){
                positionTypeName = ResManager.loadKDString("职位：", "TransferBusinessCardPlugin_1", "hr-hdm-formplugin", new Object[0]);
                TransferPageUtil.setLabelValue(view, POSITION, personInfo.get("job"));
            } else {
                positionTypeName = ResManager.loadKDString("岗位：", "TransferBusinessCardPlugin_2", "hr-hdm-formplugin", new Object[0]);
                TransferPageUtil.setLabelValue(view, POSITION, personInfo.get("position"));
            }
            // The caption label receives the localized prefix chosen above, not the raw type code.
            TransferPageUtil.setLabelValue(view, POST_PATTERN, positionTypeName);
        }
    }
}
