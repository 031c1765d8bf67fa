/*
 * Fills a small person card from the id, name and number passed in custom params, and skips
 * everything when id is empty. After setting the name and number labels, it looks up the person's
 * org relation and fills department and post type. It then fills a position line whose caption and
 * value depend on apositiontype.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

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
 * @Description 调动-名片小窗口插件
 */
public class TransferBusinessCardPlugin extends HRDynamicFormBasePlugin {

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
        // A missing or empty id stops before any label is set, so the card stays blank.
        String id = (String) customParams.get("id");
        if (HRStringUtils.isEmpty(id)) {
            // 非人员不显示
            return;
        }
        String name = (String) customParams.get("name");
        String number = (String) customParams.get("number");
        // 名字与编号
        TransferPageUtil.setLabelValue(view, NAME, name);
        TransferPageUtil.setLabelValue(view, NUMBER, number);

        // 查询人员信息
        Map<String, Object> personInfo = PersonExternalService.getInstance().invokeGetEmpOrgrelByPersonId(Long.parseLong(id));
        // If the lookup returns nothing, only name and number remain filled.
        if (CollectionUtils.isEmpty(personInfo)) {
            return;
        }
        TransferPageUtil.setLabelValue(view, DEPARTMENT, personInfo.get("adminorg"));
        TransferPageUtil.setLabelValue(view, POST_TYPE, personInfo.get("postype"));
        String positionType = (String) personInfo.get("apositiontype");
        String positionTypeName;
        // apositiontype "0" shows the standard-position caption with stdposition, and "2" shows
        // the job caption with job. Any other value, null included, shows the position caption
        // with position.
        if ("0".equals(positionType)) {
            positionTypeName = ResManager.loadKDString("标准岗位：", "TransferBusinessCardPlugin_0", "hr-hdm-formplugin");
            TransferPageUtil.setLabelValue(view, POSITION, personInfo.get("stdposition"));
        } else if ("2".equals(positionType)) {
            positionTypeName = ResManager.loadKDString("职位：", "TransferBusinessCardPlugin_1", "hr-hdm-formplugin");
            TransferPageUtil.setLabelValue(view, POSITION, personInfo.get("job"));
        } else {
            positionTypeName = ResManager.loadKDString("岗位：", "TransferBusinessCardPlugin_2", "hr-hdm-formplugin");
            TransferPageUtil.setLabelValue(view, POSITION, personInfo.get("position"));
        }
        TransferPageUtil.setLabelValue(view, POST_PATTERN, positionTypeName);

    }


}
