/*
 * Backs the form for choosing who evaluates an employee's exam: it preselects an evaluation
 * template, lets the user tick role checkboxes or add users, and on save hands the choices to the
 * save operation and notifies each evaluator. It swaps in a copy of the entity type that carries
 * dynamic properties, and it delegates page building and the page-cache lists to a shared helper
 * instance. The page cache key "template" holds the template id first shown, and later steps
 * compare against it. Template switches, checkbox changes and the user-picker callback all read
 * and rewrite the helper's caches before the "addflex" panel is rebuilt.
 */
package kd.hr.hdm.formplugin.reg.web.exam;

import com.alibaba.fastjson.JSONObject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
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
import kd.hr.hdm.business.reg.RegExamServiceHelper;
import kd.hr.hdm.business.reg.RegMessageServiceHelper;
import kd.hr.hdm.business.reg.domain.repository.database.RegExamTemplateRepository;
import kd.hr.hdm.business.reg.domain.repository.database.RegProcessRepository;
import kd.hr.hdm.business.reg.validator.RegCommonValidatorHelper;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.formplugin.reg.web.RegAskAndExamSingleCommon;

import org.apache.commons.lang.StringUtils;

/**
 * @Description 考评人编辑列表
 */
public class RegExamPersonPlugin extends HRDynamicFormBasePlugin {

    /**
     * Used only to log that no default evaluation template exists.
     */
    private static final Log LOGGER = LogFactory.getLog(RegExamPersonPlugin.class);

    /**
     * Serves as both a model field key and a page cache key, so both stores stay in step for the
     * calculation type.
     */
    private static final String CALCULATE_TYPE = "calculatetype";

    /**
     * Serves as the model field key and also as the page cache key under which the original
     * template id is kept as a string.
     */
    private static final String TEMPLATE = "template";

    /**
     * Keeps a single helper instance for the life of this plugin; page layout, dynamic checkbox
     * keys and the list caches all come from it.
     */
    private RegAskAndExamSingleCommon singleCommon = new RegAskAndExamSingleCommon();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("return");
    }

    @Override
    public void onGetControl(OnGetControlArgs e) {
        // Lets the helper supply the control instances for the dynamically added controls.
        singleCommon.onGetControl(e, getView(), this);
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        // Passes two false flags to the helper; their effect lies in the helper.
        singleCommon.loadCustomControlMetas(e, false, false);
    }

    @Override
    public void getEntityType(GetEntityTypeEventArgs e) {
        // Works on a clone of the original entity type; the helper adds the dynamic properties to
        // the clone, and the clone becomes the model's type.
        MainEntityType oldMainType = e.getOriginalEntityType();
        MainEntityType newMainType = null;
        try {
            newMainType = (MainEntityType) oldMainType.clone();
        } catch (CloneNotSupportedException exp) {
            // Clone failure is rethrown unchecked, with the plugin name as the error code and the
            // cause's message.
            throw new KDException(exp, new ErrorCode("RegExamPersonPlugin", exp.getMessage()));
        }
        singleCommon.registDynamicProps(newMainType, getView());
        e.setNewEntityType(newMainType);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 如果该人员从未发起并完成过考评，直接带出默认考评模板
        Long employee = (Long) getView().getFormShowParameter().getCustomParam("employee");
        // The short-circuit matters: haveDefaultTemplate writes to the model, so it runs only for
        // an employee without a completed exam. If that employee has no default template, the code
        // falls through to the cached-result lookup. When the default is used, the page cache
        // "template" is never set, so later comparisons see null as the original template.
        if (isNeverApplyExam(employee) && haveDefaultTemplate()) {
            return;
        }
        // 不存在默认考评模板，展示该人员已发起新建考评任务缓存的考评关系结果中选用的考评模板
        QFilter filter = new QFilter("bemployee", "=", employee);
        // Reads only the template and calculation type from the cached evaluation result for this
        // employee; if there is none, the form keeps its blank values.
        DynamicObject resultObject = RegExamServiceHelper.RESULT_SERVICE_HELPER.queryOne(TEMPLATE + "," + CALCULATE_TYPE, filter);
        if (resultObject != null) {
            // Records the dirty flag before the programmatic setValue calls. It is reset
            // afterwards only if the form was clean, so loading defaults does not mark the page as
            // edited.
            boolean isChanged = this.getView().getModel().getDataChanged();
            Long templateId = resultObject.getLong("template_id");
            String calculatetype = resultObject.getString(CALCULATE_TYPE);
            this.getModel().setValue(TEMPLATE, templateId);
            this.getModel().setValue(CALCULATE_TYPE, calculatetype);
            // 考评模板联动切换时判断是否为同一个模板
            this.getPageCache().put(TEMPLATE, templateId + "");
            this.getPageCache().put(CALCULATE_TYPE, calculatetype);
            if (!isChanged) {
                this.getView().getModel().setDataChanged(false);
            }
        }

    }

    /**
     * Returns false and logs when the repository finds no default template; otherwise it sets the
     * template and copies its calculatetype into the model as a side effect before returning true.
     */
    private boolean haveDefaultTemplate() {
        DynamicObject defaultExamTemplate = RegExamTemplateRepository.getInstance().queryDefaultTemplate();
        if (ObjectUtils.isEmpty(defaultExamTemplate)) {
            LOGGER.info(getClass().getName() + " : there is no default exam template ... ");
            return false;
        }
        this.getModel().setValue(TEMPLATE, defaultExamTemplate);
        this.getModel().setValue(CALCULATE_TYPE,defaultExamTemplate.getString("calculatetype"));
        return true;
    }

    /**
     * Treats the employee as never having applied in three cases: no process record exists,
     * examstatus is blank, or examstatus equals "1010".
     */
    private boolean isNeverApplyExam(Long employeeId) {
        QFilter filter = new QFilter("bemployee", "=", employeeId);
        String selectProperties = "bemployee,person,examstatus";
        DynamicObject object = RegProcessRepository.getInstance().queryOne(selectProperties, new QFilter[]{filter});
        return ObjectUtils.isEmpty(object) ||
                StringUtils.isEmpty(object.getString("examstatus")) ||
                "1010".equals(object.getString("examstatus"));
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView view = this.getView();
        // The helper binds the dynamic page content; false is passed as its flag here as well.
        singleCommon.afterBindData(view, false);
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);
        // Looks up the template id cached at load and compares it with the current selection;
        // isSameTemplete stays false when no template is selected.
        String oldTemplate = this.getPageCache().get("template");
        DynamicObject templateObject = (DynamicObject) this.getModel().getValue("template");
        boolean isSameTemplete = false;
        if (templateObject != null) {
            String newTemplate = templateObject.getString("id");
            isSameTemplete = HRStringUtils.equals(oldTemplate, newTemplate);
        }
        // The helper decides what to do from the event key and whether the template is still the
        // original one.
        singleCommon.customEvent(this.getView(), e.getKey(), isSameTemplete);
    }

    @Override
    public void click(EventObject evt) {
        Control sControl = (Control)evt.getSource();
        // Only the "headimage" control triggers an action, the helper's add flow; any other key
        // does nothing.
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
        AbstractOperate operate = (AbstractOperate)args.getSource();
        String operateKey = operate.getOperateKey();

        // Only the save operation is intercepted; every other operation passes through unchanged.
        if (StringUtils.equalsIgnoreCase("save", operateKey)) {
            // 获取已选考评人及其角色
            String pageId = this.getView().getPageId();
            // The helper collects the ticked and added evaluators under "askperson" and their
            // roles under "rolemap" from this page's caches.
            Map<String, Object> returnResult = singleCommon.clickReturn(this.getView(), pageId);
            Set<Long> examPersons = (HashSet)returnResult.get("askperson");
            Map<Long, String> roleMap = (Map)returnResult.get("rolemap");
            // May cancel the save; everything after it runs only when the checks passed.
            this.beforeAddExamPerson(examPersons, roleMap, args);
            if (!args.cancel) {
                OperateOption option = operate.getOption();
                // Values travel to the server-side operation as JSON strings in option variables.
                option.setVariableValue("examperson", JSONObject.toJSONString(examPersons));
                option.setVariableValue("rolemap", JSONObject.toJSONString(roleMap));
                FormShowParameter formShowParameter = this.getView().getFormShowParameter();
                Long personId = (Long)formShowParameter.getCustomParam("person");
                Long employeeId = (Long)formShowParameter.getCustomParam("employee");
                Long erManFileId = (Long)formShowParameter.getCustomParam("ermanfile");
                // A missing custom parameter becomes the text "null" through String.valueOf.
                option.setVariableValue("person", String.valueOf(personId));
                option.setVariableValue("employee", String.valueOf(employeeId));
                option.setVariableValue("ermanfile", String.valueOf(erManFileId));
                option.setVariableValue("cache_self",this.getPageCache().get("cache_self"));
                // Runs before the new messages are sent: if the template differs from the cached
                // original, the employee's earlier pending messages are retracted first.
                retractOldTemplate(this.getPageCache().get("template"), this.getModel().getDataEntity(),employeeId);
                // 在关闭页面前发送消息通知考评人
                List<Long> messageIds = new ArrayList<>(examPersons.size());
                // Sized to twice the person count so the map stays below the default 0.75 load
                // factor without resizing.
                Map<Long, Long> detailMap = new HashMap<>(2 * examPersons.size());
                String userId = this.getPageCache().get("cache_self");
                for (Long examPerson : examPersons) {
                    String messageTemplateNumber;
                    // An evaluator whose id equals the cached "cache_self" text gets the self
                    // template. If that cache entry is null, the comparison is false and the
                    // "other" template is used.
                    if (StringUtils.equals(String.valueOf(examPerson), userId)) {
                        messageTemplateNumber = "hdm_regexam_yourself";
                    } else {
                        messageTemplateNumber = "hdm_regexam_other";
                    }
                    Map<String, Long> examMessageResultMap = RegExamServiceHelper.sendExamMessageToUser(erManFileId, examPerson, messageTemplateNumber);
                    messageIds.add(examMessageResultMap.get("messageId"));
                    // Maps each sent message id to its detail id, and the map is handed to the
                    // save operation together with the id list.
                    detailMap.put(examMessageResultMap.get("messageId"), examMessageResultMap.get("detailId"));
                }
                option.setVariableValue("messageIds", JSONObject.toJSONString(messageIds));
                option.setVariableValue("detailMap", JSONObject.toJSONString(detailMap));
            }
        }
    }

    /**
     * Compares the cached original id with the current template_id as strings. For example, "100"
     * against 200 gives "200"; they differ, so every newest details record with status "1020" for
     * the employee has its message retracted. A null cached id never equals the current one, so
     * retraction also runs after a default template was loaded.
     */
    private void retractOldTemplate(String oldTemplate, DynamicObject dynamicObject, Long employeeId) {
        String newTemplate = String.valueOf(dynamicObject.getLong("template_id"));
        if (!StringUtils.equals(oldTemplate, newTemplate)) {
            QFilter employeeFilter = new QFilter("bemployee", "=",employeeId);
            QFilter isNewestFilter = new QFilter("isnewest", "in", Boolean.TRUE);
            QFilter statusFilter = new QFilter("status", "=","1020");
            HRBaseServiceHelper helper = new HRBaseServiceHelper("hdm_regexamdetails");
            DynamicObject[] objects = helper.query("message", new QFilter[]{employeeFilter,isNewestFilter,statusFilter});
            // Guards against a null or empty query result before retracting.
            if (!Objects.isNull(objects) && objects.length>0) {
                for (DynamicObject item : objects) {
                    RegMessageServiceHelper.retractMessage(item.getLong("message"));
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        boolean isSuccess = afterDoOperationEventArgs.getOperationResult().isSuccess();
        // Only a successful save returns TRUE to the parent and closes the page; a failed save
        // leaves the page open for correction.
        if (StringUtils.equalsIgnoreCase("save", operateKey) && isSuccess) {
            this.getView().returnDataToParent(Boolean.TRUE);
            this.getView().close();
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        String oldTemplate = this.getPageCache().get("template");
        String pageId = this.getView().getPageId();
        // Dynamic checkbox properties carry "cbox" in their name. Only those and the template
        // field react here; every other property change is ignored.
        if (propertyName.contains("cbox")) {
            cBoxChange(propertyName, oldTemplate, pageId);
        } else if (HRStringUtils.equals(propertyName, TEMPLATE)) {
            templateChange(e, oldTemplate, pageId);
        }
    }

    /**
     * Does nothing while no template is selected, because the duplicate check depends on knowing
     * whether the template is unchanged.
     */
    private void cBoxChange(String propertyName, String oldTemplate, String pageId) {
        DynamicObject templateObject = (DynamicObject)this.getModel().getValue(TEMPLATE);
        if (templateObject == null) {
            return;
        }
        String newTemplate = templateObject.getString("id");
        Boolean isSelcet = (Boolean)this.getModel().getValue(propertyName);
        // Keys look like "cbox_1001_A": splitting on "_" gives ["cbox","1001","A"], so element 1
        // is the person id 1001.
        String[] proName = propertyName.split("_");
        // A non-numeric id segment means the person cannot be resolved. A newly ticked box is
        // unticked with an error, while an unticked one is simply left alone.
        if (!StringUtils.isNumeric(proName[1])) {
            if (isSelcet) {
                this.getModel().setValue(propertyName, Boolean.FALSE);
                this.getView().showErrorNotification(ResManager.loadKDString("获取系统人员异常，请联系管理员", "RegExamPersonPlugin_2", "hr-hdm-formplugin"));
            }
            return;
        }
        Long person = Long.valueOf(proName[1]);
        boolean isSameTemplate = HRStringUtils.equals(oldTemplate, newTemplate);
        // The repeat-send label tracks the checkbox only while the original template is kept.
        if (isSameTemplate) {
            this.getView().setVisible(isSelcet, "repeatasklbl" + person);
        }
        // 检验是否包含在已发起未处理的考评中，相同模板不可重复发送
        List<Long> hasSendNotDoList = singleCommon.getListTypeCache("cache_hassendnotdo", pageId);
        Map<Long,String> hasSendNotDoMap = singleCommon.getMapTypeCache("cache_hassendnotdomap", pageId);
        // Under the same template, ticking a person who already has a pending task is undone and
        // the label is hidden. The error names the person through the pending-name map, and the
        // dirty flag is restored if it was clean.
        if (isSelcet && hasSendNotDoList.contains(person) && isSameTemplate) {
            boolean isChanged = this.getView().getModel().getDataChanged();
            this.getModel().setValue(propertyName, Boolean.FALSE);
            if (! isChanged) {
                this.getView().getModel().setDataChanged(false);
            }
            this.getView().setVisible(Boolean.FALSE, "repeatasklbl" + person);
            String message = MessageFormat
                    .format(ResManager.loadKDString("【{0}】存在未处理考评任务，不可重复发送", "RegExamPersonPlugin_7", "hr-hdm-formplugin"),
                            hasSendNotDoMap.get(person));
            getView().showErrorNotification(message);

        }
    }

    /**
     * Reads the first change-set entry; old and new ids default to "" when the value is null.
     * Clearing the template therefore changes nothing on the page.
     */
    private void templateChange(PropertyChangedArgs e, String oldTemplate, String pageId) {
        DynamicObject oldObjects = (DynamicObject)e.getChangeSet()[0].getOldValue();
        String oldValue = "";
        if (oldObjects != null) {
            oldValue = oldObjects.getString("id");
        }

        String newValue;
        newValue = "";
        DynamicObject newObjects = (DynamicObject) e.getChangeSet()[0].getNewValue();
        if (newObjects != null) {
            newValue = newObjects.getString("id");
            // 模板切换情况提示
            if (!HRStringUtils.isEmpty(oldTemplate) && HRStringUtils.equals(oldValue, oldTemplate)) {
                String message = ResManager.loadKDString("切换考评模板后，将废弃已处理的考评结果，撤回未处理的考评消息，请慎重选择", "RegExamPersonPlugin_1", "hr-hdm-formplugin");
                this.getView().showErrorNotification(message);
            }
            // 选择人员后切换相同模板，重置选择信息
            boolean isSameTemplate = HRStringUtils.equals(oldTemplate, newValue);
            // The all-sent panel is shown only when the selection matches the original template.
            this.getView().setVisible(isSameTemplate, "allsendflex");
            // Returning to the original template resets the page. It unticks the self "D" box,
            // every tutor "B" box and every leader "A" box, then empties the added-person caches.
            // It rebuilds the add panel and restores the calculation type cached at load.
            if (!HRStringUtils.isEmpty(oldTemplate) && HRStringUtils.equals(oldTemplate, newValue)) {
                boolean isChanged = this.getView().getModel().getDataChanged();
                Long self = singleCommon.getSelfUserId(getView());
                getModel().setValue("cbox_" + self + "_" + "D", Boolean.FALSE);
                // 遍历设置成false
                List<Long> tutorList = singleCommon.getListTypeCache("cache_tutor", pageId);
                for (Long tutor : tutorList) {
                    getModel().setValue("cbox_" + tutor + "_" + "B", Boolean.FALSE);
                }
                List<Long> leaderList = singleCommon.getListTypeCache("cache_leader", pageId);
                for (Long leader : leaderList) {
                    getModel().setValue("cbox_" + leader + "_" + "A", Boolean.FALSE);
                }
                // Keeps the reset from flagging the form as edited when it was clean before.
                if (! isChanged) {
                    this.getView().getModel().setDataChanged(false);
                }
                // 重置选择信息
                List<Map<String, Object>> nowReturnData = new ArrayList<>();
                List<Long> nowPersonList = new ArrayList<>();
                singleCommon.putPageCache(pageId, "cache_nowInfos", nowReturnData);
                singleCommon.putPageCache(pageId, "cache_nowperson", nowPersonList);
                FlexPanelAp panelAp = singleCommon.getAddFlex(nowReturnData, pageId, true);
                this.getModel().setValue(CALCULATE_TYPE,this.getPageCache().get(CALCULATE_TYPE));
                this.getView().updateControlMetadata("addflex", panelAp.createControl());
            } else { // 选择不同模板，联动计算方式
                // For any other template, the calculation type is taken from the template record,
                // looked up by parsing the new id as a Long.
                HRBaseServiceHelper helper = new HRBaseServiceHelper("hdm_regtestmodel");
                DynamicObject model = helper.queryOne(CALCULATE_TYPE,Long.valueOf(newValue));
                this.getModel().setValue(CALCULATE_TYPE,model.get(CALCULATE_TYPE));
            }
        }
    }

    /**
     * @Description 考评人数校验
     * @param examPersons
     * @param roleMap
     * @param args
     */
    private void beforeAddExamPerson(Set<Long> examPersons, Map<Long, String> roleMap, BeforeDoOperationEventArgs args) {
        // The count and status checks run only when the parent form is "hdm_personregview" or
        // "bos_list"; other parents skip both.
        String fromForm = this.getView().getParentView().getEntityId();
        if (HRStringUtils.equals(fromForm, "hdm_personregview") || HRStringUtils.equals(fromForm, "bos_list")) {
            // An empty selection cancels the save with a prompt to choose evaluators.
            if (examPersons.size() == 0) {
                String message = ResManager.loadKDString("请先选择需要发送的考评人", "RegExamPersonPlugin_6", "hr-hdm-formplugin");
                getView().showErrorNotification(message);
                args.setCancel(true);
                return;
            }
            // 校验员工的转正考评状态
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            Long employeeId = (Long) formShowParameter.getCustomParam("employee");
            // The validator answers in a string map. parseBoolean turns a missing or non-"true"
            // "validateResult" into false, which cancels the save and shows "msg".
            Map<String, String> validate = RegCommonValidatorHelper.getInstance().validateExamRegStatus(employeeId, this.getView().getParentView());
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
        // Handles only the user-picker callback with this action id; a null or empty selection
        // returns without changes.
        if (HRStringUtils.equals(actionId, "hers_ermanfilef7list")) {
            ListSelectedRowCollection selectRowCollection = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
            if (selectRowCollection == null || selectRowCollection.size() < 1) {
                return;
            }
            String pageId = this.getView().getPageId();
            // Both cached lists are changed in place below and written back at the end.
            List<Map<String, Object>> nowReturnData = singleCommon.getNowAllInfoCache(pageId);
            List<Long> nowPersonList = singleCommon.getListTypeCache("cache_nowperson", pageId);

            // 已发起未处理考评提示
            List<Long> hasSendNotDoList = singleCommon.getListTypeCache("cache_hassendnotdo", pageId);
            Map<Long, String> hasSendNotDoMap = singleCommon.getMapTypeCache("cache_hassendnotdomap", pageId);
            StringBuilder message = new StringBuilder();
            // messagePerson counts the names actually listed (at most three), while
            // messageAllPerson counts every pending person.
            int messagePerson = 0;
            int messageAllPerson = 0;
            String oldTemplate = this.getPageCache().get("template");
            DynamicObject templateObject = (DynamicObject)this.getModel().getValue(TEMPLATE);
            boolean isSameTemplete = false;
            if (templateObject != null) {
                String newTemplate = templateObject.getString("id");
                isSameTemplete = HRStringUtils.equals(oldTemplate, newTemplate);
            }
            List<Long> tutorList = singleCommon.getListTypeCache("cache_tutor", pageId);
            List<Long> leaderList = singleCommon.getListTypeCache("cache_leader", pageId);
            Long self = singleCommon.getSelfUserId(this.getView());
            // The selected primary keys are looked up as users to get the name and picture for
            // each new entry.
            Object[] ids = selectRowCollection.getPrimaryKeyValues();
            HRBaseServiceHelper userServiceHelper = new HRBaseServiceHelper("bos_user");
            QFilter filter = new QFilter("id", "in", ids);
            DynamicObject[] userObjects = userServiceHelper.query("id,name,picturefield", new QFilter[] {filter});
            // 批量更新当前考评人信息
            boolean isChanged = this.getModel().getDataChanged();
            for (DynamicObject userObject : userObjects) {
                Long person = userObject.getLong("id");
                Map<String, Object> returnRow = new HashMap<>();
                returnRow.put("person", person);
                returnRow.put("personName", userObject.getString("name"));
                returnRow.put("headsculpture", userObject.getString("picturefield"));

                // A person with a role (self, tutor or leader) is ticked through their role
                // checkbox rather than added to the list. Anyone already in the current list is
                // skipped.
                boolean isNotRole = !person.equals(self) && !tutorList.contains(person) && !leaderList.contains(person);
                boolean isNotSelect = !nowPersonList.contains(person);
                // Under the same template, a person with a pending task is never added; only the
                // first three names go into the message.
                if (isSameTemplete  && hasSendNotDoList.contains(person)) {
                    messageAllPerson++;
                    if (messagePerson < 3) {
                        message.append('【').append(hasSendNotDoMap.get(person)).append('】');
                        messagePerson++;
                    }
                } else if (isSameTemplete && isNotSelect && isNotRole) {
                    nowPersonList.add(person);
                    nowReturnData.add(returnRow);
                } else if (isSameTemplete && isNotSelect) {
                    // The helper picks which role checkbox key belongs to this person.
                    String filed = singleCommon.getRoleCheckBoxKey(person, self, tutorList);
                    this.getModel().setValue(filed, Boolean.TRUE);
                } else if (!isSameTemplete && isNotSelect && isNotRole) {
                    nowPersonList.add(person);
                    nowReturnData.add(returnRow);
                } else if (!isSameTemplete && isNotSelect) {
                    String filed = singleCommon.getRoleCheckBoxKey(person, self, tutorList);
                    this.getModel().setValue(filed, Boolean.TRUE);
                }
            }
            if (!isChanged) {
                this.getModel().setDataChanged(false);
            }
            if (message.length() > 0) {
                String errorMsg = null;
                // Three listed names mean the "and N others" text is used with the full count. For
                // example, 5 pending persons show three names and 5; exactly 3 pending also uses
                // this format, showing 3.
                if (messagePerson > 2) {
                    errorMsg =
                            String.format(ResManager.loadKDString("%1$s等%2$s人存在未处理考评任务，不可重复发送", "RegExamPersonPlugin_8", "hr-hdm-formplugin"), message, messageAllPerson);
                } else {
                    errorMsg =
                            String.format(ResManager.loadKDString("%1$s存在未处理考评任务，不可重复发送", "RegExamPersonPlugin_9", "hr-hdm-formplugin"), message);
                }
                getView().showErrorNotification(errorMsg);
            }
            // The updated lists are written back before the add panel is rebuilt from them, with
            // the same-template flag passed on.
            singleCommon.putPageCache(this.getView().getPageId(), "cache_nowInfos", nowReturnData);
            singleCommon.putPageCache(this.getView().getPageId(), "cache_nowperson", nowPersonList);
            FlexPanelAp panelAp = singleCommon.getAddFlex(nowReturnData, pageId, isSameTemplete);
            this.getView().updateControlMetadata("addflex", panelAp.createControl());
        }
    }
}
