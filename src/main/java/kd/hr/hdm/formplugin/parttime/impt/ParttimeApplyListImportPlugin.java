/*
 * Hooks into the HR import of part-time apply bills at two points: reference lookups and the
 * operation call. During lookups it limits affaction to the change actions returned for the
 * part-time keys. For the partperson field, and only when the import itself makes the call, it
 * narrows the employee-file filters to the employee numbers found in the imported rows. Before the
 * operation runs, it sets a source variable on an operate option to hr_import.
 */
package kd.hr.hdm.formplugin.parttime.impt;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.common.impl.ImportValidateServiceImpl;
import kd.hr.hdm.business.personnelchange.servicehelper.PersonnelChangeServiceHelper;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;

/**
 * @desc:兼职申请单导入插件
 */
public class ParttimeApplyListImportPlugin implements HRImportPlugin {

    private static final Log LOGGER = LogFactory.getLog(ParttimeApplyListImportPlugin.class);

    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
        // 过滤 变动事由只能选兼职业务的
        if ("affaction".equals(args.getFieldId()) && "hpfs_chgaction".equals(args.getBaseDataName())){
            List<Long> affactionIds = PersonnelChangeServiceHelper.getAffactionMapByBusinessKey("hdm_parttime_hpfs_new", "hdm_parttimeapplybill");
            args.setFilters(new QFilter("id", "in", affactionIds).toArray());
        }else if ("partperson".equals(args.getFieldId()) && "hspm_ermanfile".equals(args.getBaseDataName()) && args.isImportInvoke()) {
            // Sized to the row count, but rows without a usable number add nothing, so the list
            // can end up shorter.
            List<String> empNumberList = new ArrayList<>(args.getBillDataList().size());
            args.getBillDataList().forEach(data -> {
                // Each row's JSON is read under the entity id and then under partperson. A row
                // whose partperson object is missing, or lacks a number key, is skipped.
                JSONObject jsonObject = data.getData().getJSONObject(args.getEntityId()).getJSONObject("partperson");
                if (null != jsonObject && jsonObject.containsKey("number")) {
                    empNumberList.add(jsonObject.getString("number"));
                }
            });
            // The current filters and the collected numbers go to the import validation service,
            // and its result replaces the filter set for the employee-file lookup.
            args.setFilters(new ImportValidateServiceImpl().filterPrimaryErManFilesByEmpNumber(args.getFilters(), empNumberList));
        }
    }

    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        // Only the first option the map yields gets the source mark. The code expects at least one
        // option to be present.
        OperateOption operateOption = args.getOperateOptions().values().stream().findFirst().get();
        // 标记操作来源为引入
        operateOption.setVariableValue("source", "hr_import");
    }
}
