/*
 * Abstract base for widget RemoteViewsFactory implementations, holding only a log tag.
 */
package panama.android.notes.widgets;

import android.widget.RemoteViewsService;

public abstract class BaseRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private static final String TAG = BaseRemoteViewsFactory.class.getSimpleName();

}
