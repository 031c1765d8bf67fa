package kd.hr.hdm.formplugin.reg.mobile;

import kd.hr.hdm.formplugin.reg.common.RegProbationPostponeConfirmPlugin;

/**
 * @Description 移动端 试用期延期确认
 */
public class RegPostponeConfirmMobPlugin extends RegProbationPostponeConfirmPlugin {
}
