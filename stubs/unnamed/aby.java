// Stand-in for the ad SDK's ad listener, which no registry serves: a() runs when the ad closes.
package unnamed;

public class aby {

    public void a() {
    }
}
