/*
 * Backs a dialog that edits the target side of an existing transfer bill, loaded by the "id" show
 * parameter. beforeBindData reads the stored bill, copies its reality values into the editable
 * fields, sets visibility by posting pattern and sets the earliest allowed reality date. Pressing
 * OK first runs beforeClick, which validates a copy of the stored bill that carries the edited
 * values. If nothing cancels the event, click re-reads the bill, checks its version, copies the
 * form values back, occupies staffing when needed, updates the bill and sends a change notice in
 * one transaction, then refreshes the parent. A per-thread StaffIsUpdateJudgementVO slot is shared
 * by the staff validation and click, and click clears it when it ends.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.business.domain.transfer.entity.StaffIsUpdateJudgementVO;
import kd.hr.hdm.common.parttime.entity.ValidateContext;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.domain.transfer.service.ITransferInfoChangeDialogValidatorService;
import kd.hr.hdm.business.domain.transfer.service.ITransferPersonChangeService;
import kd.hr.hdm.business.domain.transfer.service.ITransferPostPatternService;
import kd.hr.hdm.business.domain.transfer.service.ITransferValidatorService;
import kd.hr.hdm.business.domain.transfer.service.external.TransferStaffService;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferInfoChangeDialogValidatorServiceImpl;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferPostPatternServiceImpl;
import kd.hr.hdm.common.transfer.enums.PersonChangeOperateTypeEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.hr.hdm.common.util.HdmFormViewUtil;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

/**
 * Implements BeforeF7SelectListener so that the basedata lookups hooked in registerListener reach
 * beforeF7Select, which hands the event to TransferBeforeF7SelectService together with the current
 * model and view.
 */
public class TransferInfoChangeEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener {

	private static final Log LOGGER = LogFactory.getLog(TransferSingleNotarIzeEdit.class);
	/**
	 * The slot is handed to validateStaff during beforeClick and read by click. When it is empty,
	 * click builds a new judgement from the re-read bill and the model. click removes it in its
	 * finally block, so a later request on the same thread starts with an empty slot.
	 */
	private static final ThreadLocal<StaffIsUpdateJudgementVO> cache = new ThreadLocal<>();

	@Override
	public void registerListener(EventObject arg) {
		super.registerListener(arg);
		// This plugin is the OK button's click listener, so both beforeClick and click run for it,
		// and a cancelled beforeClick keeps click from running.
		Button buttonOk = getControl("btnok");
		buttonOk.addClickListener(this);
		IFormView formView = this.getView();
		//添加F7选择前监听事件
		List<String> baseDataFields = Lists.newArrayList("aposition", "aorg", "abaselocation", "ajob", "astposition",
				"acompany", "aevaluationjob", "ajoborg", "ajobgrade", "ajoblevel");
		// Each key is cast to BasedataEdit, so every listed key must name a basedata control on
		// this form.
		baseDataFields.forEach(baseDataField -> {
			BasedataEdit baseData = (BasedataEdit)formView.getControl(baseDataField);
			baseData.addBeforeF7SelectListener(this);
		});
	}

	/**
	 * Only callback_crossdate is handled here. It is the confirm that beforeClick raises when the
	 * cross-date check is the single failure.
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent event) {
		super.confirmCallBack(event);
		IDataModel dataModel = this.getModel();
		// Cancel clears realitydate so a new date must be chosen. Yes runs the same save as the OK
		// button, which closes this view and refreshes the parent.
		if ("callback_crossdate".equals(event.getCallBackId())
				&& event.getResult() == MessageBoxResult.Cancel) {
			dataModel.setValue("realitydate",null);
		}else if ("callback_crossdate".equals(event.getCallBackId())
				&& event.getResult() == MessageBoxResult.Yes) {
			// The slot is emptied before calling click directly. That call skips beforeClick, so
			// the validators are not run again, and click computes a fresh staffing judgement.
			cache.remove();
			click(new EventObject(this.getView().getControl("btnok")));
		}
	}

	@Override
	public void beforeBindData(EventObject arg) {
		super.beforeBindData(arg);
		// The custom parameter is cast straight to long, so the dialog must be opened with a
		// non-null numeric id. If no bill is found, the form stays unbound and no minimum date is
		// set.
		long id = (long)this.getView().getFormShowParameter().getCustomParam("id");
		DynamicObject transferBill = getData(id);
		if(Objects.isNull(transferBill))
		{
			return;
		}
		initInfoChangeData(transferBill);
		// Runs after the data copy, because it only reads the stored bill and touches the date
		// control, not the model values.
		setMinRealityDate(transferBill);
	}

	@Override
	public void beforeClick(BeforeClickEvent evt) {
		super.beforeClick(evt);
		TransferInfoChangeDialogValidatorServiceImpl transferValidatorService = (TransferInfoChangeDialogValidatorServiceImpl)ITransferInfoChangeDialogValidatorService.getInstance();
		long id = (long)this.getView().getFormShowParameter().getCustomParam("id");
		// Two reads of the stored bill. transferBill keeps the stored values for staff validation
		// and for the employee id. The second read is overwritten with the edited values, so the
		// date, pattern and target checks see what the user entered.
		DynamicObject transferBill = getData(id);
		DynamicObject transferBillForValidate = getData(id);
		updateTransferBillForValidate(transferBillForValidate,this.getModel());
		// A fresh ValidateContext gathers findings. They are read back from its validate result
		// map rather than thrown.
		DataDiv dataDiv = new DataDiv(transferBillForValidate,new ValidateContext());
		long employeeId = transferBill.getLong("bemployee.id");
		// The validators are chained with and and then run by a single test on dataDiv. The page
		// parameter feeds the authority check, and the menu flag feeds the posting-pattern
		// effective-date check.
		transferValidatorService
			.validateAuth(getView().getFormShowParameter().getCustomParam("page"))
			.and(transferValidatorService.validateBillStatus())
			.and(transferValidatorService.validateStaff(transferBill,this.getModel(), cache))
			.and(transferValidatorService.validateExteranlProfileAndChgRecord(employeeId))
			.and(transferValidatorService.perChgCrossValidate(transferBillForValidate,this.getModel()))
			.and(transferValidatorService.validateSavePostpatternEffctDate("2",
					HdmFormViewUtil.getMenuFlag(this.getView()),
					"default", "default")).test(dataDiv);
		// This check receives a one-element list that holds the same dataDiv. Its outcome is
		// therefore read from the same result map in the checks below.
		ITransferValidatorService.getInstance().validateBaseDataEnable(ResManager.loadKDString("信息变更","TransferInfoChangeEdit_2", "hr-hdm-formplugin")).test(Collections.singletonList(dataDiv));
		// A perChgCrossValidate_callBack entry turns the failure into an OK/Cancel confirm when it
		// is the only failure. Its answer arrives in confirmCallBack under callback_crossdate.
		if (dataDiv.getValidatorContext().getValidateResult().size()>0) {
			String  perChgCrossValidate = (String) dataDiv.getValidatorContext().getValidateResult().get("perChgCrossValidate_callBack");
			// Example: if the map holds only the perChgCrossValidate_callBack entry, its text
			// becomes an OK/Cancel confirm. If it also holds a bill-status failure, the size is 2
			// and every message goes to the error notification instead.
			if (perChgCrossValidate != null && dataDiv.getValidatorContext().getValidateResult().size() == 1) {
				this.getView().showConfirm(perChgCrossValidate, MessageBoxOptions.OKCancel, new ConfirmCallBackListener("callback_crossdate", this));
				// The event is cancelled so that click does not run now. Saving resumes only
				// through confirmCallBack when the user answers Yes.
				evt.setCancel(true);
				return;
			}
			this.getView().showErrorNotification(dataDiv.getValidatorContext().map2String());
			evt.setCancel(true);
		}
	}

	/**
	 * 把页面上编辑的值写入从DB读取的单据，用于校验
	 * @param transferBill 从DB读取的最新信息变更单
	 * @param model 信息变更单Model
	 */
	private void updateTransferBillForValidate(DynamicObject transferBill, IDataModel model) {
		transferBill.set("realitydate",model.getValue("realitydate"));
		transferBill.set("ajob",model.getValue("ajob"));
		transferBill.set("arealityjob",model.getValue("arealityjob"));
		transferBill.set("aposition",model.getValue("aposition"));
		transferBill.set("arealityposition",model.getValue("arealityposition"));
		transferBill.set("astposition",model.getValue("astposition"));
		transferBill.set("arealitystposition",model.getValue("arealitystposition"));
		transferBill.set("postpattern",model.getValue("postpattern"));
		transferBill.set("aorg",model.getValue("aorg"));
		transferBill.set("arealityorg",model.getValue("arealityorg"));
		transferBill.set("acompany",model.getValue("acompany"));
		transferBill.set("arealitycompany",model.getValue("arealitycompany"));
		transferBill.set("aevaluationjob",model.getValue("aevaluationjob"));
	}


	@Override
	public void click(EventObject evt) {
		super.click(evt);
		long id = (long)this.getView().getFormShowParameter().getCustomParam("id");
		IFormView view = this.getView();
		// Re-reads the bill at save time. It is used both for the version check and as the object
		// that is finally written.
		DynamicObject data = getData(id);
		IDataModel model = getModel();
		DynamicObject transferBill = model.getDataEntity();
		// Reuses the judgement cached during validation when one exists. Otherwise it compares the
		// freshly read bill with the current model.
		StaffIsUpdateJudgementVO staffIsUpdateJudgementVO = cache.get();
		if(staffIsUpdateJudgementVO == null){
			staffIsUpdateJudgementVO = new StaffIsUpdateJudgementVO(data,this.getModel());
		}
		// Computed before setInfoChange overwrites data, so it is based on the bill as stored.
		boolean isUpdate = staffIsUpdateJudgementVO.isUpdate();
		// Every write below shares this transaction. A KDBizException marks it for rollback and is
		// rethrown. The finally block always closes it and clears the per-thread slot.
		TXHandle txHandle = TX.required();
		IFormView parentView = view.getParentView();
		try{
			boolean versionValid = ITransferInfoChangeDialogValidatorService.getInstance().checkVersion(data,model);
			// On a version mismatch, the form is reloaded from the latest bill and the parent
			// shows which fields differ. The method then returns before commit, so nothing from
			// this save is kept.
			if(!versionValid){
				String errorMsg = compareVersionDetail(data);
				initInfoChangeData(data);
				parentView.showErrorNotification(errorMsg);
				view.sendFormAction(this.getView().getParentView());
				return;
			}
			// Copies the edited target values into data before staffing is occupied, so
			// occupyStaff sees the new assignment.
			setInfoChange(data,model);
			// 需要更新时占用编制
			if(isUpdate){
				// Staffing is occupied only when the judgement says the assignment changed.
				// Otherwise the existing occupation is left alone.
				TransferStaffService.getInstance().occupyStaff(Collections.singletonList(data),isUpdate);
			}
			if (!ObjectUtils.isEmpty(transferBill)) {
				data.set("realitydate", transferBill.getDate("realitydate"));
			}
			// Persists data through ITransferBillService.update and also closes this view, before
			// the notice is sent and the transaction is committed.
			changerTransferInfo(data);
			// 触发人员变更通知
			ITransferPersonChangeService.getInstance().excutePersonChangeNotice(transferBill,
					PersonChangeOperateTypeEnum.OPERATE_TYPE_PERSON_CHANGE_MODIFY);
			txHandle.commit();
		}catch (KDBizException exception){
			txHandle.setRollback(true);
			throw exception;
		} finally {
			txHandle.close();
			cache.remove();
		}
		// Reached only after a commit. A KDBizException skips this by propagating, and a version
		// mismatch skips it by returning early.
		parentView.showSuccessNotification(ResManager.loadKDString("信息变更成功","TransferInfoChangeEdit_1", "hr-hdm-formplugin"));
		view.close();
		parentView.invokeOperation("refresh");
		view.sendFormAction(parentView);
	}

	

	/**
	 * 页面进行数据初始化
	 * @param transferBill
	 */
	private void initInfoChangeData(DynamicObject transferBill) {

		IFormView formView = getView();
		IDataModel model = getModel();
		model.setValue("acompany", transferBill.getDynamicObject("arealitycompany"));
		model.setValue("aorg", transferBill.getDynamicObject("arealityorg"));
		model.setValue("aposition", transferBill.getDynamicObject("arealityposition"));
		model.setValue("astposition", transferBill.getDynamicObject("arealitystposition"));
		model.setValue("abaselocation", transferBill.getDynamicObject("arealitybaselocation"));
		model.setValue("realitydate", transferBill.getDate("realitydate"));
		model.setValue("amanagescope", transferBill.getDynamicObject("amanagescope"));
		// Multi-select fields are given arrays of basedata ids taken from each row's fbasedataid.
		// Example: two superior rows become a two-element id array.
		model.setValue("arealitysuperior",
				transferBill.getDynamicObjectCollection("arealitysuperior").stream().map(temp ->
					((DynamicObject) temp.get("fbasedataid")).getLong("id")).toArray()
		);
		model.setValue("arealityorgleader",
				transferBill.getDynamicObjectCollection("arealityorgleader").stream().map(temp ->
						((DynamicObject) temp.get("fbasedataid")).getLong("id")).toArray()
		);
		model.setValue("id",transferBill.get("id"));
		model.setValue("workingplan",transferBill.getDynamicObject("workingplan"));
		// The editable job field starts from the stored reality job, just as each editable a-field
		// starts from its arealityxxx counterpart.
		model.setValue("ajob",transferBill.getDynamicObject("arealityjob"));
		model.setValue("arealityjob",transferBill.getDynamicObject("arealityjob"));
		model.setValue("originator",transferBill.getString("originator"));
		model.setValue("arealitycompany",transferBill.getDynamicObject("arealitycompany"));
		model.setValue("transferstatus",transferBill.getString("transferstatus"));
		model.setValue("bcompany",transferBill.getDynamicObject("bcompany"));
		model.setValue("arealityorg",transferBill.getDynamicObject("arealityorg"));
		model.setValue("aaffiliateorg",transferBill.getDynamicObject("aaffiliateorg"));
		model.setValue("arealityposition",transferBill.getDynamicObject("arealityposition"));
		model.setValue("affaction",transferBill.getDynamicObject("affaction"));
		model.setValue("bposition",transferBill.getDynamicObject("bposition"));
		model.setValue("bstposition",transferBill.getDynamicObject("bstposition"));
		model.setValue("bjob",transferBill.getDynamicObject("bjob"));
		model.setValue("borg",transferBill.getDynamicObject("borg"));
		model.setValue("postpattern",transferBill.getString("postpattern"));
		model.setValue("bpostpattern",transferBill.getString("bpostpattern"));
		model.setValue("arealitystposition",transferBill.getDynamicObject("arealitystposition"));
		model.setValue("billno",transferBill.getString("billno"));
		model.setValue("modifytime",transferBill.getString("modifytime"));
		model.setValue("aevaluationjob",transferBill.getDynamicObject("aevaluationjob"));
		model.setValue("ajoborg",transferBill.getDynamicObject("ajoborg"));
		model.setValue("ajobgradescm",transferBill.getDynamicObject("ajobgradescm"));
		model.setValue("ajobgrade",transferBill.getDynamicObject("ajobgrade"));
		model.setValue("ajoblevelscm",transferBill.getDynamicObject("ajoblevelscm"));
		model.setValue("ajoblevel",transferBill.getDynamicObject("ajoblevel"));
		model.setValue("ajobscm",transferBill.getDynamicObject("ajobscm"));
		model.setValue("ajobfamily",transferBill.getDynamicObject("ajobfamily"));
		model.setValue("ajobseq",transferBill.getDynamicObject("ajobseq"));
		model.setValue("ajobclass",transferBill.getDynamicObject("ajobclass"));
		model.setValue("ajobclasstext",transferBill.get("ajobclasstext"));
		model.setValue("bjoborg",transferBill.get("bjoborg"));
		model.setValue("bevaluationjob",transferBill.get("bevaluationjob"));
		model.setValue("bjobgradescm",transferBill.get("bjobgradescm"));
		model.setValue("bjobgrade",transferBill.get("bjobgrade"));
		model.setValue("bjoblevelscm",transferBill.get("bjoblevelscm"));
		model.setValue("bjoblevel",transferBill.get("bjoblevel"));
		model.setValue("bjobclasstext",transferBill.get("bjobclasstext"));



		// Runs after the values are set, because it reads ajob from the model and clears the
		// reality position that does not match the pattern.
		setPostPostPattern(transferBill.getString("postpattern"));

		setPositionMustInputByPostPattern(transferBill);
		ITransferBillService.getInstance().setAJobInfoEnable(formView);
		// The reality company is always locked here. The editable acompany field carries the
		// user's choice instead.
		formView.setEnable(Boolean.FALSE, new String[] { "arealitycompany" });
	}

	/**
	 * 调配日期不早于员工当前任职经历的开始日期
	 * @param transferBill
	 */
	private void setMinRealityDate(DynamicObject transferBill) {
		DynamicObject depEmpDy = transferBill.getDynamicObject("bdepemp");
		// 存在任职经历时才设置最小日期
		if (!ObjectUtils.isEmpty(depEmpDy)) {
			Map<String, Object> map = ITransferBillService.getInstance().getEmpOrgrel(depEmpDy.getLong("id"));
			DateTimeEdit planDate = this.getView().getControl("realitydate");
			LOGGER.info("TransferInfoChangeEdit setdate  date: {} ", planDate);
			Date tempDate = (Date) map.get("startdate");
			LOGGER.info("TransferInfoChangeEdit setdate  date + 1: {} ", tempDate);
			// If there is no start date, the date picker keeps no minimum.
			if (tempDate != null) {
				planDate.setMinDate(tempDate);
			}
		}
	}
	/**
	 * 根据任职模式设置字段的显隐.
	 * 
	 * @param postpattern
	 *            任职模式
	 */
	private void setPostPostPattern(String postpattern) {
		IFormView view = getView();
		IDataModel model = getView().getModel();
		Object aRealityJob = model.getValue("ajob");
		// An empty ajob is hidden. Case "2" makes it visible again whatever its value.
		if (null == aRealityJob) {
			view.setVisible(Boolean.FALSE, new String[] { "ajob" });
		}
		// 根据任职模式，显示相应的职务和职位
		switch (postpattern) {
		// 标准岗位(0)
		case "0":
			view.setVisible(Boolean.TRUE, new String[] { "astposition" });
			view.setVisible(Boolean.FALSE, new String[] { "aposition", "ajob" });
			getView().setEnable(Boolean.FALSE,new String[] { "persongrouppanelap" });
			model.setValue("persongroupfield", "1");
			// Each position case clears the reality field of the other position kind, so the model
			// holds only the one that matches the pattern.
			model.setValue("arealityposition", null);
			break;
		// 业务岗位(1)
		case "1":
			view.setVisible(Boolean.FALSE, new String[] { "astposition", "ajob" });
			view.setVisible(Boolean.TRUE, new String[] { "aposition" });
			getView().setEnable(Boolean.TRUE, new String[] { "persongrouppanelap" });
			model.setValue("persongroupfield", "0");
			model.setValue("arealitystposition", null);
			break;
		// 任职岗位(2)
		case "2":
			view.setVisible(Boolean.FALSE, new String[] { "astposition", "aposition" });
			view.setVisible(Boolean.TRUE, new String[] { "ajob" });
			view.setEnable(Boolean.FALSE, new String[] { "persongrouppanelap"});
			break;
		default:
			break;
		}
	}


	private void changerTransferInfo(DynamicObject data){
		
		ITransferBillService.getInstance().update(Collections.singletonList(data));
		getView().close();
	}
	/**
	 * Default evaluation-job values are filled into the model first, so the aevaluationjob value
	 * copied below already includes them.
	 */
	private void setInfoChange(DynamicObject data, IDataModel model) {
		ITransferBillService.getInstance().setDefaultAEvaluationJobInfo(model);
		DynamicObject dataEntity = model.getDataEntity();
		DynamicObject aRealityCompany = dataEntity.getDynamicObject("acompany");
		DynamicObject aRealityOrg = dataEntity.getDynamicObject("aorg");
		DynamicObject aRealityPosition = dataEntity.getDynamicObject("aposition");
		DynamicObject aRealityStPosition = dataEntity.getDynamicObject("astposition");
		DynamicObject aRealityBaseLocation = dataEntity.getDynamicObject("abaselocation");
		Date realityDate = dataEntity.getDate("realitydate");
		DynamicObject aManageScope = dataEntity.getDynamicObject("amanagescope");
		DynamicObject workingPlan = dataEntity.getDynamicObject("workingplan");
		DynamicObject aJob = dataEntity.getDynamicObject("ajob");
		// Superiors and org leaders are taken from the model as whole collections and assigned as
		// they are.
		DynamicObjectCollection aRealitySuperior = (DynamicObjectCollection)model.getValue("arealitysuperior");
		DynamicObjectCollection aRealityOrgLeader = (DynamicObjectCollection)model.getValue("arealityorgleader");
		data.set("arealitycompany",aRealityCompany);
		data.set("arealityorg",aRealityOrg);
		data.set("arealityposition",aRealityPosition);
		data.set("arealitystposition",aRealityStPosition);
		data.set("arealitybaselocation",aRealityBaseLocation);
		data.set("realitydate",realityDate);
		data.set("amanagescope",aManageScope);
		data.set("arealitysuperior",aRealitySuperior);
		data.set("arealityorgleader",aRealityOrgLeader);
		// The affiliate org is set to the same org chosen as the target department.
		data.set("aaffiliateorg",aRealityOrg);
		data.set("workingplan",workingPlan);
		data.set("arealityjob",aJob);
		// 调动后任职模式
		data.set("postpattern", model.getValue("postpattern"));

		data.set("ajoborg", model.getValue("ajoborg"));
		// 现任岗位任职资格信息  start
		data.set("aevaluationjob", model.getValue("aevaluationjob"));
		data.set("ajobgradescm", model.getValue("ajobgradescm"));
		data.set("ajobgrade", model.getValue("ajobgrade"));
		data.set("ajoblevelscm", model.getValue("ajoblevelscm"));
		data.set("ajoblevel", model.getValue("ajoblevel"));
		// 现任岗位任职资格信息  end
		data.set("ajobscm",model.getValue("ajobscm"));
		data.set("ajobfamily", model.getValue("ajobfamily"));
		data.set("ajobseq", model.getValue("ajobseq"));
		data.set("ajobclass", model.getValue("ajobclass"));
		data.set("ajobclasstext", model.getValue("ajobclasstext"));
	}

	@Override
	public void propertyChanged(PropertyChangedArgs args) {
		IFormView view = getView();
		IDataModel model = getModel();
		try {
			EntryPropertyChangedHandler.getInstance().propertyChange(args).accept(view, model);
		} catch (Exception exception){
			// Failures in the delegated handler are only logged by message, so the changed value
			// stays without any notice to the user.
			LOGGER.error(exception.getMessage());
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		TransferBeforeF7SelectService.getInstance().beforeF7SelectEventHandler(getModel(),getView(),beforeF7SelectEvent);
	}

	private DynamicObject getData(long id) {
		// Each call queries storage again with the property list from TransferStaffService.
		// beforeClick and click therefore each see the latest stored bill.
		return ITransferBillService.getInstance().queryOne(TransferStaffService.getInstance().getSelectProperties(),id);
	}

	private void setPositionMustInputByPostPattern(DynamicObject transferBill) {
		TransferPostPatternServiceImpl transferPostPatternService = (TransferPostPatternServiceImpl)ITransferPostPatternService.getInstance();
		transferPostPatternService.setPositionMustInputByPostPattern(transferBill,this.getModel(),this.getView());
	}
	// 比较最新单据与页面上的值，返回已变更字段的提示信息
	private String compareVersionDetail(DynamicObject latestTransferBill){
		IDataModel model = getModel();
		StringBuilder errorMsg = new StringBuilder();
		final List<String> field = new ArrayList<>();
		Date latestDate = latestTransferBill.getDate("realitydate");
		Date realityDate = (Date) model.getValue("realitydate");
		// Both dates pass through TransferCommonUtil.formatDate and are compared as formatted
		// values, so only differences that survive that formatting count.
		boolean equals = TransferCommonUtil.formatDate.apply(latestDate).equals(TransferCommonUtil.formatDate.apply(realityDate));
		if(!equals){
			field.add(ResManager.loadKDString("调动日期","TransferInfoChangeEdit_5", "hr-hdm-formplugin"));
		}
		String latestPostPattern = latestTransferBill.getString("postpattern");
		String value = (String)model.getValue("postpattern");
		boolean postPatternEquals = latestPostPattern.equals(value);
		if(!postPatternEquals && field.size() < 3){
			field.add(ResManager.loadKDString("任岗模式","TransferInfoChangeEdit_6","hr-hdm-formplugin"));
		}
		DynamicObject latestCompany = latestTransferBill.getDynamicObject("arealitycompany");
		DynamicObject aCompany = (DynamicObject) model.getValue("acompany");
		// Company, org, manage scope and base location are compared by id, so both the stored
		// value and the form value must be set.
		if(!latestCompany.get("id").equals(aCompany.get("id")) && field.size() < 3 ){
			field.add(ResManager.loadKDString("调入公司","TransferInfoChangeEdit_7","hr-hdm-formplugin"));
		}
		DynamicObject latestOrg = latestTransferBill.getDynamicObject("arealityorg");
		DynamicObject aOrg = (DynamicObject) model.getValue("aorg");
		if(!latestOrg.get("id").equals(aOrg.get("id")) && field.size() < 3 ){
			field.add(ResManager.loadKDString("调入部门","TransferInfoChangeEdit_8","hr-hdm-formplugin"));
		}
		// Position fields are compared only when the pattern is unchanged, because a pattern
		// change is already reported above. Example: stored pattern "1" and form pattern "1"
		// compare aposition with arealityposition.
		if(postPatternEquals){
			switch (latestPostPattern){
			case "0":{
				DynamicObject latestStPosition = latestTransferBill.getDynamicObject("arealitystposition");
				DynamicObject aStPosition = (DynamicObject) model.getValue("astposition");
				if(latestStPosition == null && aStPosition == null){
					break;
				}
				if(latestStPosition == null || aStPosition == null){
					field.add(ResManager.loadKDString("调入标准岗位","TransferInfoChangeEdit_9","hr-hdm-formplugin"));
					break;
				}
				if(!latestStPosition.get("id").equals(aStPosition.get("id")) && field.size() < 3){
					field.add(ResManager.loadKDString("调入标准岗位","TransferInfoChangeEdit_9","hr-hdm-formplugin"));
				}
				break;
			}
			case "1":{
				DynamicObject latestPosition  = latestTransferBill.getDynamicObject("arealityposition");
				DynamicObject aPosition = (DynamicObject) model.getValue("aposition");
				if(latestPosition == null && aPosition == null){
					break;
				}
				if(latestPosition == null || aPosition == null){
					field.add(ResManager.loadKDString("调入岗位","TransferInfoChangeEdit_10","hr-hdm-formplugin"));
					break;
				}
				if(!latestPosition.get("id").equals(aPosition.get("id")) && field.size() < 3 ){
					field.add(ResManager.loadKDString("调入岗位","TransferInfoChangeEdit_10","hr-hdm-formplugin"));
				}
				break;
			}
			case "2":{
				DynamicObject latestJob  = latestTransferBill.getDynamicObject("arealityjob");
				DynamicObject aJob = (DynamicObject) model.getValue("ajob");
				if(latestJob == null && aJob == null ){
					break;
				}
				if(latestJob == null || aJob == null){
					field.add(ResManager.loadKDString("调入任职职位","TransferInfoChangeEdit_11","hr-hdm-formplugin"));
					break;
				}
				if(!latestJob.get("id").equals(aJob.get("id")) && field.size() < 3){
					field.add(ResManager.loadKDString("调入任职职位","TransferInfoChangeEdit_11","hr-hdm-formplugin"));
				}
				break;
			}
			default:
				// Any pattern other than "0", "1" or "2" stops the comparison with an exception
				// instead of producing a message.
				throw new RuntimeException("no match postpattern");
			}
		}
		DynamicObject latestAMangeScope = latestTransferBill.getDynamicObject("amanagescope");
		DynamicObject aMangeScope = (DynamicObject)model.getValue("amanagescope");
		if(!latestAMangeScope.get("id").equals(aMangeScope.get("id")) && field.size() < 3 ){
			field.add(ResManager.loadKDString("所属调入管理范围","TransferInfoChangeEdit_12","hr-hdm-formplugin"));
		}
		DynamicObject latestBaseLocation = latestTransferBill.getDynamicObject("arealitybaselocation");
		DynamicObject aBaseLocation = (DynamicObject) model.getValue("abaselocation");
		if(!latestBaseLocation.get("id").equals(aBaseLocation.get("id")) && field.size() < 3){
			field.add(ResManager.loadKDString("调入常驻工作地","TransferInfoChangeEdit_13","hr-hdm-formplugin"));
		}
		// Each label is followed by a comma. Example: a changed date and company produce the date
		// label, a comma, the company label, a comma, and then the closing sentence.
		field.forEach(temp -> {errorMsg.append(temp);errorMsg.append(",");});
		errorMsg.append(ResManager.loadKDString("已发生变更，请再次确认","TransferInfoChangeEdit_14","hr-hdm-formplugin"));
		return errorMsg.toString();
	}

}
