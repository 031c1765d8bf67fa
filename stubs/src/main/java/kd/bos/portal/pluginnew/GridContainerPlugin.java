// Stand-in for the host platform's grid container of a portal page: it shows the cards of the page's metadata
// ("cards": container -> card form) inside it; refreshing binds each card again.
package kd.bos.portal.pluginnew;

import java.util.EventObject;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.Host;
import kd.bos.host.Metadata;

public class GridContainerPlugin extends AbstractFormPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        JSONObject cards = Metadata.json(getView().getFormShowParameter().getFormId()).getJSONObject("cards");
        if (cards == null || Host.get().allPages().stream().anyMatch(page -> page.getParentView() == getView())) {
            return;
        }
        cards.forEach((container, formId) -> {
            FormShowParameter card = new FormShowParameter();
            card.setFormId((String) formId);
            card.getOpenStyle().setShowType(ShowType.InContainer);
            card.getOpenStyle().setTargetKey(container);
            getView().showForm(card);
        });
    }

    protected void refreshGridContainer() {
        Host.get().allPages().stream().filter(page -> page.getParentView() == getView())
                .forEach(page -> Host.get().bind(page));
    }
}
