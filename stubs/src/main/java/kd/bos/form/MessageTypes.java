// Stand-in for the host platform's kinds of message boxes.
package kd.bos.form;

public enum MessageTypes {
    ImageWithText_m
}
