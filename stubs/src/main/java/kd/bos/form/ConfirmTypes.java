// Stand-in for the host platform's kinds of confirm boxes.
package kd.bos.form;

public enum ConfirmTypes {
    Default
}
