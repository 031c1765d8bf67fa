// Stand-in for the host platform's HR mobile list plugin.
package kd.hr.hbp.formplugin.web;

public class HRDataBaseMobList extends HRDataBaseList {
}
