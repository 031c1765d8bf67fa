/*
 * Confirmation form for a probation extension. After binding, it fills three read-only text
 * fields, each joining a stored number with the name of its unit. Those show the original
 * probation, the extension and the total probation. It then replaces the status label with one
 * coloured by `billstatus`.
 */
package kd.hr.hdm.formplugin.reg.common;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hdm.common.reg.enums.RegDateUnitEnum;
import kd.hr.hdm.formplugin.reg.web.tools.RegBillDrawLabelUtil;

/**
 * @Description 试用期延长-入职信息确认插件
 */
public class RegProbationPostponeConfirmPlugin extends AbstractBillPlugIn {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 转换试用期信息
        setProbationInfo();
        // 标签颜色
        setBillStatusLabelWithColorful();
    }

    /**
     * Each value is the number followed directly by the unit's name, with no separator. For
     * example, a probation of 6 whose unit name is "X" is shown as "6X".
     */
    private void setProbationInfo() {
        DynamicObject regBill = getModel().getDataEntity();
        //设置试用期期限
        int probation = regBill.getInt("probation");
        String probationUnit = regBill.getString("probationunit");
        String name = RegDateUnitEnum.getName(probationUnit);
        getModel().setValue("probationtext", probation + name);

        // 设置延长试用期
        String postponeUnit = regBill.getString("postponeprobationunit");
        int postponeProbation = regBill.getInt("postponeprobation");
        String postponeUnitName = RegDateUnitEnum.getName(postponeUnit);
        getModel().setValue("postponeprobationview", postponeProbation + postponeUnitName);

        //  设置试用期总时长
        String probationExUnit = regBill.getString("probationunitex");
        String probationExUnitName = RegDateUnitEnum.getName(probationExUnit);
        int probationEx = regBill.getInt("probationex");
        getModel().setValue("probationexview", probationEx + probationExUnitName);
    }

    /**
     * 设置单据状态标签的颜色
     */
    private void setBillStatusLabelWithColorful() {
        String billStatus = getModel().getDataEntity().getString("billstatus");
        LabelAp statusLabel = RegBillDrawLabelUtil.setAuditStatusLabelWithColorful("lbregstatus", billStatus);
        getView().updateControlMetadata(statusLabel.getKey(), statusLabel.createControl());
    }
}
