/*
 * Handles a change of the person pick field on a transfer row. A cleared value refreshes the form,
 * and the "1" originator returns without loading anything. For any other originator, the picked
 * record's id is resolved to a person file through the person service and passed to
 * ErmanFileHandler's id-based fill, which does all loading and checking.
 */
package kd.hr.hdm.formplugin.transfer.web.common.propertychange.handler;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hdm.business.domain.transfer.service.HdmConsumer;
import kd.hr.hdm.business.domain.transfer.service.external.PersonExternalService;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

public class PersonFieldHandler extends EntryPropertyChangedHandler {
    /**
     * Single shared instance handed out by getInstance; the handler has no other state.
     */
    private static final PersonFieldHandler personFieldHandler = new PersonFieldHandler();

    public static final PersonFieldHandler getInstance() {
        return personFieldHandler;
    }

    @Override
    protected HdmConsumer<IFormView, IDataModel, Integer> propertyChange(Object newValue, String propertyName) {
        return (view, model, rowindex) -> {
            if (null == newValue) {
                // 查询条件为空清空数据，刷新界面
                view.invokeOperation("refresh");
                return;
            }
            DynamicObject hrF7 = (DynamicObject) newValue;
            long depempID = hrF7.getLong("id");
            String originator = (String) model.getValue("originator");
            // Originator "1" returns here, so this field loads nothing for it.
            if (originator.equals("1")) { //我的
                return;
            }
            //调用通用的方法,根据人员任职经历id查询人员档案id
            DynamicObject[] dynamicObjects = PersonExternalService.getInstance().invokeGetErmanFileByDepempId(Collections.singletonList(depempID));
            // When no file is found, an error is shown and sendFormAction is called on the view;
            // the model is left unchanged.
            if (null == dynamicObjects || dynamicObjects.length == 0) {
                // 查询不到业务数据
                view.showErrorNotification(ResManager.loadKDString("通过人员档案接口未查询到数据,请联系管理员。", "TransferBillPropChangedEdit_0",
                    "hr-hdm-formplugin",
                    new Object[0]));
                view.sendFormAction(view);
                return;
            }
            // Only the first returned file is used; its id drives the shared fill, including the
            // certificate, in-progress bill and job grade checks.
            DynamicObject dynamicObject = dynamicObjects[0];
            long ermanfileID = dynamicObject.getLong("id");
            ErmanFileHandler.getInstance().setDataAfterErmanfile(ermanfileID).accept(view, model, rowindex);
        };
    }
}
