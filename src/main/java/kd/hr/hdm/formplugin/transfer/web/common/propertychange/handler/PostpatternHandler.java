/*
 * Reacts to a change of the post pattern on an entry row by showing, enabling and filling only the
 * position fields that belong to the chosen pattern. "0" keeps astposition, "1" keeps aposition,
 * and "2" hides both and makes ajob the editable field. Each branch clears the fields of the other
 * patterns, so the row carries data for one pattern only. Patterns "0" and "2" then recompute the
 * superior through the inherited setSuperior. After the switch, for any pattern value, the post
 * pattern service sets which position fields are mandatory.
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hdm.business.domain.transfer.service.HdmConsumer;
import kd.hr.hdm.business.domain.transfer.service.ITransferPostPatternService;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferPostPatternServiceImpl;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

/**
 * hr-hdm-formplugin
 * 任职方式字段变更控制
 *
 */
public class PostpatternHandler extends EntryPropertyChangedHandler {

    /**
     * Single shared instance; all row state comes through the consumer's arguments.
     */
    private static final PostpatternHandler postpatternHandler = new PostpatternHandler();

    public static EntryPropertyChangedHandler getInstance() {
        return postpatternHandler;
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, String propertyName) {

        return (view, model, rowIndex) -> {
            //目标任职方式发生变化
            String postPattern = (String) model.getValue("postpattern", rowIndex);
            // The code is read from the model at this row, not from newValue. Only the three codes
            // below change the view or the fields.
            switch (postPattern) {
                //任职方式为“0”
                case "0":
                    //显示astposition，隐藏aposition、ajob
                    view.setVisible(Boolean.TRUE, "astposition");
                    view.setVisible(Boolean.FALSE, "aposition");
                    view.setVisible(Boolean.FALSE, "ajob");
                    //设置目标任职方式
                    model.setValue("postpattern", "0", rowIndex);
                    //清空岗位相关的字段
                    model.setValue("aposition", null, rowIndex);
                    // Clears the plan and actual position too, so no position data from pattern
                    // "1" stays on a row that now uses astposition.
                    model.setValue("aplanposition", null, rowIndex);
                    model.setValue("arealityposition", null, rowIndex);
                    model.setValue("ajob", null, rowIndex);
                    //员工组不可编辑，岗位职务不可编辑
                    view.setEnable(Boolean.FALSE, "persongrouppanelap");
                    view.setEnable(Boolean.FALSE, "ajob");
                    //astposition可编辑
                    view.setEnable(Boolean.TRUE, "astposition");
                    // Runs after aposition has been cleared, so the superior logic sees a row with
                    // no position under pattern "0".
                    setSuperior().accept(view, model, rowIndex);
                    break;
                //任职方式为“1”
                case "1":
                    //隐藏astposition、ajob，显示aposition
                    view.setVisible(Boolean.FALSE, "astposition");
                    view.setVisible(Boolean.FALSE, "ajob");
                    view.setVisible(Boolean.TRUE, "aposition");
                    //设置目标任职方式
                    model.setValue("postpattern", "1", rowIndex);
                    //清空astposition相关的字段
                    model.setValue("astposition", null, rowIndex);
                    // Clears the plan and actual astposition values along with astposition,
                    // keeping pattern "0" data off a pattern "1" row.
                    model.setValue("aplanstposition", null, rowIndex);
                    model.setValue("arealitystposition", null, rowIndex);
                    //清空岗位职务
                    model.setValue("ajob", null, rowIndex);
                    //员工组可编辑，岗位职务不可编辑
                    view.setEnable(Boolean.TRUE, "persongrouppanelap");
                    view.setEnable(Boolean.FALSE, "ajob");
                    //岗位可编辑
                    view.setEnable(Boolean.TRUE, "aposition");
                    DynamicObject gwobj = (DynamicObject) model.getValue("aposition", rowIndex);
                    // With no position on the row, the actual superior is cleared. When a position
                    // is present, this branch writes nothing to the superior field.
                    if (null != gwobj) {
                        gwobj.getLong("workrole.id");
                    } else {
                        model.setValue("arealitysuperior", null, rowIndex);
                    }
                    break;
                //任职方式为“2”
                case "2":
                    //隐藏astposition、aposition
                    view.setVisible(Boolean.FALSE, "astposition");
                    view.setVisible(Boolean.FALSE, "aposition");
                    //设置目标任职方式
                    model.setValue("postpattern", "2", rowIndex);
                    //清空岗位、astposition相关的字段
                    model.setValue("aposition", null, rowIndex);
                    model.setValue("aplanposition", null, rowIndex);
                    model.setValue("arealityposition", null, rowIndex);
                    // Pattern "2" uses neither position nor astposition, so both groups of fields,
                    // including plan and actual values, are emptied.
                    model.setValue("astposition", null, rowIndex);
                    model.setValue("aplanstposition", null, rowIndex);
                    model.setValue("arealitystposition", null, rowIndex);
                    //员工组不可编辑
                    view.setEnable(Boolean.FALSE, "persongrouppanelap");
                    // 设置直接上级字段值
                    setSuperior().accept(view, model, rowIndex);
                    //显示岗位职务
                    view.setVisible(Boolean.TRUE, "ajob");
                    //岗位职务可编辑
                    view.setEnable(Boolean.TRUE, "ajob");
                    // Unlike pattern "1", ajob is kept here and made editable, because ajob is the
                    // only position-type field this pattern shows.
                    break;
                // Any other code, for example an empty string, leaves the view and fields as they
                // are, but the must-input step below still runs.
                default:
                    break;
            }

            // 根据任职方式设置岗位字段必填
            TransferPostPatternServiceImpl transferPostPatternService = (TransferPostPatternServiceImpl) ITransferPostPatternService.getInstance();
            // Passes the whole data entity rather than this row, together with the model and view,
            // so the service decides the mandatory position fields from the bill's current values.
            transferPostPatternService.setPositionMustInputByPostPattern(model.getDataEntity(), model, view);
        };
    }
}
