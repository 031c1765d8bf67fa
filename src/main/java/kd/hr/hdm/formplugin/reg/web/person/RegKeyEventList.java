package kd.hr.hdm.formplugin.reg.web.person;

import kd.hr.hdm.formplugin.reg.common.RegKeyEventBaseList;

/**
 * @Description: 转正办理关键事件列表插件
 */
public class RegKeyEventList extends RegKeyEventBaseList {
}
