// Stand-in for the ad SDK's interstitial, which no registry serves. It counts as loaded once it
// has a unit id and a request; b() shows nothing, leaves it unloaded and calls the listener as if
// the ad had closed.
package unnamed;

import android.content.Context;

public class ace {
    private String adUnitId;
    private aca request;
    private aby listener;

    public ace(Context context) {
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void a(aca request) {
        this.request = request;
    }

    public void a(aby listener) {
        this.listener = listener;
    }

    public boolean a() {
        return adUnitId != null && request != null;
    }

    public void b() {
        request = null;
        if (listener != null) {
            listener.a();
        }
    }
}
