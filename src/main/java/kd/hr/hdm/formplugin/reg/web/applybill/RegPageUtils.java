/*
 * Collects the 转正 page helpers: a license check, terminate messages and the confirm page that
 * hands ids to RegTermPlugin, validation messages that stop the current operation, and setters for
 * person card controls. The validation helpers run inside a before-operation event and cancel it
 * through args, so the operation does not go on. The card setters skip keys whose control or field
 * is absent.
 */
package kd.hr.hdm.formplugin.reg.web.applybill;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.reg.validator.RegApplyValidatorHelper;
import kd.hr.hdm.common.parttime.model.ValidateContentDTO;
import kd.hr.hdm.common.reg.enums.RegBillServiceEnum;
import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;
import kd.hr.hpfs.business.service.cert.HRCertValidateServiceHelper;

/**
 * 转正页面的公共处理：许可、终止、校验提示与人员卡片
 */
public final class RegPageUtils {

    private RegPageUtils() {
    }

    /**
     * 人员的转正许可；无许可时提示并返回否
     */
    public static boolean haveLicence(Long personId, IFormView view) {
        // A null person id is sent as 0; any non-empty message means no license and is shown to
        // the user.
        String message = HRCertValidateServiceHelper.getValidataMsg(personId == null ? 0L : personId,
            ResManager.loadKDString("转正", "RegPageUtils_0", "hr-hdm-formplugin"));
        if (HRStringUtils.isNotEmpty(message)) {
            view.showErrorNotification(message);
            return false;
        }
        return true;
    }

    /**
     * 不可终止的提示，按转正状态
     */
    public static void showTerminateMsg(IFormView view, String regStatus) {
        String message;
        // Only ALREADY_REGED and REJECT_REG get their own text; every other status, including
        // null, is treated as not yet submitted.
        if (RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(regStatus)) {
            message = ResManager.loadKDString("员工已转正，不可终止转正流程。", "RegPageUtils_1", "hr-hdm-formplugin");
        } else if (RegBusinessStatusEnum.REJECT_REG.getCode().equals(regStatus)) {
            message = ResManager.loadKDString("转正流程已终止，请勿重复操作。", "RegPageUtils_2", "hr-hdm-formplugin");
        } else {
            message = ResManager.loadKDString("转正申请尚未提交，不可终止转正流程。", "RegPageUtils_3", "hr-hdm-formplugin");
        }
        view.showErrorNotification(message);
    }

    /**
     * 打开终止确认（hdm_regtermconfirm），传入要终止的单据（ids），关闭后回调插件
     */
    public static void showTerminateConfirm(AbstractFormPlugin plugin, String actionId, Object pkIds) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hdm_regtermconfirm");
        // A List is passed as is and any other value is wrapped in a one-element list, so
        // RegTermPlugin can always read ids as a list for its in filter.
        parameter.setCustomParam("ids", pkIds instanceof List ? pkIds : Collections.singletonList(pkIds));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The close callback with actionId lets the plugin react once the confirm page returns its
        // result.
        parameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        plugin.getView().showForm(parameter);
    }

    /**
     * 单张单据的校验提示：不通过的提示并取消操作；需确认的（用户尚未确认时）请用户确认后以操作标识重新执行
     */
    public static void validateShowConfirm(AbstractFormPlugin plugin, FormOperate operate,
        Map<String, List<ValidateContentDTO>> validateMap, BeforeDoOperationEventArgs args) {
        // No validation results means the operation proceeds untouched.
        if (validateMap == null || validateMap.isEmpty()) {
            return;
        }
        List<ValidateContentDTO> errors = validateMap.get(RegApplyValidatorHelper.ERROR);
        // Errors win over warnings: the operation is cancelled and warnings are not shown.
        if (errors != null && !errors.isEmpty()) {
            plugin.getView().showErrorNotification(join(errors));
            args.setCancel(true);
            return;
        }
        String operateKey = operate.getOperateKey();
        List<ValidateContentDTO> warnings = validateMap.get(RegApplyValidatorHelper.WARNING);
        // The operation option variable named by operateKey marks that the user already confirmed;
        // only when it is not "true" are warnings shown and the operation cancelled, and the
        // listener carries operateKey as its callback id so the plugin's confirm handler knows
        // which operation to rerun.
        if (warnings != null && !warnings.isEmpty() && !"true".equals(operate.getOption().getVariableValue(operateKey))) {
            plugin.getView().showConfirm(join(warnings), MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                new ConfirmCallBackListener(operateKey, plugin));
            args.setCancel(true);
        }
    }

    /**
     * 有不通过的提示（RegBillServiceEnum.ERROR）时提示并取消操作
     *
     * @return 是否有不通过的提示
     */
    public static boolean showError(Map<String, List<String>> errorMap, BeforeDoOperationEventArgs args, IFormView view) {
        // Only the ERROR list is read; other keys in errorMap are ignored, and a missing or empty
        // list lets the operation go on.
        List<String> errors = errorMap.get(RegBillServiceEnum.ERROR.getCode());
        if (errors == null || errors.isEmpty()) {
            return false;
        }
        // Messages are separated by \r\n so each starts on its own line.
        view.showErrorNotification(String.join("\r\n", errors));
        args.setCancel(true);
        return true;
    }

    private static String join(List<ValidateContentDTO> contents) {
        // Contents are separated by \n into one message text.
        return contents.stream().map(ValidateContentDTO::getContent).collect(Collectors.joining("\n"));
    }

    /**
     * 人员卡片上的值：标签显示其文本，字段存其值
     */
    public static void setBaseModel(AbstractFormPlugin plugin, Object value, String... keys) {
        for (String key : keys) {
            Control control = plugin.getView().getControl(key);
            // A Label gets the value as text; otherwise the key is set on the model only if the
            // entity has such a property, so unknown keys are skipped.
            if (control instanceof Label) {
                ((Label) control).setText(value == null ? "" : String.valueOf(value));
            } else if (plugin.getModel().getDataEntityType().getProperty(key) != null) {
                plugin.getModel().setValue(key, value);
            }
        }
    }

    /**
     * 标签显示文本
     */
    public static void setBaseLabel(AbstractFormPlugin plugin, Object value, String... labelKeys) {
        for (String labelKey : labelKeys) {
            Label label = plugin.getView().getControl(labelKey);
            // Missing labels are skipped, and null is shown as empty text.
            if (label != null) {
                label.setText(value == null ? "" : String.valueOf(value));
            }
        }
    }

    /**
     * 带图标的标签：有值时显示文本与图标，无值时都隐藏
     */
    public static void setIconLabel(AbstractFormPlugin plugin, Object value, String labelKey, String iconKey) {
        // A value whose string form is empty counts as no value; the label text is still set
        // before both controls are hidden.
        boolean hasValue = value != null && !String.valueOf(value).isEmpty();
        setBaseLabel(plugin, value, labelKey);
        plugin.getView().setVisible(hasValue, labelKey, iconKey);
    }

    /**
     * 头像
     */
    public static void setAvatar(AbstractFormPlugin plugin, Object value, String... imageKeys) {
        for (String imageKey : imageKeys) {
            Image image = plugin.getView().getControl(imageKey);
            // Null or empty values leave the image unchanged rather than clearing it; the value is
            // expanded to a full URL before being set.
            if (image != null && value != null && !String.valueOf(value).isEmpty()) {
                image.setUrl(HRImageUrlUtil.getImageFullUrl(String.valueOf(value)));
            }
        }
    }
}
