/*
 * Backs a dialog for choosing the people who will receive an inquiry about one employee. Card
 * layout, dynamic fields and click handling are handed to a shared RegAskAndExamSingleCommon
 * helper. That helper keeps the shown people, tutors, leaders and people with pending inquiries in
 * a cache keyed by the view's page id. Picking users from an F7 list adds new cards or ticks
 * existing role checkboxes, and warns about anyone who already has an open inquiry. On save the
 * plugin collects the selection, validates it and sends one message per person, then passes the
 * ids to the operation as option variables. After a successful save it returns TRUE to the parent
 * view and closes.
 */
package kd.hr.hdm.formplugin.reg.web.ask;

import com.alibaba.fastjson.JSONObject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.TipsListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hdm.business.reg.RegAskServiceHelper;
import kd.hr.hdm.business.reg.validator.RegCommonValidatorHelper;
import kd.hr.hdm.formplugin.reg.web.RegAskAndExamSingleCommon;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 问询人选择页面
 */
public class RegAskPersonPlugin extends HRDynamicFormBasePlugin implements TipsListener {

    private static final Log logger = LogFactory.getLog(RegAskPersonPlugin.class);

    // 名片提示控件的前缀
    private static final String[] BUSINESS_CARD_ARR = {"superior", "charge"};

    /**
     * One helper instance per plugin instance, used by every event handler below; the state it
     * reads and writes between events lives in the page cache under this view's page id, not in
     * the helper itself.
     */
    private RegAskAndExamSingleCommon singleCommon = new RegAskAndExamSingleCommon();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("return");
        // Each card prefix maps to an image control named "<prefix>image", and this plugin is
        // attached to it as a tips listener so hovering that image reaches beforeShowTips.
        Arrays.stream(BUSINESS_CARD_ARR)
                .forEach(item -> {
                    this.addTipsListener(item);
                });
    }

    @Override
    public void onGetControl(OnGetControlArgs e) {
        singleCommon.onGetControl(e, this.getView(), this);
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        singleCommon.loadCustomControlMetas(e, true, false);
    }

    @Override
    public void getEntityType(GetEntityTypeEventArgs e) {
        MainEntityType oldMainType = e.getOriginalEntityType();
        MainEntityType newMainType = null;
        try {
            // Works on a clone so the extra properties are added to a copy for this view rather
            // than to the original entity type passed in; a clone failure is rethrown as a
            // KDException whose error code is this class's simple name.
            newMainType = (MainEntityType) oldMainType.clone();
        } catch (CloneNotSupportedException exp) {
            throw new KDException(exp, new ErrorCode(RegAskPersonPlugin.class.getSimpleName(), exp.getMessage()));
        }
        // The dynamic properties must be registered before the new type is set, so the model is
        // built from the extended type.
        singleCommon.registDynamicProps(newMainType, this.getView());
        e.setNewEntityType(newMainType);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView view = this.getView();
        singleCommon.afterBindData(view, false);
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);
        singleCommon.customEvent(this.getView(), e.getKey(), true);
    }

    @Override
    public void click(EventObject evt) {
        Control sControl = (Control) evt.getSource();
        // Only "headimage" is handled; clicks on any other registered control fall through and do
        // nothing.
        switch (sControl.getKey()) {
            case "headimage":
                singleCommon.clickAdd(this.getView(), this);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Collection, validation and message sending happen only for the save operation; every
        // other operation passes through untouched.
        if (StringUtils.equalsIgnoreCase("save", operateKey)) {
            String pageId = this.getView().getPageId();
            // The helper's result carries "askperson", a set of user ids, and "rolemap", user id
            // to role text; the set is cast to HashSet, so the helper must return that exact type
            // or a ClassCastException is thrown.
            Map<String, Object> returnResult = singleCommon.clickReturn(getView(), pageId);
            Set<Long> askPersons = (HashSet<Long>) returnResult.get("askperson");
            Map<Long, String> roleMap = (Map<Long, String>) returnResult.get("rolemap");
            beforeAddAskPerson(askPersons, roleMap, args);
            // beforeAddAskPerson may cancel the operation, and this check keeps any message from
            // being sent when validation failed.
            if (!args.isCancel()) {
                OperateOption option = operate.getOption();
                // Option variables hold strings, so the collections travel as JSON text.
                option.setVariableValue("askperson", JSONObject.toJSONString(askPersons));
                option.setVariableValue("rolemap", JSONObject.toJSONString(roleMap));

                FormShowParameter formShowParameter = this.getView().getFormShowParameter();
                Long personId = (Long) formShowParameter.getCustomParam("person");
                Long employeeId = (Long) formShowParameter.getCustomParam("employee");
                Long erManFileId = (Long) formShowParameter.getCustomParam("ermanfile");
                // String.valueOf on a missing (null) Long yields the text "null", which is what
                // the operation then receives.
                option.setVariableValue("person", String.valueOf(personId));
                option.setVariableValue("employee", String.valueOf(employeeId));
                option.setVariableValue("ermanfile", String.valueOf(erManFileId));
                List<Long> messageIds = new ArrayList<>(askPersons.size());
                // Sized at twice the person count so the map does not rehash under the default
                // 0.75 load factor.
                Map<Long, Long> detailMap = new HashMap<>(2 * askPersons.size());
                // The page cache keeps the current user's id as a string; for example if it holds
                // "100", person 100 gets the "hdm_regask_yourself" template and every other person
                // gets "hdm_regask_other".
                String userId = this.getPageCache().get("cache_self");
                for (Long askPerson : askPersons) {
                    String messageTemplateNumber;
                    if (HRStringUtils.equals(String.valueOf(askPerson), userId)) {
                        messageTemplateNumber = "hdm_regask_yourself";
                    } else {
                        messageTemplateNumber = "hdm_regask_other";
                    }
                    // Messages are sent here, one call per person, before the save operation
                    // itself runs; each call returns a messageId and a detailId, which detailMap
                    // links together.
                    Map<String, Long> askMessageResultMap = RegAskServiceHelper.sendAskMessageToUser(erManFileId, askPerson,
                            messageTemplateNumber);
                    messageIds.add(askMessageResultMap.get("messageId"));
                    detailMap.put(askMessageResultMap.get("messageId"), askMessageResultMap.get("detailId"));
                }
                option.setVariableValue("messageIds", JSONObject.toJSONString(messageIds));
                option.setVariableValue("detailMap", JSONObject.toJSONString(detailMap));
            }
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        boolean isSuccess = afterDoOperationEventArgs.getOperationResult().isSuccess();
        // Only a successful save hands TRUE back and closes the dialog; a failed save leaves it
        // open for another try.
        if (StringUtils.equalsIgnoreCase("save", operateKey) && isSuccess) {
            getView().returnDataToParent(Boolean.TRUE);
            getView().close();
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        // Any property whose name contains "cbox" is treated as a per-person checkbox.
        if (propertyName.contains("cbox")) {
            cBoxChange(propertyName);
        }
    }

    /**
     * 人员复选框变更时，联动重复问询标签的显隐并校验是否存在未处理的问询任务
     *
     * @param propertyName 复选框属性名
     */
    private void cBoxChange(String propertyName) {
        Boolean isSelcet = (Boolean) this.getModel().getValue(propertyName);
        // The name is split on "_" and the second part must be a numeric user id, e.g.
        // "cbox_123_tutor" gives 123; if it is not numeric, a tick is reverted and an error is
        // shown.
        String[] proName = propertyName.split("_");
        if (!StringUtils.isNumeric(proName[1])) {
            if (isSelcet) {
                this.getModel().setValue(propertyName, Boolean.FALSE);
                this.getView().showErrorNotification(ResManager.loadKDString("获取系统人员异常，请联系管理员", "RegAskPersonPlugin_1", "hr-hdm-formplugin", new Object[0]));
            }
            return;
        }
        Long person = Long.valueOf(proName[1]);
        // The repeat-inquiry label "repeatasklbl<id>" follows the checkbox state.
        this.getView().setVisible(isSelcet, new String[]{"repeatasklbl" + person});

        String pageId = this.getView().getPageId();
        List<Long> hasSendNotDoList = singleCommon.getListTypeCache("cache_hassendnotdo", pageId);
        Map<Long, String> hasSendNotDoMap = singleCommon.getMapTypeCache("cache_hassendnotdomap", pageId);
        // Ticking someone who already has an unhandled inquiry is undone at once: the box is
        // cleared, the label hidden, and the error names the person using the cached name map.
        if (isSelcet && hasSendNotDoList.contains(person)) {
            this.getModel().setValue(propertyName, Boolean.FALSE);
            this.getView().setVisible(Boolean.FALSE, new String[]{"repeatasklbl" + person});
            String message = MessageFormat.format(ResManager.loadKDString("【{0}】存在未处理的问询任务，不可重复发送", "RegAskPersonPlugin_6", "hr-hdm-formplugin", new Object[0]), hasSendNotDoMap.get(person));
            this.getView().showErrorNotification(message);
        }
    }

    /**
     * 发送问询前的校验
     */
    private void beforeAddAskPerson(Set<Long> askPersons, Map<Long, String> roleMap, BeforeDoOperationEventArgs args) {
        // Both checks apply only when the parent form is "hdm_personregview" or "bos_list"; opened
        // from any other parent, the save goes ahead without them.
        String fromForm = getView().getParentView().getEntityId();
        if (HRStringUtils.equals(fromForm, "hdm_personregview") ||
                HRStringUtils.equals(fromForm, "bos_list")) {
            // 校验
            if (askPersons.size() == 0) {
                // An empty selection cancels the save.
                this.getView().showErrorNotification(ResManager.loadKDString("请先选择需要发送的问询人", "RegAskPersonPlugin_5", "hr-hdm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }

            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            Long employeeId = (Long) formShowParameter.getCustomParam("employee");

            // The validator answers with a string map; parseBoolean treats a missing or non-"true"
            // "validateResult" as false, which cancels the save and shows its "msg".
            Map<String, String> validate = RegCommonValidatorHelper.getInstance().validateAskRegStatus(employeeId, this.getView().getParentView());
            Boolean flag = Boolean.parseBoolean(validate.get("validateResult"));
            if (!flag) {
                String msg = validate.get("msg");
                this.getView().showErrorNotification(msg);
                args.setCancel(true);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        // Only the F7 user list callback is handled, and a null or empty selection returns early.
        if (HRStringUtils.equals(actionId, "hers_ermanfilef7list")) {
            ListSelectedRowCollection selectRowCollection =
                    (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            if (selectRowCollection == null ||
                    selectRowCollection.size() < 1) {
                return;
            }

            String pageId = this.getView().getPageId();
            // The cached card data and the person lists are loaded here, changed in the loop
            // below, and the card data and shown-person list are written back at the end.
            List<Map<String, Object>> nowReturnData = singleCommon.getNowAllInfoCache(pageId);

            List<Long> nowPersonList = singleCommon.getListTypeCache("cache_nowperson", pageId);
            List<Long> tutorList = singleCommon.getListTypeCache("cache_tutor", pageId);
            List<Long> leaderList = singleCommon.getListTypeCache("cache_leader", pageId);
            List<Long> hasSendNotDoList = singleCommon.getListTypeCache("cache_hassendnotdo", pageId);
            Map<Long, String> hasSendNotDoMap = singleCommon.getMapTypeCache("cache_hassendnotdomap", pageId);

            Long self = singleCommon.getSelfUserId(this.getView());


            Object[] ids = selectRowCollection.getPrimaryKeyValues();
            HRBaseServiceHelper userServiceHelper = new HRBaseServiceHelper("bos_user");
            QFilter filter = new QFilter("id", "in", ids);
            // Ids not found in bos_user are simply absent from the result.
            DynamicObject[] userObjects = userServiceHelper.query("id,name,picturefield", new QFilter[]{filter});
            StringBuilder message = new StringBuilder();
            int messagePerson = 0;
            int messageAllPerson = 0;
            for (DynamicObject userObject : userObjects) {
                Long userId = userObject.getLong("id");
                Map<String, Object> returnRow = new HashMap<>();
                returnRow.put("person", userId);
                returnRow.put("personName", userObject.getString("name"));
                returnRow.put("headsculpture", userObject.getString("picturefield"));
                // A user already shown as a card, or with a pending inquiry, gets no new card and
                // no checkbox change.
                if (!nowPersonList.contains(userId) && !hasSendNotDoList.contains(userId)) {
                    // Self, tutors and leaders get no new card. Their existing checkbox
                    // "cbox_<id>_<role>" is ticked instead.
                    if (!userId.equals(self) && !tutorList.contains(userId) && !leaderList.contains(userId)) {
                        nowPersonList.add(userId);
                        nowReturnData.add(returnRow);
                    } else {
                        // 默认人员只勾选复选框，不改变数据修改状态
                        String filed = singleCommon.getRoleCheckBoxKey(userId, self, tutorList);
                        // The dirty flag is saved before ticking and restored afterwards, so
                        // ticking a default person's checkbox does not mark an unchanged form as
                        // modified.
                        boolean isChanged = this.getModel().getDataChanged();
                        this.getModel().setValue(filed, Boolean.TRUE);
                        if (!isChanged) {
                            this.getModel().setDataChanged(false);
                        }
                    }
                }
                // Every pending user is counted, but only the first three names are put into the
                // message.
                if (hasSendNotDoList.contains(userId)) {
                    messageAllPerson++;
                    if (messagePerson < 3) {
                        message.append('【');
                        message.append(hasSendNotDoMap.get(userId));
                        message.append('】');
                        messagePerson++;
                    }
                }
            }
            if (message.length() > 0) {
                String errorMsg = null;
                // With 5 pending users the text reads "【A】【B】【C】等5人…"; with 2 it reads "【A】【B】…".
                // Exactly 3 pending also takes the first form, giving "等3人".
                if (messagePerson > 2) {
                    errorMsg = String.format(ResManager.loadKDString("%1$s等%2$s人存在未处理的问询任务，不可重复发送", "RegAskPersonPlugin_7", "hr-hdm-formplugin", new Object[0]),
                            message, messageAllPerson);
                } else {
                    errorMsg = String.format(ResManager.loadKDString("%1$s存在未处理的问询任务，不可重复发送", "RegAskPersonPlugin_8", "hr-hdm-formplugin", new Object[0]),
                            message);

                }
                this.getView().showErrorNotification(errorMsg);
            }
            // Only the card data and shown-person list are written back; the other cached lists
            // are only read here.
            singleCommon.putPageCache(this.getView().getPageId(), "cache_nowInfos", nowReturnData);
            singleCommon.putPageCache(this.getView().getPageId(), "cache_nowperson", nowPersonList);
            // The whole "addflex" panel is rebuilt from the full card list and its metadata
            // replaced, so the new cards show without reopening the dialog.
            FlexPanelAp panelAp = singleCommon.getAddFlex(nowReturnData, pageId, true);
            this.getView().updateControlMetadata("addflex", panelAp.createControl());
        }
    }

    @Override
    public void beforeShowTips(BeforeShowTipsEvent evt) {
        Control source = (Control) evt.getSource();
        FormShowParameter formshowParameter = evt.getFormshowParameter();
        // When the event carries no show parameter, a fresh one is created and set on the event
        // below.
        if (formshowParameter == null) {
            formshowParameter = new FormShowParameter();
        }
        String controlKey = source.getKey();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The custom param "erManfile" is a map whose "<prefix>info" entry is a list of maps. For
        // a control such as "superiorimage", the first map under "superiorinfo" supplies the id,
        // name and number sent to the tip form as strings.
        Map<String, Object> erManFile = (Map<String, Object>) formShowParameter.getCustomParam("erManfile");
        for (String businessKey : BUSINESS_CARD_ARR) {
            if (controlKey.startsWith(businessKey)) {
                String key = businessKey;
                Map<String, Object> leaderMap =
                        (((List<Map<String, Object>>) erManFile.get(String.format(Locale.ROOT, "%sinfo",
                                key)))).get(0);
                formshowParameter.setCustomParam("id", String.valueOf(leaderMap.get("id")));
                formshowParameter.setCustomParam("name", String.valueOf(leaderMap.get("name")));
                formshowParameter.setCustomParam("number", String.valueOf(leaderMap.get("number")));
                evt.setFormshowParameter(formshowParameter);
            }
        }
    }

    /**
     * Nothing to do once the tip is shown; the empty body satisfies TipsListener.
     */
    @Override
    public void afterShowTips(AfterShowTipsEvent afterShowTipsEvent) {

    }

    /**
     * 添加tip监听器
     *
     * @param key 控件key
     */
    private void addTipsListener(String key) {
        final IFormView formView = this.getView();
        // The image control is looked up as "<key>image"; if the form has no such control, no
        // listener is added.
        Image image = (Image) formView.getControl(String.format("%simage", key));
        if (image != null) {
            image.addTipsListener(this);
        }
    }

}
