/*
 * Routes field changes and F7 base-data selections on a transfer bill to shared services, and
 * handles the answers to two confirmation dialogs. When listeners are registered, this plugin is
 * attached to a fixed list of base-data fields, plus the person field ermanfile when the menu flag
 * is "out" or "batch". Each selection is then passed to TransferBeforeF7SelectService with the
 * current model and view. Property changes go to EntryPropertyChangedHandler, which returns an
 * action that is applied to the view and model.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

public class TransferBillPropChangedEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener {
    private static final Log LOGGER = LogFactory.getLog(TransferBillPropChangedEdit.class);

    @Override
    public void registerListener(EventObject arg) {
        super.registerListener(arg);
        String menuFlag = this.getMenuFlag();
        // Person selection is intercepted only for the out and batch menus; for other menu flags,
        // the ermanfile F7 keeps its default behaviour.
        if ("out".equals(menuFlag) || "batch".equals(menuFlag)) {
            BasedataEdit personF7 = (BasedataEdit) this.getView().getControl("ermanfile");
            personF7.addBeforeF7SelectListener(this);
        }
        IFormView formView = getView();
        // Each key is cast to a BasedataEdit and receives this plugin as its before-select
        // listener, so all of them share the beforeF7Select handling below.
        List<String> baseDataFields = Lists.newArrayList("aposition", "aorg", "abaselocation", "ajoblevel", "ajobgrade", "ajob", "acompany","astposition", "affaction");
        baseDataFields.forEach(baseDataField -> {
            BasedataEdit baseData = formView.getControl(baseDataField);
            baseData.addBeforeF7SelectListener(this);
        });
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        IFormView view = this.getView();
        IDataModel model = this.getModel();
        try {
            // Any exception from the change handler is logged and shown to the user but not rethrown, so
            // the changed value stays in the model.
            EntryPropertyChangedHandler.getInstance().propertyChange(args).accept(view, model);
        } catch (Exception exception) {
            LOGGER.error(exception.getMessage(), exception);
            // String.valueOf turns a null exception message into the text "null" instead of
            // passing null to the notification.
            view.showErrorNotification(String.valueOf(exception.getMessage()));
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        //跨期判断
        if ("callback_crossdate".equals(messageBoxClosedEvent.getCallBackId()) && messageBoxClosedEvent.getResult() == MessageBoxResult.Cancel) {
            Arrays.asList("plandate", "realitydate", "transferoutlastdate")
                    .forEach(temp -> this.getModel().setValue(temp, null));
        }
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // On Yes, the relation id held in the page cache under "appremoverel" is written back to
        // the field. The "prop_change_save" cache entry is removed whatever the answer was.
        if ("appdispatchnum".equals(callBackId)){
            MessageBoxResult result = messageBoxClosedEvent.getResult();
            if (MessageBoxResult.Yes == result){
                // 将缓存的任免关系Id重新赋值给任免关系字段
                String appRemRelIdStr = this.getPageCache().get("appremoverel");
                // The cached value must be a numeric string, because Long.parseLong throws on text
                // that is not a number.
                long appRemRelId = Long.parseLong(appRemRelIdStr);
                this.getModel().setValue("appremoverel",appRemRelId);
            }
            this.getPageCache().remove("prop_change_save");
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // All filtering of F7 lists is delegated, with this form's model and view passed in.
        TransferBeforeF7SelectService.getInstance().beforeF7SelectEventHandler(this.getModel(), this.getView(), beforeF7SelectEvent);
    }

    private String getMenuFlag() {
        FormShowParameter param = this.getView().getFormShowParameter();
        Map<String, Object> customParams = param.getCustomParams();
        String menuflag = (String)customParams.get("menuflag");
        // When the show parameter carries no menuflag, or an empty one, the flag is derived from
        // the view by TransferCommonUtil.
        if (ObjectUtils.isEmpty(menuflag)) {
            menuflag = TransferCommonUtil.getMenuflagStr(this.getView());
        }
        return menuflag;
    }
}
