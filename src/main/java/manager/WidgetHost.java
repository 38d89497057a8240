package manager;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

import widget.host.anim.view.AnimWidgetHostView;

/**
 * The app-widget host of the widget-hosting activities; its views pass host states on to the
 * widget's views.
 */
public class WidgetHost extends AppWidgetHost {
    public WidgetHost(Context context, int hostId) {
        super(context, hostId);
    }

    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
        return new AnimWidgetHostView(context, appWidgetId);
    }
}
