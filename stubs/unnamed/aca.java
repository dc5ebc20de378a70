// Stand-in for the ad SDK's ad request, which no registry serves: `new aca.a().a()` builds one.
package unnamed;

public class aca {

    public static class a {
        public aca a() {
            return new aca();
        }
    }
}
