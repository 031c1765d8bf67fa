/*
 * Keeps the fields of a regularization bill consistent as the user edits them. propertyChanged
 * sends each relevant field change to a handler. The category sets the approval result, makes the
 * postpone fields required, or clears them. The approval result clears the actual date and labor
 * status and may clear the category. The actual date is checked against the entry and expected
 * dates and may set the category itself. For the postponed category, a rule-engine check can raise
 * a confirm dialog. Its callback id tells confirmCallBack whether to clear the postpone fields or
 * the category.
 */
package kd.hr.hdm.formplugin.reg.common;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.login.utils.DateUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.reg.domain.service.bill.IRegProbationService;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.enums.ValidateRangeEnum;
import kd.hr.hdm.common.reg.enums.RegCategoryEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;

/**
 * 转正办理单model层基础控制类
 * model层，页面操作控制
 */
public class RegBillBasePlugin extends AbstractBillPlugIn {

    /**
     * 延长试用期被规则引擎拦截回调标识
     */
    private static final String POSTPONE_CHANGED_LAW_CALLBACK_ID = "POSTPONE_CHANGED_LAW_CALLBACK_ID";

    /**
     * 转正分类被规则引擎拦截回调标识
     */
    private static final String CATEGORY_CHANGED_LAW_CALLBACK_ID = "CATEGORY_CHANGED_LAW_CALLBACK_ID";

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Only the first entry of the change set is read; the handlers that use it take its new
        // value.
        ChangeData changeData = e.getChangeSet()[0];
        // Fields not listed fall to the empty default and are ignored.
        switch (e.getProperty().getName()) {
            case "regcategory":
                // 转正分类
                serviceForChangeRegCategory(changeData);
                break;
            case "effectdate":
                // 实际转正日期
                serviceForChangeEffectDate();
                break;
            case "regcomment":
                // 转正审批结果
                serviceForChangeRegComment(changeData);
                break;
            case "postponeprobation":
            case "postponeprobationunit":
                // 延长试用期时间/延长次数单位，用于自动填充其他延长试用期信息
                serviceForChangePostponeProbation();
                break;
            default:
        }
    }

    /**
     * 延长试用期时间/时间次数单位，用于自动填充其他延长试用期信息
     */
    private void serviceForChangePostponeProbation() {
        DynamicObject regBill = this.getModel().getDataEntity();
        DynamicObject regCategory = regBill.getDynamicObject("regcategory");

        // 判断转正分类是否为已顺延
        if (regCategory != null && RegCategoryEnum.POSTPHONE.getId().equals(regCategory.getLong("id"))) {
            // 延长试用期时间/时间次数单位 变更，重新获取其他延长试用期信息
            Map<String, Object> postponeInfoMap = IRegProbationService.getInstance().getPostponeInfoOfEdit(regBill);
            this.getModel().setValue("postponedate", postponeInfoMap.get("postponedate"));
            this.getModel().setValue("probationex", postponeInfoMap.get("probationex"));
            this.getModel().setValue("probationunitex", postponeInfoMap.get("probationunitex"));
            this.getModel().setValue("probationexview", postponeInfoMap.get("probationexview"));
            // The source "postponeprobation" makes an intercept clear the postpone fields, not the
            // category.
            valueChangedTouchOffRuleEngine(regBill, "postponeprobation");
        }
    }

    /**
     * 转正分类
     *
     * @param changeData 属性改变参数,包含值改变前和改变后的值
     */
    private void serviceForChangeRegCategory(ChangeData changeData) {
        DynamicObject regCategory = (DynamicObject) changeData.getNewValue();
        // Runs before the null check, so clearing the category still drops the required flags and
        // empties the postpone fields.
        setDelayInfoControlByRegCategory(regCategory);
        if (ObjectUtils.isEmpty(regCategory)) {
            return;
        }
        // The category's group_id becomes the approval result. That change reaches
        // serviceForChangeRegComment, which clears the actual date but keeps this category, since
        // its group_id now matches.
        this.getModel().setValue("regcomment", regCategory.getLong("group_id"));

        // 转正分类是“已顺延”，延长试用期单位取办理单的试用期单位
        if (RegCategoryEnum.POSTPHONE.getId().equals(regCategory.getLong("id"))) {
            DynamicObject regBill = this.getModel().getDataEntity();
            String postponeProbationUnit = regBill.getString("probationunit");
            // The postpone unit starts from the bill's own probation unit.
            this.getModel().setValue("postponeprobationunit", postponeProbationUnit);
            valueChangedTouchOffRuleEngine(regBill, "regcategory");
        } else {
            // Order matters: if the early-regularization check fails, its error stands alone and
            // the tip in validateEffectDateBeforePreDate is not shown.
            boolean isValid = judgeRegEarly();
            if (!isValid) {
                return;
            }
            validateEffectDateBeforePreDate();
        }
    }

    /**
     * 转正分类为已顺延时调用规则引擎校验，被拦截时弹出确认提示
     *
     * @param regBill 转正办理单
     * @param fieldSource 改变属性标识
     */
    private void valueChangedTouchOffRuleEngine(DynamicObject regBill, String fieldSource) {
        // 已顺延，规则引擎是否拦截
        long regCategoryId = regBill.getLong("regcategory.id");
        // The category is read again from the entity, so callers need not check it first.
        if (RegCategoryEnum.POSTPHONE.getId().equals(regCategoryId)) {
            Map<Long, DataValidate<DynamicObject>> validateMap =
                    IRegProbationService.getInstance().batchValidateProbationPostponeByRuleEngine(Collections.singletonList(regBill),
                            "value_changed_event", true);
            // The service checks a one-bill batch and returns results keyed by bill id; this
            // bill's result is looked up by its own id.
            DataValidate<DynamicObject> dataValidate = validateMap.get(regBill.getLong("id"));
            ValidateRangeEnum range = dataValidate.getValidatorContext().getRange();
            // A pass does nothing, an error shows the confirm dialog, and any other range shows
            // nothing.
            if (ValidateRangeEnum.VALIDATE_PASS == range) {
                return;
            }
            if (ValidateRangeEnum.VALIDATE_ERROR == range) {
                // An unrecognised fieldSource leaves the id empty, which confirmCallBack matches
                // to no action.
                String callBackId = "";
                if ("postponeprobation".equals(fieldSource)) {
                    callBackId = POSTPONE_CHANGED_LAW_CALLBACK_ID;
                }
                if ("regcategory".equals(fieldSource)) {
                    callBackId = CATEGORY_CHANGED_LAW_CALLBACK_ID;
                }
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(callBackId, this);
                Map<String, String> validateResult = dataValidate.getValidatorContext().getValidateResult();
                // Title and content come from the validator's result map; the dialog has only OK,
                // and the clearing happens in confirmCallBack.
                this.getView().showConfirm(validateResult.get("title"), validateResult.get("content"), MessageBoxOptions.OK,
                        ConfirmTypes.Default, confirmCallBacks);
            }
        }

    }

    /**
     * 规则引擎拦截提示关闭后，清空相应字段
     *
     * @param messageBoxClosedEvent 消息提示框关闭事件参数
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Clears the postpone values but keeps the postponed category.
        if (HRStringUtils.equals(POSTPONE_CHANGED_LAW_CALLBACK_ID, callBackId)) {
            // 清空已顺延信息
            clearPostponeInfo();
        }
        // Setting the category to null goes through the category handler, which drops the required
        // flags and clears the postpone fields too.
        if (HRStringUtils.equals(CATEGORY_CHANGED_LAW_CALLBACK_ID, callBackId)) {
            // 转正分类需要清空
            this.getModel().setValue("regcategory", null);
        }
    }

    /**
     * 根据转正分类，设置延长试用期时间，延长试用期时间单位是否必录
     *
     * @param regCategory 转正分类
     */
    private void setDelayInfoControlByRegCategory(DynamicObject regCategory) {
        DecimalEdit postponeProbation = this.getView().getControl("postponeprobation");
        ComboEdit postponeProbationUnit = this.getView().getControl("postponeprobationunit");
        // A null category falls into the else branch, as any non-postponed category does.
        if (regCategory != null && RegCategoryEnum.POSTPHONE.getId().equals(regCategory.getLong("id"))) {
            // 已顺延，设置延长试用期时间，延长试用期时间单位为必录项
            postponeProbation.setMustInput(true);
            postponeProbationUnit.setMustInput(true);

        } else {
            postponeProbation.setMustInput(false);
            postponeProbationUnit.setMustInput(false);
            // 转正分类非已顺延，需要清空已顺延业务相关字段
            clearPostponeInfo();
        }
    }

    /**
     * 清空已顺延业务相关字段
     */
    private void clearPostponeInfo() {
        // Five fields are emptied; postponeprobationunit is left as it is.
        this.getModel().setValue("postponeprobation", null);
        this.getModel().setValue("postponedate", null);
        this.getModel().setValue("probationexview", null);
        this.getModel().setValue("probationex", null);
        this.getModel().setValue("probationunitex", null);
    }

    /**
     * 如果实际转正日期不早于预转正日期，则提前转正不可选
     *
     * @return 是否校验通过
     */
    private boolean judgeRegEarly() {
        Date effectDate = (Date) this.getModel().getValue("effectdate");
        Date preEffectDate = (Date) this.getModel().getValue("preactualdate");
        // Both dates must be set; if either is empty the check passes.
        if (!ObjectUtils.isEmpty(effectDate) && !ObjectUtils.isEmpty(preEffectDate)) {
            long regCategoryId = this.getModel().getDataEntity().getLong("regcategory.id");
            // Early regularization needs the actual date strictly before the expected date. The
            // same day fails, and so does a later time on the same day, through isSameDay.
            if (RegCategoryEnum.INADVANCE.getId().equals(regCategoryId) &&
                    (effectDate.after(preEffectDate) || DateUtils.isSameDay(effectDate, preEffectDate))) {
                this.getView().showErrorNotification(ResManager.loadKDString("提前转正下，实际转正日期需早于预转正日期，请重新选择",
                        "RegBaseBillPlugin_10", "hr-hdm-formplugin", new Object[0]));
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * 转正分类发生变更，实际转正日期早于预转正日期并且，转正分类不为提前时，给出提示
     */
    private void validateEffectDateBeforePreDate() {
        String formId = this.getView().getFormShowParameter().getFormId();
        // The hdm_regbasebill form never shows this tip.
        if ("hdm_regbasebill".equals(formId)) {
            return;
        }
        DynamicObject regBill = this.getModel().getDataEntity();
        Date effectDate = regBill.getDate("effectdate");
        Date preDate = regBill.getDate("preactualdate");
        // The expected date must be strictly after the actual date. A tip appears only when a
        // category is set and it is not early regularization; an empty category gives no tip.
        if (effectDate != null && preDate != null && preDate.after(effectDate)) {
            DynamicObject regCategory = this.getModel().getDataEntity().getDynamicObject("regcategory");
            if (regCategory != null && !RegCategoryEnum.INADVANCE.getId().equals(regCategory.getLong("id"))) {
                this.getView().showTipNotification(ResManager.loadKDString("请您核对转正信息：实际转正日期早于预转正日期，但转正分类≠提前转正",
                        "RegBaseBillPlugin_18", "hr-hdm-formplugin", new Object[0]));
            }
        }
    }

    /**
     * 改变实际转正日期逻辑
     */
    private void serviceForChangeEffectDate() {
        DynamicObject dataEntity = this.getView().getModel().getDataEntity();
        DynamicObject regCommentObj = dataEntity.getDynamicObject("regcomment");
        Date entryDate = dataEntity.getDate("entrydate");
        Date effectDate = dataEntity.getDate("effectdate");
        // 1.实际转正日期不得早于员工入职日期
        if (entryDate != null && effectDate != null && effectDate.before(entryDate)) {
            this.getView().showErrorNotification(ResManager.loadKDString("实际转正日期不得早于入职日期，请重新选择",
                    "RegBaseBillPlugin_7", "hr-hdm-formplugin", new Object[0]));
            // 不通过，直接返回
            return;
        }
        Date preActualDate = (Date) this.getView().getModel().getValue("preactualdate");
        // 2.审批结果为转正时，根据实际转正日期与预转正日期设置转正分类
        if (null != regCommentObj && 1010L == regCommentObj.getLong("id")) {
            if (null != effectDate && null != preActualDate) {
                if (DateUtils.isSameDay(effectDate, preActualDate)) {
                    this.getModel().setValue("regcategory", Long.valueOf(1010L));
                } else if (effectDate.before(preActualDate)) {
                    this.getModel().setValue("regcategory", Long.valueOf(1020L));
                }
            }
        }

        // 3.实际转正日期不早于预转正日期时提前转正不可选
        boolean isValid = judgeRegEarly();
        if (!isValid) {
            return;
        }
        // 4.实际转正日期晚于预转正日期时，提示核对
        String formId = this.getView().getFormShowParameter().getFormId();
        if (null != effectDate && null != preActualDate && !"hdm_regbasebill".equals(formId)) {
            // isSameDay excludes a later time on the expected day, so only a later calendar day
            // triggers the tip.
            if (effectDate.after(preActualDate) && !DateUtils.isSameDay(effectDate, preActualDate)) {
                this.getView().showTipNotification(ResManager.loadKDString("请您核对转正信息：实际转正日期晚于预转正日期，可能会有用工风险",
                        "RegBaseBillPlugin_17", "hr-hdm-formplugin", new Object[0]));
            }
        }

    }

    /**
     * 转正审批结果发生变更
     *
     * @param changeData 属性改变参数,包含值改变前和改变后的值
     */
    private void serviceForChangeRegComment(ChangeData changeData) {
        DynamicObject newValue = (DynamicObject) changeData.getNewValue();

        // 转正审批结果 变更时, 清空实际转正日期与劳动关系状态
        this.getModel().setValue("effectdate", null);
        this.getModel().setValue("laborrelstatus", null);

        setRegCategoryValueByRegCommentChange(newValue);
        executeRegComment(newValue);
        // Both fields are re-enabled whatever the new approval result is.
        this.getView().setEnable(true, "regcategory", "effectdate");
    }

    /**
     * 转正审批结果变更时，转正分类需要取相应的值
     *
     * @param regComment 转正审批结果
     */
    private void setRegCategoryValueByRegCommentChange(DynamicObject regComment) {
        DynamicObject regCategory = this.getModel().getDataEntity().getDynamicObject("regcategory");
        if (regCategory == null) {
            return;
        }
        // Holds the category's group_id, compared with the new approval result's id; an empty
        // approval result keeps the category.
        long regCommentId = regCategory.getLong("group_id");
        if (regComment != null && regComment.getLong("id") != regCommentId) {
            // 审批结果变更时，如果选择的转正分类对应审批结果与当前审批结果不匹配，清空转正分类
            this.getModel().setValue("regcategory", null);
        }
    }

    /**
     * 转正审批结果为转正,实际转正日期需填写,其它审批结果隐藏
     *
     * @param regComment 转正审批结果
     */
    protected void executeRegComment(DynamicObject regComment) {
        // Protected, so subclasses can override it. An empty result only drops the required flag
        // and leaves visibility as it is. Result 1010 shows the date, makes it required and clears
        // the postpone fields. Any other result hides the date and makes it optional.
        DateEdit effectDate = this.getView().getControl("effectdate");
        if (ObjectUtils.isEmpty(regComment)) {
            effectDate.setMustInput(false);
        } else if (1010L == regComment.getLong("id")) {
            // 审批结果为转正，实际转正日期必录可见
            this.getView().setVisible(true, "effectdate");
            // 审批结果为转正时，延长试用期信息需要清空
            clearPostponeInfo();
            effectDate.setMustInput(true);
        } else {
            effectDate.setMustInput(false);
            this.getView().setVisible(false, "effectdate");
        }
    }
}
