// Stand-in for the fragment host library's fragment: its context is null until it is attached, and
// its view while it has none.
package fragments;

import android.content.Context;
import android.view.View;

public class HostFragment {
    public Context context;
    public View view;
    public boolean visible;
    public final Object lifecycle = new Object();
    private final FragmentRegistry childRegistry = new FragmentRegistry();

    public Context hostContext() {
        return context;
    }

    public FragmentRegistry childRegistry() {
        return childRegistry;
    }

    public boolean visibleNow() {
        return visible;
    }
}
