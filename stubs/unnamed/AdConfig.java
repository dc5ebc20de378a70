// Stand-in for the ad SDK's ad request under the name FaceDetaction calls: the same as aca.
package unnamed;

public class AdConfig extends aca {

    public static class Builder {
        public AdConfig build() {
            return new AdConfig();
        }
    }
}
