/*
 * Draws a read-only roster form for part-time staff whose fields come from the "params" custom
 * parameter, parsed by getAllFieldList into DrawFormFieldDto entries. getEntityType registers a
 * non-persisted property for each supported field on a cloned entity type. loadCustomControlMetas
 * sends the matching field controls to the client inside the "container" panel. beforeBindData
 * adds the same controls server-side and fills their values. For hdm_partfileinfo_dv, values come
 * from the part-time file and its apply and end bills; for hdm_partempposorgrel_dv, from the
 * person's primary file.
 */
package kd.hr.hdm.formplugin.parttime.file;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Container;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.form.container.FieldgroupPanelAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.transfer.service.external.PersonExternalService;
import kd.hr.hdm.business.repository.ParttimeApplyRepository;
import kd.hr.hdm.business.repository.ParttimeEndRepository;
import kd.hr.hdm.common.parttime.constants.ParttimeErmanFileConstants;
import kd.hr.hdm.common.parttime.enums.FieldTypeEnum;
import kd.hr.hdm.common.parttime.enums.PosTypeEnum;
import kd.hr.hdm.common.util.HRServiceUtil;
import kd.sdk.hr.hspm.common.dto.DrawFormFieldDto;
import kd.sdk.hr.hspm.formplugin.web.file.ermanfile.base.AbstractFormDrawEdit;
import kd.sdk.hr.hspm.formplugin.web.file.ermanfile.drawutil.ApCreateUtils;

/**
 * 非全日制人员 花名册form动态加载插件
 */
public class PartFileCustomDrawPlugin extends AbstractFormDrawEdit  {

    private static final Log LOGGER = LogFactory.getLog(PartFileCustomDrawPlugin.class);


    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs args) {
        addItem(args);
    }

    private void addItem(LoadCustomControlMetasArgs args) {

        // The panel is built from the show parameter in the args, and only its "items" metadata is
        // sent, under the id "container", so the drawn fields go into the form's existing
        // container control.
        FlexPanelAp headPanelAp = createFieldPanelAp((FormShowParameter) args.getSource());
        Map<String,Object> mapHead = new HashMap<>(8);
        mapHead.put("id","container");
        mapHead.put("items",headPanelAp.createControl().get("items"));
        args.getItems().add(mapHead);
    }

    @Override
    public void beforeBindData(EventObject args) {
        // The same panel is rebuilt here as runtime controls, appended to the container and
        // indexed in the view, so each field drawn for the client in addItem also has a
        // server-side control.
        Container myFldPanel = getView().getControl("container");
        FlexPanelAp headPanelAp = createFieldPanelAp(this.getView().getFormShowParameter()) ;
        myFldPanel.getItems().addAll(((Container) headPanelAp.buildRuntimeControl()).getItems());

        this.getView().createControlIndex(myFldPanel.getItems());
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // 人员id
        Object person = formShowParameter.getCustomParam("person");
        // person and erfileid are read as Long ids through HRJSONUtils; depemp is only logged.
        Long personId = HRJSONUtils.getLongValOfCustomParam(person);
        // 人员档案id
        Object erFile = formShowParameter.getCustomParam("erfileid");
        Long erFileId = HRJSONUtils.getLongValOfCustomParam(erFile);
        LOGGER.info(MessageFormat.format("personId is ->: {0}, erfileId is :{1}", personId, erFileId));
        Object customParam = formShowParameter.getCustomParam("depemp");
        LOGGER.info(MessageFormat.format("depemp is ->: {0}", customParam));
        /*
         * 根据参数查询非全日制人员基础信息
         */
        if (HRStringUtils.equals(formShowParameter.getFormId(), "hdm_partfileinfo_dv")) {
            setValueOfPartInfo(formShowParameter, erFileId);
        } else if (HRStringUtils.equals(formShowParameter.getFormId(), "hdm_partempposorgrel_dv")) {
            setValueOfEmpPosorgrel(formShowParameter, personId);
        }
        // Any other form id gets the drawn fields but no values; in every case the form is put
        // into view status, so the fields are read-only.
        this.getView().setStatus(OperationStatus.VIEW);
    }

    /**
     * * 从主职任职经历取数据
     * @param formShowParameter
     * @param personId
     */
    private void setValueOfEmpPosorgrel(FormShowParameter formShowParameter, Long personId) {
        // Values come from the person's primary file; when none is found the fields stay empty and
        // field visibility is left as drawn.
        DynamicObject primaryErManFile = HRServiceUtil.getPrimaryErmanFile(personId);
        if(ObjectUtils.isEmpty(primaryErManFile) ){
            LOGGER.info("primaryErmanfFile is null");
            return;
        }
        // 主表属性集合
        DataEntityPropertyCollection properties = this.getModel().getDataEntityType().getProperties();
        // The file is reloaded by id as a map whose keys for referenced data carry an _id suffix,
        // e.g. company_id for company.
        Map<String, Object> erManFile = HRServiceUtil.getErManFileById(primaryErManFile.getLong("id"));

        List<DrawFormFieldDto> list = getDrawFormFieldDtos(formShowParameter);
        for (DrawFormFieldDto drawFormFieldDto : list) {
            String field = drawFormFieldDto.getField();
            LOGGER.info("config field : {}", field);
            // Configured fields that registDynamicProps did not register, because their type is
            // outside its four branches, are skipped here.
            if (!properties.containsKey(field)) {
                continue;
            }
            switch (field) {
                case "psuperior":
                    // Superior and org leader are multi-value: setPrimaryLeaderInfo collects the
                    // id of each entry under superiorinfo or chargeinfo.
                    setPrimaryLeaderInfo(erManFile, "superiorinfo", "psuperior");
                    break;
                case "porgleader":
                    setPrimaryLeaderInfo(erManFile, "chargeinfo", "porgleader");
                    break;
                case "pcmpemp":
                    this.getModel().setValue("pcmpemp", erManFile.get("managingscope_id"));
                    break;
                case "company":
                    this.getModel().setValue("company", erManFile.get("company_id"));
                    break;
                case "adminorg":
                    this.getModel().setValue("adminorg", erManFile.get("adminorg_id"));
                    break;
                case "position":
                    this.getModel().setValue("position", erManFile.get("position_id"));
                    break;
                case "stdposition":
                    Long stdPositionId = (Long) erManFile.get("stdposition_id");
                    this.getModel().setValue("stdposition", stdPositionId);
                    break;
                case "primarycity":
                    this.getModel().setValue("primarycity", erManFile.get("location_id"));
                    break;
                case "apositiontype":
                    String posType = (String) erManFile.get("apositiontype");
                    // The stored value is the display name that PosTypeEnum.getName returns for
                    // the file's position type code.
                    this.getModel().setValue("apositiontype",PosTypeEnum.getName(posType));
                    //控制职位、岗位和标准岗位可见性
                    this.getView().setVisible(false,new String[]{"job",
                            "position","stdposition"});
                    // job, position and stdposition are all hidden first, and then only the fields
                    // PosTypeEnum.getFiledName lists for this type are shown; this happens only
                    // when apositiontype is among the configured fields.
                    this.getView().setVisible(true,PosTypeEnum.getFiledName(posType));
                    break;
                case "job":
                    Object job = erManFile.get("job_id");
                    this.getModel().setValue("job",job);
                    break;
                // Configured fields with no mapping here are left unset.
                default:
                    break;
            }
        }
    }

    /**
     * * 非全日制从档案取数据
     * @param formShowParameter
     * @param erManFileId
     */
    private void setValueOfPartInfo(FormShowParameter formShowParameter, Long erManFileId) {

        //1.获取人员档案完整的vo
        List<Map<String, Object>> partErManFiles = PersonExternalService.getInstance().invokeGetCardFields(Collections.singletonList(erManFileId));
        // With no card data for the file, nothing is set and the visibility of the three position
        // fields is not changed.
        if (partErManFiles==null || partErManFiles.size() < 1){
            return;
        }
        // 2.从聘用申请获取信息
        QFilter partFileFilter = new QFilter("partfile", "=", erManFileId);
        // One apply bill and one end bill are read, both matched on partfile equal to the file id;
        // either may be absent and is then ignored by buildPartTimeInfo.
        DynamicObject partBill = ParttimeApplyRepository.getInstance().queryOneByFilter("apositiontype, parttimereason", partFileFilter);
        // 3.从聘用结束信息获取信息
        QFilter erManFileFilter = new QFilter("partfile", "=", erManFileId);
        DynamicObject partEndBill = ParttimeEndRepository.getInstance().queryOneByFilter("enddate", erManFileFilter);
        // 4.构建数据集合
        Map<String, Object> partTimeMap =buildPartTimeInfo(partErManFiles,partBill,partEndBill);
        // 5.取值
        List<DrawFormFieldDto> list = getDrawFormFieldDtos(formShowParameter);
        for (DrawFormFieldDto drawFormFieldDto : list) {
            String field = drawFormFieldDto.getField();
            LOGGER.info("config field : {}", field);
            // A configured field is set only when the built map holds a non-empty value for its
            // key, so fields with no source, or end dates cleared by the filter, keep their
            // default.
            if (!ObjectUtils.isEmpty((partTimeMap.get(field)))) {
                this.getModel().setValue(field, partTimeMap.get(field));
            }
        }
        //5.控制标准岗位、职位和岗位可见性
        this.getView().setVisible(false,new String[]{"astdposition",
                "bjob","aposition"});
        // Visibility is reset whenever card data exists: astdposition, bjob and aposition are
        // hidden, then the fields that PosTypeEnum.getFiledNameOfPartTime returns for the card's
        // position type are shown.
        this.getView().setVisible(true,PosTypeEnum.getFiledNameOfPartTime(
                (String) partErManFiles.get(0).get("apositiontype")));
    }

    /**
     * Merges three sources into a map keyed by form field: the first card supplies base values,
     * the apply bill adds parttimereason, and the end bill overrides both end dates. Example: card
     * fileenddate D1 and end bill enddate D2 give enddate and lastworkdate D2; if the end bill's
     * enddate is empty, both stay D1.
     */
    private Map<String, Object> buildPartTimeInfo(List<Map<String, Object>> partErmanFiles,
                                                  DynamicObject partBill, DynamicObject partEndBill) {
        Map<String, Object> partTimeMap = new HashMap<>();
        //构建过程
        if (!ObjectUtils.isEmpty(partErmanFiles)) {
            //从档案完整vo中获取
            Map<String, Object> erManFile = partErmanFiles.get(0);
            partTimeMap.put("effectdate", erManFile.get("filestartdate"));
            partTimeMap.put("enddate", erManFile.get("fileenddate"));
            partTimeMap.put("lastworkdate", erManFile.get("fileenddate"));
            partTimeMap.put("acompany", erManFile.get("company_id"));
            partTimeMap.put("aadminorg", erManFile.get("adminorg_id"));
            partTimeMap.put("aposition", erManFile.get("position_id"));
            partTimeMap.put("astdposition", erManFile.get("stdposition_id"));
            partTimeMap.put("bjob", erManFile.get("job_id"));
            partTimeMap.put("apositiontype", PosTypeEnum.getName((String) erManFile.get("apositiontype")));
            if (!ObjectUtils.isEmpty(erManFile.get("superiorinfo"))){
                List<Map<String, Object>> superiorinfoList =
                        (List<Map<String, Object>>) erManFile.get("superiorinfo");
                // asuperior holds the id of every superiorinfo entry; each id must be a Long for
                // the Long[] conversion.
                Long[] superiorIds = superiorinfoList.stream().map((superior) -> {
                    return superior.get("id");
                }).toArray(Long[]::new);
                partTimeMap.put("asuperior",superiorIds);
            }
        }
        if (!ObjectUtils.isEmpty(partBill)) {
            //从聘用申请获取的
            partTimeMap.put("parttimereason", partBill.get("parttimereason"));
        }

        if (!ObjectUtils.isEmpty(partEndBill) && (!ObjectUtils.isEmpty(partEndBill.get("enddate")))) {
            partTimeMap.put("enddate", partEndBill.get("enddate"));
            partTimeMap.put("lastworkdate", partEndBill.get("enddate"));
        }

        // An end date whose yyyy-MM-dd text is in ParttimeErmanFileConstants.FILTER_DATES clears
        // both enddate and lastworkdate. The check runs after the end bill override, so it applies
        // to whichever date won.
        if (null!=partTimeMap.get("enddate")){
            String enddate = HRDateTimeUtils.format((Date) partTimeMap.get("enddate"), "yyyy-MM-dd");
            if (ParttimeErmanFileConstants.FILTER_DATES.contains(enddate)) {
                partTimeMap.put("enddate", null);
                partTimeMap.put("lastworkdate", null);
            }
        }
        return partTimeMap;
    }

    /**
     * Collects the id of each entry in the list under the given file key into a Long[] and sets it
     * on the given multi-value field; an empty or missing list leaves the field untouched.
     */
    private void setPrimaryLeaderInfo(Map<String, Object> erManfile, String superiorinfo, String psuperior) {
        List<Map<String, Object>> superiorinfoList = (List<Map<String, Object>>) erManfile.get(superiorinfo);
        if (CollectionUtils.isEmpty(superiorinfoList)) {
            return;
        }
        Long[] superiorIds = superiorinfoList.stream().map((superior) -> {
            return superior.get("id");
        }).toArray(Long[]::new);
        this.getModel().setValue(psuperior, superiorIds);
    }



    /**
     * Builds a field-group panel keyed headAp with one field control per configured field, in
     * configuration order. Fields whose class name matches FieldTypeEnum.MULQUERYPROP get a
     * hand-built multi-select base data control. That control uses the field key as id and key,
     * takes the row's lock, must-input and base entity settings, and fires update events. All
     * other types go through ApCreateUtils.createFieldAp.
     */
    private FlexPanelAp createFieldPanelAp(FormShowParameter formShowParameter) {
        FlexPanelAp headPanelAp = new FieldgroupPanelAp();
        headPanelAp.setKey("headAp");

        List<DrawFormFieldDto> list = getDrawFormFieldDtos(formShowParameter);

        for(DrawFormFieldDto row:list){
            FieldAp fieldAp = null;
            //多选基础资料字段特殊处理
            if (row.getClassSimpleName().equals(FieldTypeEnum.MULQUERYPROP.getCodeSimpleName())){
                fieldAp = new FieldAp();
                fieldAp.setId(row.getField());
                fieldAp.setKey(row.getField());
                fieldAp.setName(new LocaleString(row.getName()));
                fieldAp.setFireUpdEvt(true);
                fieldAp.setLock(row.getLock());
                MulBasedataField basedataField = new MulBasedataField();
                basedataField.setBaseEntityId(row.getBaseEntityId());
                basedataField.setAllowAutoList(true);
                basedataField.setFieldName(row.getField());
                basedataField.setCacheLookUpList(true);
                basedataField.setLableHyperlink(false);
                basedataField.setMustInput(row.isMustInput());
                basedataField.setAllowAutoList(true);
                basedataField.setEntityMetadata(new EntityMetadata());
                basedataField.setOrgFuncs(row.getField());
                basedataField.setId(row.getField());
                basedataField.setKey(row.getField());
                fieldAp.setField(basedataField);
            }else {
                fieldAp = ApCreateUtils.createFieldAp(row);
            }

            headPanelAp.getItems().add(fieldAp);
        }

        return headPanelAp;
    }


    /**
     * Each call re-reads the params custom parameter and parses it again through getAllFieldList.
     * getEntityType, loadCustomControlMetas and beforeBindData therefore agree on the fields only
     * while they see the same parameter.
     */
    private List<DrawFormFieldDto> getDrawFormFieldDtos(FormShowParameter formShowParameter) {

        LOGGER.info("loadCustomParams is ->: {}", formShowParameter.getCustomParams());

        String params =(String) formShowParameter.getCustomParam("params");

        //组成return List
        return super.getAllFieldList(params);
    }

    @Override
    public void onGetControl(OnGetControlArgs args) {
        super.onGetControl(args);
    }

    /**
     * 实体类型设置-动态注册字段属性
     * @param args
     */
    @Override
    public void getEntityType(GetEntityTypeEventArgs args) {

        //获取原实体
        MainEntityType oldMainType = args.getOriginalEntityType();
        // Properties are registered on a clone of the original type, which is then handed back
        // through setNewEntityType; a clone failure is rethrown as KDException.
        MainEntityType newMainType = null;
        try {
            newMainType = (MainEntityType) oldMainType.clone();
        } catch (CloneNotSupportedException e) {
            throw new KDException(e, new ErrorCode("PartFileBaseInfoDrawPlugin", e.getMessage()), new Object[0]);
        }
        List<DrawFormFieldDto> drawFormFields = getDrawFormFieldDtos(this.getView().getFormShowParameter());

        registDynamicProps(newMainType, drawFormFields);

        //覆盖新实体
        args.setNewEntityType(newMainType);
    }

    /**
     * Registers one dbIgnore property per field, chosen by its class name: base data, date,
     * multi-select base data or text. Fields of any other type get no property, and
     * setValueOfEmpPosorgrel skips them by checking the property collection. A null or empty list
     * registers nothing.
     */
    private void registDynamicProps(MainEntityType newMainType, List<DrawFormFieldDto> drawFormFields) {
        if(null==drawFormFields||drawFormFields.size()==0){
            return;
        }
        for (DrawFormFieldDto drawFormField : drawFormFields) {
            //按字段类型注册：单选基础资料、日期、多选基础资料、文本
            LOGGER.info("========{}",drawFormField.getBaseEntityId());
            if (drawFormField.getClassSimpleName().equals(FieldTypeEnum.BASE_DATA.getCodeSimpleName())) {
                // The base entity's cached type supplies the complex type, and its id property
                // serves as the reference id. A companion LongProp named after the field plus _id
                // is registered beside it, e.g. company and company_id.
                MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(drawFormField.getBaseEntityId());

                BasedataProp basedataProp = new BasedataProp();
                basedataProp.setName(drawFormField.getField());
                basedataProp.setComplexType(dataEntityType);
                basedataProp.setBaseEntityId(drawFormField.getBaseEntityId());
                basedataProp.setRefIdProp(dataEntityType.getProperty("id"));
                basedataProp.setDisplayName(new LocaleString(drawFormField.getName()));
                basedataProp.setDbIgnore(true);
                basedataProp.setAlias("");
                newMainType.registerComplexProperty(basedataProp);

                LongProp idProp = new LongProp(true);
                idProp.setName(drawFormField.getField()+"_id");
                idProp.setDisplayName(new LocaleString(drawFormField.getName()+"_id"));
                idProp.setDbIgnore(true);
                newMainType.registerSimpleProperty(idProp);
            }else if (drawFormField.getClassSimpleName().equals(FieldTypeEnum.DATE.getCodeSimpleName())) {

                DateProp fieldProp = new DateProp();
                fieldProp.setName(drawFormField.getField());
                fieldProp.setDisplayName(new LocaleString(drawFormField.getName()));
                fieldProp.setDbIgnore(true);
                newMainType.registerSimpleProperty(fieldProp);
            }else if (drawFormField.getClassSimpleName().equals("MulQueryProp")) {
                // Multi-select fields are matched here by the literal class name "MulQueryProp".
                addMulBasedataProp(newMainType,drawFormField.getField(),drawFormField.getName(),drawFormField);
            }else if (drawFormField.getClassSimpleName().equals(FieldTypeEnum.TEXT.getCodeSimpleName())) {

                TextProp fieldProp = new TextProp();
                fieldProp.setName(drawFormField.getField());
                fieldProp.setDisplayName(new LocaleString(drawFormField.getName()));
                fieldProp.setDbIgnore(true);
                newMainType.registerSimpleProperty(fieldProp);
            }
        }
    }

    /**
     * Builds a multi-select base data property as a collection whose item type, named after the
     * field, holds a pkid Long, a base data property fbasedataid (ordinal 1) and its reference id
     * fbasedataid_id (ordinal 2). The collection is registered on the main type only after its
     * item type is complete.
     */
    private static void addMulBasedataProp(MainEntityType mainType,String fieldName,String displayName,DrawFormFieldDto drawFormField) {
        MulBasedataProp mulBasedataProp = new MulBasedataProp();
        mulBasedataProp.setName(fieldName);
        mulBasedataProp.setBaseEntityId(drawFormField.getBaseEntityId());
        mulBasedataProp.setDisplayProp(fieldName);
        mulBasedataProp.setDisplayName(new LocaleString(displayName));
        mulBasedataProp.setDbIgnore(true);
        //主键id
        DynamicSimpleProperty pkidPro = new DynamicSimpleProperty("pkid", Long.class, null);
        MainEntityType newtype = new MainEntityType();
        newtype.setName(fieldName);
        newtype.registerSimpleProperty(pkidPro);
        //构建基础资料字段属性
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(drawFormField.getBaseEntityId());

        BasedataProp basedataProp = new BasedataProp();
        basedataProp.setName("fbasedataid");
        basedataProp.setComplexType(dataEntityType);
        basedataProp.setBaseEntityId(drawFormField.getBaseEntityId());

        LongProp idProp = new LongProp(true);
        idProp.setName("fbasedataid_id");
        idProp.setDisplayName(new LocaleString("fbasedataid_id"));
        idProp.setDbIgnore(false);
        idProp.setOrdinal(2);
        basedataProp.setRefIdProp(idProp);

        basedataProp.setDisplayName(new LocaleString(displayName));
        basedataProp.setDbIgnore(true);
        basedataProp.setAlias("");
        basedataProp.setOrdinal(1);
        newtype.registerComplexProperty(basedataProp);

        mulBasedataProp.setItemType(newtype);

        // fbasedataid_id is also registered as a simple property of the item type, as a new
        // LongProp with dbIgnore true, separate from the reference id object set above.
        addFieldProp(newtype, "fbasedataid_id", new LongProp(), displayName);

        mainType.registerCollectionProperty(mulBasedataProp);
    }
    /**
     * Names the given property, gives it the display name, marks it dbIgnore so it is not stored,
     * and registers it as a simple property on the given type.
     */
    private static void addFieldProp(DynamicObjectType mainType, String fieldName, FieldProp fieldProp,String displayName) {
        fieldProp.setName(fieldName);
        fieldProp.setDisplayName(new LocaleString(displayName));
        fieldProp.setDbIgnore(true);
        mainType.registerSimpleProperty(fieldProp);
    }

}
