/*
 * Checks the local player on its own turn: walking over the map from /map.txt or a small GameMap,
 * climbing, the step limit per turn, aiming by keys or by pointer, charging and firing, falling
 * off the map, landing in water, and the drawing of the actor and camera. Each test holds keys for
 * a number of ticks and reads the messages the game has written to the socket; assertShot spells
 * out the layout of a shot.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LocalPlayerTest extends MatchTest {

    @Test
    public void walksOverTheStepToTheWallAndSendsTheMove() throws Exception {
        Actor me = myTurn(0, 180);
        // The actor is sent at y 100; the 40 ticks in myTurn let it settle on the ground at 172.
        assertEquals(172, me.posY);
        hold(6, 60);
        ticks(1);
        assertEquals(229, me.posX);
        assertEquals(169, me.posY);
        // MOVE: command 1, then x and y as shorts, equal to the end position.
        assertEquals(1, fromGame.readByte());
        assertEquals(229, fromGame.readShort());
        assertEquals(169, fromGame.readShort());
    }

    @Test
    public void climbsFourPixelsButNotFive() throws Exception {
        // A small map in which the walk from x 5 must end at x 19, y 146.
        GameScreen.terrain = new GameMap(new int[]{100, 200, 0, 0, 150, 10, 150, 10, 146, 20, 146, 20, 141, 40, 141});
        Actor me = myTurn(0, 5);
        hold(6, 30);
        assertEquals(19, me.posX);
        assertEquals(146, me.posY);
    }

    @Test
    public void walksAtMost61StepsATurn() throws Exception {
        // From x 20, 100 held ticks stop at 81, 61 pixels on; after a new TURN, 5 more ticks reach
        // 86.
        Actor me = myTurn(0, 20);
        hold(6, 100);
        assertEquals(81, me.posX);
        // Cleared by hand so the waitFor below passes only once the new TURN has been handled.
        me.autoControl = false;
        send(22, 0);
        waitFor(() -> me.autoControl);
        hold(6, 5);
        assertEquals(86, me.posX);
    }

    @Test
    public void aimsFasterWhileHeldWithinTheGunsLimits() throws Exception {
        Actor me = myTurn(0, 180);
        assertEquals(10, me.angle);
        // From 10 degrees, 3 held ticks reach 19, so the step grows while held; 20 more stop at
        // 89, the top of the range when facing right.
        hold(2, 3);
        assertEquals(19, me.angle);
        hold(2, 20);
        assertEquals(89, me.angle);
        ticks(1);
        hold(8, 20);
        assertEquals(10, me.angle);
        hold(4, 1);
        ticks(1);
        // Facing left mirrors the range: 180 - 10 = 170 and 180 - 89 = 91.
        assertEquals(170, me.angle);
        hold(2, 20);
        assertEquals(91, me.angle);
        ticks(1);
        hold(8, 20);
        assertEquals(170, me.angle);
    }

    @Test
    public void aimsAtThePointerOnATouchScreen() throws Exception {
        Actor me = myTurn(0, 180);
        core.touchScreen = true;
        Controls.touchMode = true;
        core.pointerPressed = true;
        // Pointer coordinates are on the screen, so the camera offset is subtracted; 50 right and
        // 50 up of the actor, with y up, gives 45 degrees.
        core.pointerX = me.posX - Camera.x + 50;
        core.pointerY = me.posY - Camera.y - 50;
        ticks(1);
        assertEquals(45, me.angle);
        // A point below the actor gives 10, the low end of the range.
        core.pointerY = me.posY - Camera.y + 10;
        ticks(1);
        assertEquals(10, me.angle);
    }

    @Test
    public void releaseFiresTheChargeAndPracticeSendsAPracticeShot() throws Exception {
        Actor me = myTurn(0, 180);
        // A 10-tick hold and release send SHOT with charge 9.
        hold(5, 10);
        ticks(1);
        assertShot(3, 0, me, 9, 0, 1);
        // Practice mode turns the same shot into PRACTICE_SHOT, command 4.
        GameScreen.practiceMode = true;
        ticks(1);
        hold(5, 10);
        ticks(1);
        assertShot(4, 0, me, 9, 0, 1);
    }

    @Test
    public void aFullChargeFiresByItself() throws Exception {
        Actor me = myTurn(0, 180);
        // 40 held ticks reach charge 30 and fire with no release.
        hold(5, 40);
        assertShot(3, 0, me, 30, 0, 1);
        assertTrue(Actor.shotFinished);
    }

    @Test
    public void aDoubleShotGunTakesASecondPhase() throws Exception {
        // Gun 1: releasing after 31 ticks starts a second phase, and that phase's 5 held ticks
        // become the aim byte 5 once released.
        Actor me = myTurn(1, 180);
        hold(5, 31);
        ticks(1);
        hold(5, 5);
        // Nothing is written until the second phase ends.
        assertEquals(0, fromGame.available());
        ticks(1);
        assertShot(3, 1, me, 30, 5, 1);
    }

    @Test
    public void fallingOffTheMapIsReportedOnce() throws Exception {
        // From x 5, walking left for 8 ticks runs off the map: MOVE, then FELL.
        Actor me = myTurn(0, 5);
        hold(4, 8);
        ticks(60);
        assertEquals(1, fromGame.readByte());
        fromGame.skipBytes(4);
        assertEquals(2, fromGame.readByte());
        fromGame.skipBytes(4);
        assertTrue(me.posY > GameMap.height + 200);
        // 60 more ticks send no second FELL: the next byte, after a full charge, is SHOT.
        ticks(60);
        me.autoControl = true;
        hold(5, 40);
        assertEquals(3, fromGame.readByte());
    }

    @Test
    public void landsInTheWaterWithASplash() throws Exception {
        Actor me = player(0, 0, 380, 100, false, false);
        // Ticks until the actor reaches y 280, at most 60 times; one splash effect must then be
        // queued.
        for (int i = 0; i < 60 && me.posY < 280; i++) {
            ticks(1);
        }
        assertEquals(1, GameScreen.pendingEffects.size());
    }

    @Test
    public void drawsBodyAuraHpBarAndTurnArrowWithTheCameraOnTheTurn() throws Exception {
        Actor me = myTurn(0, 180);
        Actor other = player(1, 0, 440, 100, false, true);
        assertEquals(colour(Actor.bulletImages[0], 0, 0), pixel(me.posX, me.posY - 5));
        assertEquals(0x00ff00, pixel(me.posX - 14, me.posY - 34));
        assertEquals(colour(GameScreen.arrowImage, 0, 0), pixel(me.posX + 29, me.posY - 16));
        // At full HP the aura is drawn, sampled 18 pixels left of the actor.
        me.setHpPercent((byte) 100);
        assertEquals(colour(Assets.auraImage, 0, 0), pixel(me.posX - 18, me.posY - 5));
        Players.current = 1;
        ticks(1);
        // With slot 1 current, Camera.x centres on that actor but stops where the screen would
        // pass the map's right edge.
        assertEquals(Math.min(other.posX - core.width / 2, GameMap.width - core.width), Camera.x);
    }

    /**
     * Reads a shot in the server table's order: bullet byte; x, y and angle as shorts; then
     * charge, aim and count bytes. Position and angle must equal the actor's current fields.
     */
    static void assertShot(int command, int bullet, Actor me, int charge, int aim, int count) throws Exception {
        assertEquals(command, fromGame.readByte());
        assertEquals(bullet, fromGame.readByte());
        assertEquals(me.posX, fromGame.readShort());
        assertEquals(me.posY, fromGame.readShort());
        assertEquals(me.angle, fromGame.readShort());
        assertEquals(charge, fromGame.readByte());
        assertEquals(aim, fromGame.readByte());
        assertEquals(count, fromGame.readByte());
    }
}
