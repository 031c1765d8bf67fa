/*
 * Drives the reply form for a regularization inquiry detail. preOpenForm loads the newest detail
 * from the "detailId" parameter, rejects users other than its handler, and caches the person,
 * employee and handler ids in the page cache. afterLoadData reads those entries to fetch the
 * conversion status and personnel archive card, fill the header, and relabel the comment for a
 * self-evaluation. viewControl runs after binding and after each submit to set the submit button
 * and comment areas. beforeDoOperation re-checks the detail and the conversion status before a
 * submit goes through.
 */
package kd.hr.hdm.formplugin.reg.web.ask;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.TipsListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.EntityOperate;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hdm.business.personnelchange.servicehelper.PersonnelChangeServiceHelper;
import kd.hr.hdm.business.reg.RegAskServiceHelper;
import kd.hr.hdm.business.reg.RegPeronalBillHelper;
import kd.hr.hdm.business.reg.RegProcessServiceHelper;
import kd.hr.hdm.business.reg.validator.RegCommonValidatorHelper;
import kd.hr.hdm.formplugin.reg.web.RegAskAndExamCommon;

/**
 * 回复
 *
 */
public class RegAskReplyEdit extends HRDataBaseEdit implements TipsListener {


    /**
     * Shared helper that handles property changes for fields common to the inquiry and examination
     * forms.
     */
    private RegAskAndExamCommon regAskAndExamCommon = new RegAskAndExamCommon();

    /**
     * 问询处理人
     */
    private static final String KEY_ASKPERSON = "askperson";
    /**
     * 是否离职的缓存键
     */
    private static final String KEY_ISQUIT = "key_isquit";
    /**
     * Key prefixes for the business-card images; addTipsListener appends "image1", giving controls
     * "superiorimage1" and "chargeimage1".
     */
    private static final String[] BUSINESS_CARD_ARR = new String[]{"superior", "charge"};
    @Override
    public void registerListener(final EventObject eventObject) {

        super.registerListener(eventObject);
        // Each prefix whose image control exists gets this plugin as its tips listener, so
        // hovering it reaches beforeShowTips.
        for (String item : BUSINESS_CARD_ARR) {
            addTipsListener(item);
        }

    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {

        super.preOpenForm(e);

        BillShowParameter parameter = (BillShowParameter)e.getFormShowParameter();
        String pageId = parameter.getPageId();
        // The cache is opened by the page id of the form being opened, and the keys written here
        // ("askperson", "person", "employee") are read back by afterLoadData, mySelfRegularAsk and
        // viewControl.
        IPageCache cache = new PageCache(pageId);

        String pkId = (String)parameter.getCustomParam("detailId");
        QFilter employeeFilter = new QFilter("id", "=", Long.valueOf(pkId));
        // Only the newest version of the detail counts; if none matches, the open is cancelled
        // with a withdrawn-task message instead of showing stale data.
        QFilter isNewFilter = new QFilter("isnewest", "=", "1");
        DynamicObject askDetail =
            RegAskServiceHelper.DETAILS_SERVICE_HELPER.queryOne("person_id,bemployee,askperson_id", new QFilter[]{employeeFilter, isNewFilter});

        if (Objects.isNull(askDetail)) {
            e.setCancelMessage(ResManager.loadKDString("\u8be5\u4efb\u52a1\u5df2\u88ab\u64a4\u56de\uff0c\u65e0\u6cd5\u7ee7\u7eed\u63d0\u4ea4", "RegAskReplyEdit_3", "hr-hdm-formplugin", new Object[0]));
            e.setCancel(true);
            return;
        }


        // 问询处理人
        Long askPerson = askDetail.getLong("askperson_id");
        // The handler id is cached before the permission check, so it is stored even when the
        // check then throws.
        cache.put(KEY_ASKPERSON, String.valueOf(askPerson));
        long current = RequestContext.get().getCurrUserId();
        // A handler id of 0 means no handler is assigned, and it is rejected just like a mismatch
        // with the logged-in user.
        if (askPerson == 0L || current != askPerson) {
            throw new KDBizException(ResManager.loadKDString("\u975e\u95ee\u8be2\u5904\u7406\u4eba\uff0c\u65e0\u6743\u5904\u7406", "RegAskReplyEdit_5", "hr-hdm-formplugin", new Object[0]));
        }

        Long personId = askDetail.getLong("person_id");
        cache.put("person", String.valueOf(personId));
        cache.put("employee", String.valueOf(askDetail.getLong("bemployee")));

        HRBaseServiceHelper personService = new HRBaseServiceHelper("hrpi_person");
        // The person's name only feeds the caption, for example "... - Zhang San" built from the
        // format argument.
        DynamicObject personObject = personService.queryOne("name", Long.valueOf(askDetail.getLong("person_id")));
        String personName = personObject.getString("name");

        // Access is granted only after the handler check has passed, and the form is bound to the
        // detail's id, which beforeDoOperation later reads back as the pk.
        parameter.setHasRight(true);
        parameter.setCaption(
            ResManager.loadKDString("\u8f6c\u6b63\u95ee\u8be2 - %s", "RegAskReplyEdit_2", "hr-hdm-formplugin", new Object[]{personName}));
        parameter.setPkId(Long.valueOf(pkId));
    }

    @Override
    public void afterLoadData(final EventObject afterBindDataEvent) {

        IFormView view = getView();

        // Relies on preOpenForm having cached "employee"; the conversion status fetched next is
        // cached as "regstatus" for viewControl.
        Long employeeId = Long.valueOf(this.getPageCache().get("employee"));
        String regularStatus = RegProcessServiceHelper.getRegStatusByEmployee(employeeId);

        this.getView().getPageCache().put("regstatus", regularStatus);

        Long erManFileId = Long.valueOf((String)getView().getFormShowParameter().getCustomParam("ermanfile"));

        List<Long> erManFileIdList = new ArrayList<>();
        erManFileIdList.add(erManFileId);

        // The remote card-field service takes a list of archive ids; one id is sent, and only the
        // first returned map is used for the photo, charge/superior and header loaders.
        List<Map<String, Object>> ermanfileList =
            (List<Map<String, Object>>)HRMServiceHelper.invokeHRService("hspm", "IHSPMService", "getCardFields",
                new Object[]{erManFileIdList});

        if (CollectionUtils.isEmpty(ermanfileList)) {
            throw new KDBizException(new ErrorCode("hr.hdm.loadermanfile.error",
                ResManager.loadKDString("\u52a0\u8f7d\u4eba\u5458\u6863\u6848\u5f02\u5e38\uff01", "RegAskReplyEdit_1", "hr-hdm-formplugin", new Object[0])), new Object[0]);
        }

        // 加载头像姓名和部门
        RegPeronalBillHelper.getInstance().loadCommonPersonInfo(ermanfileList.get(0), this.getView());
        // 加载负责人信息
        RegPeronalBillHelper.getInstance().loadChargeInfoAndSup(ermanfileList.get(0), this.getView());
        // 加载基本信息等常规信息
        RegPeronalBillHelper.getInstance().loadRegularBaseInfo(employeeId, regularStatus, this.getModel().getDataEntity(), view);
        // 加载问询/考察头信息
        RegPeronalBillHelper.getInstance().loadAskOrExamHead(this.getView(), this.getModel());

        // Runs after the loaders so the "lblaskcomment" label it may relabel has been set up by
        // them.
        mySelfRegularAsk();


        String comment = (String)this.getModel().getValue("comment");
        if (!HRStringUtils.isEmpty(comment)) {
            // The saved comment is copied to the display field "commentshow" only when it is
            // non-empty.
            this.getModel().setValue("commentshow",comment);
        }

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 加载完毕进行视图管控
        this.viewControl();
    }

    /**
     * 字段变化监听
     *
     * @param e
     */
    @Override
    public void propertyChanged(final PropertyChangedArgs e) {

        String key = e.getProperty().getName();

        // 公共字段处理
        this.regAskAndExamCommon.propertyChanged(key, getView());

    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs afterDoOperationEventArgs) {

        super.afterDoOperation(afterDoOperationEventArgs);

        String operateKey = afterDoOperationEventArgs.getOperateKey();

        // 提交后视图管控
        if (HRStringUtils.equals(operateKey, "submit")) {
            // Re-applies the controls after a submit so a changed model status takes effect; the
            // "regstatus" value is still the one cached at load time.
            this.viewControl();
        }

    }

    /**
     * 自我评价
     */
    private void mySelfRegularAsk() {
        // 人员id 并获取人员对应的用户id
        Long personId = Long.valueOf(this.getView().getPageCache().get("person"));

        List<Long> personIdList = new ArrayList<>();
        personIdList.add(personId);

        // Maps the person to its user id; the user is cached as "user" and compared, as a string,
        // with the cached handler id.
        Map<Long, Long> userIdMap = RegPeronalBillHelper.getInstance().queryUserIdMap(personIdList);
        Long userId = userIdMap.get(personId);
        getView().getPageCache().put("user", String.valueOf(userId));

        // 获取问询处理人
        String askPersonId = this.getView().getPageCache().get("askperson");

        // 如果问询处理人和本人相同，就是自我评价
        if (HRObjectUtils.equals(String.valueOf(userId), askPersonId)) {
            Label lblAskComment = (Label)this.getView().getControl("lblaskcomment");
            lblAskComment.setText(
                ResManager.loadKDString("\u81ea\u6211\u8bc4\u4ef7\uff1a", "RegAskReplyEdit_0", "hr-hdm-formplugin", new Object[0]));
        }

    }

    /**
     * 视图管控
     *
     */
    private void viewControl() {

        //状态为1030时隐藏提交按钮，评价区域不可编辑
        String status = (String)this.getModel().getValue("status");
        // Status "1030" locks the comment area and hides submit; any other status, including null,
        // restores both before the checks below.
        if (HRStringUtils.equals(status, "1030")) {
            this.getView().setVisible(false, new String[]{"bar_submit"});
            this.getView().setEnable(false, new String[]{"commentflex"});
        } else {
            this.getView().setVisible(true, new String[]{"bar_submit"});
            this.getView().setEnable(true, new String[]{"commentflex"});
        }

        String employee = getPageCache().get("employee");
        String regStatus = this.getView().getPageCache().get("regstatus");

        // 转正状态已经改变，表单只读且隐藏提交按钮
        boolean regComplete = HRStringUtils.equals(regStatus, "1040") || HRStringUtils.equals(regStatus, "1050");

        // 已离职，表单只读，且隐藏提交按钮
        boolean isQuit = PersonnelChangeServiceHelper.isQuit(Long.parseLong(employee));

        // This check runs last and can override the enabling above; it also locks "opinionflex",
        // which the status branch never touches.
        if(regComplete || isQuit){
            this.getView().setVisible(false, new String[]{"bar_submit"});
            this.getView().setEnable(false, new String[]{"commentflex","opinionflex"});
        }

        //离职状态放入缓存
        this.getPageCache().put(KEY_ISQUIT,String.valueOf(isQuit));

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        EntityOperate operate = (EntityOperate)args.getSource();
        String operateKey = operate.getOperateKey();

        //前端校验
        if(HRStringUtils.equals(operateKey,"submit")) {
            BillShowParameter parameter = (BillShowParameter)this.getView().getFormShowParameter();
            // The pk is the one set in preOpenForm; the detail is queried again because it may
            // have been withdrawn while the form was open.
            Long pkId = (Long) parameter.getPkId();
            QFilter employeeFilter = new QFilter("id", "=", pkId);
            QFilter isNewFilter = new QFilter("isnewest", "=", "1");
            DynamicObject askDetail =
                    RegAskServiceHelper.DETAILS_SERVICE_HELPER.queryOne("person_id,bemployee,askperson_id", new QFilter[] {employeeFilter, isNewFilter});
            //行级信息判空
            if (Objects.isNull(askDetail)) {
                this.getView().showErrorNotification(ResManager.loadKDString("\u8be5\u4efb\u52a1\u5df2\u88ab\u64a4\u56de\uff0c\u65e0\u6cd5\u7ee7\u7eed\u63d0\u4ea4", "RegAskReplyEdit_3", "hr-hdm-formplugin", new Object[0]));
                // Unlike preOpenForm, this path shows a notification and cancels the operation
                // rather than throwing.
                args.setCancel(true);
                return;
            }

            Long employeeId  = (Long)this.getModel().getValue("bemployee");
            Map<String, String> result = RegCommonValidatorHelper.getInstance().validateAskRegStatus(employeeId,this.getView());
            // If the helper returns no "validateResult", parseBoolean yields false, so the submit
            // is blocked with the helper's "msg".
            Boolean flag = Boolean.parseBoolean(result.get("validateResult"));
            if (!flag){
                String msg = result.get("msg");
                throw new KDBizException(msg);
            }
            // The "ermanfile" value is read through the show parameter's getShowParameter() and
            // written into the model just before the submit proceeds.
            this.getModel().setValue("ermanfile",parameter.getShowParameter().getCustomParam("ermanfile"));
        }
    }

    /**
     * 关闭页面时不检查数据变更
     *
     * @param e
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);

        e.setCheckDataChange(false);
    }



    @Override
    public void beforeShowTips(BeforeShowTipsEvent evt) {

        // Tip content for both card images is built by the shared personal-bill helper.
        RegPeronalBillHelper.getInstance().beforeShowTips(evt, getView());

    }

    @Override
    public void afterShowTips(AfterShowTipsEvent afterShowTipsEvent) {

    }

    private void addTipsListener(final String key) {

        IFormView formView = this.getView();

        Image image = (Image)formView.getControl(String.format("%simage1", key));
        // A form layout without the image control simply gets no listener.
        if (image != null) {
            image.addTipsListener(this);
        }

    }

}
