// Stand-in for the host platform's HR bill list plugin.
package kd.hr.hbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

public class HRCoreBaseBillList extends AbstractListPlugin {
}
