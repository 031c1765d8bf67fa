/*
 * Shared helpers for the probation and regularization pages. The lookup methods read HR records or
 * call an HR person service to find users, labor-relation status and the current user's person.
 * The page methods fill labels, panel visibility and data-entity fields on the given IFormView or
 * entity for the person card, leaders, probation facts and inquiry or evaluation heads. The helper
 * holds no state and is used through one shared instance.
 */
package kd.hr.hdm.business.reg;

import com.alibaba.fastjson.JSON;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hdm.business.reg.domain.service.bill.IPersonAboutService;
import kd.hr.hdm.common.reg.enums.RegDateUnitEnum;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;

/**
 * 转正个人单据帮助类
 */
public final class RegPeronalBillHelper {

    private static final RegPeronalBillHelper INSTANCE = new RegPeronalBillHelper();

    private RegPeronalBillHelper() {
    }

    public static RegPeronalBillHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 查询人员对应的系统用户
     *
     * @param personIds 人员ID
     * @return 人员ID -> 用户ID，无用户的人员不在其中
     */
    @SuppressWarnings("unchecked")
    public Map<Long, Long> queryUserIdMap(List<Long> personIds) {
        // The list goes over as the single argument of getUserIdByPersonIds on the hrpi app's
        // IHRPIPersonService. The returned object is cast unchecked to a person-to-user map.
        return (Map<Long, Long>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService",
                "getUserIdByPersonIds", new Object[]{personIds});
    }

    /**
     * 员工当前用工关系状态的分类（入职关系 hrpi_empentrel 的用工关系状态）；无时为 null
     */
    public Long queryLabRelStatusCls(Long employeeId) {
        DynamicObject entryRelation = new HRBaseServiceHelper("hrpi_empentrel").queryOne("laborrelstatus",
            new QFilter("employee", "=", employeeId));
        // Null covers both a missing entry relation and a relation without a labor-relation
        // status, so callers see a single null case.
        return entryRelation == null || entryRelation.getDynamicObject("laborrelstatus") == null ? null
            : entryRelation.getLong("laborrelstatus.labrelstatuscls.id");
    }

    /**
     * 直接上级、组织负责人的名片：取页面缓存中该领导（superior、charge）的第一人
     */
    public void beforeShowTips(BeforeShowTipsEvent evt, IFormView view) {
        String key = ((Control) evt.getSource()).getKey();
        // Any control whose key does not start with superior is treated as the organization charge
        // card.
        String leaderKey = key.startsWith("superior") ? "superior" : "charge";
        String leaders = view.getPageCache().get(leaderKey);
        // With no cached leader list there is nothing to show, so the tip is cancelled instead of
        // opening empty.
        if (leaders == null) {
            evt.setCancel(true);
            return;
        }
        // The event's own parameter is reused when present, so settings made earlier in the event
        // are kept.
        FormShowParameter parameter = evt.getFormshowParameter() == null ? new FormShowParameter()
            : evt.getFormshowParameter();
        // The page cache holds a JSON array of leader objects, parsed with fastjson. The array
        // must hold at least one leader, and only element 0 is shown.
        Map<String, Object> leader = JSON.parseArray(leaders).getJSONObject(0);
        parameter.setCustomParam("id", String.valueOf(leader.get("id")));
        parameter.setCustomParam("name", String.valueOf(leader.get("name")));
        parameter.setCustomParam("number", String.valueOf(leader.get("number")));
        evt.setFormshowParameter(parameter);
    }

    /**
     * 试用期信息单的人员卡片：姓名、工号、公司、行政组织、岗位、职位
     */
    public void loadCommonPersonInfo(Map<String, Object> ermanFile, IFormView view) {
        // Values are cast to String, so the map must hold text or null for these keys.
        TransferPageUtil.setLblText(view, "name", (String) ermanFile.get("name"));
        TransferPageUtil.setLblText(view, "number", (String) ermanFile.get("number"));
        for (String field : new String[] {"company", "adminorg", "position", "job"}) {
            // Label keys are the field plus "label"; for example, company is written to
            // companylabel.
            TransferPageUtil.setLblText(view, field + "label", (String) ermanFile.get(field));
        }
    }

    /**
     * 直接上级、组织负责人：各取第一人的姓名，没有的隐藏其面板
     */
    @SuppressWarnings("unchecked")
    public void loadChargeInfoAndSup(Map<String, Object> ermanFile, IFormView view) {
        for (String leader : new String[] {"superior", "charge"}) {
            // Expects superiorinfo and chargeinfo to be lists of maps, as buildPersonChangeParams
            // copies them from the card.
            List<Map<String, Object>> leaders = (List<Map<String, Object>>) ermanFile.get(leader + "info");
            boolean hasLeader = leaders != null && !leaders.isEmpty();
            // The panel is hidden for a null or empty list and shown otherwise, so a reload can
            // switch it either way.
            view.setVisible(hasLeader, leader + "panel");
            if (hasLeader) {
                TransferPageUtil.setLblText(view, leader + "name", String.valueOf(leaders.get(0).get("name")));
            }
        }
    }

    /**
     * 试用信息：入职日期、试用期、预转正日期、转正状态
     */
    public void loadRegularBaseInfo(Long employeeId, String regStatus, DynamicObject entity, IFormView view) {
        // Only the first result is used. With no entry relation, the three fields keep their old
        // values while regstatus is still set.
        List<Map<String, Object>> infos = IPersonAboutService.getInstance().batchBuildRegInfo(
            Collections.singletonList(employeeId));
        if (!infos.isEmpty()) {
            Map<String, Object> info = infos.get(0);
            entity.set("entrydate", info.get("startdate"));
            // The number and the unit's display name are joined with no space: probation 6 and
            // unit name U give "6U".
            entity.set("probationtext", info.get("probation")
                + RegDateUnitEnum.getName((String) info.get("probationunit")));
            entity.set("preregulardate", info.get("preregulardate"));
        }
        // The caller's regStatus is written, not the status that batchBuildRegInfo computed.
        entity.set("regstatus", regStatus);
    }

    /**
     * 问询、考评回复的头部：发出时间与反馈状态（1030 为已反馈）
     */
    public void loadAskOrExamHead(IFormView view, IDataModel model) {
        // initiatetime is set when sendMessageToUser creates the detail. A null time shows an
        // empty label.
        Date sendTime = (Date) model.getValue("initiatetime");
        TransferPageUtil.setLblText(view, "sendtimelabel", sendTime == null ? ""
            : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(sendTime));
        // Any status other than 1030, including null and the pending 1020, shows as awaiting
        // feedback.
        TransferPageUtil.setLblText(view, "statuslabel", "1030".equals(model.getValue("status"))
            ? ResManager.loadKDString("已反馈", "RegPeronalBillHelper_0", "hr-hdm-business")
            : ResManager.loadKDString("待反馈", "RegPeronalBillHelper_1", "hr-hdm-business"));
    }

    /**
     * 当前用户的人员：person（无时为 null）
     */
    public Map<String, Object> queryHRPersonMap() {
        // The person is found by the logged-in user ID taken from RequestContext.
        DynamicObject person = new HRBaseServiceHelper("hrpi_person").queryOne("id", new QFilter("user", "=",
            RequestContext.get().getCurrUserId()));
        Map<String, Object> personMap = new HashMap<>(2);
        // The person key is always present. A missing person gives a null value, not a missing
        // key.
        personMap.put("person", person == null ? null : person.getLong("id"));
        return personMap;
    }

    /**
     * 员工自助转正单（页面本身或其上层页面）上员工自助添加的关键事件数（keyeventcount）
     */
    public void refreshKeyEventCountForRegSelfBill(IFormView view) {
        IFormView billView = view;
        // Walks up from the given view through its parents until the mobile self-service bill form
        // is found, so this works from that form or from any page opened under it.
        while (billView != null && !"hdm_regselfhelpbill_mob".equals(billView.getFormShowParameter().getFormId())) {
            billView = billView.getParentView();
        }
        // Outside such a form, nothing is refreshed.
        if (billView == null) {
            return;
        }
        // Counts the bill employee's events with importsource 2 by loading the matching IDs and
        // taking the array length. No events gives "0".
        int count = new HRBaseServiceHelper("hdm_regevent").query("id", new QFilter[] {new QFilter("bemployee", "=",
            billView.getModel().getDataEntity().getLong("bemployee.id")), new QFilter("importsource", "=", "2")}).length;
        TransferPageUtil.setLblText(billView, "keyeventcount", String.valueOf(count));
    }
}
