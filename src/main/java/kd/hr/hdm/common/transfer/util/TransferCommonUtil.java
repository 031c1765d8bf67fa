/*
 * Shared helpers for transfer bill pages: date conversion functions, label setters that tolerate
 * missing controls, status and base data label rendering, and checks on the page mode and on which
 * side of the transfer the current menu stands. The label setters all route through setLblText, so
 * a page lacking a label key is simply skipped. getMenuflagStr derives the menu flag from the form
 * id and isOrginator compares a flag with a bill's originator through TransferOriginatorEnum;
 * HdmFormViewUtil falls back to getMenuflagStr when no flag is passed.
 */
package kd.hr.hdm.common.transfer.util;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.IBillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.hr.hdm.common.transfer.enums.TransferOriginatorEnum;

/**
 * 调配页面公共工具
 */
public final class TransferCommonUtil {

    /**
     * 保存、提交成功后由修改态转为查看态的操作
     */
    private static final List<String> MODIFY_TO_VIEW_OPERATIONS = Arrays.asList("save", "submit", "submiteffect");

    /**
     * 日期格式化为 yyyy-MM-dd，无日期时为空串（比较两日期是否为同一天）
     */
    public static final Function<Date, String> formatDate = date -> date == null ? ""
            : new SimpleDateFormat("yyyy-MM-dd").format(date);

    /**
     * 文本（yyyy-MM-dd，可带时间）解析为日期，空文本为 null
     */
    public static final Function<String, Date> string2Date = text -> {
        // Null, empty and whitespace-only text all give null instead of a parse error.
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            // A new SimpleDateFormat per call keeps the non-thread-safe formatter from being
            // shared through this static function. parse(String) reads only the leading
            // yyyy-MM-dd, so a trailing time part is ignored and the result is midnight of that
            // day; the formatter is lenient by default, so an out-of-range month or day rolls over
            // rather than failing.
            return new SimpleDateFormat("yyyy-MM-dd").parse(text.trim());
        } catch (java.text.ParseException exception) {
            // Unparseable text becomes an unchecked exception carrying the text, since a Function
            // cannot throw ParseException.
            throw new IllegalArgumentException(text, exception);
        }
    };

    /**
     * 日期格式化为 yyyyMMdd（文件名中的日期），无日期时为空串
     */
    public static final Function<Date, String> formatDate1 = date -> date == null ? ""
            : new SimpleDateFormat("yyyyMMdd").format(date);

    private TransferCommonUtil() {
    }

    /**
     * 设置标签文本，页面无此标签时不处理
     */
    public static void setLblText(IFormView view, String labelKey, String text) {
        // getControl gives null when the form has no control with this key, and the check below
        // turns that into a no-op.
        Label label = view.getControl(labelKey);
        if (label != null) {
            label.setText(text);
        }
    }

    /**
     * 标签显示调配状态名称
     */
    public static void setTransferStatusShow(IFormView view, IDataModel model, String labelKey) {
        // A status code outside the mapping below shows an empty label rather than failing.
        setLblText(view, labelKey, getTransferStatusName((String) model.getValue("transferstatus")));
    }

    private static String getTransferStatusName(String transferStatus) {
        if (transferStatus == null) {
            return "";
        }
        // Codes "0" to "4" map to localized names, with 1, 3 and 4 matching TransferStatusEnum;
        // any other code gives an empty string.
        switch (transferStatus) {
            case "0":
                return ResManager.loadKDString("已申请", "TransferCommonUtil_0", "hr-hdm-common");
            case "1":
                return ResManager.loadKDString("待调动", "TransferCommonUtil_1", "hr-hdm-common");
            case "2":
                return ResManager.loadKDString("已调动", "TransferCommonUtil_2", "hr-hdm-common");
            case "3":
                return ResManager.loadKDString("已终止", "TransferCommonUtil_3", "hr-hdm-common");
            case "4":
                return ResManager.loadKDString("待生效", "TransferCommonUtil_4", "hr-hdm-common");
            default:
                return "";
        }
    }

    /**
     * 标签显示基础资料名称；值为空时，clearWhenEmpty 为真则清空标签，否则标签不变
     */
    public static void setLblBaseDataText(IFormView view, IDataModel model, String labelKey, String field,
                                          Boolean clearWhenEmpty) {
        DynamicObject value = (DynamicObject) model.getValue(field);
        // Boolean.TRUE.equals treats a null clearWhenEmpty as false, so passing null keeps the old
        // label when the field is empty.
        if (value != null) {
            setLblText(view, labelKey, value.getString("name"));
        } else if (Boolean.TRUE.equals(clearWhenEmpty)) {
            setLblText(view, labelKey, "");
        }
    }

    /**
     * 标签显示多选基础资料名称，以逗号分隔；值为空时同 setLblBaseDataText
     */
    public static void setLblMultiBaseDataText(IFormView view, IDataModel model, String labelKey, String field,
                                               Boolean clearWhenEmpty) {
        Object value = model.getValue(field);
        String text;
        // Multi-select values arrive as a collection; each DynamicObject contributes its name and
        // anything else its string form, so items named A and B give "A,B".
        if (value instanceof Collection) {
            text = ((Collection<?>) value).stream()
                    .map(item -> item instanceof DynamicObject ? ((DynamicObject) item).getString("name")
                            : String.valueOf(item))
                    .collect(Collectors.joining(","));
        } else {
            // A value that is not a collection is shown as its string form, and null as empty
            // text.
            text = value == null ? "" : String.valueOf(value);
        }
        // An empty collection yields empty text, which is written only when clearWhenEmpty is
        // true.
        if (!text.isEmpty() || Boolean.TRUE.equals(clearWhenEmpty)) {
            setLblText(view, labelKey, text);
        }
    }

    /**
     * 审批页面（单据以审核态打开）
     */
    public static boolean isAuditView(IFormView view) {
        // A view that is not an IBillView is never an audit view, because the bill status is read
        // only from IBillView.
        return view instanceof IBillView && ((IBillView) view).getBillStatus() == BillOperationStatus.AUDIT;
    }

    /**
     * 人员名片参数：人员ID（文本）、姓名、工号；单据无人员时为空
     */
    public static Map<String, Object> buildPersonalInfo(DynamicObject transferBill) {
        Map<String, Object> personalInfo = new HashMap<>(4);
        // The bill must be non-null; only its person reference is read.
        DynamicObject person = transferBill.getDynamicObject("person");
        if (person == null) {
            return personalInfo;
        }
        // The primary key is stored as text, so callers get a String id whatever the key type.
        personalInfo.put("id", String.valueOf(person.getPkValue()));
        personalInfo.put("name", person.getString("name"));
        personalInfo.put("number", person.getString("number"));
        return personalInfo;
    }

    /**
     * 操作成功后页面是否由修改态转为查看态
     */
    public static boolean isModifyToView(String operateKey) {
        // Any other key, including null, leaves the page in its current mode.
        return MODIFY_TO_VIEW_OPERATIONS.contains(operateKey);
    }

    /**
     * 从页面取菜单标识：调入单 in，调出单 out，其余 apply
     */
    public static String getMenuflagStr(IFormView view) {
        // The checks are substring matches in order, so a form id containing both markers counts
        // as in.
        String formId = view.getFormShowParameter().getFormId();
        if (formId.contains("transferin")) {
            return TransferOriginatorEnum.IN.getMenuflag();
        }
        if (formId.contains("transferout")) {
            return TransferOriginatorEnum.OUT.getMenuflag();
        }
        return TransferOriginatorEnum.APPLY.getMenuflag();
    }

    /**
     * 当前菜单是否为单据的发起方
     */
    public static boolean isOrginator(String menuflag, String originator) {
        // True only when one constant pairs exactly this originator with exactly this menu flag.
        return Arrays.stream(TransferOriginatorEnum.values())
                .anyMatch(value -> value.getOriginator().equals(originator) && value.getMenuflag().equals(menuflag));
    }
}
