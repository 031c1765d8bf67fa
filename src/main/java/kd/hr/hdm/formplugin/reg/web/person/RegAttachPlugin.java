/*
 * Manages attachments in an attachment panel on a form that is opened with employee and file ids
 * as custom parameters. Before binding, the form becomes read-only when the employee's
 * regularization status is "1040". After binding, the file id is cached as the owner key for
 * temporary attachments, and the attachments of the employee's newest regularization bill in
 * status B, C, D or E are loaded into the panel and the page-level attachment cache. Uploads and
 * removals read that cached key, so they depend on afterBindData having run first; closing the
 * form drops the page-level cache entry.
 */
package kd.hr.hdm.formplugin.reg.web.person;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hdm.business.reg.RegProcessServiceHelper;

public class RegAttachPlugin extends HRDynamicFormBasePlugin implements UploadListener {
    /**
     * 附件暂存所用pkid的页面缓存key
     */
    private static final String FILE_PKID = "filepkid";

    /**
     * Serves both as the control key of the panel and as the attachment field key passed to the
     * attachment service calls.
     */
    private static final String PANEL_ATTACHMENT = "attachmentpanel";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        AttachmentPanel attachmentPanel = (AttachmentPanel) this.getView().getControl(PANEL_ATTACHMENT);
        // Without this registration the panel's upload and remove events never reach upload and
        // remove below.
        attachmentPanel.addUploadListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // getCustomId yields 0 when the parameter is absent, so the status lookup still runs with
        // id 0.
        Long employeeId = getCustomId("employee");
        String regularStatus = RegProcessServiceHelper.getRegStatusByEmployee(employeeId);
        // Only the exact code "1040" locks the form; a null or empty status leaves it editable.
        if(HRStringUtils.isNotEmpty(regularStatus) && regularStatus.equals("1040")){
            this.getView().setStatus(OperationStatus.VIEW);
        }

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Object pkId = getView().getFormShowParameter().getCustomParam("ermanfile");
        // The page cache holds strings only, so the parameter is stored through String.valueOf,
        // and a missing parameter becomes the text "null".
        this.getPageCache().put(FILE_PKID, String.valueOf(pkId));

        AttachmentPanel attachmentPanel = (AttachmentPanel) this.getView().getControl(PANEL_ATTACHMENT);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hdm_regapplysource");
        // Unlike beforeBindData, the raw employee parameter is used here as the filter value,
        // without parsing it to Long.
        QFilter filter = new QFilter("bemployee", QCP.equals,getView().getFormShowParameter().getCustomParam("employee"));
        QFilter auditFilter = new QFilter("billstatus", QCP.in,new String[]{"B","C" ,"D", "E"});
        // When several bills match, the "createtime desc" order makes queryOne return the most
        // recent one.
        DynamicObject bill = helper.queryOne("id", new QFilter[]{filter, auditFilter},"createtime desc");
        if(!Objects.isNull(bill)){
            // From here pkId is the bill's id; the cached FILE_PKID still holds the file id, so
            // displayed attachments come from the bill while later uploads are keyed by the file
            // id.
            pkId = bill.getLong("id");
            List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("hdm_regbasebill",pkId , PANEL_ATTACHMENT, false);

            // With no attachments, the panel and the page-level cache are left untouched.
            if(attachments.size() != 0){
                attachmentPanel.bindData(attachments);

                IPageCache cache = this.getView().getService(IPageCache.class);
                String cacheJsonString = cache.get("TampAttCache" + getView().getPageId());

                // Merges the loaded attachments into any cached JSON for this page under the panel
                // key.
                String json = attachmentPanel.getAttachmentModel().getCacheJsonString(PANEL_ATTACHMENT,attachments,cacheJsonString);

                cache.put("TampAttCache" + getView().getPageId(),json);
                cache.put("AttEntityId" + PANEL_ATTACHMENT, getView().getEntityId());
            }

        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        IPageCache cache = this.getView().getService(IPageCache.class);
        // The temporary attachment cache is keyed by page id, so it is removed here to keep it
        // from outliving the page.
        cache.remove("TampAttCache" + getView().getPageId());
    }

    @Override
    public void upload(UploadEvent evt) {
        Object[] atts = evt.getUrls();

        List<Map<String, Object>> list = new ArrayList<>(atts.length);
        Map<String, Object> att = new HashMap<>();
        for (Object o : atts) {
            // Each URL entry is cast to a map describing one uploaded file; saveTempAttachments
            // expects those lists grouped by panel key.
            Map<String, Object> map = (Map) o;
            list.add(map);
        }
        att.put(PANEL_ATTACHMENT, list);
        String pkId = this.getPageCache().get(FILE_PKID);
        AttachmentServiceHelper.saveTempAttachments(this.getView().getFormShowParameter().getFormId(), pkId, "hers", att);
    }

    @Override
    public void remove(UploadEvent evt) {
        String pkId = this.getPageCache().get(FILE_PKID);
        Object[] atts = evt.getUrls();
        // Only the first entry of the event is read; its "uid" identifies the file removed under
        // this form id and cached owner key.
        Map<String, Object> map = (Map) atts[0];

        AttachmentServiceHelper.remove(this.getView().getFormShowParameter().getFormId(), pkId, map.get("uid"));
    }

    /**
     * Parses the parameter's text form as a Long, for example "1024" gives 1024; an absent
     * parameter gives 0, and non-numeric text throws NumberFormatException.
     */
    private Long getCustomId(String paramKey) {
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        Object param = customParams.get(paramKey);
        if (null != param) {
            return Long.valueOf(param.toString());
        }
        return 0L;
    }
}
