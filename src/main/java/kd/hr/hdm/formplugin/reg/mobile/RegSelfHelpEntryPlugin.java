/*
 * Decides which mobile page an employee sees when opening regularization self-service. preOpenForm
 * resolves the employee's latest bill, then checks the add or the query permission on the
 * hdm_regselfhelpbill form under the hssc app, and throws if it is missing. beforeBindData
 * resolves person, primary file, employee and latest bill again. From these it shows one of
 * several forms in the "content" container: the bill in view mode, a result page, a quit page or a
 * new bill. supportRemakeBill and delayRegAndApprovePassed decide when an existing bill is treated
 * as though there were none.
 */
package kd.hr.hdm.formplugin.reg.mobile;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.common.PermissionValidateUtil;
import kd.hr.hdm.business.reg.RegPeronalBillHelper;
import kd.hr.hdm.business.reg.domain.repository.bill.HDMRegBaseBillRepository;
import kd.hr.hdm.business.reg.domain.service.bill.IPersonAboutService;
import kd.hr.hdm.common.reg.constants.LabRelConstants;
import kd.hr.hdm.common.reg.constants.RegBillTypeEnum;
import kd.hr.hdm.common.reg.enums.RegBillStatusEnum;
import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;
import kd.hr.hdm.common.reg.enums.RegCategoryEnum;
import kd.hr.hdm.common.reg.enums.RegNewAuditStatusEnum;
import kd.hr.hdm.formplugin.reg.web.applybill.RegPageUtils;

import org.apache.commons.lang.StringUtils;

public class RegSelfHelpEntryPlugin extends AbstractFormPlugin {

	private static final Log LOG = LogFactory.getLog(RegSelfHelpEntryPlugin.class);

	/**
	 * The same app id is used for the permission check and passed to the bill form as the
	 * checkRightAppId custom parameter.
	 */
	private static final String HSSC_APP_ID = "hssc";
	private static final String CHECK_RIGHT_APP_ID = "checkRightAppId";

	@Override
	public void preOpenForm(PreOpenFormEventArgs args) {
		super.preOpenForm(args);
		//设置页面标题
		MobileFormShowParameter parameter = (MobileFormShowParameter) args.getSource();
		parameter.setCaption(ResManager.loadKDString("转正申请", "RegSelfHelpEntryPlugin_1", "hr-hdm-formplugin",new Object[0]));
		//如果没有对应权限，直接抛出异常
		Map<String, Object> map = RegPeronalBillHelper.getInstance().queryHRPersonMap();
		// The cast assumes the helper's map holds the person id as a Long under "person".
		Long personId = (Long) map.get("person");

		//判断是否已经提交过转正单
		DynamicObject regBill = getRegBillByPersonId(personId);

		// By default the add permission is required. When a bill that still counts is found, the
		// query permission is checked instead, each with its matching message.
		String permItemId = "47156aff000000ac";
		String errorMessage = ResManager.loadKDString("无“员工转正申请单”的“新增”权限，请联系管理员。","RegSelfHelpEntryPlugin_3", "hr-hdm-formplugin",new Object[0]);
		if(regBill != null){
			permItemId = "47150e89000000ac";
			errorMessage = ResManager.loadKDString("无“员工转正申请单”的“查询”权限，请联系管理员。","RegSelfHelpEntryPlugin_4", "hr-hdm-formplugin",new Object[0]);
		}

		checkPermission(permItemId, errorMessage);

	}

	private void checkPermission(String permItemId, String errorMessage) {
		// A missing permission is raised as a KDBizException carrying the message chosen by
		// preOpenForm.
		boolean isPermission = PermissionValidateUtil.checkPermission(HSSC_APP_ID,"hdm_regselfhelpbill",permItemId);
		if (!isPermission) {
			throw new KDBizException(errorMessage);
		}
	}

	private DynamicObject getRegBillByPersonId(Long personId) {

		DynamicObject erManFile = null;
		//获取人员档案信息
		try {
			// Any failure of the remote file lookup is logged and rethrown as a business exception
			// with a user-facing message.
			erManFile = (DynamicObject) HRMServiceHelper.invokeHRService("hspm", "IHSPMService", "getPrimaryErmanfFile", new Object[] { personId });
		} catch (Exception e) {
			LOG.error("RegSelfHelpEntryPlugin.beforeBindData error: ", e);
			throw new KDBizException(ResManager.loadKDString("获取人员档案信息异常，请联系管理员","RegSelfHelpEntryPlugin_2",  "hr-hdm-formplugin", new Object[0]));
		}

		// 转正单校验
		QFilter employeeFilter = new QFilter("bemployee", "in", erManFile.getLong("employee.id"));
		// Sorting by createtime descending means queryOne returns the employee's most recent bill.
		DynamicObject regBill = HDMRegBaseBillRepository.getInstance().queryOne("id,regbilltype,auditstatus,billstatus,regcategory_id,isviewflow", new QFilter[] { employeeFilter }, "createtime desc");

		if (regBill != null) {
			String billStatus = regBill.getString("billstatus");
			String auditStatus = regBill.getString("auditstatus");
			Long regCategory = (Long) regBill.get("regcategory_id");
			// 转正单据为拒绝，放弃，走到新增转正单
			if (supportRemakeBill(billStatus, auditStatus)) {
				return null;
			}

			//判断拖延转正单是否审核通过
			if(delayRegAndApprovePassed(billStatus,regCategory)){
				return null;
			}
		}
		return regBill;
	}

	@Override
	public void beforeBindData(EventObject event) {
		super.beforeBindData(event);
		// 转正单校验
		Map<String, Object> map = RegPeronalBillHelper.getInstance().queryHRPersonMap();
		Long personId = (Long) map.get("person");

		DynamicObject erManFile = null;
		// 获取人员档案信息
		try {
			erManFile = (DynamicObject) HRMServiceHelper.invokeHRService("hspm", "IHSPMService", "getPrimaryErmanfFile",
					new Object[] { personId });
		} catch (Exception e) {
			LOG.error("RegSelfHelpEntryPlugin.beforeBindData error: ", e);
			throw new KDBizException(ResManager.loadKDString("获取人员档案信息异常，请联系管理员", "RegSelfHelpEntryPlugin_2",  "hr-hdm-formplugin", new Object[0]));
		}
		// Unlike getRegBillByPersonId, the employee id is read through the employee_id property
		// here.
		long employeeId = erManFile.getLong("employee_id");
		// 转正单校验
		QFilter employeeFilter = new QFilter("bemployee", "in", employeeId);
		DynamicObject bill = HDMRegBaseBillRepository.getInstance().queryOne("id,regbilltype,auditstatus,billstatus,regcategory_id,isviewflow,regstatus", new QFilter[] { employeeFilter }, "createtime desc");

		Map<String, Object> customParam = new HashMap<>();
		customParam.put("person",personId);
		customParam.put("employee", employeeId);
		MobileBillShowParameter showParameter = new MobileBillShowParameter();
		showParameter.setFormId("hdm_regselfhelpbill_mob");
		showParameter.getOpenStyle().setTargetKey("content");
		showParameter.getOpenStyle().setShowType(ShowType.InContainer);
		showParameter.getCustomParams().putAll(customParam);
		// Every page opened below receives person and employee. The bill form additionally gets
		// checkRightAppId.
		showParameter.setCustomParam(CHECK_RIGHT_APP_ID, HSSC_APP_ID);

		if (!Objects.isNull(bill)) {
			String billType = bill.getString("regbilltype");
			String billStatus = bill.getString("billstatus");
			String auditStatus = bill.getString("auditstatus");
			Long regCategory = (Long) bill.get("regcategory_id");
			if (supportRemakeBill(billStatus, auditStatus)) {
				// 转正单据为拒绝，放弃，继续按新增转正单处理
			} else if(delayRegAndApprovePassed(billStatus,regCategory)){
				getView().showForm(showParameter);
				return;
			}else {
				// 存在单据，员工单据或需查看工作流的单据，以查看状态打开单据
				boolean isviewflow = bill.getBoolean("isviewflow");
				boolean isHrbill = StringUtils.equals(RegBillTypeEnum.EMP.getStatus(), billType);
				// This reduces to: EMP-type bill or isviewflow set. Either way the existing bill
				// opens read-only.
				if (isHrbill || (!isHrbill && isviewflow)) {
					showParameter.setPkId(bill.get("id"));
					showParameter.setBillStatus(BillOperationStatus.VIEW);
					getView().showForm(showParameter);
					return;
				}
				// 存在单据，根据转正状态进入转正结果页面
				if (RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(bill.getString("regstatus"))) {
					switchToNewForm("hdm_regular_view", customParam);
				} else {
					switchToNewForm("hdm_reging_view", customParam);
				}
				return ;
			}
		}

		// 获取人员的任职经历-->获取当前任职经历的劳动关系状态->确定是试用期还是已转正
		Long laborrelStatus = RegPeronalBillHelper.getInstance().queryLabRelStatusCls(employeeId);
		// Without a licence, nothing is shown in the container.
		if (!RegPageUtils.haveLicence(personId,getView())) {
			// 当前人员没有许可
			return;
		}

		// Anyone not on probation is sent to the quit or regular page, and the bill form is not
		// opened.
		if (executeForNoneProbation(laborrelStatus,customParam)) return ;

		//判断是否是离职人员，是的话，显示离职列表视图进行离职申请，不是的话，显示转正单页面
		if(IPersonAboutService.getInstance().isExistQuiting(erManFile)){
			switchToNewForm("hdm_quiting_view", customParam);
			return ;
		}
		getView().showForm(showParameter);
	}

	/**
	 * 判断转正类别是否为拖延转正且审批通过
	 * @param billStatus
	 * @param regCategory
	 */
	private boolean delayRegAndApprovePassed(String billStatus, Long regCategory) {
		// Both conditions must hold: a postponement category and approved status. Example: a
		// POSTPHONE bill still pending returns false.
		return RegCategoryEnum.POSTPHONE.getId().equals(regCategory)
				&& StringUtils.equals(RegBillStatusEnum.APPROVEPASSED.getCode(),billStatus);
	}

	/**
	 * 转正单据为拒绝，放弃，走到新增转正单
	 * @param billStatus
	 * @param auditStatus
	 */
	private boolean supportRemakeBill(String billStatus, String auditStatus) {
		// 转正单据为拒绝，放弃，走到新增转正单
		return StringUtils.equals(RegBillStatusEnum.APPROVEREJECTED.getCode(), billStatus)
				|| StringUtils.equals(RegBillStatusEnum.ABANDONED.getCode(), billStatus)
				|| StringUtils.equals(RegBillStatusEnum.APPROVEPASSED.getCode(), billStatus)
				&&  StringUtils.equals(RegNewAuditStatusEnum.ABANDONED.getCode(),auditStatus);
	}

	/**
	 * 如果不是试用期人员，根据劳动关系状态显示离职或已转正页面
	 * @param laborrelStatus
	 * @param customParam
	 * @return 是否已切换页面
	 */
	private boolean executeForNoneProbation(Long laborrelStatus,Map<String, Object> customParam) {
		// 判断劳动关系状态是否为试用期
		if (!LabRelConstants.PROBATION.equals(laborrelStatus)) {
			// 不是试用期，直接进入另外一个开放页面
			if (LabRelConstants.QUIT.equals(laborrelStatus)) {
				// The quit status goes to the quit page. Any other non-probation status, including
				// null, goes to the regular page.
				switchToNewForm("hdm_quit_view", customParam);
			} else {
				switchToNewForm("hdm_regular_view", customParam);
			}
			return true;
		}
		return false;
	}

	private void switchToNewForm(String formId, Map<String, Object> message) {
		// Each target form is opened inside the "content" container and gets a copy of the shared
		// person and employee parameters.
		MobileFormShowParameter showParameter = new MobileFormShowParameter();
		showParameter.setFormId(formId);
		showParameter.getOpenStyle().setShowType(ShowType.InContainer);
		showParameter.getCustomParams().putAll(message);
		showParameter.getOpenStyle().setTargetKey("content");
		getView().showForm(showParameter);
	}
}
