// Host stand-in: the pages open in one run. It opens a page with its plugins and fires their lifecycle
// events, closes pages (returning data to the parent's close callback), answers confirms, and keeps the
// journal of what the pages showed, which the runner prints after each command.
package kd.bos.host;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;

public final class Host {

    private static Host current = new Host();

    private final List<String> journal = new ArrayList<>();
    private final Deque<FormView> pages = new ArrayDeque<>();
    private final List<FormView> allPages = new ArrayList<>();
    private FormView confirmView;
    private ConfirmCallBackListener confirmListener;
    private int pageIds;
    private FormView home;

    public static Host get() {
        return current;
    }

    /** A new run: no pages, an empty store. */
    public static Host reset() {
        Store.reset();
        current = new Host();
        return current;
    }

    /** The page that the runner acts on: the last one opened that is not shown inside another. */
    public FormView currentPage() {
        return pages.peekLast();
    }

    void activate(FormView view) {
        if (pages.remove(view)) {
            pages.addLast(view);
            log(view, "activated " + view.getFormShowParameter().getFormId());
        }
    }

    public List<FormView> allPages() {
        return allPages;
    }

    public FormView findPage(String pageId) {
        if (home != null && home.getPageId().equals(pageId)) {
            return home;
        }
        return allPages.stream().filter(page -> page.getPageId().equals(pageId)).findFirst()
                .orElse(opening.stream().filter(page -> page.getPageId().equals(pageId)).findFirst().orElse(null));
    }

    /** Opens a bill page: new when pkId is null, else the stored bill in the given status. */
    public FormView openBill(String formId, Object pkId, OperationStatus status) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        parameter.setStatus(pkId == null ? OperationStatus.ADDNEW : status);
        return open(parameter, null);
    }

    /** The main page that pages opened from the menu (the runner's open and list) have as their parent. */
    private FormView home() {
        if (home == null) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("bos_portal");
            parameter.setPageId("home");
            home = new FormView(parameter, null);
        }
        return home;
    }

    public FormView open(FormShowParameter parameter, FormView opener) {
        FormView parent = opener == null ? home() : opener;
        parameter.setPageId("page" + (++pageIds));
        if (parent != null) {
            parameter.setParentPageId(parent.getPageId());
        }
        if (parameter instanceof ListShowParameter && (parameter.getFormId() == null
                || "bos_list".equals(parameter.getFormId()) || !Metadata.exists(parameter.getFormId()))) {
            // the platform's list (or card list) of a bill: the bill's list metadata (<bill>list); a query that has
            // no such list is its own list
            String bill = ((ListShowParameter) parameter).getBillFormId();
            parameter.setFormId(Metadata.exists(bill + "list") || !Metadata.exists(bill) ? bill + "list" : bill);
        }
        // a page's metadata may give custom parameters it is opened with ("customparams")
        com.alibaba.fastjson.JSONObject metadataParams = Metadata.exists(parameter.getFormId())
                ? Metadata.json(parameter.getFormId()).getJSONObject("customparams") : null;
        if (metadataParams != null) {
            metadataParams.forEach(parameter.getCustomParams()::putIfAbsent);
        }
        // custom parameters travel as JSON, as between client and server: lists, arrays and maps become JSON
        parameter.getCustomParams().replaceAll((key, value) -> asJson(value));
        FormView view = parameter instanceof kd.bos.list.MobileListShowParameter ? new kd.bos.mvc.list.MobileListView(
                (ListShowParameter) parameter, parent) { } : parameter instanceof ListShowParameter
                ? new ListView((ListShowParameter) parameter, parent) : new FormView(parameter, parent);
        opening.push(view);
        try {
            return openView(parameter, view);
        } finally {
            opening.remove(view);
        }
    }

    /** Pages being opened: their plugins reach them by page id before they are shown. */
    private final java.util.Deque<FormView> opening = new java.util.ArrayDeque<>();

    private FormView openView(FormShowParameter parameter, FormView view) {
        FormView parent = view.getParentView() instanceof FormView ? (FormView) view.getParentView() : null;
        JSONArray pluginNames = Metadata.json(parameter.getFormId()).getJSONArray("plugins");
        if (pluginNames != null) {
            for (Object name : pluginNames) {
                view.addPlugin(newPlugin((String) name));
            }
        }
        EventObject event = new EventObject(view);
        view.plugins().forEach(plugin -> plugin.registerListener(event));
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(parameter);
        view.plugins().forEach(plugin -> plugin.preOpenForm(preOpen));
        if (preOpen.isCancel()) {
            log(view, "open " + parameter.getFormId() + " cancelled" + (preOpen.getCancelMessage() == null ? ""
                    : ": " + preOpen.getCancelMessage()));
            return null;
        }
        parameter.getCustomParams().replaceAll((key, value) -> asJson(value));
        kd.bos.form.events.LoadCustomControlMetasArgs controlMetas = new kd.bos.form.events.LoadCustomControlMetasArgs(
                parameter);
        view.plugins().forEach(plugin -> plugin.loadCustomControlMetas(controlMetas));
        // the model is built after the page's custom controls: plugins may register fields for them
        kd.bos.entity.datamodel.events.GetEntityTypeEventArgs entityType =
                new kd.bos.entity.datamodel.events.GetEntityTypeEventArgs(view.model().getDataEntityType());
        view.plugins().forEach(plugin -> plugin.getEntityType(entityType));
        if (entityType.getNewEntityType() != null) {
            view.model().setType(entityType.getNewEntityType());
        }
        controlMetas.getItems().forEach(item -> view.updateControlMetadata((String) item.get("id"), item));
        for (String className : parameter.getCustPlugins()) {
            IFormPlugin plugin = newPlugin(className);
            view.addPlugin(plugin);
            plugin.registerListener(event);
        }
        boolean inContainer = parameter.getOpenStyle().getShowType() == ShowType.InContainer;
        if (!inContainer) {
            pages.addLast(view);
        } else {
            allPages.removeIf(page -> page.getParentView() == parent && parameter.getOpenStyle().getTargetKey()
                    .equals(page.getFormShowParameter().getOpenStyle().getTargetKey()));
        }
        allPages.add(view);
        log(view, "opened " + parameter.getFormId() + (inContainer ? " in " + parameter.getOpenStyle().getTargetKey()
                : "") + " (" + parameter.getStatus() + ")"
                + (parameter.getCustomParams().isEmpty() ? "" : " " + parameter.getCustomParams()));
        view.plugins().forEach(IFormPlugin::initialize);
        if (view instanceof ListView) {
            bind(view);
            ((ListView) view).createColumns();
            ((ListView) view).refresh();
            return view;
        }
        Object pkId = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        if (pkId != null && !(pkId instanceof Number && ((Number) pkId).longValue() == 0L)) {
            view.model().load(((Number) pkId).longValue());
            view.plugins().forEach(plugin -> plugin.afterLoadData(event));
        } else {
            kd.bos.entity.datamodel.events.BizDataEventArgs newData = new kd.bos.entity.datamodel.events.BizDataEventArgs();
            view.plugins().forEach(plugin -> plugin.createNewData(newData));
            if (newData.getDataEntity() != null) {
                view.model().setNewData((DynamicObject) newData.getDataEntity());
            } else {
                view.model().createNewData();
            }
            drawnDefaults(view, controlMetas.getItems());
            view.plugins().forEach(plugin -> plugin.afterCreateNewData(event));
        }
        bind(view);
        return view;
    }

    /** The default values of the fields that plugins drew on a new page (a check box ticked by default ...). */
    @SuppressWarnings("unchecked")
    private static void drawnDefaults(FormView view, List<Map<String, Object>> items) {
        for (Map<String, Object> item : items) {
            Map<String, Object> field = (Map<String, Object>) item.get("field");
            if (field != null && field.get("defvalue") != null
                    && view.model().getDataEntityType().getProperties().containsKey((String) field.get("key"))) {
                view.model().beginInit();
                view.model().setValue((String) field.get("key"), field.get("defvalue"));
                view.model().endInit();
            }
            if (item.get("items") != null) {
                drawnDefaults(view, (List<Map<String, Object>>) item.get("items"));
            }
        }
    }

    private static Object asJson(Object value) {
        boolean container = value instanceof Object[] || value instanceof java.util.Collection || value instanceof Map
                || value instanceof java.util.Date;
        return container ? toJson(value, 2) : value instanceof Enum ? ((Enum<?>) value).name() : value;
    }

    /** JSON as the client sends it: a row as its fields (references as their rows, nested to a depth), dates as
     * "yyyy-MM-dd HH:mm:ss". */
    private static Object toJson(Object value, int depth) {
        if (value instanceof DynamicObject) {
            DynamicObject row = (DynamicObject) value;
            com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject(true);
            json.put("id", row.getPkValue());
            for (kd.bos.dataentity.metadata.IDataEntityProperty p : row.getDataEntityType().getProperties()) {
                kd.bos.dataentity.metadata.dynamicobject.DynamicProperty property =
                        (kd.bos.dataentity.metadata.dynamicobject.DynamicProperty) p;
                if (!property.isEntry() && (depth > 0 || !property.isBasedata())) {
                    json.put(property.getName(), toJson(row.get(property.getName()), depth - 1));
                }
            }
            return json;
        }
        if (value instanceof Map) {
            com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject(true);
            ((Map<?, ?>) value).forEach((key, item) -> json.put(String.valueOf(key), toJson(item, depth)));
            return json;
        }
        if (value instanceof Object[] || value instanceof java.util.Collection) {
            com.alibaba.fastjson.JSONArray json = new com.alibaba.fastjson.JSONArray();
            (value instanceof Object[] ? java.util.Arrays.asList((Object[]) value) : (java.util.Collection<?>) value)
                    .forEach(item -> json.add(toJson(item, depth)));
            return json;
        }
        if (value instanceof java.util.Date) {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value);
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        // an object as its properties, which travel as JSON in turn (dates as text)
        Object json = com.alibaba.fastjson.JSON.toJSON(value);
        return json instanceof Map || json instanceof java.util.Collection ? toJson(json, depth) : json;
    }

    public void bind(FormView view) {
        EventObject event = new EventObject(view);
        // an attachment panel shows the attachments stored for its bill and panel
        String formId = view.getFormShowParameter().getFormId();
        com.alibaba.fastjson.JSONObject controls = Metadata.json(formId).getJSONObject("controls");
        (controls == null ? new com.alibaba.fastjson.JSONObject() : controls).forEach((key, kind) -> {
            if ("attachmentpanel".equals(kind)) {
                ((kd.bos.form.control.AttachmentPanel) view.getControl(key)).bindData(kd.bos.servicehelper
                        .AttachmentServiceHelper.getAttachments(formId, view.model().getDataEntity().getPkValue(), key));
            }
        });
        view.plugins().forEach(plugin -> plugin.beforeBindData(event));
        view.plugins().forEach(plugin -> plugin.afterBindData(event));
    }

    private static IFormPlugin newPlugin(String className) {
        try {
            return (IFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create plugin " + className, e);
        }
    }

    /** Closes a page: beforeClosed may cancel; the parent's close callback gets the return data. */
    public boolean close(FormView view) {
        if (!allPages.contains(view)) {
            return true;
        }
        BeforeClosedEvent event = new BeforeClosedEvent(view);
        view.plugins().forEach(plugin -> plugin.beforeClosed(event));
        if (event.isCancel()) {
            log(view, "close cancelled");
            return false;
        }
        pages.remove(view);
        allPages.remove(view);
        allPages.removeIf(page -> page.getParentView() == view);
        log(view, "closed " + view.getFormShowParameter().getFormId());
        CloseCallBack callBack = view.getFormShowParameter().getCloseCallBack();
        if (callBack != null && callBack.getPlugin() != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(view.getParentView(), callBack.getActionId(),
                    view.returnData()));
        }
        return true;
    }

    void confirm(FormView view, String message, ConfirmCallBackListener listener) {
        confirmView = view;
        confirmListener = listener;
        log(view, "confirm: " + message);
    }

    /** Answers the last confirm: yes/ok give Yes, no gives No, anything else Cancel. */
    public void answer(String answer) {
        if (confirmListener == null) {
            throw new IllegalStateException("no confirm to answer");
        }
        MessageBoxResult result = "yes".equalsIgnoreCase(answer) || "ok".equalsIgnoreCase(answer)
                ? MessageBoxResult.Yes : "no".equalsIgnoreCase(answer) ? MessageBoxResult.No : MessageBoxResult.Cancel;
        ConfirmCallBackListener listener = confirmListener;
        FormView view = confirmView;
        confirmListener = null;
        confirmView = null;
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(view, listener.getCallBackId(), result);
        for (IFormPlugin plugin : listener.getPlugin() != null ? java.util.Collections.singletonList(
                listener.getPlugin()) : new java.util.ArrayList<>(view.plugins())) {
            plugin.confirmCallBack(event);
        }
    }

    public void log(FormView view, String line) {
        FormView top = currentPage();
        journal.add(view == null || view == top ? line : "[" + view.getFormShowParameter().getFormId() + "] " + line);
    }

    /** What the pages showed since the journal was last taken. */
    public List<String> journal() {
        return journal;
    }

    /** What the pages showed since the last call. */
    public List<String> takeJournal() {
        List<String> lines = new ArrayList<>(journal);
        journal.clear();
        return lines;
    }

    @SuppressWarnings("unchecked")
    static String text(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject object = (DynamicObject) value;
            return object.getPkValue() + (object.getDataEntityType().getProperty("name") != null
                    ? " " + object.getString("name") : "");
        }
        if (value instanceof Object[]) {
            return java.util.Arrays.toString((Object[]) value);
        }
        if (value instanceof kd.bos.dataentity.entity.DynamicObjectCollection
                && ((kd.bos.dataentity.entity.DynamicObjectCollection) value).getDynamicObjectType()
                .getProperty("fbasedataid") != null) {
            return ((java.util.List<DynamicObject>) value).stream().map(row -> text(row.get("fbasedataid")))
                    .collect(java.util.stream.Collectors.toList()).toString();
        }
        if (value instanceof java.util.Date) {
            return new java.text.SimpleDateFormat("yyyy-MM-dd").format(value);
        }
        return String.valueOf(value);
    }
}
