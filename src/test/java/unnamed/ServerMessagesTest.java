/*
 * Feeds server messages for other players and computer actors and checks the actor fields,
 * bullets, effects and screen state each one leaves. REPLAY flies ROUTE, HP, POWER and EXP change
 * stats, and WALK, TARGET, JUMP, TRANSFORM, TAUNT, DEBRIS, HOME and MOVETO drive movement and
 * animation. Messages are handled on the game's reading thread, so the tests wait on a field with
 * waitFor before ticking or asserting.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class ServerMessagesTest extends MatchTest {

    /**
     * Two rows, x then y, of three points: (310, 140), (320, 130), (330, 140).
     */
    static final short[][] ROUTE = {{310, 320, 330}, {140, 130, 140}};

    @Test
    public void aReplayedShotFliesItsRoutesAPointATick() throws Exception {
        Actor bob = player(1, 0, 300, 150, false, true);
        // routeB heads left of 290; the test expects facing 2 and two active bullets.
        replay(1, 290, 150, 0, ROUTE, new short[][]{{280, 270}, {140, 150}});
        waitFor(() -> bob.state == 4);
        assertEquals(290, bob.posX);
        assertEquals(2, bob.facing);
        assertEquals(2, GameScreen.bullets.activeCount);
        // Bullets move one route point a tick: the two-point route ends after 2 ticks with one
        // effect queued, the three-point one after 3.
        ticks(2);
        assertEquals(1, GameScreen.bullets.activeCount);
        assertEquals(1, GameScreen.pendingEffects.size());
        ticks(1);
        assertEquals(0, GameScreen.bullets.activeCount);
    }

    @Test
    public void replayTypesMoveAPlayerOffTheMapAndSetTheExit() throws Exception {
        Actor ann = player(0, 0, 100, 200, false, true);
        Actor bob = player(1, 0, 300, 150, false, true);
        // Type 43 moves the playerIndex 0 actor, ann, to the map width + 100, with y from routeB's
        // single point, 77.
        replay(1, 300, 150, 43, ROUTE, new short[][]{{77}, {0}});
        waitFor(() -> ann.posX == GameMap.width + 100);
        assertEquals(77, ann.posY);
        replay(1, 300, 150, 44, ROUTE, null);
        // Type 44 sets Npc.exitX to 330, ROUTE's last x; type 35 sets bob's flyAway.
        waitFor(() -> Npc.exitX == 330);
        replay(1, 300, 150, 35, ROUTE, null);
        waitFor(() -> bob.flyAway);
    }

    @Test
    public void hpPowerAndExpShowAndZeroHpKills() throws Exception {
        Actor bob = player(1, 0, 300, 150, false, true);
        // HP 60, then the bar width 15 as the trailing byte; one effect is queued.
        sendShorts(24, 1, 60);
        send(15);
        waitFor(() -> bob.hp == 60);
        assertEquals(15, bob.hpBarWidth);
        assertEquals(1, GameScreen.pendingEffects.size());
        sendShorts(26, 1, 25);
        waitFor(() -> GameScreen.pendingEffects.size() == 2);
        // POWER 100 sets shielded and 40 clears it.
        send(25, 1, 100);
        waitFor(() -> bob.shielded);
        send(25, 1, 40);
        waitFor(() -> !bob.shielded);
        // HP 0 is expected to put bob in state 5.
        sendShorts(24, 1, 0);
        send(0);
        waitFor(() -> bob.state == 5);
    }

    @Test
    public void aComputerActorWalksThereBeforeTheNextMessage() throws Exception {
        // The 100 ms sleep lets the reader take WALK; the test expects HP 50 held back while the
        // walk runs, so after 10 ticks hp is unchanged, and after 30 the actor is at 140 and HP
        // then applies.
        Actor boss = player(2, 12, 120, 100, true, false);
        ticks(40);
        sendShorts(30, 2, 140, 0);
        sendShorts(24, 2, 50);
        send(0);
        Thread.sleep(100);
        ticks(10);
        assertNotEquals(50, boss.hp);
        ticks(20);
        assertEquals(140, boss.posX);
        waitFor(() -> boss.hp == 50);
    }

    @Test
    public void aFlightSnapsToItsTargetAndWrapsBackPastTheRightEdge() throws Exception {
        Actor boss = player(2, 12, 400, 100, true, true);
        // After 100 ticks the actor sits exactly at 150, 60 with landingY 177; a target at x 600
        // is expected to wrap and again end at 150.
        sendShorts(31, 2, 150, 60);
        waitFor(() -> boss.hasTarget);
        ticks(100);
        assertFalse(boss.hasTarget);
        assertEquals(150, boss.posX);
        assertEquals(60, boss.posY);
        assertEquals(177, boss.landingY);
        sendShorts(31, 2, 600, 60);
        waitFor(() -> boss.hasTarget);
        ticks(120);
        assertTrue(boss.hasTarget);
        assertTrue(boss.posX < 150);
        ticks(60);
        assertFalse(boss.hasTarget);
        assertEquals(150, boss.posX);
    }

    @Test
    public void aJumpFetchesTheTargetPlayer() throws Exception {
        Actor ann = player(0, 0, 180, 100, false, false);
        Actor boss = player(2, 12, 180, 60, true, true);
        ticks(40);
        // JUMP for slot 2 at target 0: when it ends the boss is back at y 60 and ann within 5
        // pixels of 24 below it.
        send(32, 2, 0);
        waitFor(() -> boss.jumping);
        ticks(60);
        assertFalse(boss.jumping);
        assertEquals(60, boss.posY);
        assertTrue(Math.abs(ann.posY - (boss.posY + 24)) < 6);
    }

    @Test
    public void theTransformEndsIdleOrDeadAndTheTauntLoops() throws Exception {
        Actor bob = player(1, 0, 300, 150, false, true);
        // TRANSFORM is expected to end in state 0 after 26 ticks, or in state 5 when hp is 0.
        send(33, 1, 0);
        waitFor(() -> bob.state == 8);
        ticks(26);
        assertEquals(0, bob.state);
        bob.hp = 0;
        send(33, 1, 0);
        waitFor(() -> bob.state == 8);
        ticks(26);
        assertEquals(5, bob.state);
        // TAUNT gives state 7, and each of 20 ticks must show frame 8 or 9.
        send(34, 1);
        waitFor(() -> bob.state == 7);
        for (int i = 0; i < 20; i++) {
            ticks(1);
            assertTrue(bob.frame == 8 || bob.frame == 9);
        }
    }

    @Test
    public void debrisShakesTheScreenAndItsEffectsEnd() throws Exception {
        player(1, 0, 300, 150, false, true);
        // DEBRIS queues 4 effects and sets shakeTime to 0; 16 ticks clear the effects and restore
        // SHAKE_TICKS.
        send(35, 1);
        waitFor(() -> GameScreen.pendingEffects.size() == 4);
        assertEquals(0, core.shakeTime);
        ticks(16);
        assertEquals(0, GameScreen.pendingEffects.size());
        assertEquals(GameScreen.SHAKE_TICKS, core.shakeTime);
    }

    @Test
    public void moveToAndBackHome() throws Exception {
        Actor bob = player(1, 0, 300, 150, false, true);
        // MOVETO 50, 60, then HOME returns bob to his PLAYER position, 300, 150.
        sendShorts(37, 1, 50, 60);
        waitFor(() -> bob.posX == 50);
        send(36, 1);
        waitFor(() -> bob.posX == 300);
        assertEquals(150, bob.posY);
    }
}
