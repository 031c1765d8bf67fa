package kd.hr.hdm.formplugin.reg.web.person;

import kd.hr.hdm.formplugin.reg.common.RegKeyEventBasePlugin;

/**
 * @Description:转正办理关键事件表单插件
 */
public class RegKeyEventPlugin extends RegKeyEventBasePlugin {
}
