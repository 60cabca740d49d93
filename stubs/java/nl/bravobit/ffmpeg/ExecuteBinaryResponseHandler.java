/*
 * Stand-in for the FFmpeg Android library's response handler (nl.bravobit.ffmpeg, not served):
 * what FFmpeg.execute tells the caller. Every method does nothing until the caller overrides it.
 */
package nl.bravobit.ffmpeg;

public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onFailure(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFinish() {
    }
}
