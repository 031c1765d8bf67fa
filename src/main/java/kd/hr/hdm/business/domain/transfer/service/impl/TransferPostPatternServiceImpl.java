/*
 * Marks which position field on the transfer form is required, according to the bill's post
 * pattern.
 */
package kd.hr.hdm.business.domain.transfer.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.field.FieldEdit;
import kd.hr.hdm.business.domain.transfer.service.ITransferPostPatternService;
import kd.hr.hdm.common.parttime.enums.PosTypeEnum;

/**
 * 调配任职方式服务实现
 */
public class TransferPostPatternServiceImpl implements ITransferPostPatternService {

    public static final TransferPostPatternServiceImpl INSTANCE = new TransferPostPatternServiceImpl();

    /**
     * 任职方式对应的必录字段：0 标准岗位，1 岗位，2 职位
     */
    private static final String[][] MUST_INPUT_FIELDS = {{PosTypeEnum.STD_POS.getCode(), "astposition"},
        {PosTypeEnum.POS.getCode(), "aposition"}, {PosTypeEnum.JOB.getCode(), "ajob"}};

    /**
     * 按单据的任职方式设置岗位、标准岗位、职位是否必录
     */
    public void setPositionMustInputByPostPattern(DynamicObject bill, IDataModel model, IFormView view) {
        String postPattern = bill.getString("postpattern");
        // Each pair holds a code and then a field key. A field becomes required only when its code
        // equals the bill's pattern, so the standard-position code leaves only astposition
        // required. A null or unknown pattern makes none of the three required.
        for (String[] mustInputField : MUST_INPUT_FIELDS) {
            FieldEdit fieldEdit = view.getControl(mustInputField[1]);
            // Controls absent from the view are skipped.
            if (fieldEdit != null) {
                fieldEdit.setMustInput(mustInputField[0].equals(postPattern));
            }
        }
    }
}
