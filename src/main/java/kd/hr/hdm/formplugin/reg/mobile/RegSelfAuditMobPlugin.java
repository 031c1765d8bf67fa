/*
 * Runs the mobile self-service view of a regularization bill. In beforeBindData it hides the
 * panels that are collapsed by default and picks the edit or the view panels, depending on whether
 * the current workflow node lets fields change. In afterBindData it fills state that depends on
 * the data: it copies the HR attachments, sets the effect-date and postponement rules from
 * regcomment and regcategory, and embeds the assessment-item and assessment-result sub-pages.
 * Click handlers toggle the work-summary section. Changing regcomment resets laborrelstatus and
 * narrows the regcategory F7 list.
 */
package kd.hr.hdm.formplugin.reg.mobile;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hdm.business.personnelchange.servicehelper.PersonnelChangeServiceHelper;
import kd.hr.hdm.business.reg.domain.service.bill.IRegBillService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegProbationService;
import kd.hr.hdm.common.reg.enums.RegBillStatusEnum;
import kd.hr.hdm.common.reg.enums.RegCategoryEnum;
import kd.hr.hdm.common.reg.enums.RegCommentEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.formplugin.reg.web.applybill.RegularBaseUtils;

/**
 * 个人中心-转正管理-我的转正
 */
public class RegSelfAuditMobPlugin extends RegAuditMobPlugin implements BeforeF7SelectListener {

	@Override
	public void registerListener(EventObject event) {
		// The six expand/collapse controls all route to click(). regcategory is null-checked, so
		// its F7 filter is hooked only when that field exists in the layout.
		super.registerListener(event);
		Label down = this.getControl("lbl_down");
		Vector downVector = this.getControl("vectorap_down");
		Label up = this.getControl("lbl_up");
		Vector upVector = this.getControl("vectorap_up");
		Container panelDown = this.getControl("paneldown");
		Container panelUp = this.getControl("panelup");
		down.addClickListener(this);
		downVector.addClickListener(this);
		up.addClickListener(this);
		upVector.addClickListener(this);
		panelDown.addClickListener(this);
		panelUp.addClickListener(this);

		BasedataEdit regCateGory = (BasedataEdit) getView().getControl("regcategory");
		if(regCateGory != null) {
			regCateGory.addBeforeF7SelectListener(this);
		}
	}


	@Override
	public void afterLoadData(EventObject e) {
		// The bill service derives laborrelstatus from the regcomment already on the loaded
		// entity, before any binding happens.
		IRegBillService.getInstance().setLaborrelStatusByRegComment(this.getModel().getDataEntity());
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control control = (Control) evt.getSource();
		// Expanding hides paneldown and shows the work summary, the attachments and panelup;
		// collapsing does the reverse. After each click only one of the two toggles is visible,
		// and any other key changes nothing.
		switch (control.getKey()) {
		case "lbl_down":
		case "vectorap_down":
		case "paneldown":
			getView().setVisible(Boolean.FALSE, new String[] { "paneldown" });
			getView().setVisible(Boolean.TRUE, new String[] { "worksumpanelap", "attachmentpanellap", "panelup" });
			break;
		case "lbl_up":
		case "vectorap_up":
		case "panelup":
			getView().setVisible(Boolean.FALSE, new String[] { "panelup", "worksumpanelap", "attachmentpanellap" });
			getView().setVisible(Boolean.TRUE, new String[] { "paneldown" });
			break;
		}
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		// This runs before binding so the default visibility and the edit/view split are in place
		// before data is shown.
		setDefaultControl();
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// Each of these reads the bound model or the attachment data, which is why they run after
		// binding rather than in beforeBindData.
		setHrAttachment();
		setPostponeInfoByRegCategory();
		showAskPage();
		showExamPage();
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		if("regcomment".equals(e.getProperty().getName())){
			DynamicObject regComment=this.getModel().getDataEntity().getDynamicObject("regcomment");
			// Trace: id 1010 copies a status from affaction; any other non-null id except 1020
			// leaves laborrelstatus untouched; a null comment or id 1020 takes the else branch and
			// clears it.
			if(regComment!=null && regComment.getLong("id")!= 1020L) {
				if(regComment.getLong("id")== 1010L ){
					DynamicObject affaction = this.getModel().getDataEntity().getDynamicObject("affaction");
					// With no affaction there is nothing to derive a status from, so the field
					// keeps its current value.
					if(affaction==null){
						return;
					}
					List<DynamicObject> laborrelStatusList= PersonnelChangeServiceHelper.getLaborrelstatusDyByAffaction(affaction);
					// Only the first status from the list is used. An empty list leaves
					// laborrelstatus as it was.
					if(HRCollUtil.isNotEmpty(laborrelStatusList)){
						this.getModel().setValue("laborrelstatus",laborrelStatusList.get(0));
					}
				}
			}else{
				//clear Laborrelstatus
				this.getModel().setValue("laborrelstatus",null);
			}
		}
	}

	/**
	 * 显示个人中心考核结果界面
	 */
	private void showExamPage() {
		DynamicObject personOjb = (DynamicObject) getView().getModel().getValue("person");
		// A missing person or employee passes null instead of failing, and RegularBaseUtils
		// receives both ids as they are.
		Long personId = null == personOjb ? null : personOjb.getLong("id");
		DynamicObject employeeOjb = (DynamicObject) getView().getModel().getValue("bemployee");
		Long employeeId = null == employeeOjb ? null : employeeOjb.getLong("id");
		IFormView view = RegularBaseUtils.showPageNoAuth(this, "panelexam", "hdm_examresult_layout_m", personId, employeeId);
		// The embedded page is pushed to the client only when RegularBaseUtils returned a view for
		// panelexam.
		if (view != null) {
			getView().sendFormAction(view);
		}
	}

	/**
	 * 显示个人中心考核项页面
	 */
	private void showAskPage() {
		DynamicObject personOjb = (DynamicObject) getView().getModel().getValue("person");
		Long personId = null == personOjb ? null : personOjb.getLong("id");
		DynamicObject employeeOjb = (DynamicObject) getView().getModel().getValue("bemployee");
		Long employeeId = null == employeeOjb ? null : employeeOjb.getLong("id");
		// Same flow as showExamPage, but it fills panelask with the assessment-item layout.
		IFormView view = RegularBaseUtils.showPageNoAuth(this, "panelask", "hdm_askdetails_layout_m", personId, employeeId);
		if (view != null) {
			getView().sendFormAction(view);
		}
	}

	/**
	 * 根据转正意见设置生效日期的必录与可见，根据转正类别设置延期时长必录及延期单位是否可编辑
	 */
	private  void setPostponeInfoByRegCategory(){
		DateEdit effectDate=(DateEdit) getView().getControl("effectdate");
		DynamicObject dataEntity = getModel().getDataEntity();
		long regCommentId=dataEntity.getLong("regcomment.id");
		// Only the AGREE comment makes the effect date required. Any other comment, including
		// none, hides the date and drops the requirement so saving is not blocked.
		if(RegCommentEnum.AGREE.getId().equals(regCommentId)) {
			effectDate.setMustInput(true);
		}else{
			getView().setVisible(Boolean.FALSE, new String[] { "effectdate" });
			effectDate.setMustInput(false);
		}
		DecimalEdit postponeProbation=(DecimalEdit) getView().getControl("postponeprobation");
		long regCategoryId=dataEntity.getLong("regcategory.id");
		// A postponement category makes the duration required and locks its unit. Other categories
		// only drop the requirement and leave the unit's enabled state as it was.
		if(RegCategoryEnum.POSTPHONE.getId().equals(regCategoryId)) {
			postponeProbation.setMustInput(true);
			getView().setEnable(Boolean.FALSE, new String[] { "postponeprobationunit" });
		}else{
			postponeProbation.setMustInput(false);
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		OperationResult result = afterDoOperationEventArgs.getOperationResult();
		// 判断是否执行成功
		if (result != null && result.isSuccess()) {
			switch (afterDoOperationEventArgs.getOperateKey()) {
				case "viewworksum":
					showWorkSum(OperationStatus.VIEW);
					break;
			}
		}
	}

	/**
	 * 展示工作总结
	 * @param status OperationStatus
	 */
	private void showWorkSum(OperationStatus status){
		MobileFormShowParameter parameter = new MobileFormShowParameter();
		parameter.setFormId("hdm_regworksum_edit");
		// The summary text goes to the floating form as the "message" custom parameter. The close
		// callback's id equals the form id, so a closed-callback handler can recognise it.
		parameter.getOpenStyle().setShowType(ShowType.Floating);
		parameter.setCustomParam("message", getModel().getValue("worksum"));
		parameter.setCloseCallBack(new CloseCallBack(this, "hdm_regworksum_edit"));
		parameter.setStatus(status);
		getView().showForm(parameter);
	}

	private void setDefaultControl() {
		// 默认隐藏工作总结、附件面板及收起按钮
		getView().setVisible(Boolean.FALSE, new String[] { "worksumpanelap", "attachmentpanellap", "panelup" });
		// 设置附件面板
		setAttachmentPanel();
		// 判断当前工作流节点是否允许修改字段
		boolean canEdit = isCanEdit();
		// 是，转正信息可以修改，然后隐藏转正信息查看界面
		// 否，转正信息不可以修改，然后隐藏转正信息编辑界面
		setRegInfoPanel(canEdit);
		setPostponeProbationPanel(canEdit);
	}

	private boolean isCanEdit() {
		// The decision rests entirely on the service's check of whether the workflow node allows
		// field changes.
		boolean modified = IRegProbationService.getInstance().fieldModifiedOfWorkFlow(getView());
		if (modified) {
			return true;
		}
		return false;
	}

	private void setPostponeProbationPanel(boolean canEdit) {
		// Exactly one of the two postponement panels is hidden, following the same canEdit split
		// as setRegInfoPanel.
		if (canEdit) {
			// 可编辑时隐藏延期信息查看面板
			getView().setVisible(Boolean.FALSE, new String[] { "postponeinfoview" });
		} else {
			// 不可编辑时隐藏延期信息编辑面板
			getView().setVisible(Boolean.FALSE, new String[] { "postponeinfopanel" });
		}
	}

	/**
	 * 非已提交、待重新提交状态时，将附件面板中的附件显示在HR附件中；否则隐藏HR附件面板
	 */
	private void setHrAttachment() {
		String billStatus = this.getModel().getDataEntity().getString("billstatus");
		// While the bill is submitted or waiting for resubmission, the HR attachment panel is
		// hidden. In every other status it mirrors the applicant's attachments.
		if (RegBillStatusEnum.ALREADYSUBMIT.getCode().equals(billStatus)
				|| RegBillStatusEnum.WAITRESUBMIT.getCode().equals(billStatus)) {
			getView().setVisible(false, "hrattachmentpanelap");
		} else {
			AttachmentPanel attachment = (AttachmentPanel) getView().getControl("attachmentpanel");
			List<Map<String, Object>> list = attachment.getAttachmentData();
			// With no attachments, hrattachment stays unbound instead of being bound to an empty
			// list.
			if (ObjectUtils.isEmpty(list)) {
				return;
			}
			AttachmentPanel hr_attachment = (AttachmentPanel) getView().getControl("hrattachment");
			hr_attachment.bindData(list);
		}
	}

	/**
	 * 可编辑时隐藏转正信息查看面板，否则隐藏转正信息编辑相关面板
	 * @param modified boolean
	 */
	private void setRegInfoPanel(boolean modified) {
		// When editable, only the read-only summary is hidden. Otherwise the edit panel, the
		// affaction panel and the HR attachment label are all hidden.
		if (modified) {
			getView().setVisible(Boolean.FALSE, new String[] { "reginfoview" });
		} else {
			getView().setVisible(Boolean.FALSE, new String[] { "reginfopanel", "affactionpanel", "hrattachmentpanellab" });
		}
	}

	private void setAttachmentPanel() {
		AttachmentPanel attachment = (AttachmentPanel) getView().getControl("attachment");
		List<Map<String, Object>> list = attachment.getAttachmentData();
		// A null or empty list counts as no attachments, so the real panel is hidden and the
		// placeholder image and text are shown.
		if (list != null && list.size() > 0) {
			getView().setVisible(Boolean.FALSE, new String[] { "defaultattachment" });
		} else {
			getView().setVisible(Boolean.FALSE, new String[] { "attachment" });
			setAttachmentDefaultImage();
		}
	}

	private void setAttachmentDefaultImage() {
		Image image = getView().getControl("attachmentdefaultimage");
		// If the image control is absent, the "no attachment" label text is not set either.
		if (image == null) {
			return;
		}
		image.setUrl("/images/mobile/emotion/hr_wsjcard_112_64.png");
		Label defaultData = this.getControl("noattachment");
		defaultData.setText(
				ResManager.loadKDString("暂无附件", "RegSelfAuditMobPlugin_6", "hr-hdm-formplugin", new Object[0]));
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		String name = beforeF7SelectEvent.getProperty().getName();
		switch(name){
			case "regcategory": {
				// With no regcomment chosen, the category list opens unfiltered. Otherwise it
				// shows only categories whose group equals the chosen comment's primary key, and
				// the filter replaces any earlier one on the list.
				if(ObjectUtils.isEmpty(((this.getModel().getValue("regcomment"))))){
					return ;
				}else{
					Object regComment = ((DynamicObject)this.getModel().getValue("regcomment")).getPkValue();
					QFilter qFilter = new QFilter("group","=",regComment);
					ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
					showParameter.getListFilterParameter().setFilter(qFilter);
				}
				break;
			}
		}
	}
}
