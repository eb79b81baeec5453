package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/** The bullets in flight, each on a route from the server ({xs, ys}), one point a tick. */
public class Bullets {

    /**
     * Kept equal to the number of bullets in flight. Connection and GameScreen hold items back
     * while it is above 0.
     */
    public int activeCount;
    private final Vector flying = new Vector();

    private static class Bullet {
        short[][] route;
        int point;
        int id;
    }

    /** Flies routeA, and routeB when given, drawn as bullet bulletId. */
    public void launch(byte kind, byte playerIndex, byte type, short[][] routeA, short[][] routeB, byte arg1, byte arg2, short[][] rs, short[][] rs1, int bulletId) {
        add(routeA, bulletId);
        add(routeB, bulletId);
    }

    private void add(short[][] route, int bulletId) {
        // A route with no points is never added, so update and paint can always index its current
        // point.
        if (route != null && route[0].length > 0) {
            Bullet bullet = new Bullet();
            bullet.route = route;
            bullet.id = bulletId;
            flying.addElement(bullet);
            activeCount = flying.size();
        }
    }

    /** Moves each bullet to its next point; one past its last point it bursts and is dropped. */
    void update() {
        // Walks backwards so that removing element i does not skip the bullet after it.
        for (int i = flying.size() - 1; i >= 0; i--) {
            Bullet bullet = (Bullet) flying.elementAt(i);
            // point reaches the route's length one tick after the last point was drawn, so the
            // blast shows at that last point, point - 1.
            if (++bullet.point == bullet.route[0].length) {
                flying.removeElementAt(i);
                GameScreen.effects.add(bullet.route[0][bullet.point - 1], bullet.route[1][bullet.point - 1], Effects.BLAST);
            }
        }
        activeCount = flying.size();
    }

    void paint(Graphics g) {
        for (int i = 0; i < flying.size(); i++) {
            Bullet bullet = (Bullet) flying.elementAt(i);
            short[] xs = bullet.route[0];
            // Facing is 2 when the route ends at or to the right of its start, else 0.
            int facing = xs[xs.length - 1] >= xs[0] ? 2 : 0;
            Actor.paintItem(bullet.id, 0, xs[bullet.point], bullet.route[1][bullet.point], facing, null, g);
        }
    }
}
