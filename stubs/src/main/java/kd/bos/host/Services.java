// Host stand-in: the other apps' services that the module calls by name, each computing its answer from the
// store. A call to a service that is not here fails.
package kd.bos.host;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;

public final class Services {

    private static final Map<String, Function<Object[], Object>> SERVICES = new HashMap<>();

    static {
        reset();
    }

    /** Puts back the stand-in services (after a test replaced one). */
    public static void reset() {
        // person change: records each notice as an hpfs_chgnotice row
        register("hpfs", "IPersonChangeNoticeService", "notice", args -> {
            for (Map<?, ?> notice : list(args[0], Map.class)) {
                DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType("hpfs_chgnotice"));
                row.set("billid", notice.get("billid"));
                row.set("person", notice.get("personid"));
                row.set("operatetype", notice.get("operatetype"));
                row.set("noticetime", new java.util.Date());
                Store.get().save(row);
            }
            return null;
        });
        // person -> system user, from hrpi_person.user
        register("hrpi", "IHRPIPersonService", "getUserIdByPersonIds", args -> {
            Map<Long, Long> users = new HashMap<>();
            for (Object personId : list(args[0], Object.class)) {
                DynamicObject person = Store.get().load("hrpi_person", ((Number) personId).longValue());
                if (person != null && person.getLong("user.id") != 0L) {
                    users.put(person.getLong("id"), person.getLong("user.id"));
                }
            }
            return users;
        });
        // the person's primary org relation: names of its org, post type and positions, and its start date
        register("hrpi", "IHRPIEmployeeService", "getEmpOrgrelByPersonId", args -> {
            Map<String, Object> orgRel = new HashMap<>();
            for (DynamicObject row : Store.get().loadAll("hrpi_empposorgrel")) {
                if (row.getLong("person.id") == ((Number) args[0]).longValue() && row.getBoolean("isprimary")) {
                    for (String name : new String[]{"adminorg", "postype", "position", "stdposition", "job"}) {
                        orgRel.put(name, row.getString(name + ".name"));
                    }
                    orgRel.put("apositiontype", row.getString("apositiontype"));
                    orgRel.put("startdate", row.getDate("startdate"));
                }
            }
            return orgRel;
        });
        // job id -> its job class name
        register("hbjm", "IHBJMJobService", "getJobClassLongNameByJobAndBsed", args -> {
            Map<Long, String> names = new HashMap<>();
            for (Object jobId : list(args[0], Object.class)) {
                DynamicObject job = Store.get().load("hbjm_jobhr", ((Number) jobId).longValue());
                if (job != null && job.getDynamicObject("jobclass") != null) {
                    names.put(job.getLong("id"), job.getString("jobclass.name"));
                }
            }
            return names;
        });
        // employees among those given with a pending person change record
        register("hpfs", "IPersonChangeRecordService", "getPendingEmployeeIds", args -> {
            List<Object> employeeIds = list(args[0], Object.class);
            List<Long> pending = new java.util.ArrayList<>();
            for (DynamicObject row : Store.get().loadAll("hpfs_chgrecord")) {
                if ("pending".equals(row.getString("status")) && employeeIds.contains(row.getLong("employee.id"))) {
                    pending.add(row.getLong("employee.id"));
                }
            }
            return pending;
        });
    }

    private Services() {
    }

    public static void register(String app, String service, String method, Function<Object[], Object> body) {
        SERVICES.put(app + "." + service + "." + method, body);
    }

    public static Object invoke(String app, String service, String method, Object[] args) {
        Function<Object[], Object> body = SERVICES.get(app + "." + service + "." + method);
        if (body == null) {
            throw new UnsupportedOperationException("no stand-in service " + app + "." + service + "." + method);
        }
        return body.apply(args);
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> list(Object value, Class<T> type) {
        return (List<T>) value;
    }
}
