// Stand-in for the host platform's query list plugin (a list over a query of joined entities).
package kd.hr.hbp.formplugin.web.query;

import kd.bos.list.plugin.AbstractListPlugin;

public class QueryListPlugin extends AbstractListPlugin {
}
