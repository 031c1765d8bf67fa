/*
 * Shows a numbered list of messages in a confirmation dialog and tells the opener whether the user
 * confirmed. afterBindData reads the "message" custom parameter as a JSON object and writes each
 * value as a numbered HTML line. Clicking OK stores "op_confirm" in the page cache. beforeClosed
 * reads that cache and returns either that value or "op_cancel", together with the message keys.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Html;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

import net.sf.json.JSONObject;

public class TransferTipsConfirmDailogEdit extends HRDataBaseEdit {

    private static final String BTN_OK = "btnok";

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        JSONObject msgObject =
            JSONObject.fromObject(this.getView().getFormShowParameter().getCustomParams().get("message"));
        if (msgObject != null) {
            StringBuilder sb = new StringBuilder();
            // An AtomicInteger serves as a mutable counter inside the lambda, because captured
            // locals must be effectively final. Two messages "a" and "b" give
            // "1、a</br></br>2、b</br></br>", numbered in the JSON object's iteration order.
            AtomicInteger seq = new AtomicInteger(1);
            msgObject.forEach((key, value) -> {
                sb.append(seq.get());
                sb.append('、');
                sb.append(value);
                sb.append("</br></br>");
                seq.getAndIncrement();
            });
            Html htmlAp = this.getView().getControl("htmlap");
            htmlAp.setConent(sb.toString());
        }
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        String key = ((Control)evt.getSource()).getKey();
        if (HRStringUtils.equals(BTN_OK, key)) {
            IPageCache pageCache = this.getPageCache();
            // The page cache lasts across requests, so beforeClosed can tell OK was pressed;
            // closing the dialog any other way leaves the key unset.
            pageCache.put("opType", "op_confirm");
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        IPageCache pageCache = this.getPageCache();
        Map<String, Object> map = new HashMap(16);
        String opType = pageCache.get("opType");
        // Any close without OK, such as the window's close button, is reported as "op_cancel".
        if (HRStringUtils.isNotEmpty(opType)) {
            map.put("opType", opType);
        } else {
            map.put("opType", "op_cancel");
        }
        JSONObject msgObject =
            JSONObject.fromObject(this.getView().getFormShowParameter().getCustomParams().get("message"));
        // Only the keys of the message object are returned, so the parent can tell which entries
        // the user was shown.
        map.put("data", msgObject.keySet());
        this.getView().returnDataToParent(map);
    }
}
