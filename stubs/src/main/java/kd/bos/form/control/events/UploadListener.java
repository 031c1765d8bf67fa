// Stand-in for the host platform's listener of an attachment panel's uploads and removals.
package kd.bos.form.control.events;

public interface UploadListener {

    default void upload(UploadEvent evt) {
    }

    default void remove(UploadEvent evt) {
    }
}
