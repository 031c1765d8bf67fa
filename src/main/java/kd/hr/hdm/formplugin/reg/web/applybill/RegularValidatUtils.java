/*
 * Guards the start of a regularisation application; each check throws KDBizException with a
 * localized message, which aborts the calling action, instead of returning a flag.
 */
package kd.hr.hdm.formplugin.reg.web.applybill;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.reg.RegPeronalBillHelper;
import kd.hr.hdm.common.reg.constants.LabRelConstants;

/**
 *hr-hdm-formplugin
 * 转正申请校验工具类
 */
public class RegularValidatUtils {

    private static final String EXIST_OTHER_BILL = "existotherbill";

    private RegularValidatUtils() {
    }

    /**
     * 校验列表是否选中了数据
     */
    public static void checkIsSelect(AbstractFormPlugin plugin) {
        IListView listView = (IListView) plugin.getView();
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();

        // An empty selection throws, so callers can rely on at least one selected row.
        if (selectedRows.size() == 0) {
            throw new KDBizException(ResManager
                    .loadKDString("请选择要执行的数据", "RegularValidatUtils_0", "hr-hdm-formplugin"));
        }
    }

    /**
     * 校验员工为待转正状态且处于试用中
     */
    public static void validatEmployeeForList(Map<String, Object> focusRowMap) {

        // Taken from the map built by getFocusRowId; only "1010", compared case-insensitively,
        // passes.
        String regStatus = (String) focusRowMap.get("regstatus");

        if (!HRStringUtils.equalsIgnoreCase(regStatus, "1010")) {
            throw new KDBizException(ResManager
                    .loadKDString("只可为待转正员工发起转正申请", "RegularValidatUtils_3", "hr-hdm-formplugin"));
        }
        Long employeeId = (Long) focusRowMap.get("employee");
        // Queried only after the status check passes; the employee's labour relation status class
        // must equal PROBATION.
        Long laborrelStatus = RegPeronalBillHelper.getInstance().queryLabRelStatusCls(employeeId);
        if (!LabRelConstants.PROBATION.equals(laborrelStatus)) {
            throw new KDBizException(ResManager
                    .loadKDString("只可为试用中员工发起转正申请", "RegularValidatUtils_4", "hr-hdm-formplugin"));
        }
    }

}
