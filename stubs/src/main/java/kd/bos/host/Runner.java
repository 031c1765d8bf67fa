// Host stand-in: the runner. It reads a script (a file, or standard input), one command a line, against one
// store, and prints what each command shows. Blank lines and lines starting with # are skipped.
//   load FILE                          load a data file into the store
//   login USERID                       sign in as a bos_user (the user that services and permissions see)
//   notify PLUGIN KEY [RESULT]         notify a workflow plugin (class name) for business key KEY, with the
//                                      current task's audit result (approve, reject; none on entering a node)
//   users PLUGIN KEY                   ask a workflow plugin for the users of its node (calcUserIds)
//   show ENTITY [ID]                   print a stored record, or every row of the entity
//   open FORM [ID [view|edit|audit]] [KEY=VALUE ...]   (a VALUE of digits is a long)
//                                      open a page: a new bill, or the stored one (in view status by
//                                      default; audit opens it for approval), with custom parameters
//   list FORM [KEY=VALUE ...]          open a list page (its metadata names the entity whose rows it shows)
//   select [ID ...]                    select rows of the current list (none: clear the selection)
//   link ID [FIELD]                    click the link (of that column, billno by default) of a list row (opens
//                                      its bill unless a plugin cancels)
//   link FIELD ROW                     click the link cell FIELD of an entry row on a bill page
//   import FILE [ENTRY]                import the rows of a JSON file (a list of objects) into an entry
//                                      (entryentity by default) of the current bill page (through the page's
//                                      entry import plugin when its metadata names one); on a list, as bills
//   export FILE                        export the rows of the current list into an Excel file
//   billlist KEY [FIELD,...]           the rows of a bill list control on the page, with their formatted cells
//   row KEY ID                         click a row of a bill list control
//   upload PANEL NAME / unload PANEL UID   upload a file into an attachment panel, or remove one
//   tips KEY                           hover an image: the card its tips show opens
//   focus FORM                         act on the page of that form shown inside another (until another page
//                                      becomes the current one)
//   set FIELD[ROW] VALUE               set a field of the current page (a basedata field by id; null clears)
//   f7 FIELD [ROW]                     the choices of a basedata field (of that entry row), through the plugins' F7 filters
//   click KEY                          click a control or toolbar item (and run the operation it is bound to)
//   expand ID                          expand a list row: the list's "expand" page opens inside it for that row
//   custom KEY [EVENT [ARGS]]          an event of a control drawn by a plugin (the delete of a custom image ...)
//   op KEY                             run an operation on the current page
//   answer yes|no|cancel               answer the last confirm
//   close                              close the current page, returning to its parent
//   model                              print the current page's data and the state of its controls
package kd.bos.host;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;

public class Runner {

    /** The page shown inside another that the commands act on, after a focus command. */
    private FormView focused;

    private final PrintStream out;
    private int errors;

    public Runner(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        InputStream in = args.length > 0 ? new FileInputStream(args[0]) : System.in;
        Runner runner = new Runner(new PrintStream(System.out, true, "UTF-8"));
        runner.run(in);
        System.exit(runner.errors == 0 ? 0 : 1);
    }

    public void run(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            try {
                FormView before = Host.get().currentPage();
                execute(line.split("\\s+"));
                if (Host.get().currentPage() != before) {
                    // a page opened (or closed): the commands act on the current page again
                    focused = null;
                }
            } catch (Exception e) {
                errors++;
                Host.get().takeJournal().forEach(out::println);
                out.println("error: " + e);
            }
        }
    }

    public void execute(String[] words) throws Exception {
        switch (words[0]) {
            case "load":
                Store.get().loadFile(words[1]);
                out.println("loaded " + words[1]);
                break;
            case "login":
                kd.bos.context.RequestContext.get().setCurrUserId(Long.parseLong(words[1]));
                out.println("signed in as " + words[1]);
                break;
            case "notify":
                workflowPlugin(words[1]).notify(new Execution(words[2], words.length > 3 ? words[3] : null));
                out.println("notified " + words[1]);
                break;
            case "users":
                List<Long> users = workflowPlugin(words[1]).calcUserIds(new Execution(words[2], null));
                out.println("users " + users);
                break;
            case "show":
                show(words[1], words.length > 2 ? Long.parseLong(words[2]) : null);
                break;
            default:
                pageCommand(words);
        }
        Host.get().takeJournal().forEach(out::println);
    }

    private void pageCommand(String[] words) throws Exception {
        if ("open".equals(words[0]) || "list".equals(words[0])) {
            focused = null;
            open(words);
            return;
        }
        if ("focus".equals(words[0])) {
            focused = Host.get().allPages().stream().filter(view -> view.getFormShowParameter().getFormId()
                    .equals(words[1])).reduce((first, last) -> last).orElseThrow(
                            () -> new IllegalArgumentException("no page " + words[1]));
            return;
        }
        FormView page = focused != null && Host.get().allPages().contains(focused) ? focused
                : Host.get().currentPage();
        if (page == null) {
            throw new IllegalStateException("no page is open");
        }
        switch (words[0]) {
            case "set":
                Pages.set(page, words[1], words.length > 2 ? String.join(" ", java.util.Arrays.copyOfRange(
                        words, 2, words.length)) : "null");
                break;
            case "f7":
                Pages.f7(page, words[1], words.length > 2 ? Integer.parseInt(words[2]) : -1).forEach(row -> out.println("  " + Host.text(row)));
                break;
            case "click":
                Pages.click(page, words[1]);
                break;
            case "op":
                page.invokeOperation(words[1]);
                break;
            case "answer":
                Host.get().answer(words[1]);
                break;
            case "close":
                page.close();
                break;
            case "expand": {
                // a list row expanded: the list's "expand" page shown inside it for that row
                kd.bos.form.FormShowParameter expanded = new kd.bos.form.FormShowParameter();
                expanded.setFormId(Metadata.json(page.getFormShowParameter().getFormId()).getString("expand"));
                expanded.getOpenStyle().setShowType(kd.bos.form.ShowType.InContainer);
                expanded.getOpenStyle().setTargetKey("expand" + words[1]);
                expanded.setCustomParam("pkId", Long.valueOf(words[1]));
                Host.get().open(expanded, page);
                break;
            }
            case "custom":
                page.plugins().forEach(plugin -> plugin.customEvent(new kd.bos.form.events.CustomEventArgs(page,
                        words[1], words.length > 2 ? words[2] : "click", words.length > 3 ? words[3] : "")));
                break;
            case "select":
                ((ListView) page).select(java.util.Arrays.stream(words, 1, words.length).map(Long::valueOf)
                        .collect(java.util.stream.Collectors.toList()));
                break;
            case "link":
                if (page instanceof ListView) {
                    ((ListView) page).clickLink(Long.valueOf(words[1]), words.length > 2 ? words[2] : "billno");
                } else {
                    Pages.clickCell(page, words[1], Integer.parseInt(words[2]));
                }
                break;
            case "export":
                out.println("exported " + Pages.exportList((ListView) page, words[1]));
                break;
            case "billlist": {
                kd.bos.list.BillList grid = page.getControl(words[1]);
                String[] fields = words.length > 2 ? words[2].split(",") : new String[]{"id"};
                for (DynamicObject row : grid.rows()) {
                    StringBuilder line = new StringBuilder("  row " + row.getPkValue());
                    for (String field : fields) {
                        line.append(' ').append(field).append('=').append(grid.cell(row, field));
                    }
                    out.println(line);
                }
                break;
            }
            case "upload":
            case "unload": {
                // an upload of a file (its name), or the removal of an uploaded one (its uid)
                kd.bos.form.control.AttachmentPanel panel = page.getControl(words[1]);
                Map<String, Object> file = new java.util.HashMap<>();
                file.put("uid", "upload".equals(words[0]) ? "rc-upload-" + Store.get().newId() : words[2]);
                file.put("name", words[2]);
                kd.bos.form.control.events.UploadEvent upload = new kd.bos.form.control.events.UploadEvent(panel,
                        new Object[]{file});
                panel.getUploadListeners().forEach(listener -> {
                    if ("upload".equals(words[0])) {
                        listener.upload(upload);
                    } else {
                        listener.remove(upload);
                    }
                });
                break;
            }
            case "row":
                ((kd.bos.list.BillList) page.getControl(words[1])).clickRow(Long.valueOf(words[2]));
                break;
            case "tips":
                Pages.tips(page, words[1]);
                break;
            case "import":
                if (page instanceof ListView) {
                    Pages.importList((ListView) page, com.alibaba.fastjson.JSON.parseArray(new String(
                            java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(words[1])),
                            java.nio.charset.StandardCharsets.UTF_8), com.alibaba.fastjson.JSONObject.class))
                            .forEach((row, reason) -> out.println("  import row " + row + ": " + reason));
                    ((ListView) page).refresh();
                    break;
                }
                if (Metadata.json(page.getFormShowParameter().getFormId()).containsKey("entryimportplugin")) {
                    kd.hr.impt.common.dto.ImportLog entryLog = EntryImport.run(page, com.alibaba.fastjson.JSON.parseArray(
                            new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(words[1])),
                                    java.nio.charset.StandardCharsets.UTF_8), com.alibaba.fastjson.JSONObject.class));
                    Host.get().takeJournal().forEach(out::println);
                    entryLog.getErrors().forEach((row, messages) -> out.println("  import row " + row + ": " + messages));
                    out.println("import: " + entryLog.getErrors().size() + " failed");
                    break;
                }
                kd.bos.entity.plugin.ImportLogger log = Pages.importEntries(page, words.length > 2 ? words[2] : "entryentity",
                        com.alibaba.fastjson.JSON.parseArray(new String(java.nio.file.Files.readAllBytes(
                                java.nio.file.Paths.get(words[1])), java.nio.charset.StandardCharsets.UTF_8),
                                com.alibaba.fastjson.JSONObject.class));
                Host.get().takeJournal().forEach(out::println);
                log.getMessages().forEach((row, message) -> out.println("  import row " + row + ": " + message));
                out.println("import: " + log.getFailed() + " failed");
                break;
            case "model":
                out.println(page.getFormShowParameter().getFormId() + " (" + page.getFormShowParameter().getStatus()
                        + "): " + format(page.model().getDataEntity()));
                page.states().forEach((key, state) -> out.println("  " + key + " " + state));
                break;
            default:
                throw new IllegalArgumentException("unknown command " + words[0]);
        }
    }

    private static void open(String[] words) {
        kd.bos.list.ListShowParameter list = new kd.bos.list.ListShowParameter();
        // a mobile page ("mobile": form or bill in its metadata) opens with a mobile show parameter
        String mobile = Metadata.exists(words[1]) ? Metadata.json(words[1]).getString("mobile") : null;
        kd.bos.bill.BillShowParameter parameter = "bill".equals(mobile) ? new kd.bos.bill.MobileBillShowParameter()
                : new kd.bos.bill.BillShowParameter();
        kd.bos.form.FormShowParameter shown = "list".equals(words[0]) ? list
                : "form".equals(mobile) ? new kd.bos.form.MobileFormShowParameter() : parameter;
        shown.setFormId(words[1]);
        list.setBillFormId(Metadata.json(words[1]).getString("entity"));
        kd.bos.bill.OperationStatus status = kd.bos.bill.OperationStatus.ADDNEW;
        boolean audit = false;
        for (int i = 2; i < words.length; i++) {
            String word = words[i];
            if (word.contains("=")) {
                String value = word.substring(word.indexOf('=') + 1);
                // a number is a long, as ids are; a quoted value is text
                shown.setCustomParam(word.substring(0, word.indexOf('=')), value.matches("\\d+") ? (Object) Long.valueOf(value)
                        : value.replaceAll("^\"(.*)\"$", "$1"));
            } else if (word.matches("\\d+")) {
                parameter.setPkId(Long.valueOf(word));
                status = kd.bos.bill.OperationStatus.VIEW;
            } else {
                audit = "audit".equals(word);
                status = audit ? kd.bos.bill.OperationStatus.VIEW
                        : kd.bos.bill.OperationStatus.valueOf(word.toUpperCase());
            }
        }
        parameter.setStatus(status);
        if (audit) {
            parameter.setCustomParam(Pages.AUDIT, Boolean.TRUE);
        }
        Host.get().open(shown, null);
    }

    private static IWorkflowPlugin workflowPlugin(String className) throws ReflectiveOperationException {
        return (IWorkflowPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
    }

    private void show(String entity, Long id) {
        if (id != null) {
            DynamicObject row = Store.get().load(entity, id);
            out.println(row == null ? entity + " " + id + ": none" : format(row));
            return;
        }
        List<DynamicObject> rows = Store.get().loadAll(entity);
        rows.forEach(row -> out.println(format(row)));
        out.println(rows.size() + " row(s)");
    }

    /** A row as "entity id: field=value ..." (empty values left out), references as ids, entries as [rows]. */
    public static String format(DynamicObject row) {
        StringBuilder text = new StringBuilder(row.getDataEntityType().getName()).append(' ')
                .append(row.getPkValue()).append(':');
        for (Map.Entry<String, Object> value : row.values().entrySet()) {
            if ("id".equals(value.getKey()) || value.getValue() == null || "".equals(value.getValue())
                    || value.getValue() instanceof java.util.Collection && ((java.util.Collection<?>) value.getValue()).isEmpty()) {
                continue;
            }
            text.append(' ').append(value.getKey()).append('=').append(formatValue(value.getValue()));
        }
        return text.toString();
    }

    private static String formatValue(Object value) {
        if (value instanceof DynamicObjectCollection
                && ((DynamicObjectCollection) value).getDynamicObjectType().getProperty("fbasedataid") != null) {
            return Host.text(value).replace(" ", "");
        }
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        if (value instanceof DynamicObjectCollection) {
            StringBuilder rows = new StringBuilder("[");
            for (DynamicObject item : (DynamicObjectCollection) value) {
                rows.append(rows.length() > 1 ? "; " : "").append(format(item));
            }
            return rows.append(']').toString();
        }
        if (value instanceof java.util.Date) {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value);
        }
        return String.valueOf(value);
    }

    int errors() {
        return errors;
    }
}
