package com.evmerel.widget.common;

import android.os.Bundle;

/**
 * What a launcher's widget host tells a widget view: its id, host state changes and colour
 * changes, and what it asks of it: its deep-shortcut data.
 */
public interface IVivoWidgetBase {
    String getWidgetDeepShortcutsData();

    void updateWidgetId(int newWidgetId);

    void onWidgetStateChange(int statusCode, Bundle obj);

    void onWidgetColorChange(String colorInfo, Bundle obj);
}
