// Stand-in for the ad SDK's interstitial under the names FaceDetaction calls: the same as ace.
package unnamed;

import android.content.Context;

public class AdManager extends ace {

    public AdManager(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        a(adUnitId);
    }

    public void loadAd(AdConfig config) {
        a(config);
    }

    public boolean isLoaded() {
        return a();
    }

    public void show() {
        b();
    }
}
