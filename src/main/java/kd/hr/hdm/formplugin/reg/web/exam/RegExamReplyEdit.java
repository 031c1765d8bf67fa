/*
 * Lets the evaluator assigned to a regularization exam score each exam item by clicking stars,
 * then submit the result. preOpenForm loads the newest detail row and admits only the user stored
 * as its evaluator. It caches that user's id and the assessed person's person and employee ids in
 * the page cache, where the later handlers read them. loadCustomControlMetas builds a panel tree
 * from the hdm_regexamreply entry rows, grouped by exam type, with one star group per item.
 * onGetControl binds each star vector to this plugin, so click can write the chosen score into the
 * matching entry row and rebuild that item's panel. Submit is blocked unless the detail is still
 * the newest, every score is nonzero and the status validator passes; after a submit, visibility
 * and the panel are rebuilt.
 */
package kd.hr.hdm.formplugin.reg.web.exam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.TipsListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.EntityOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hdm.business.personnelchange.servicehelper.PersonnelChangeServiceHelper;
import kd.hr.hdm.business.reg.RegExamServiceHelper;
import kd.hr.hdm.business.reg.RegPeronalBillHelper;
import kd.hr.hdm.business.reg.RegProcessServiceHelper;
import kd.hr.hdm.business.reg.validator.RegCommonValidatorHelper;
import kd.hr.hdm.formplugin.reg.web.RegAskAndExamCommon;

/**
 * 转正考评回复编辑插件：展示考评项目并由考评处理人打分提交
 */
public class RegExamReplyEdit extends HRDataBaseEdit implements TipsListener {

    /**
     * 获取日志工具
     */
    private static final Log logger = LogFactory.getLog(RegExamReplyEdit.class);

    /**
     * Receives every property change in propertyChanged, together with the current view.
     */
    private RegAskAndExamCommon regAskAndExamCommon = new RegAskAndExamCommon();
    /**
     * Page cache key for the evaluator's user id, written in preOpenForm and compared in
     * mySelfRegularExam with the assessed person's user id.
     */
    private static final String KEY_EXAMPERSON = "examperson";
    /**
     * Card prefixes whose tip images are looked up as prefix plus "image1", for example
     * "superiorimage1", in addTipsListener.
     */
    private static final String[] BUSINESS_CARD_ARR = {"superior","charge"};
    private static final String FLEX_EVALUATE = "flexevaluate";
    private static final String FLEX_LISTITEM = "flexlistitem";
    private static final String FLEX_TESTITEM = "flextestitem";
    private static final String FLEX_TITLECONTAINER= "flextitlecontainer";
    private static final String LBL_TITLETEXT= "lbltitletext";
    private static final String LBL_ITEMNUMBER= "lblitemnumber";
    private static final String LBL_EXAMITEM= "lblexamitem";
    private static final String LBL_GRADE= "lblgrade";
    /**
     * Star control keys contain this prefix; click expects the rest of the key to be the item id,
     * FLAG_S and the zero-based star index.
     */
    private static final String VECTOR_EVALUATE= "vecevaluate";
    private static final String KEY_TITLECONTAINER= "titlecontainer";
    /**
     * Separator between item id and star index in a star control key; a numeric item id cannot
     * contain it.
     */
    private static final String FLAG_S = "s";
    /**
     * Zero pad for item numbers, so the first nine read "01" to "09" and the tenth onward has no
     * pad.
     */
    private static final String PREFIX_0 = "0";

    /**
     * Entry field for the exam item reference; its "id" keys both the score map and the cached row
     * map.
     */
    private static final String FIELD_REGEXAMITEM = "examitem";
    /**
     * Entry field holding the star count; 0 means not yet scored and blocks submit.
     */
    private static final String FIELD_REGITEMSCORE = "entryscore";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Attaches tips to each card image; a card whose image control is absent is skipped.
        Arrays.stream(BUSINESS_CARD_ARR).forEach(item->{
            this.addTipsListener(item);
        });
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // The show parameter is changed here before the form opens: caption, access right and the
        // pk id of the record to load.
        BillShowParameter showParameter = (BillShowParameter) args.getFormShowParameter();
        //通过传入的明细id查找最新的考评明细
        String pageId = showParameter.getPageId();
        // Writes into the cache of the page being opened, keyed by its page id, so getPageCache()
        // in later handlers finds person, employee and examperson.
        IPageCache pageCache = new PageCache(pageId);
        String pkId = (String) showParameter.getCustomParam("detailId");
        // detailId is required; a missing or non-numeric value makes Long.valueOf throw before any
        // query runs.
        QFilter pkFilter = new QFilter("id", "=",Long.valueOf(pkId));
        // Only the newest version of the detail qualifies, so a withdrawn or replaced task yields
        // no row and opening is cancelled below.
        QFilter newestFilter = new QFilter("isnewest", "=", "1");
        DynamicObject detailObj = RegExamServiceHelper.DETAILS_SERVICE_HELPER.queryOne("person_id,bemployee,examperson_id",new QFilter[]{pkFilter,newestFilter});
        if(!Objects.isNull(detailObj)) {
            Long examPerson = detailObj.getLong("examperson_id");
            pageCache.put(KEY_EXAMPERSON, String.valueOf(examPerson));
            long currUserId = RequestContext.get().getCurrUserId();
            //只有考评处理人本人可以处理
            if(examPerson != 0 && currUserId == examPerson) {
                Long personId = detailObj.getLong("person_id");
                pageCache.put("person", String.valueOf(personId));
                Long employeeId = detailObj.getLong("bemployee");
                pageCache.put("employee", String.valueOf(employeeId));
                // Passes the employee id on to loadCustomPanel, which reads it from the same show
                // parameter to query the regularization status.
                showParameter.setCustomParam("employee", employeeId);
                // Grants form access explicitly, now that the current user is confirmed as the
                // evaluator.
                showParameter.setHasRight(true);
                //人员姓名
                HRBaseServiceHelper personServiceHelper = new HRBaseServiceHelper("hrpi_person");
                DynamicObject hrpiPerson = personServiceHelper.queryOne("name", personId);
                String personName = hrpiPerson.getString("name");
                showParameter.setCaption(ResManager.loadKDString("转正考评 - %s", "RegExamReplyEdit_2",
                        "hr-hdm-formplugin", new Object[]{personName}));
                // Points the form at the reply record with the detail's id; loadCustomControlMetas
                // and the submit handlers read this pk back.
                showParameter.setPkId(Long.valueOf(pkId));
            }else{
                throw new KDBizException(ResManager.loadKDString("非考评处理人，无权处理",
                        "RegExamReplyEdit_5", "hr-hdm-formplugin", new Object[0]));
            }
        }else{
            // With no newest detail, opening is cancelled with a message instead of throwing,
            // unlike the wrong-user case.
            args.setCancelMessage(ResManager.loadKDString("该任务已被撤回，无法继续提交",
                    "RegExamReplyEdit_4", "hr-hdm-formplugin", new Object[0]));
            args.setCancel(true);
        }
    }

    @Override
    public void onGetControl(OnGetControlArgs args) {
        super.onGetControl(args);
        String key = args.getKey();

        // Matches by contains, because each star control key carries the item id and star index
        // after the prefix.
        if(key.contains(VECTOR_EVALUATE)){
            //重新定义vector控件 然后让他走自身的监听 赋值后在走那个监听
            Vector vector = new Vector();
            vector.setKey(key);
            vector.setView(this.getView());
            vector.addClickListener(this);
            //控件绑定后在加载的时候触发自定义控件的监听了
            args.setControl(vector);
        }
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs args) {
        super.loadCustomControlMetas(args);
        BillShowParameter showParameter = (BillShowParameter) args.getSource();
        // The pk set in preOpenForm selects which hdm_regexamreply record supplies items and
        // scores.
        Long pkId = (Long) showParameter.getPkId();
        loadCustomPanel(args,pkId);
    }
    @Override
    public void afterLoadData(EventObject e) {
        // Requires the employee id cached in preOpenForm; a missing entry makes Long.valueOf
        // throw.
        Long employee = Long.valueOf(getPageCache().get("employee"));
        //查询转正状态
        String regStatus = RegProcessServiceHelper.getRegStatusByEmployee(employee);
        // Cached so afterBindData and afterDoOperation can apply view rules without querying the
        // status again.
        getPageCache().put("regstatus",regStatus);
        IFormView view = getView();
        // The "ermanfile" custom parameter is required; it is the single personnel file id sent to
        // the HR service.
        Long erManFileId = Long.valueOf((String) getView().getFormShowParameter().getCustomParam("ermanfile"));
        List<Long> erManFileIdList = new ArrayList<>();
        erManFileIdList.add(erManFileId);
        //根据人员档案id查询人员基本数据
        List<Map<String,Object>> ermanfileList = (List<Map<String,Object>>) HRMServiceHelper.invokeHRService("hspm", "IHSPMService", "getCardFields", new Object[]{erManFileIdList});
        // An empty result stops loading with a business error, since the header loaders below need
        // the first card.
        if(CollectionUtils.isEmpty(ermanfileList)){
            throw new KDBizException(new ErrorCode("hr.hdm.loadermanfile.error",ResManager.loadKDString("加载人员档案异常！","RegExamReplyEdit_1",
                    "hr-hdm-formplugin",new Object[0])));
        }
        // Only the first returned card is used, matching the one-id request list.
        RegPeronalBillHelper.getInstance().loadCommonPersonInfo(ermanfileList.get(0), getView());
        RegPeronalBillHelper.getInstance().loadChargeInfoAndSup(ermanfileList.get(0), getView());
        RegPeronalBillHelper.getInstance().loadRegularBaseInfo(employee,regStatus,getModel().getDataEntity(),view);
        RegPeronalBillHelper.getInstance().loadAskOrExamHead(getView(),getModel());
        //判定是否要显示自评
        mySelfRegularExam();
        // Copies the saved comment into the display field only when it is nonempty, leaving
        // commentshow untouched otherwise.
        if(!HRStringUtils.isEmpty((String) getModel().getValue("comment"))){
            getModel().setValue("commentshow",getModel().getValue("comment"));
        }

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String regStatus = getPageCache().get("regstatus");
        Long employee = Long.valueOf(getPageCache().get("employee"));
        // Leaving status is checked on every bind, so the view can lock a form whose employee has
        // left.
        boolean quit = PersonnelChangeServiceHelper.isQuit(employee);
        viewControl(regStatus,quit);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        // Every property change is forwarded with its field name; this plugin does no filtering of
        // its own.
        regAskAndExamCommon.propertyChanged(key,getView());
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();

        //点击一颗星 要更新entryentity的分数以及lbl展示的等级文字
        if(key.contains(VECTOR_EVALUATE)){
            // Example: key "vecevaluate123s2" gives subKey "123s2", item id 123 and star index 2,
            // so the score becomes 3.
            String subKey = key.substring(VECTOR_EVALUATE.length());
            //后半部分按s拆分出考评项id和所点星的下标

            Long examitemId = Long.valueOf(subKey.split(FLAG_S)[0]);
            int index = Integer.parseInt(subKey.split(FLAG_S)[1]);
            // The star index is zero-based, so one is added to get the star count used for grade
            // text and score.
            String gradeBL = RegExamCommon.getGradeText(index+1);
            //更新考评表的分数 选了多少颗星分数就是多少
            updateExamScore(examitemId,index+1);
            // Rebuilds the item's panel, always editable, and replaces it by key so the stars and
            // grade label show the new count.
            FlexPanelAp evaluatePanelAp = this.createEvaluatePanelAp(FLEX_EVALUATE + examitemId,examitemId,index + 1, gradeBL,true);
            getView().updateControlMetadata(FLEX_EVALUATE + examitemId, evaluatePanelAp.createControl());
        }

    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Only a submit refreshes the view; other operations leave buttons and panel as they are.
        if(HRStringUtils.equals(operateKey,"submit")){
            String regStatus = getPageCache().get("regstatus");
            Long employee = Long.valueOf(getPageCache().get("employee"));
            boolean quit = PersonnelChangeServiceHelper.isQuit(employee);
            viewControl(regStatus,quit);
            BillShowParameter showParameter = (BillShowParameter) this.getView().getFormShowParameter();
            Long pkId = (Long) showParameter.getPkId();
            // Re-queries the reply record, so the redrawn panel shows the stored scores and
            // editability recomputed from iscomment, status and leaving state.
            FlexPanelAp testModelPanelAp = this.buildStartComment(pkId, regStatus,quit);
            // Vertical layout for the rebuilt panel: items stacked, stretched to full width and
            // aligned to the start.
            testModelPanelAp.setDirection("column");
            testModelPanelAp.setAlignItems("stretch");
            testModelPanelAp.setJustifyContent("flex-start");
            this.getView().updateControlMetadata("flextestmodel",testModelPanelAp.createControl());
        }
    }




    private void loadCustomPanel(LoadCustomControlMetasArgs args,Long pkId){
        BillShowParameter showParameter = (BillShowParameter) args.getSource();
        Long employee = (Long) showParameter.getCustomParam("employee");
        //从转正流程中查询转正状态
        DynamicObject regObject = null;
        // Reads the status from the first process row found for the employee passed in
        // preOpenForm.
        regObject = RegProcessServiceHelper.PROCESS_SERVICE_HELPER.queryOne("regstatus",new QFilter("bemployee","=",employee));
        String regStatus = regObject.getString("regstatus");
        boolean quit = PersonnelChangeServiceHelper.isQuit(employee);
        FlexPanelAp testModelPanelAp = this.buildStartComment(pkId,regStatus,quit);
        Map<String,Object> paramsMap = new HashMap<>();
        paramsMap.put("id", "flextestmodel");
        // Only the "items" of the built panel are sent, as custom metadata for the existing
        // "flextestmodel" container.
        paramsMap.put("items", testModelPanelAp.createControl().get("items"));
        args.getItems().add(paramsMap);
    }

    /**
     * Stars stay editable only if the employee has not left, the status is neither 1040 nor 1050,
     * and iscomment is false on the record.
     */
    private FlexPanelAp buildStartComment(Long pkId,String regStatus,boolean quit){

        boolean isSign = HRStringUtils.equals(regStatus, "1040")||HRStringUtils.equals(regStatus, "1050");
        HRBaseServiceHelper regExamReplyHB = new HRBaseServiceHelper("hdm_regexamreply");
        String select = "id,iscomment,entryentity.examtype,entryentity.examitem,entryentity.entryscore";
        DynamicObject detailsObj = regExamReplyHB.queryOne(select,pkId);
        DynamicObjectCollection entryItemObjs = detailsObj.getDynamicObjectCollection("entryentity");
        // Expected to yield one map per exam type with "examtypename" and "examitemlist", which
        // createTestItemPanelAp reads.
        List<Map<String, Object>> examTypeList = RegExamCommon.parseEntryEntityData(entryItemObjs);
        Map<String, Object> examScoreMap = this.getExamScoreMap(entryItemObjs);
        boolean isEdit = !quit && !isSign && !detailsObj.getBoolean("iscomment");
        FlexPanelAp testModelPanelAp = this.createTestPanelAp(examTypeList,examScoreMap,isEdit);

        return testModelPanelAp;

    }

    /**
     * Maps each item id string to its stored score; if two rows share an item id, the later row
     * wins.
     */
    private Map<String, Object> getExamScoreMap(DynamicObjectCollection entryItemObjs) {
        Map<String, Object> examScoreMap = new HashMap<>();

        for (DynamicObject itemObj : entryItemObjs) {
            String itemId = itemObj.getDynamicObject(FIELD_REGEXAMITEM).getString("id");
            Integer score = itemObj.getInt(FIELD_REGITEMSCORE);
            examScoreMap.put(itemId,score);
        }

        return examScoreMap;
    }

    private FlexPanelAp createTestPanelAp(List<Map<String, Object>> data,Map<String, Object> examScoreMap,boolean isEdit){
        FlexPanelAp testPanelAp = new FlexPanelAp();
        testPanelAp.setWrap(false);
        testPanelAp.setKey("flextestmodel");
        int size = data.size();
        // The loop index becomes part of every child key, keeping control keys distinct between
        // exam-type groups.
        for (int i = 0; i < size; i++) {
            Map<String, Object> testItem = data.get(i);
            FlexPanelAp testItemAp = createTestItemPanelAp(testItem,examScoreMap,i,isEdit);
            testPanelAp.getItems().add(testItemAp);
        }
        return testPanelAp;
    }

    private FlexPanelAp createTestItemPanelAp(Map<String, Object> testItem,Map<String, Object> examScoreMap,int index,boolean isEdit){
        String examTypeName = (String) testItem.get("examtypename");
        List<Map<String, Object>> examItemList = (List<Map<String, Object>>) testItem.get("examitemlist");

        RegTestModelDynamicView dv = new RegTestModelDynamicView();
        FlexPanelAp testItemPanelAp = dv.customExamItemListPanelAp(FLEX_TESTITEM+index);
        // A type with no items gets only its bare container, without title, border or margin.
        if(examItemList == null || examItemList.size() == 0){
            return testItemPanelAp;
        }else{
            FlexPanelAp titleContainerAp = dv.customTitleContainerAp(FLEX_TITLECONTAINER+index);
            LabelAp titleTextAp = dv.customTitleTextAp(LBL_TITLETEXT+index,examTypeName);
            //组装标题lbl
            titleContainerAp.getItems().add(titleTextAp);
            Style itemStyle = new Style();
            Margin itemMargin = new Margin();
            itemMargin.setTop("15px");
            itemStyle.setMargin(itemMargin);
            Border border = new Border();
            String borderType = "1px_solid_#d9d9d9";
            border.setTop(borderType);
            border.setLeft(borderType);
            border.setRight(borderType);
            border.setBottom(borderType);
            itemStyle.setBorder(border);
            testItemPanelAp.setStyle(itemStyle);
            testItemPanelAp.getItems().add(titleContainerAp);
            int size = examItemList.size();
            for(int j = 0; j < size; j ++){
                Map<String, Object> examItem = examItemList.get(j);
                // The item id arrives as any object and is converted through its string form, so
                // numeric strings and numbers both work.
                Long examItemId = Long.valueOf(examItem.get("examitemid").toString());
                String examItemName = (String) examItem.get("examitemname");
                // Child keys join the item position and the group index, for example item 2 of
                // group 0 gives "titlecontainer10".
                FlexPanelAp itemContainerAp = dv.customItemPanelAp(KEY_TITLECONTAINER+j+index);
                String prefix = PREFIX_0;
                // Pads positions 0 to 8 so they show "01" to "09"; from position 9 the number "10"
                // is shown unpadded.
                if(j >= 9){
                    prefix = "";
                }
                String labelColor = "#666666";
                String labelBorder = "#d9d9d9";
                // Looked up by the item id string as in getExamScoreMap; an item with no stored
                // score shows zero stars.
                Integer score = (Integer) examScoreMap.get(examItemId.toString());
                if(score == null){
                    score = 0;
                }
                String gradeBL = RegExamCommon.getGradeText(score);
                LabelAp itemNumLabelAp = dv.customItemNumberAp(LBL_ITEMNUMBER+j+index,prefix+(j+1),labelColor);
                FlexPanelAp listItemPanelAp  = dv.customListItemAp(FLEX_LISTITEM+j+index,labelBorder);

                LabelAp examItemLabelAp = dv.customExamItemLabelAp(LBL_EXAMITEM+j+index,examItemName);
                // The item panel key is FLEX_EVALUATE plus the item id, the same key click uses to
                // replace it later.
                FlexPanelAp evaluatePanelAp  = this.createEvaluatePanelAp(FLEX_EVALUATE + examItemId,examItemId ,score,gradeBL,isEdit);

                listItemPanelAp.getItems().add(examItemLabelAp);

                listItemPanelAp.getItems().add(evaluatePanelAp);
                itemContainerAp.getItems().add(itemNumLabelAp);
                itemContainerAp.getItems().add(listItemPanelAp);

                testItemPanelAp.getItems().add(itemContainerAp);
            }

        }
        return testItemPanelAp;
    }
    /**
     * mustIndex is the number of stars already chosen; isEdit is passed twice to the star factory.
     */
    private FlexPanelAp createEvaluatePanelAp(String key,Long itemId, int mustIndex,String gradeBL,boolean isEdit){
        FlexPanelAp evaluatePanelAp = new FlexPanelAp();
        evaluatePanelAp.setKey(key);
        evaluatePanelAp.setGrow(0);
        RegTestModelDynamicView dv = new RegTestModelDynamicView();
        FlexPanelAp evaluateStarAp  = dv.customEvaluateStarAp(itemId,isEdit, isEdit, mustIndex);
        LabelAp labelAp = dv.customGradeTextAp(LBL_GRADE+itemId,gradeBL);
        // The grade label is inserted at position 0, so it appears before the stars in the same
        // container.
        evaluateStarAp.getItems().add(0,labelAp);
        evaluatePanelAp.getItems().add(evaluateStarAp);
        return evaluatePanelAp;

    }


    private void updateExamScore(Long examItemId,int score){
        // Caches a map from item id to entry row index in the page cache, built on the first click
        // and reused after.
        String examitemMap = getPageCache().get("examitemMap");
        //页面缓存中保存考评项id到分录行号的映射
        try{
            Map<String, Integer> examitemIdsMap;
            if(examitemMap != null){
                examitemIdsMap = HRJSONUtils.convertJSONObjectToMap(examitemMap);
            }else{
                DynamicObjectCollection entryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
                int size = entryEntity.size();
                // Example: 5 entry rows give an initial capacity of 10.
                examitemIdsMap = new HashMap<>(2*size);
                for(int i = 0;i < size; i ++){
                    DynamicObject entryItemObj = entryEntity.get(i);
                    String itemId = entryItemObj.getDynamicObject(FIELD_REGEXAMITEM).getString("id");
                    examitemIdsMap.put(itemId,i);
                }
                getPageCache().put("examitemMap",HRJSONUtils.toString(examitemIdsMap));
            }
            // An item id with no row makes the unboxing throw; the catch below logs it and the
            // score stays unchanged.
            int row = examitemIdsMap.get(examItemId + "");
            // Saves the dirty flag, so a star click alone does not leave a clean form marked as
            // changed.
            boolean dataChanged = this.getModel().getDataChanged();
            this.getModel().setValue(FIELD_REGITEMSCORE, score,row);
            // Restores the flag only if the form was clean before; changes made earlier are still
            // tracked.
            if(!dataChanged){
                this.getModel().setDataChanged(false);
            }

        }catch (Exception e){
            // Any failure while parsing the cache or setting the score is only logged; the click
            // still redraws the stars.
            logger.error(e);
        }
    }





    /**
     * Relabels the comment as a self-evaluation when the assessed person's own user account is the
     * evaluator.
     */
    private void mySelfRegularExam(){
        //被考评人本人即为考评处理人时 展示自评
        Long personId = Long.valueOf(getView().getPageCache().get("person"));
        List<Long> personList= new ArrayList<>();
        personList.add(personId);
        //根据personId查询userId 然后比较
        Map<Long, Long> userIdMap = RegPeronalBillHelper.getInstance().queryUserIdMap(personList);
        Long userId = userIdMap.get(personId);
        getView().getPageCache().put("user",String.valueOf(userId));
        String examperson = getPageCache().get(KEY_EXAMPERSON);
        // Compared as strings; a missing user id becomes "null" and never equals a numeric
        // evaluator id.
        if(HRObjectUtils.equals(String.valueOf(userId),examperson)){
            Label examComment = (Label) getView().getControl("lblexamcomment");
            Label lblAskComment = examComment;
            lblAskComment.setText(ResManager.loadKDString("自我评价：","RegExamReplyEdit_0",
                    "hr-hdm-formplugin",new Object[0]));
        }
    }
    private void viewControl(String regStatus,boolean quit){
        //根据状态和提交按钮控制视图
        String propertyStatus = (String)getModel().getValue("status");

        // Status 1030 hides submit and locks the comment and opinion panels; any other status
        // shows and enables them.
        if(HRStringUtils.equals(propertyStatus, "1030")){
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_submit"});
            this.getView().setEnable(Boolean.FALSE, new String[]{"commentflex","opinionflex"});
        }else{
            this.getView().setVisible(Boolean.TRUE, new String[]{"bar_submit"});
            this.getView().setEnable(Boolean.TRUE, new String[]{"commentflex","opinionflex"});
        }

        boolean isSign = HRStringUtils.equals(regStatus, "1040")||HRStringUtils.equals(regStatus, "1050");
        // Status 1040 or 1050, or a departed employee, hides and locks again, overriding the first
        // branch.
        boolean flag = isSign||quit;
        if(flag){
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_submit"});
            this.getView().setEnable(Boolean.FALSE, new String[]{"commentflex","opinionflex"});
        }

    }

    /**
     * 提交操作事件
     *
     * @param args 参数
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Checks on submit, in order: the detail is still newest, every item is scored, then the
        // external status rule; the first failure cancels.
        super.beforeDoOperation(args);

        EntityOperate operate = (EntityOperate) args.getSource();
        String operateKey = operate.getOperateKey();

        if (HRStringUtils.equals(operateKey, "submit")) {
            BillShowParameter billShowParameter = (BillShowParameter) getView().getFormShowParameter();
            Long pkId = (Long) billShowParameter.getPkId();
            QFilter pkFilter = new QFilter("id", "=", pkId);
            QFilter newestFilter = new QFilter("isnewest", "=", "1");
            // Checked again at submit time, because the task may have been withdrawn after the
            // form opened.
            DynamicObject detailObj = RegExamServiceHelper.DETAILS_SERVICE_HELPER.queryOne("id", new QFilter[]{pkFilter, newestFilter});
            if (Objects.isNull(detailObj)) {
                getView().showErrorNotification(ResManager.loadKDString("该任务已被撤回，无法继续提交",
                        "RegExamReplyEdit_4", "hr-hdm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            DynamicObjectCollection entityCollection = getModel().getEntryEntity("entryentity");
            // Any row with score 0 cancels the submit; scores come only from star clicks, which
            // set 1 or more.
            for (DynamicObject entityRow : entityCollection) {
                int score = entityRow.getInt(FIELD_REGITEMSCORE);
                if (score == 0) {
                    getView().showErrorNotification(ResManager.loadKDString("存在待评价的考评题目导致无法提交，请继续评价",
                            "RegExamReplyEdit_3", "hr-hdm-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
            }
            Long bemployee = (Long) getModel().getValue("bemployee");
            Map<String, String> validatorResult = RegCommonValidatorHelper.getInstance()
                    .validateExamRegStatus(bemployee, getView());
            // The validator's "validateResult" string is parsed as a boolean; a missing value
            // reads as false and cancels with its "msg".
            Boolean result = Boolean.parseBoolean(validatorResult.get("validateResult"));
            if (!result) {
                String errorMsg = validatorResult.get("msg");
                getView().showErrorNotification(errorMsg);
                args.setCancel(true);
                return;
            }
            //初始化ermanfile
            this.getModel().setValue("ermanfile", billShowParameter.getShowParameter().getCustomParam("ermanfile"));
        }
    }

    /**
     * 取消不提示数据变化
     */
    @Override
    public void beforeClosed(BeforeClosedEvent closedEvent) {
        super.beforeClosed(closedEvent);
        // Turns off the unsaved-changes prompt, so closing never asks to save the star scores.
        closedEvent.setCheckDataChange(false);
    }

    @Override
    public void beforeShowTips(BeforeShowTipsEvent evt) {
        // Tip content for the card images is produced by the shared personal bill helper.
        RegPeronalBillHelper.getInstance().beforeShowTips(evt,getView());
    }

    @Override
    public void afterShowTips(AfterShowTipsEvent afterShowTipsEvent) {
    }
    /**
     * Looks up the card's image as prefix plus "image1" and attaches tips only when that control
     * exists.
     */
    private void addTipsListener(String controlKey) {
        IFormView view = this.getView();
        Image imgTips = (Image) view.getControl(String.format("%simage1",controlKey));
        if(imgTips != null){
            imgTips.addTipsListener(this);
        }
    }

}
