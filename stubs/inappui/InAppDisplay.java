// Stand-in for in-app messaging's display: the message it shows and its callbacks, each null when
// there is none.
package inappui;

import inappcallbacks.ImpressionCallbacks;

public class InAppDisplay {
    public InAppMessage currentMessage;
    public ImpressionCallbacks callbacks;
}
