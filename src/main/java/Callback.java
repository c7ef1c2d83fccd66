/**
 * Receiver for percent progress, text messages and start-stop style lifecycle notifications.
 */
public interface Callback {
    void onFinish();

    void onProgress(int percent);

    void onResume();

    void onStop();

    void onPause();

    void onReset();

    void onMessage(String message);
}
