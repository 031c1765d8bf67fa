/*
 * Serves as a base for workbench cards. A click on the refresh control reruns the view's refresh
 * operation. getDisplayText caps counts for display. openListPage opens a list in a new main tab
 * with a page id derived from this page, the form and the user, and passes the parent's org scope
 * from its page cache.
 */
package kd.hr.hdm.formplugin.reg.web.workbench.common;

import java.util.EventObject;
import java.util.Locale;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;

public class RegWorkBenchCardPlugin extends AbstractFormPlugin implements ClickListener {
    /**
     * 工作台数字展示的最大数字
     */
    private static final int MAX_COUNT = 999;
    /**
     * 工作台数字展示的最大数字时的数字显示的文本
     */
    private static final String MAX_COUNT_DISPLAY = "999+";

    @Override
    public void initialize() {
        super.initialize();
        // 添加点击事件到刷新按钮上
        this.addClickListeners("refresh");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // Only the control keyed refresh reacts; clicks from any other control are ignored here.
        if ("refresh".equals(key)) {
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * 返回文本格式数据。达到999则统一返回 MAX_COUNT_DISPLAY
     *
     * @param count 数字。
     * @return 返回展示内容
     */
    protected String getDisplayText(int count) {
        // The cap is inclusive: 998 shows as "998", while 999 and 1500 both show as "999+".
        return count >= MAX_COUNT ? MAX_COUNT_DISPLAY : String.valueOf(count);
    }

    /**
     * 打开列表页面
     *
     * @param formId 打开的表单 id
     */
    protected void openListPage(String formId) {

        // 显示参数：目标、打开类型
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

        // 同一页面、表单和用户下 pageId 固定
        String pageId =
                String.format(Locale.ROOT, "%s_%s_%d", this.getView().getPageId(), formId,
                        RequestContext.get().getCurrUserId());
        // The same page, form and user always produce the same id, e.g. page p1, form f and user 7
        // give "p1_f_7".
        showParameter.setPageId(pageId);

        // 传递组织范围
        IFormView parentView = this.getView().getParentView();
        // Without a parent view no org parameters are set, so the list opens without that scope.
        if (parentView != null) {
            IPageCache pageCache = parentView.getPageCache();
            showParameter.setCustomParam("baffiliateadminorg", pageCache.get("baffiliateadminorg"));
            showParameter.setCustomParam("borg", pageCache.get("borg"));
        }
        this.getView().showForm(showParameter);
    }
}
