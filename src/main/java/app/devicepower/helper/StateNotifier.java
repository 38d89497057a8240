package app.devicepower.helper;

/**
 * Callbacks for state changes; onTextUpdate and onTextChange also carry a text value.
 */
public interface StateNotifier {
    void onStart();

    void onStop();

    void onUpdate();

    void onTextUpdate(String text);

    void onTextChange(String text);

    void onRefresh();
}
