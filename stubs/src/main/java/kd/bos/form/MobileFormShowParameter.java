// Stand-in for the host platform's show parameter of a mobile page.
package kd.bos.form;

public class MobileFormShowParameter extends FormShowParameter {
}
