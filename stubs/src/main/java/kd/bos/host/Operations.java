// Host stand-in: the plain operations on bills. save (a new bill, and each new bill among its entry rows, gets its
// number from the code rule: the entity's "billnoprefix" and a counter, and status A), submit (B), unsubmit (A), audit (C), modify (edit status, and edit bill status), delete,
// refresh (reload and bind again), close, newentry (a new row of the entry the page's "newentry" names); a key that
// the page's "rowoperations" names runs on the focused row of that bill list control. donothing_* and other keys only fire the operation events. On a
// list, an operation key that the list's (or the bill's) "operations" maps to one of these (or to remind or withdraw,
// a request sent to a user) runs it on the
// selected rows; refresh shows the rows again; returndata hands the selected rows of a list to pick from back.
// Where the page's (or a list's bill form's, or the entity's) "opplugins" names a class for an operation key, the host runs that operation
// service plugin of the module's own on the operation's rows, with its option, around the plain work.
// A page's save or submit is refused while a shown must-input field (setMustInput, or the form's "mustinput") is empty.
package kd.bos.host;

import java.util.Date;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;

public final class Operations {

    private Operations() {
    }

    static OperationResult onPage(FormView view, String operateKey, OperateOption option) {
        if (view instanceof ListView) {
            return onList((ListView) view, operateKey, option);
        }
        com.alibaba.fastjson.JSONObject rowOperations = Metadata.json(view.getFormShowParameter().getFormId())
                .getJSONObject("rowoperations");
        if (rowOperations != null && rowOperations.containsKey(operateKey)) {
            // an operation of the focused row of a bill list control on the page
            String grid = rowOperations.getString(operateKey);
            kd.bos.list.BillList billList = view.getControl(grid);
            return onStored(operateKey, Metadata.json(view.getFormShowParameter().getFormId())
                    .getJSONObject("billlists").getString(grid), new Object[] {billList.getFocusRowPkId()}, option);
        }
        OperationResult result = new OperationResult();
        DynamicObject bill = view.model().getDataEntity();
        DynamicObject[] rows = {bill};
        String empty = emptyMustInput(view, bill, plain(operateKey, view.getFormShowParameter().getFormId()));
        if (empty != null) {
            result.addError("must-input field " + empty + " is empty");
            return result;
        }
        AbstractOperationServicePlugIn opPlugin = opPlugin(operateKey, option, result,
                view.getFormShowParameter().getFormId());
        if (opPlugin != null) {
            opPlugin.beginOperationTransaction(new BeginOperationTransactionArgs(operateKey, rows));
            if (!result.isSuccess()) {
                return result;
            }
        }
        switch (plain(operateKey, view.getFormShowParameter().getFormId())) {
            case "save":
            case "submit":
            case "unsubmit":
            case "audit":
                run(plain(operateKey, view.getFormShowParameter().getFormId()), bill, result);
                view.model().setDataChanged(false);
                break;
            case "modify":
                view.setStatus(kd.bos.bill.OperationStatus.EDIT);
                if (view.getFormShowParameter() instanceof kd.bos.bill.BillShowParameter) {
                    // a bill opened for view and modified is in edit status for what reads it
                    ((kd.bos.bill.BillShowParameter) view.getFormShowParameter()).setBillStatus(kd.bos.bill.BillOperationStatus.EDIT);
                }
                Host.get().bind(view);
                break;
            case "delete":
                Store.get().delete(view.getFormShowParameter().getFormId(), bill.getLong("id"));
                result.getSuccessPkIds().add(bill.getPkValue());
                break;
            case "refresh":
                view.model().load(bill.getLong("id"));
                view.plugins().forEach(plugin -> plugin.afterLoadData(new java.util.EventObject(view)));
                Host.get().bind(view);
                break;
            case "close":
                view.close();
                break;
            case "newentry":
                view.model().createNewEntryRow(Metadata.json(view.getFormShowParameter().getFormId())
                        .getString("newentry"));
                break;
            default:
                break;
        }
        if (opPlugin != null) {
            opPlugin.endOperationTransaction(new EndOperationTransactionArgs(operateKey, rows));
        }
        return result;
    }

    private static OperationResult onList(ListView view, String operateKey, OperateOption option) {
        com.alibaba.fastjson.JSONObject listOperations = Metadata.json(view.getFormShowParameter().getFormId())
                .getJSONObject("operations");
        String listMapped = listOperations == null ? null : listOperations.getString(operateKey);
        // a key the list maps to a do-nothing operation only fires the events
        switch (listMapped != null && listMapped.startsWith("donothing") ? listMapped : operateKey) {
            case "refresh":
                view.refresh();
                return new OperationResult();
            case "close":
                view.close();
                return new OperationResult();
            case "new":
                view.openBill(null);
                return new OperationResult();
            case "returndata":
                // a list to pick rows from hands its selected rows back
                view.returnDataToParent(view.getSelectedRows());
                view.close();
                return new OperationResult();
            default:
                String formId = view.getFormShowParameter().getFormId();
                String mapped = Metadata.json(formId).getJSONObject("operations") == null ? null
                        : Metadata.json(formId).getJSONObject("operations").getString(operateKey);
                String billFormId = ((kd.bos.list.ListShowParameter) view.getFormShowParameter()).getBillFormId();
                String entity = Metadata.storeEntity(billFormId != null && Metadata.exists(billFormId) ? billFormId : formId);
                OperationResult result = onStored(mapped == null ? operateKey : mapped, entity,
                        view.getSelectedRows().getPrimaryKeyValues(), option, formId, billFormId);
                if ("delete".equals(plain(mapped == null ? operateKey : mapped, entity))) {
                    // deleted rows leave the list and its selection
                    view.refresh();
                }
                return result;
        }
    }

    /** For a save or submit, the first shown field of the bill that is must-input (by a plugin's setMustInput, or
     * else by the form's "mustinput" metadata) and empty; null when none is. */
    private static String emptyMustInput(FormView view, DynamicObject bill, String operation) {
        if (!"save".equals(operation) && !"submit".equals(operation)) {
            return null;
        }
        com.alibaba.fastjson.JSONArray json = Metadata.json(view.getFormShowParameter().getFormId())
                .getJSONArray("mustinput");
        java.util.List<String> marked = json == null ? java.util.Collections.emptyList() : json.toJavaList(String.class);
        java.util.Set<String> keys = new java.util.LinkedHashSet<>(marked);
        keys.addAll(view.states().keySet());
        return keys.stream().filter(key -> view.state(key, "mustinput") == null ? marked.contains(key)
                : Boolean.TRUE.equals(view.state(key, "mustinput")))
                .filter(key -> !Boolean.FALSE.equals(view.state(key, "visible")))
                .filter(key -> bill.getDataEntityType().getProperty(key) != null
                        && (bill.get(key) == null || "".equals(bill.get(key))))
                .findFirst().orElse(null);
    }

    /** The plain operation that an entity's "operations" maps a key to (submit_list -> submit), or the key. */
    private static String plain(String operateKey, String entity) {
        com.alibaba.fastjson.JSONObject operations = Metadata.json(entity).getJSONObject("operations");
        String mapped = operations == null ? null : operations.getString(operateKey);
        return mapped == null ? operateKey : mapped;
    }

    /** Runs an operation on stored bills by id, as the operation service does. */
    public static OperationResult onStored(String operateKey, String entity, Object[] ids, OperateOption option,
            String... forms) {
        OperationResult result = new OperationResult();
        String operation = plain(operateKey, entity);
        String[] names = java.util.Arrays.copyOf(forms, forms.length + 1);
        names[forms.length] = entity;
        AbstractOperationServicePlugIn plugin = opPlugin(operateKey, option, result, names);
        boolean plainWork = java.util.Arrays.asList("save", "submit", "unsubmit", "audit", "delete", "remind",
                "withdraw").contains(operation);
        if (plugin == null && !plainWork) {
            return result;
        }
        java.util.List<DynamicObject> bills = new java.util.ArrayList<>();
        for (Object id : ids) {
            DynamicObject bill = Store.get().load(entity, ((Number) id).longValue());
            if (bill == null) {
                result.addError("bill " + id + " does not exist");
            } else {
                bills.add(bill);
            }
        }
        DynamicObject[] rows = bills.toArray(new DynamicObject[0]);
        if (plugin != null) {
            plugin.beginOperationTransaction(new BeginOperationTransactionArgs(operateKey, rows));
            if (!result.isSuccess()) {
                return result;
            }
        }
        for (DynamicObject bill : plainWork ? rows : new DynamicObject[0]) {
            if ("delete".equals(operation)) {
                Store.get().delete(Metadata.storeEntity(entity), bill.getLong("id"));
                result.getSuccessPkIds().add(bill.getPkValue());
            } else if ("remind".equals(operation) || "withdraw".equals(operation)) {
                request(operation, bill, result);
            } else {
                run(operation, bill, result);
            }
        }
        if (plugin != null) {
            plugin.endOperationTransaction(new EndOperationTransactionArgs(operateKey, rows));
        }
        return result;
    }

    /** The operation service plugin that the first of the forms or entities naming one in its "opplugins" names
     * for the key, given the option and the result; null when none does. */
    private static AbstractOperationServicePlugIn opPlugin(String operateKey, OperateOption option,
            OperationResult result, String... names) {
        for (String name : names) {
            com.alibaba.fastjson.JSONObject plugins = name == null || !Metadata.exists(name) ? null
                    : Metadata.json(name).getJSONObject("opplugins");
            if (plugins != null && plugins.containsKey(operateKey)) {
                try {
                    AbstractOperationServicePlugIn plugin = (AbstractOperationServicePlugIn) Class.forName(
                            plugins.getString(operateKey)).getDeclaredConstructor().newInstance();
                    plugin.initialize(option == null ? OperateOption.create() : option, result);
                    return plugin;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    /** A request sent to a user (a row with a "message" and a reference to the bos_user asked): remind sends the
     * user a message; withdraw recalls the request's message and the row is no longer the newest. */
    private static void request(String operation, DynamicObject row, OperationResult result) {
        if ("remind".equals(operation)) {
            DynamicObject user = row.getDataEntityType().getProperties().stream().map(p -> (kd.bos.dataentity.metadata
                    .dynamicobject.DynamicProperty) p).filter(p -> "bos_user".equals(p.getRefEntity()))
                    .map(p -> row.getDynamicObject(p.getName())).findFirst().orElse(null);
            kd.bos.workflow.engine.msg.info.MessageInfo message = new kd.bos.workflow.engine.msg.info.MessageInfo();
            message.setTitle("remind");
            message.setContent(row.getDataEntityType().getName() + " " + row.getPkValue());
            message.setUserIds(java.util.Collections.singletonList(user == null ? 0L : user.getLong("id")));
            message.setBizDataId(row.getLong("id"));
            message.setTag(row.getDataEntityType().getName());
            kd.bos.servicehelper.workflow.MessageCenterServiceHelper.sendMessage(message);
        } else {
            kd.bos.servicehelper.workflow.MessageCenterServiceHelper.recallMessage(row.getLong("message"));
            row.set("isnewest", Boolean.FALSE);
            Store.get().save(row);
        }
        result.getSuccessPkIds().add(row.getPkValue());
    }

    /** Saves a new bill (an imported one). */
    static void saveNew(DynamicObject bill) {
        run("save", bill, new OperationResult());
    }

    private static void run(String operateKey, DynamicObject bill, OperationResult result) {
        boolean isBill = bill.getDataEntityType().getProperty("billstatus") != null;
        if (isBill) {
            String status = bill.getString("billstatus");
            switch (operateKey) {
                case "submit":
                    status = "B";
                    break;
                case "unsubmit":
                    status = "A";
                    break;
                case "audit":
                    status = "C";
                    break;
                default:
                    status = status == null || status.isEmpty() ? "A" : status;
            }
            bill.set("billstatus", status);
        }
        if (bill.getLong("id") == 0L) {
            number(bill);
            if (bill.getDataEntityType().getProperty("createtime") != null && bill.get("createtime") == null) {
                bill.set("createtime", new Date());
            }
        }
        if (bill.getDataEntityType().getProperty("modifytime") != null) {
            bill.set("modifytime", new Date());
        }
        for (IDataEntityProperty property : bill.getDataEntityType().getProperties()) {
            // the new rows of an entry kept as bills of their own (a batch bill's rows) are numbered as bills
            DynamicProperty entry = (DynamicProperty) property;
            if (entry.isEntry() && Metadata.exists(entry.getItemType().getName())) {
                bill.getDynamicObjectCollection(entry.getName()).stream().filter(row -> row.getLong("id") == 0L)
                        .forEach(Operations::number);
            }
        }
        result.getSuccessPkIds().add(Store.get().save(bill));
    }

    /** A bill without a number gets one from the code rule: its entity's "billnoprefix" and a counter. */
    private static void number(DynamicObject bill) {
        if (bill.getDataEntityType().getProperty("billno") != null && isEmpty(bill.getString("billno"))) {
            String prefix = Metadata.json(Metadata.storeEntity(bill.getDataEntityType().getName()))
                    .getString("billnoprefix");
            bill.set("billno", String.format("%s%05d", prefix == null ? "" : prefix, Store.get().newNumber()));
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
