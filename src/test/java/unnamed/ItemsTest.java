/*
 * Tests item use through the socket protocol. withItems gives the local player the turn and an
 * ITEMS message; tests then press digit keys or hold keys for ticks and read the bytes the game
 * sends back. Other tests send ITEM, ICON and REPLAY for another player and check that actor's
 * fields, the stock and screen pixels.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ItemsTest extends MatchTest {

    /** The local player's turn with these items, one of each in stock but the last, three. */
    static Actor withItems(int x, int... items) throws Exception {
        // Writes ITEMS in the server table's layout: a count and the item ids, then a count and
        // each stock; withItems(180, 12, 13) sends 27, 2, 12, 13, 2, 1, 3.
        Actor me = myTurn(0, x);
        send(27, items.length);
        for (int item : items) {
            send(item);
        }
        send(items.length);
        for (int i = 0; i < items.length; i++) {
            send(i == items.length - 1 ? 3 : 1);
        }
        // Waits for the game's socket reader to put the first item into slot 0 before any key is
        // pressed.
        waitFor(() -> me.itemSlots[0] == items[0]);
        return me;
    }

    @Test
    public void aNonAimableItemGoesAtOnceAndOnlyOneATurn() throws Exception {
        Actor me = withItems(180, 12, 13);
        core.keyPressed(Canvas.KEY_NUM1);
        // USE_ITEM, command 5 with the item id, goes out at once, and slot 0 then reads -1.
        assertEquals(5, fromGame.readByte());
        assertEquals(12, fromGame.readByte());
        assertEquals(-1, me.itemSlots[0]);
        core.keyPressed(Canvas.KEY_NUM3);
        assertEquals(13, me.itemSlots[1]);
        // The 40-tick hold fires by itself; reading SHOT (3) next shows the KEY_NUM3 press sent no
        // second USE_ITEM.
        hold(5, 40);
        assertEquals(3, fromGame.readByte());
    }

    @Test
    public void anAimableItemSetsTheShotsBulletThenTheLimitReturns() throws Exception {
        Actor me = withItems(180, 8, 2);
        core.keyPressed(Canvas.KEY_NUM1);
        assertEquals(8, me.currentItem);
        assertEquals(0, Shop.item(8).count);
        assertEquals(2, GameScreen.pendingEffects.size());
        // Widened by hand; after the shot at charge 30 the limit is expected back at 10.
        Actor.angleLimits[0] = 30;
        hold(5, 40);
        LocalPlayerTest.assertShot(3, 4, me, 30, 0, 1);
        assertEquals(10, Actor.angleLimits[0]);
        // A new TURN for slot 0; the second shot carries bullet 0 and count 2, with no item set.
        send(22, 0);
        waitFor(() -> me.autoControl);
        ticks(1);
        core.keyPressed(Canvas.KEY_NUM3);
        hold(5, 40);
        LocalPlayerTest.assertShot(3, 0, me, 30, 0, 2);
    }

    @Test
    public void anotherPlayersItemShowsOnceNoBulletFlies() throws Exception {
        withItems(180, 8);
        Actor bob = player(1, 0, 300, 200, false, true);
        // ITEM for slot 1: bob takes item 8 while the local stock stays 3, so only the local
        // player's use lowers it.
        send(28, 1, 8);
        waitFor(() -> bob.currentItem == 8);
        assertEquals(3, Shop.item(8).count);
        replay(1, 300, 200, 0, ServerMessagesTest.ROUTE, null);
        // Sent while bob's replay runs; the test expects it held as pending and only taking over 4
        // ticks later.
        send(28, 1, 2);
        waitFor(() -> bob.itemPending);
        assertEquals(8, bob.currentItem);
        ticks(4);
        assertEquals(2, bob.currentItem);
        assertFalse(bob.itemPending);
    }

    @Test
    public void item23AimsDownWhenFacingLeft() throws Exception {
        Actor me = withItems(300, 23, 12);
        core.keyPressed(Canvas.KEY_NUM3);
        core.keyPressed(Canvas.KEY_NUM1);
        // Util.sin is scaled by 1024, so below -1000 means within about 12 degrees of straight
        // down.
        hold(2, 1);
        assertTrue(Util.sin(me.angle) < -1000);
    }

    @Test
    public void landingWithItem23ReportsTheTeleport() throws Exception {
        withItems(295, 23);
        core.keyPressed(Canvas.KEY_NUM1);
        hold(6, 8);
        ticks(30);
        // MOVE (1) and its two shorts are skipped; then TELEPORT (6) for slot 0 at 300, 200.
        assertEquals(1, fromGame.readByte());
        fromGame.skipBytes(4);
        assertEquals(6, fromGame.readByte());
        assertEquals(0, fromGame.readByte());
        assertEquals(300, fromGame.readShort());
        assertEquals(200, fromGame.readShort());
    }

    @Test
    public void theSkinAndTheIconAreDrawnAndTheSkinsBulletFlies() throws Exception {
        myTurn(0, 180);
        Actor bob = player(1, 0, 300, 200, false, true, (byte) 13);
        send(29, 1, 5);
        waitFor(() -> bob.effectId == 5);
        Players.current = 1;
        ticks(1);
        // The leg colour is the image's top-left pixel; the last check makes sure it differs from
        // the plain bullet's, so the pixel at ROUTE's first point (310, 140) must come from the
        // skin.
        int leg = colour(Actor.bugLegImage, 0, 0);
        assertEquals(leg, pixel(bob.posX + 10, bob.posY - 2));
        assertEquals(colour(Actor.iconImage, 0, 0), pixel(bob.posX, bob.posY - 29));
        replay(1, 300, 200, 0, ServerMessagesTest.ROUTE, null);
        waitFor(() -> GameScreen.bullets.activeCount == 1);
        assertEquals(leg, pixel(310 + 10, 140 - 2));
        assertTrue(leg != colour(Actor.bulletImages[0], 0, 0));
    }
}
