/*
 * Customizes the entry import of the batch bill through hooks the import framework calls. It fixes
 * the template columns, tells template checking and import which fields to skip and how referenced
 * records are identified, narrows reference lookups, and registers row validators.
 * getIgnoreValidateField and getF7formatCfg build new collections on each call, so the template,
 * validation and import stages all get the same settings. Rows pass through lookup filtering and
 * validators, are cleaned in beforeBackFillData, and are then completed by the batch service and
 * redrawn in afterBackFillData.
 */
package kd.hr.hdm.formplugin.reg.web.batch;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.KeyValue;
import kd.bos.entity.filter.FilterUtil;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.form.field.BasedataEdit;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.service.InteServiceImpl;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.application.reg.service.IBatchRegService;
import kd.hr.hdm.business.domain.service.hspm.IHSPMService;
import kd.hr.hdm.business.personnelchange.servicehelper.PersonnelChangeServiceHelper;
import kd.hr.hdm.formplugin.reg.web.batch.importvalidator.RegBatchCrossValidator;
import kd.hr.hdm.formplugin.reg.web.batch.importvalidator.RegBillUniqueValidator;
import kd.hr.hdm.formplugin.reg.web.batch.importvalidator.RegEntryErmanFileValidator;
import kd.hr.hdm.formplugin.reg.web.batch.importvalidator.RegEntryMustInputValidator;
import kd.hr.hdm.formplugin.reg.web.batch.importvalidator.RegLicenseValidator;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hrmp.hies.entry.common.dto.FieldHeaderWriterFormat;
import kd.hrmp.hies.entry.common.enu.EntryValidatorEnum;
import kd.hrmp.hies.entry.common.plugin.impt.AfterBackFillDataEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.AfterInitContextArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeBackFillDataEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeCreateHeaderColumnEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeCreateTemplateEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeInitValidatorEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeQueryRefBdEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeTemplateValidateEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.HREntryImportPlugin;

/**
 * @description 雇用批量转正 分录导入插件类
 */
public class BatchRegEntryImportPlugin implements HREntryImportPlugin {
    private static final Log LOGGER = LogFactory.getLog(BatchRegEntryImportPlugin.class);
    /**
     * Column keys in "field.property" form, used both as header keys and in the skip list.
     */
    private static final String ERMANFILE_NUMBER = "ermanfile.number";
    private static final String ERMANFILE_NAME = "ermanfile.name";
    private static final String REGCOMMENT_NAME = "regcomment.name";
    private static final String LABORRELSTATUS_NAME = "laborrelstatus.name";
    private static final String AFFACTION_NAME = "affaction.name";

    @Override
    public void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args) {
        List<KeyValue> headerWriterFormats = args.getHeaderWriterFormats();
        // Clearing drops the default headers, so only the columns added here appear, in this
        // order; an asterisk in a label marks a required column.
        headerWriterFormats.clear();
        headerWriterFormats.add(new KeyValue(ERMANFILE_NUMBER, ResManager.loadKDString("*工号", "BatchRegEntryImportPlugin_0", "hr-hdm-formplugin", new Object[0]),
            new Object[] {new FieldHeaderWriterFormat()}, 0));
        headerWriterFormats.add(new KeyValue(ERMANFILE_NAME, ResManager.loadKDString("姓名", "BatchRegEntryImportPlugin_1", "hr-hdm-formplugin", new Object[0]),
            new Object[] {new FieldHeaderWriterFormat()}, 1));
        headerWriterFormats.add(new KeyValue(AFFACTION_NAME, ResManager.loadKDString("*变动操作.名称", "BatchRegEntryImportPlugin_4", "hr-hdm-formplugin", new Object[0]),
                new Object[] {new FieldHeaderWriterFormat()}, 2));
        headerWriterFormats.add(new KeyValue(REGCOMMENT_NAME, ResManager.loadKDString("*转正意见.名称", "BatchRegEntryImportPlugin_2", "hr-hdm-formplugin", new Object[0]),
            new Object[] {new FieldHeaderWriterFormat()}, 3));
        headerWriterFormats.add(new KeyValue(LABORRELSTATUS_NAME, ResManager.loadKDString("转正后用工关系状态", "BatchRegEntryImportPlugin_8", "hr-hdm-formplugin", new Object[0]),
                new Object[] {new FieldHeaderWriterFormat()}, 4));
        headerWriterFormats.add(new KeyValue("effectdate", ResManager.loadKDString("实际转正日期", "BatchRegEntryImportPlugin_5", "hr-hdm-formplugin", new Object[0]),
            new Object[] {new FieldHeaderWriterFormat()}, 5));
        headerWriterFormats.add(new KeyValue("regcategory", ResManager.loadKDString("*转正分类", "BatchRegEntryImportPlugin_3", "hr-hdm-formplugin", new Object[0]),
                new Object[] {new FieldHeaderWriterFormat()}, 6));
        headerWriterFormats.add(new KeyValue("isviewflow", ResManager.loadKDString("*是否允许员工可见流程", "BatchRegEntryImportPlugin_6", "hr-hdm-formplugin", new Object[0]),
                new Object[] {new FieldHeaderWriterFormat()}, 7));
        // Starts at the last fixed position so language columns follow it. With two enabled
        // languages, they take positions 8 and 9.
        int index = 7;
        List<EnabledLang> multiLangEnabledLang = new InteServiceImpl().getMultiLangEnabledLang();
        for (EnabledLang enabledLang : multiLangEnabledLang) {
            // One description column per enabled language, keyed "comment." plus the language
            // number and labelled with the language name.
            headerWriterFormats.add(
                    new KeyValue("comment." + enabledLang.getNumber(), String.format(Locale.ROOT, ResManager.loadKDString("描述.%s", "BatchRegEntryImportPlugin_7", "hr-hdm-formplugin", new Object[0]), enabledLang.getName()),
                            new Object[] {new FieldHeaderWriterFormat()}, ++index));
        }

    }

    @Override
    public void beforeTemplateValidate(BeforeTemplateValidateEventArgs args) {
        HREntryImportPlugin.super.beforeTemplateValidate(args);
        // Uses the same skip list and reference format as afterInitContext, so template checking
        // and the import itself agree.
        args.setIgnoreValidateField(getIgnoreValidateField());
        args.setF7formatCfg(getF7formatCfg());
    }

    @Override
    public void afterInitContext(AfterInitContextArgs args) {
        List<String> list = new ArrayList<>(1);
        // Declares ermanfile as the unique field of each imported row.
        list.add("ermanfile");
        args.setUniqueFields(list);
        args.setF7formatCfg(getF7formatCfg());
        args.setIgnoreValidateField(getIgnoreValidateField());
    }

    /**
     * 模版导入、导入时均需忽略的字段
     *
     * @return 忽略校验的字段列表
     */
    private List<String> getIgnoreValidateField() {
        // Lists both the dotted column keys and the bare field ids of the same references.
        List<String> ignoreValidateField = new LinkedList<>();
        ignoreValidateField.add(REGCOMMENT_NAME); // 转正意见
        ignoreValidateField.add(AFFACTION_NAME);  // 变动操作
        ignoreValidateField.add(LABORRELSTATUS_NAME); // 转正后用工关系状态
        ignoreValidateField.add("regcomment");
        ignoreValidateField.add("regcategory");
        ignoreValidateField.add("affaction");
        return ignoreValidateField;
    }

    @Override
    public void beforeCreateTemplate(BeforeCreateTemplateEventArgs args) {
        args.setF7formatCfg(getF7formatCfg());
    }

    private Map<String, String> getF7formatCfg() {
        Map<String, String> f7formatCfg = new HashMap<>(8);
        // Employee files are matched by number and the other references by name, in line with the
        // header column keys.
        f7formatCfg.put("ermanfile", "number");
        f7formatCfg.put("regcomment", "name");
        f7formatCfg.put("laborrelstatus", "name");
        f7formatCfg.put("affaction", "name");
        return f7formatCfg;
    }

    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
        if ("ermanfile".equals(args.getFieldId()) && "hspm_ermanfile".equals(args.getBaseDataName())) {
            QFilter[] filters = args.getFilters();
            // Copies the incoming filters into a list so that extra conditions can be appended
            // while the given ones are kept.
            List<QFilter> filterList = new ArrayList<>(filters.length);
            for (QFilter filter : filters) {
                filterList.add(filter);
            }

            if (!args.isImportInvoke()) {
                // Outside an import call, the condition 1 = 2 never holds, so the employee file
                // lookup returns nothing.
                filterList.add(new QFilter("1", "=", 2));
                args.setFilters(filterList.toArray(new QFilter[0]));
                return;
            }

            args.setFilters(filterList.toArray(new QFilter[0]));

            // Collects each row's entryentity.ermanfile.number with duplicates removed; rows with
            // numbers A, A and B query two numbers.
            List<String> empNumberList = args.getBillDataList().stream()
                    .map(data -> data.getData().getJSONObject("entryentity").getJSONObject("ermanfile").getString("number")).distinct().collect(Collectors.toList());
            // Fetches only the primary files for these numbers; restricting the lookup to their
            // ids makes each number resolve to its primary file.
            DynamicObject[] dynamicObjects = IHSPMService.getInstance().listPrimaryErManFilesByEmpNumber(empNumberList);
            Set<Long> ermanfileIds = Arrays.stream(dynamicObjects).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
            filterList.add(new QFilter("id", "in", ermanfileIds));
            args.setFilters(filterList.toArray(new QFilter[0]));
        } else if ("affaction".equals(args.getFieldId()) && "hpfs_chgaction".equals(args.getBaseDataName())) {
            // Change actions are limited to those configured for this business key and bill
            // entity; the incoming filters are replaced rather than extended.
            List<Long> affactionIds = PersonnelChangeServiceHelper.getAffactionMapByBusinessKey("hdm_reg_hpfs_new", "hdm_regbasebill");
            args.setFilters(new QFilter("id","in",affactionIds).toArray());
        } else if ("laborrelstatus".equals(args.getFieldId()) && "hbss_laborrelstatus".equals(args.getBaseDataName())) {
            List<Long> affactionIds = PersonnelChangeServiceHelper.getAffactionMapByBusinessKey("hdm_reg_hpfs_new", "hdm_regbasebill");
            // Labour relation statuses are limited to those linked to the same change actions,
            // flattened across actions and deduplicated in a set.
            Map<Long, List<DynamicObject>> laborrelstatusMap = PersonnelChangeServiceHelper.getLaborrelstatusByAffactions(new ArrayList<>(affactionIds));
            Set<Long> laborrelstatusIds = laborrelstatusMap.values().stream().flatMap(Collection::stream).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toSet());
            args.setFilters(new QFilter("id","in",laborrelstatusIds).toArray());
        }
    }

    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        // 初始化导入校验器
        long org = ((DynamicObject) args.getDataModel().getValue("org")).getLong("id");
        BasedataEdit ermanfile = args.getFormView().getControl("ermanfile");
        // Filters are built from the control's base-data property together with the form's app id
        // and permission item.
        List<QFilter> filters =
                FilterUtil.buildBaseDataPropertyQFilters(args.getDataModel(), ((BasedataProp) ermanfile.getProperty()).getBaseEntityId(), (IBasedataField) ermanfile.getProperty(),
                        args.getFormView().getFormShowParameter().getAppId(), args.getFormView().getFormShowParameter().getPermissionItemId());

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("org", org);
        paramMap.put("filters", filters);

        args.setValidator(EntryValidatorEnum.MUST_FILL_IN_VALIDATOR, new RegEntryMustInputValidator());
        args.setValidator(EntryValidatorEnum.CUSTOM_VALIDATOR, new RegEntryErmanFileValidator(paramMap));
        args.setValidator(EntryValidatorEnum.CUSTOM_VALIDATOR, new RegLicenseValidator());
        args.setValidator(EntryValidatorEnum.CUSTOM_VALIDATOR, new RegBatchCrossValidator());

        // The current bill's primary key is handed to the uniqueness validator.
        Object pkValue = args.getDataModel().getDataEntity().getPkValue();
        args.setValidator(EntryValidatorEnum.CUSTOM_VALIDATOR, new RegBillUniqueValidator(pkValue));
    }

    @Override
    public void beforeBackFillData(BeforeBackFillDataEventArgs args) {
        for (ImportBillData data : args.getRowData()) {
            // Works on each row's entryentity JSON; regcomment.id is read as a long.
            JSONObject entryentity = data.getData().getJSONObject("entryentity");
            // 根据转正意见，设置转正后用工关系状态
            long regcommentId = entryentity.getJSONObject("regcomment").getLong("id");
            // Rows with this regcomment id have effectdate and laborrelstatus set to null before
            // write-back, so any values from the sheet are dropped.
            if (1020L == regcommentId) {
                // 延期转正, 实际转正日期、转正后用工关系状态不需要录入填充
                entryentity.put("effectdate", null);
                entryentity.put("laborrelstatus", null);
            }
        }
    }

    @Override
    public void afterBackFillData(AfterBackFillDataEventArgs args) {
        DynamicObjectCollection entryEntity = args.getDataModel().getEntryEntity("entryentity");
        // The batch service completes the written-back rows in place; updateView then redraws the
        // entry grid so it shows those changes.
        IBatchRegService.getInstance().fillDynamicObjectCollection4Import(entryEntity);
        args.getFormView().updateView("entryentity");
    }
}
