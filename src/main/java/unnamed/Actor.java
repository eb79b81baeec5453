/*
 * Actor is one unit on the terrain map, controlled by a local player, the computer or the network.
 * loadImages fills the shared images once; the constructor then reads bulletImages and
 * angleLimits, so both must be ready first. Each frame update() moves computer units toward
 * startX/startY, applies gravity against GameScreen.terrain and keeps the aim angle in range.
 * handleInput turns keys or touches into aiming, walking and a charged shot, which fire() sends
 * through Connection. Server results come back through enterRoute, setHp and showExp, and paint
 * draws the body, hp bar, name and floating texts from the same fields.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Actor {

    /**
     * Set in the constructor from the owner's parity: even owners are team A and odd owners are
     * team B.
     */
    public boolean isTeamA;
    private boolean inWater;
    /**
     * Arrow drawn at the muzzle position while it is the local player's turn.
     */
    private static Image turnIndicator;
    /**
     * Static and shared by all actors; fire() and enterRoute() set it, and falling off the map
     * clears it.
     */
    public static boolean shootPending;
    public boolean dirty;
    /**
     * Static; fire() sets it to true.
     */
    public static boolean paused = false;
    public boolean locked;
    /**
     * Indexed by gun type or bullet type. loadImages fills slots 0 to 15, 18 and 21, which covers
     * every type the constructor builds a SpriteSheet for; the other slots stay null.
     */
    public static Image bulletImages[] = new Image[25];
    public boolean visible = true;
    public boolean inactive = false;
    public boolean flyAway = false;
    /**
     * Only holds a value while loadImages runs, and is set to null at its end.
     */
    private static ResourcePack resourceLoader;
    /**
     * Packed resource bytes; they must be assigned before loadImages builds the ResourcePack from
     * them.
     */
    public static byte[] resourceData;
    public boolean isRemote;
    public boolean reachedGoal;
    public int damage;
    private static Image armImage;
    public static Image legImage;
    public static Image bodyImage;
    public static Image injuredBodyImage;
    public static Image khiCauImage;
    public static Image gunImage;
    public static Image bombImage;
    public static Image fan1Image;
    public static Image fan2Image;
    public static Image gunBigImage;
    private static Image eyeImage;
    public static Image backFanImage;
    public static Image frontFanImage;
    public static Image injuredImage;
    public static Image maImage;
    public static Image ma2Image;
    public static Image fireImage;
    public static Image ufoImage;
    public static Image ufoFireImage;
    public static Image spiderImage;
    public static Image iconImage;
    /**
     * Copied from the first part of the ActorSkin in the constructor and passed to every bullet
     * launch; it stays 0 when no skin is given.
     */
    private int bulletId;
    public boolean itemPending;
    public Image overlayImage;
    /**
     * Stays null for the gun types that the constructor gives no sheet.
     */
    SpriteSheet sprite;
    public boolean stunned;
    int idleTime = 0;
    public int touchTime = 0;
    public int posX;
    public int posY;
    public boolean moving;
    /**
     * One entry per item bar slot; applyItem writes -1 into a slot when its item is used straight
     * away.
     */
    public int[] itemSlots;
    /**
     * -1 means no item is active. fire() turns an active item into a bullet id and clears it back
     * to -1.
     */
    public int currentItem = -1;
    public boolean itemUsed;
    public boolean aiming;
    /**
     * savedCharge and savedTilt keep the chargeTime and aimTime of the last shot sent by sendShot.
     */
    public int savedCharge = 0;
    public int savedTilt = 0;
    /**
     * Counts walk steps for actors not under computer control. walk stops moving once it passes
     * 60, and a blocked step gives its count back.
     */
    public int moveBudget = 0;
    private byte owner;
    public byte gunType = 0;
    public boolean needsRedraw;
    public boolean justLanded;
    public boolean pendingGround;
    public boolean active;
    private boolean reloading = false;
    public boolean readyToShoot = false;
    /**
     * chargeTime and aimTime count ticks of charging. The first phase stops at maxCharge, and
     * aimTime runs only in the second phase of a double shot.
     */
    public byte chargeTime = 0;
    public byte aimTime = 0;
    /**
     * Tick count at which a charge fires by itself: 30 ticks of holding fire.
     */
    private int maxCharge = 30;
    private int bodyRadius = 30;  // distance from the body's centre to the muzzle
    /**
     * Degrees, with 0 pointing right and 90 pointing up. Facing right keeps it near -89..89 and
     * facing left near 91..269, with 180 - angle mirroring between the two.
     */
    public int angle = 0;
    /**
     * Grows while an aim key is held, so the angle moves by 1, 3, 5 and so on up to 15 per tick.
     * It drops back to 1 when the keys are released.
     */
    private int angleStep = 0;
    /**
     * Muzzle offset from the body centre, recomputed in every update from angle and bodyRadius,
     * and used to place the turn arrow.
     */
    private int muzzleOffsetX;
    private int muzzleOffsetY;
    /**
     * Sprite frame. updateFrame picks 0 to 3 by aim, walking cycles 4 and 5, transform uses 6,
     * death 7 and taunt 8 and 9.
     */
    int frame = 5;
    private int frameTick;
    /**
     * 0 means left and 2 means right, the same codes that walk() takes.
     */
    public int facing = 2;
    /**
     * Facing used for drawing while state is 8; startTransform sets it.
     */
    private int defaultFacing = this.facing;
    /**
     * Values set in this class: 0 idle, 1 walking, 2 after a released shot, 3 charging, 4 after
     * enterRoute, 5 dead, 7 taunting and 8 transforming.
     */
    public byte state = 0;
    int turnCount;
    /**
     * Set to 0 or 1 by setTarget, to 3 during a jump, and to 0..3 by enterRoute for type 47.
     */
    public int shotMode = 1;
    public boolean autoControl = false;
    private boolean messageSent = false;
    public int hp;
    public int maxHp;
    private String hpText;
    private String expText;
    public byte gunKind = 0;
    /**
     * 1 per shot, doubled to 2 when item 2 is active.
     */
    private byte shotCount;
    /**
     * displayPower climbs by 2 per update toward healthBarPercent and is clamped so it never
     * overshoots it.
     */
    public byte healthBarPercent;
    public byte displayPower;
    public boolean shielded;
    public boolean burning;
    public boolean hasSpecial;
    public boolean smoking;
    public boolean flashing;
    private int flashTicks;
    public boolean computerControlled;
    /**
     * Last x reported with sendMove. A move is only sent when posX differs from it.
     */
    short lastSavedX;
    /**
     * Return point for returnHome, updated only for the local player's own actor (see setHome).
     */
    private int homeX;
    private int homeY;
    public String nameText;
    /**
     * Grows by fallAccel on each update while falling and is reset to 0 on landing, so each fall
     * speeds up again from rest.
     */
    private int fallSpeed = 0;
    private int fallAccel = 1;
    /**
     * Resting point of the actor. Computer-controlled actors walk back toward startX each update,
     * and landing sets startY.
     */
    int startX;
    int startY;
    /**
     * When set, update wakes a thread waiting on TurnLock.lock once the walking actor stands
     * exactly on startX/startY.
     */
    boolean arrivedPending = false;
    /**
     * Holds four 41x47 frames stacked vertically; paintBody draws them while the actor is
     * shielded.
     */
    private static Image auraSheet = Assets.auraImage;
    /**
     * Per gun type, the lowest angle when facing right; facing left uses 180 minus it. fire()
     * resets an entry from defaultAngles, and both arrays must be assigned before any actor is
     * built.
     */
    public static short[] angleLimits = null;
    public static short[] defaultAngles = null;
    private static Image bugGunImage;
    public static Image bugBodyImage;
    public static Image bugLegImage;
    private ActorSkin spriteRenderer;
    /**
     * Update ticks between the repeated effects a dead actor spawns.
     */
    private int deathEffectTimer = 100;
    boolean jumping = false;
    /**
     * Index into Players.list of the actor that a jump goes down to.
     */
    private byte jumpTarget = -1;
    private boolean returning;
    private boolean rising;
    /**
     * Point a jump climbs back up to; startJump sets it.
     */
    int spawnX;
    int spawnY;
    int itemCode;
    /**
     * targetX/targetY is the point moveTowardTarget heads for, and moveStartX/moveStartY is where
     * that move began.
     */
    private int targetX;
    private int targetY;
    private int moveStartX;
    private int moveStartY;
    boolean hasTarget = false;
    private int stepX;
    private int stepY;
    boolean arrived;
    /**
     * Height of the first solid pixel found below the point where moveTowardTarget arrived.
     */
    public int landingY;
    private int currentX = 0;
    /**
     * Touch state: tapPending marks a press that began on the fire button, menuTapped one that
     * began above the bottom 80 px, and touchCount counts the frames of the current press.
     */
    private boolean tapPending;
    private boolean menuTapped;
    private int touchCount;
    public int aimX;
    public int aimY;
    /**
     * Routes stored by enterRoute for type 43 and read later by type 47.
     */
    private short moveRoute[][];
    private short altRoute[][];
    public static int spawnOffsetX;
    public static int spawnOffsetY;
    public static boolean shotFinished;
    /**
     * Switches between 0 and 1 while no bullet is in flight.
     */
    private int blinkTick;
    /**
     * Static effect flag cleared after ten body paints.
     */
    public static boolean showingEffect;
    private static int effectTick;
    private int animCounter;
    private int animFrame;
    /**
     * Filled width of the 25 px hp bar; its value also picks the bar colour.
     */
    int hpBarWidth = 25;
    private boolean showHpText = false;
    private boolean showExpText = false;
    private int hpDelta = 0;
    /**
     * Also used as the upward offset of the floating text, so the text rises one pixel per paint.
     */
    private int hpTextTimer;
    private int expTextTimer;
    public byte effectId;
    /**
     * Pixels moved per walk step, unless hasSpecial raises it to 2.
     */
    byte moveSpeed = 1;
    /**
     * Animation counters shared by all paintItem calls, since they are static.
     */
    private static int wobble;
    private static int wobbleTick;
    private static int armOffsetX;
    private static int floatTick;
    private static int floatOffset;

    /**
     * Loads every shared image from resourceData. Slots 13, 15, 18 and 21 of bulletImages reuse
     * part images, so paintItem and the constructor can reach them by type number.
     */
    public static void loadImages() {
        resourceLoader = new ResourcePack(resourceData);
        turnIndicator = GameScreen.arrowImage;
        bulletImages[0] = resourceLoader.getImage("yellowP.png");
        bulletImages[1] = resourceLoader.getImage("cuteGirl.png");
        bulletImages[2] = resourceLoader.getImage("greenP.png");
        bulletImages[3] = resourceLoader.getImage("conKhiP.png");
        bulletImages[4] = resourceLoader.getImage("rocketer.png");
        bulletImages[5] = resourceLoader.getImage("robot.png");
        bulletImages[6] = resourceLoader.getImage("ga.png");
        bulletImages[7] = resourceLoader.getImage("tazz.png");
        bulletImages[8] = resourceLoader.getImage("apache.png");
        bulletImages[9] = resourceLoader.getImage("cowg.png");
        bulletImages[10] = resourceLoader.getImage("magenta.png");
        bulletImages[11] = resourceLoader.getImage("bosssmall.png");
        bulletImages[12] = resourceLoader.getImage("bossbig.png");
        bugGunImage = resourceLoader.getImage("bug_gun.png");
        bugBodyImage = resourceLoader.getImage("bug_body.png");
        bugLegImage = resourceLoader.getImage("bug_leg.png");
        fireImage = resourceLoader.getImage("fire.png");
        armImage = resourceLoader.getImage("arm.png");
        legImage = resourceLoader.getImage("leg.png");
        bodyImage = resourceLoader.getImage("body.png");
        injuredBodyImage = resourceLoader.getImage("body_injured.png");
        bulletImages[14] = resourceLoader.getImage("bossrobot.png");
        ufoImage = resourceLoader.getImage("UFO.png");
        ufoFireImage = resourceLoader.getImage("UFOFire.png");
        khiCauImage = resourceLoader.getImage("khicau.png");
        gunImage = resourceLoader.getImage("gun.png");
        bombImage = resourceLoader.getImage("bomb.png");
        fan1Image = resourceLoader.getImage("fan1.png");
        fan2Image = resourceLoader.getImage("fan2.png");
        gunBigImage = resourceLoader.getImage("gunbig.png");
        resourceLoader.getImage("mainGun.png");
        eyeImage = resourceLoader.getImage("eye.png");
        maImage = resourceLoader.getImage("ma.png");
        ma2Image = resourceLoader.getImage("ma2.png");
        backFanImage = resourceLoader.getImage("back_fan.png");
        frontFanImage = resourceLoader.getImage("front_fan.png");
        injuredImage = resourceLoader.getImage("injured.png");
        spiderImage = resourceLoader.getImage("spider.png");
        resourceLoader.getImage("diamond.png");
        bulletImages[18] = resourceLoader.getImage("mainGun.png");
        bulletImages[21] = eyeImage;
        bulletImages[13] = bugGunImage;
        bulletImages[15] = armImage;
        // The images stay referenced through the static fields after the pack is dropped.
        resourceLoader = null;
    }

    /**
     * Builds an actor at (x, y). The starting aim comes from angleLimits and a sprite sheet sized
     * for gunType; moving is set so the first update lets the actor fall onto the ground.
     */
    public Actor(int gray, byte owner, int x, int y, boolean computerControlled, int dir, byte gunType, ActorSkin renderer) {

        this.owner = owner;
        this.computerControlled = computerControlled;
        facing = dir;

        this.gunType = gunType;
        this.spriteRenderer = renderer;
        this.arrivedPending = false;

        // Types 11 and up start at angle 0. Lower types start at their limit: a right-facing actor
        // with limit 20 starts at 20 (a negative limit becomes 0), and a left-facing one starts at
        // 180 - 20 = 160.
        if (gunType >= 11) {
            angle = 0;
        } else {
            if (dir == 2) {
                angle = angleLimits[this.gunType] < 0 ? 0 : angleLimits[this.gunType];
            } else {
                angle = 180 - angleLimits[this.gunType];
            }
        }
        isTeamA = this.owner % 2 == 0;
        if (renderer != null) {
            this.bulletId = renderer.parts[0].bulletId;
        }
        Util.log("ID BULLET = " + bulletId);

        // The two numbers are the frame size given to SpriteSheet and differ by type. Types 16,
        // 17, 19, 20 and 22 to 26 get no sheet, so sprite stays null for them.
        if (this.gunType == 3) {
            sprite = new SpriteSheet(bulletImages[this.gunType], 30, 32);
        } else if (this.gunType == 6) {
            sprite = new SpriteSheet(bulletImages[this.gunType], 29, 24);
        } else if (this.gunType == 7) {
            sprite = new SpriteSheet(bulletImages[this.gunType], 32, 32);
        } else if (this.gunType == 11) {
            sprite = new SpriteSheet(bulletImages[this.gunType], 18, 19);
        } else if (this.gunType == 12) {
            sprite = new SpriteSheet(bulletImages[this.gunType], 30, 28);
        } else if (this.gunType == 14) {
            sprite = new SpriteSheet(bulletImages[this.gunType], 24, 30);
        } else if (this.gunType == 13) {
            sprite = new SpriteSheet(bulletImages[this.gunType], 15, 15);
        } else if (this.gunType == 15) {
            sprite = new SpriteSheet(bulletImages[this.gunType], 35, 40);
        } else if (this.gunType == 9) {
            sprite = new SpriteSheet(bulletImages[this.gunType], 24, 24);
        } else if (this.gunType == 10) {
            sprite = new SpriteSheet(bulletImages[this.gunType], 32, 32);
        } else if (this.gunType == 16) {
            // drawn without a sprite sheet
        } else if (this.gunType == 18) {
            sprite = new SpriteSheet(bulletImages[this.gunType], 21, 20);
        } else if (this.gunType == 17 || this.gunType == 19) {
            // drawn without a sprite sheet
        } else if (this.gunType == 21) {
            sprite = new SpriteSheet(bulletImages[this.gunType], 12, 12);
        } else if (this.gunType == 20 || this.gunType == 22 || this.gunType == 23 || this.gunType == 24
                || this.gunType == 25 || this.gunType == 26) {
            // drawn without a sprite sheet
        } else {
            sprite = new SpriteSheet(bulletImages[this.gunType], 24, 24);
        }

        // Starting with moving set lets gravity in update drop the actor onto the terrain.
        this.moving = true;
        this.pendingGround = false;
        this.active = true;

        posX = x;
        posY = y;
        spawnX = x;
        spawnY = y;
        homeX = x;
        homeY = y;
        startX = posX;
        startY = posY;

        // Starts equal to the spawn x so no move is reported before the actor walks.
        lastSavedX = (short) posX;

        currentItem = -1;

        itemSlots = new int[ItemBar.slotCount];

        hp = maxHp;

        this.smoking = false;
    }

    /**
     * Remembers the current position as the point to climb back to; updateJump then runs the jump
     * over the following ticks.
     */
    public final void startJump(byte jumpTarget) {
        this.jumping = true;
        this.jumpTarget = jumpTarget;
        rising = true;
        spawnX = posX;
        spawnY = posY;
    }

    public final void queueItem(int itemCode) {
        this.itemPending = true;
        this.itemCode = itemCode;
    }

    /**
     * Called each tick. The actor goes down 6 px per call until it is 24 px above the target
     * actor, then goes back up 6 px per call, carrying the target 24 px below it. For example,
     * with spawnY 100 and target at 200 it stops going down at 176, then climbs back to 100.
     */
    public final void updateJump() {
        if (jumping) {
            moving = false;
            this.shotMode = 3;
            // going down to the target player
            if (rising) {
                posY += 6;
                if (posY >= Players.list[jumpTarget].posY - 24) {
                    posY = Players.list[jumpTarget].posY - 24;
                    rising = false;
                    // returning is switched on in the same call, so the block below already takes
                    // the first upward step now.
                    returning = true;
                }
            }
            // carrying the target player back up
            if (returning) {
                posY -= 6;
                Players.list[jumpTarget].posY = posY + 24;
                Players.list[jumpTarget].startY = posY + 24;
                // On reaching the spawn height, the jump ends and startY is updated so update does
                // not pull the actor back down.
                if (posY <= spawnY) {
                    posY = spawnY;
                    startY = spawnY;
                    returning = false;
                    jumping = false;
                    coreLG.instance.needsRepaint = true;
                }
            }
        }
    }

    /**
     * Turns an angle into a step vector of the given length, using fixed-point trig scaled by
     * 1024. The y value is negated because screen y grows downward. For example, at angle 0 with
     * length 8 the step is (8, 0).
     */
    private static Vector2 rotateVector(int angle, int length) {
        int ex = length * Util.cos(Util.normalizeAngle(angle)) >> 10;
        int ey = -(length * Util.sin(Util.normalizeAngle(angle))) >> 10;
        return new Vector2(ex, ey);
    }

    /**
     * Starts a straight move to a point. A target to the right makes the actor face right with
     * shotMode 1; an equal or smaller x makes it face left with shotMode 0.
     */
    public final void setTarget(int endPointX, int endPointY) {
        this.hasTarget = true;
        this.targetX = endPointX;
        this.targetY = endPointY;
        moveStartX = posX;
        moveStartY = posY;
        if (targetX > moveStartX) {
            this.shotMode = 1;
            this.facing = 2;
            return;
        }
        this.shotMode = 0;
        this.facing = 0;
    }

    /**
     * step is the length of a step in pixels and also the snap tolerance: the actor arrives once
     * it is within half a step of the target on both axes.
     */
    public final void moveTowardTarget(int step) {
        // An actor that has passed the right edge goes back to x = -100, and its target becomes
        // the point where the move began.
        if (posX >= GameMap.width) {
            posX = -100;
            targetX = moveStartX;
            targetY = moveStartY;
            Npc.loopCount = 0;
        }

        // The y difference is flipped because screen y grows downward while angles count upward.
        int endAngle = Util.angleOf(targetX - posX, posY - targetY);
        stepX = rotateVector(endAngle, step).x;
        stepY = rotateVector(endAngle, step).y;
        posX += stepX;
        posY += stepY;
        // close enough to the target
        if (posX < targetX + step / 2 && posX >= targetX - step / 2) {
            if (posY < targetY + step / 2 && posY >= targetY - step / 2) {
                posX = targetX;
                posY = targetY;
                this.landingY = targetY;
                // Scans down from the target until it meets solid ground or the map height.
                while (!GameScreen.terrain.isSolid(posX, landingY)) {
                    if (landingY >= GameMap.height) {
                        break;
                    }
                    landingY++;
                }

                this.gunKind = -1;
                this.arrived = true;
                this.hasTarget = false;

                coreLG.instance.needsRepaint = true;
            }
        }
    }

    /**
     * Runs once per frame. It animates the power value and the state timers, moves computer
     * actors, applies gravity, keeps the angle in range, runs the flashing effect and reports
     * arrival.
     */
    public void update() {
        if (Players.current == GameScreen.myIndex) {
            // Only animated while the local player has the turn. For example, with a target of 15
            // and a value of 10, it goes 12, 14, 16 and is then clamped to 15.
            if (displayPower < healthBarPercent) {
                displayPower += 2;
            }
            if (displayPower > healthBarPercent) {
                displayPower = healthBarPercent;
            }
        }
        switch (state) {
            // A dead actor of any type other than 23 or 24 spawns effect 5 once every 101 updates,
            // as the timer counts down from 100 to 0.
            case 5:
                if (!(gunType == 23 || gunType == 24)) {
                    if (deathEffectTimer <= 0) {
                        GameScreen.effects.add(posX, posY - 8, (byte) 5);
                        deathEffectTimer = 100;
                    } else {
                        deathEffectTimer--;
                    }
                }
                break;
            // Taunt: switches between frames 8 and 9 every five ticks.
            case 7:
                frameTick++;
                if (frameTick > 4) {
                    frame++;
                    if (frame == 10) {
                        frame = 8;
                    }
                    frameTick = 0;
                }
                break;
            // Transform lasts 26 ticks. It then kills the actor if its hp has reached 0, or
            // returns it to idle with a frame picked from its angle.
            case 8:
                frameTick++;
                if (frameTick > 25) {
                    if (hp <= 0) {
                        die();
                    } else {
                        state = 0;
                        updateFrame();
                        frameTick = 0;
                    }
                }
                break;

            default:
                break;
        }

        // Muzzle position from the fixed-point trig scaled by 1024; at angle 90 this gives (0, 30)
        // for a radius of 30.
        muzzleOffsetX = bodyRadius * Util.cos(angle) >> 10;
        muzzleOffsetY = bodyRadius * Util.sin(angle) >> 10;

        // A local computer actor that is not stunned walks one step per update toward startX while
        // it is not falling. Once its x matches, an idle actor is snapped to startY.
        if (computerControlled) {
            if (!isRemote) {
                if (!stunned) {
                    if (startX == posX) {
                        if (startY == posY) {
                            // Standing exactly on the rest point sets state 1, which is what lets
                            // the arrival check at the end of update run.
                            state = 1;
                        }
                    }
                    if (startX < posX) {
                        if (!moving) {
                            walk(0);
                        }
                    } else if (startX > posX) {
                        if (!moving) {
                            walk(2);
                        }
                    }

                    if (startX == posX) {
                        if (startY != posY) {
                            if (state == 0) {
                                if (!moving) {
                                    posY = startY;
                                }
                            }
                        }
                    }
                }
            }
        }

        // A held-back fall only starts once NetSync is no longer waiting.
        if (pendingGround) {
            if (!NetSync.waiting) {
                moving = true;
                pendingGround = false;
                justLanded = true;
            }
        }

        // gravity
        fall:
        if (moving) {
            // Remote or jumping actors do not fall unless they are dead. Types 25 and 26 never
            // fall; when dead they are hidden and leave effect 1.
            if (isRemote || jumping) {
                if (gunType == 25 || gunType == 26) {
                    moving = false;
                    justLanded = false;
                    if (state == 5) {
                        new Effect(posX, posY, (byte) 1);
                        visible = false;
                    }
                    break fall;
                }
                if (state != 5) {
                    moving = false;
                    justLanded = false;
                    break fall;
                }
            }
            // Falling is handled only down to 200 px below the map; below that the actor counts as
            // fallen off.
            if (posY <= GameMap.height + 200) {
                // fallSpeed grows by one each update, and the loop moves at most fallSpeed + 1
                // pixels. At speed 3, for example, four positions are checked and the actor drops
                // 4 px if none of them is solid.
                fallSpeed += fallAccel;
                // The loop walks pixel by pixel so a fast fall cannot pass through thin ground.
                int dis = Math.abs(fallSpeed);
                for (int i = 0; i <= dis; i++) {
                    if (GameScreen.terrain.isSolid(posX, posY)) {
                        fallSpeed = 0;
                        moving = false;
                        // justLanded marks a landing after walking. It asks for a redraw once, and
                        // sets reachedGoal when the current player uses gun type 15.
                        if (justLanded) {
                            needsRedraw = true;
                            justLanded = false;
                            if (Players.list[Players.current].gunType == 15) {
                                reachedGoal = true;
                            }
                        }
                        // Landing sets the rest point, so computer control will not walk the actor
                        // back up.
                        startY = posY;
                        if (state != 1) {
                            setHome(posX, posY);
                        }
                        // The local player's landing with item 23 active reports a teleport, but
                        // not while walking, while NetSync waits or when the actor is inactive.
                        if (owner == GameScreen.myIndex) {
                            if (state != 1) {
                                if (!NetSync.waiting) {
                                    if (active) {
                                        if (currentItem == 23) {
                                            Players.teleport(owner, (short) posX, (short) posY);
                                        }
                                    }
                                }
                            }
                        }
                        break fall;
                    }
                    posY++;
                }
            } else {
                // fell off the map
                shootPending = false;
                // The fall is reported to the server at most once per actor, because messageSent
                // is never cleared in this class.
                if (justLanded) {
                    needsRedraw = true;
                    justLanded = false;
                    if (state != 5) {
                        if (GameScreen.myIndex == owner) {
                            if (!messageSent) {
                                Connection.get().sendFell((short) posX, (short) posY);
                                messageSent = true;
                            }
                        }
                    }
                    moving = false;
                }

                startY = posY;
                if (state != 1) {
                    setHome(posX, posY);
                }
            }
            // Checked each falling update until the actor first enters water; after that inWater
            // stays set.
            if (GameMap.hasWater) {
                if (!inWater) {
                    if (GameMap.checkWater(posX, posY, (byte) 2)) {
                        inWater = true;
                    }
                }
            }
        }

        // Without an item, gun types up to 9 keep a minimum elevation. With limit 20, for example,
        // a right-facing angle of 10 becomes 20 and a left-facing 170 becomes 160.
        if (!itemUsed) {
            if (gunType <= 9) {
                if (gunType != 15) {
                    if (gunType != 17) {
                        if (facing == 0) {
                            if (angle > (180 - angleLimits[gunType])) {
                                angle = 180 - angleLimits[gunType];
                            }
                        }
                        if (facing == 2) {
                            if (angle < angleLimits[gunType]) {
                                angle = angleLimits[gunType];
                            }
                        }
                    }
                }
            }
        }

        // Flashing lasts 20 updates and spawns effect 10 near the body on even ticks.
        if (this.flashing) {
            flashTicks++;
            if (flashTicks == 20) {
                flashTicks = 0;
                flashing = false;
                coreLG.instance.needsRepaint = true;
            }

            if (coreLG.instance.tick % 2 == 0) {
                new Effect(Util.randomRange(posX - 10, posX + 10), Util.randomRange(posY - 20, posY + 2), (byte) 10);
            }
        }

        // Wakes one thread waiting on TurnLock.lock once a walking actor reaches its rest point,
        // and only once per arrivedPending.
        if (state == 1) {
            if (posX == startX) {
                if (posY == startY) {
                    if (arrivedPending) {
                        arrivedPending = false;
                        Util.log("DA TOI NOI DA TOI NOI DA TOI NOI");

                        synchronized (TurnLock.lock) {
                            TurnLock.lock.notify();
                        }
                    }
                }
            }
        }
    }

    /**
     * Facing left keeps the angle in [91, 180 - limit] and facing right in [limit, 89]. The second
     * check in each branch is applied last, so it wins if the two bounds cross.
     */
    private void clampAngle() {
        if (facing == 0) {
            if (angle > 180 - angleLimits[gunType]) {
                angle = 180 - angleLimits[gunType];
            }
            if (angle < 91) {
                angle = 91;
            }
        }

        if (facing == 2) {
            if (angle < angleLimits[gunType]) {
                angle = angleLimits[gunType];
            }
            if (angle > 89) {
                angle = 89;
            }
        }
    }

    /**
     * With an item in use, items 20, 22 and 23 force their own ranges. Item 20 aims low forward
     * (180..225 left, -45..0 right), item 22 aims almost straight up with frame 3, and item 23
     * aims straight down. Any other case falls back to clampAngle.
     */
    private void clampAngleLimited() {

        if (itemUsed) {
            if (facing == 0) {

                if (currentItem == 20) {
                    if (angle > 225) {
                        angle = 225;
                    }
                    if (angle < 180) {
                        angle = 180;
                    }
                } else if (currentItem == 22) {
                    if (angle != 91) {
                        angle = 91;
                        frame = 3;
                    }
                } else if (currentItem == 23) {
                    angle = 269;
                } else {
                    clampAngle();
                    return;
                }
            }

            if (facing == 2) {
                if (currentItem == 20) {
                    if (angle > 0) {
                        angle = 0;
                    }
                    if (angle < -45) {
                        angle = -45;
                    }
                } else if (currentItem == 22) {
                    if (angle != 89) {
                        angle = 89;
                        frame = 3;
                    }
                } else if (currentItem == 23) {
                    angle = -89;
                } else {
                    clampAngle();
                    return;
                }
            }
            // Returning here keeps the item ranges from being overridden by clampAngle.
            return;
        }

        clampAngle();
    }

    /**
     * Called on each tick the fire button is held. chargeTime counts 1, then 2; on the third call
     * state becomes 3 and the power bar starts. Charging then goes on until maxCharge fires by
     * itself.
     */
    private void handleFire() {
        coreLG.instance.softKeys[12] = false;
        coreLG.instance.softKeys[13] = false;

        // readyToShoot marks a two-phase double shot. It works out to isDoubleShot(gunKind) &&
        // (!itemUsed || aiming).
        if (state != 3 && chargeTime > 1) {
            state = 3;
            gunKind = GunInfo.bulletOf(gunType);
            if (GunInfo.isDoubleShot(gunKind) && !itemUsed) {
                readyToShoot = true;
            } else if (aiming) {
                readyToShoot = GunInfo.isDoubleShot(gunKind);
            } else {
                readyToShoot = false;
            }

            GameScreen.powerBar.start();
            System.out.println("READY SHOOT");
            return;
        }

        if (!readyToShoot) {

            // Single phase: holding for 30 ticks fires without waiting for the button to be
            // released.
            chargeTime++;
            if (chargeTime >= maxCharge) {
                fire();
                if (GunInfo.isDoubleShot(gunKind)) {
                    readyToShoot = true;
                }
                Controls.resetPower();
                shotFinished = true;
                return;
            }
        } else {
            // Double shot: the first phase ends at maxCharge by switching on reloading, and then
            // aimTime counts to maxCharge and fires.
            if (!reloading) {
                chargeTime++;
                if (chargeTime >= maxCharge) {
                    reloading = true;
                    return;
                }
            } else {
                aimTime++;
                if (aimTime >= maxCharge) {
                    fire();
                    reloading = false;
                    Controls.resetPower();
                    shotFinished = true;
                    return;
                }
            }
        }
    }

    /**
     * Called on each tick the fire button is not held. A single shot fires at the charge reached
     * so far; a double shot moves to its second phase on the first release and fires on the next
     * one once aimTime is over 1.
     */
    private void handleFireRelease() {
        if (!readyToShoot) {
            if (chargeTime > 1 && state == 3) {
                state = 2;
                fire();
                Controls.resetPower();
                return;
            }
            // With no charge in progress, the counter is reset on each idle tick.
            chargeTime = 0;
        } else {
            if (state == 3) {
                if (!reloading) {
                    reloading = true;
                    return;
                } else {
                    if (aimTime > 1) {
                        state = 2;
                        fire();
                        reloading = false;
                        Controls.resetPower();
                        return;
                    }
                }
            } else {
                chargeTime = 0;
                aimTime = 0;
            }
        }
    }

    /**
     * Reads input for the actor that has control: a local actor with autoControl, or any actor in
     * practice mode. Nothing is read while a shot has finished or a popup is open.
     */
    public void handleInput() {

        if (shotFinished) {
            return;
        }

        if (coreLG.instance.popup != null) {
            return;
        }

        if (!computerControlled && autoControl || GameScreen.practiceMode) {

            if (state != 5) {
                // aiming
                if (Controls.touchMode) {
                    // In touch mode keys 2 and 8 do not aim; they only reset angleStep. With keys,
                    // 2 tilts the aim upward and 8 downward for either facing, since the direction
                    // of the change follows facing.
                    if (!coreLG.instance.keys[8]) {
                        angleStep = 1;
                    }
                } else {
                    if (coreLG.instance.keys[2] && !moving) {
                        if (facing == 2) {
                            increaseAngle();
                        } else {
                            decreaseAngle();
                        }
                    } else if (!coreLG.instance.keys[8]) {
                        angleStep = 1;
                    }
                }
                if (Controls.touchMode) {
                    if (!coreLG.instance.keys[2]) {
                        angleStep = 1;
                    }
                } else {
                    if (coreLG.instance.keys[8] && !moving) {
                        if (facing == 0) {
                            increaseAngle();
                        } else {
                            decreaseAngle();
                        }
                    } else if (!coreLG.instance.keys[2]) {
                        angleStep = 1;
                    }
                }

                // walking
                if (Controls.touchMode) {
                    if (coreLG.instance.keys[4] && !moving) {
                        Controls.hintLeft = false;
                        walk(0);
                    }
                } else {
                    // With keys, walking needs the opposite direction and fire keys to be up.
                    if (coreLG.instance.keys[4] && !moving && !coreLG.instance.keys[6]
                            && !coreLG.instance.keys[5]) {
                        walk(0);
                    }
                }

                if (Controls.touchMode) {
                    if (coreLG.instance.keys[6] && !moving) {
                        Controls.hintRight = false;
                        walk(2);
                    }
                } else {
                    if (coreLG.instance.keys[6] && !moving && !coreLG.instance.keys[4]
                            && !coreLG.instance.keys[5]) {
                        walk(2);
                    }
                }
                // fire
                if (!coreLG.instance.touchScreen) {
                    if (coreLG.instance.keys[5] && !moving && !coreLG.instance.keys[4]
                            && !coreLG.instance.keys[6]) {
                        handleFire();
                    } else {
                        handleFireRelease();
                    }
                }

                // Releasing the walk key goes back to idle and sends the new position, unless the
                // pointer is pressed. lastSavedX is updated either way.
                if (state == 1) {
                    if ((!coreLG.instance.keys[4] && facing == 0) || (!coreLG.instance.keys[6] && facing == 2)) {
                        Util.log("REALESAS");
                        state = 0;
                        updateFrame();
                        if (lastSavedX != posX) {
                            if (!coreLG.instance.pointerPressed) {
                                Util.log("INPUT x= " + posX + " y= " + posY);
                                Connection.get().sendMove((short) posX, (short) posY);

                                // logs whether the actor is not buried up to 60 pixels deep
                                int checkY = posY;
                                int depth = 0;
                                // Counts solid pixels below the actor, up to 60, only to log them.
                                while (depth < 60 && GameScreen.terrain.isSolid(posX, checkY)) {
                                    checkY++;
                                    depth++;
                                }
                                Util.log("change location= " + (depth < 60));
                            }
                        }
                        lastSavedX = (short) posX;
                    }
                }
            }

            // Releasing the pointer ends the current press, so the next press is classified again.
            if (coreLG.instance.pointerReleased) {
                menuTapped = false;
                tapPending = false;
                touchCount = 0;
            }
            if (!coreLG.instance.menu.visible) {

                if (!coreLG.instance.touchScreen) {
                    return;
                }
                if (coreLG.instance.pointerPressed) {
                    touchCount++;
                    // Only the first frame of a press decides whether it began above the bottom 80
                    // px (menuTapped) or on the fire button (tapPending).
                    if (touchCount == 1) {
                        if (coreLG.instance.isPointerIn(0, 0, coreLG.instance.width, coreLG.instance.height - 80)) {
                            menuTapped = true;
                        }
                        if (coreLG.instance.isPointerIn(GameScreen.fireButtonX - 15, GameScreen.fireButtonY - 15, 50, 50)) {
                            tapPending = true;
                        }
                    }
                    // A press in the play area that did not begin on the fire button aims at the
                    // pointer. dx and dy are taken from the actor's screen position with y
                    // pointing up, so a pointer 50 px right of and 50 px above the actor aims at
                    // 45 degrees.
                    if (coreLG.instance.isPointerIn(0, 0, coreLG.instance.width, coreLG.instance.height - 2 * Controls.barHeight)) {
                        if (!tapPending) {
                            if (coreLG.instance.pointerX <= (posX - Camera.x)) {
                                facing = 0;
                            } else {
                                facing = 2;
                            }

                            angle = Util.angleOf(-((posX - coreLG.instance.pointerX) - Camera.x), posY - coreLG.instance.pointerY - Camera.y);

                            if (facing == 2) {
                                // Facing right, angles above 270 are moved below zero, for example
                                // 300 becomes -60, before the lower limit is applied.
                                if (angle > 270) {
                                    angle = angle - 360;
                                }
                                if (angle < angleLimits[gunType]) {
                                    angle = angleLimits[gunType];
                                }
                            }

                            if (facing == 0) {
                                if (angle > (180 - angleLimits[gunType])) {
                                    angle = 180 - angleLimits[gunType];
                                }
                            }

                            updateFrame();
                        }
                    }
                    // Walk buttons are 80x80 boxes that are checked only inside the bottom 50 px
                    // strip.
                    if (coreLG.instance.isPointerIn(0, coreLG.instance.height - 50, coreLG.instance.width, 50)) {
                        if (coreLG.instance.isPointerIn(GameScreen.leftButtonX - 10, GameScreen.leftButtonY - 15, 80, 80)) {
                            walk(0);
                        }
                        if (coreLG.instance.isPointerIn(GameScreen.rightButtonX - 10, GameScreen.rightButtonY - 15, 80, 80)) {
                            walk(2);
                        }
                    }
                }
                // A press on the fire button charges unless it began above the bottom 80 px. With
                // no press, key 5 is cleared and the release logic runs.
                if (coreLG.instance.pointerPressed) {
                    if (!menuTapped) {
                        if (coreLG.instance.isPointerIn(GameScreen.fireButtonX - 15, GameScreen.fireButtonY - 15, 50, 50)) {
                            if (!moving) {
                                handleFire();
                            }
                        }
                    }
                } else {
                    coreLG.instance.keys[5] = false;
                    if (coreLG.instance.touchScreen) {
                        handleFireRelease();
                    }
                }
            }
        }
    }

    /**
     * Sends the shot and hands control back. An active item picks the bullet id, sends one shot
     * and is used up; item 2 instead sends the gun's own bullet twice. Without an item, the gun's
     * bullet goes out shotCount times.
     */
    private void fire() {
        autoControl = false;

        shootPending = true;
        dirty = true;
        shotCount = 1;

        paused = true;
        Util.log("GUN= " + gunType);
        gunKind = GunInfo.bulletOf(gunType);
        if (currentItem == 2) {
            shotCount <<= 1;

            currentItem = -1;
            sendShot(gunKind, shotCount);

        } else if (currentItem == 1) {
            currentItem = -1;
            sendShot((byte) 5, (byte) 1);
        } else if (currentItem == 8) {
            currentItem = -1;
            sendShot((byte) 4, (byte) 1);
        } else if (currentItem == 11) {
            currentItem = -1;
            sendShot((byte) 16, (byte) 1);
        } else if (currentItem == 6) {
            currentItem = -1;
            sendShot((byte) 6, (byte) 1);
        } else if (currentItem == 7) {
            currentItem = -1;
            sendShot((byte) 7, (byte) 1);
        } else if (currentItem == 8) {
            currentItem = -1;
            sendShot((byte) 4, (byte) 1);
        } else if (currentItem == 9) {
            currentItem = -1;
            sendShot((byte) 8, (byte) 1);
        } else if (currentItem == 30) {
            currentItem = -1;
            sendShot((byte) 56, (byte) 1);
        } else if (currentItem == 16) {
            currentItem = -1;
            sendShot((byte) 14, (byte) 1);
        } else if (currentItem == 17) {
            currentItem = -1;
            sendShot((byte) 13, (byte) 1);
        } else if (currentItem == 18) {
            currentItem = -1;
            sendShot((byte) 22, (byte) 1);
        } else if (currentItem == 19) {
            currentItem = -1;
            sendShot((byte) 26, (byte) 1);
        } else if (currentItem == 20) {
            currentItem = -1;
            sendShot((byte) 25, (byte) 1);
        } else if (currentItem == 21) {
            currentItem = -1;
            sendShot((byte) 23, (byte) 1);
        } else if (currentItem == 22) {
            currentItem = -1;
            sendShot((byte) 28, (byte) 1);
        } else if (currentItem == 23) {
            currentItem = -1;
            sendShot((byte) 30, (byte) 1);
        } else if (currentItem == 24) {
            currentItem = -1;
            sendShot((byte) 50, (byte) 1);
        } else if (currentItem == 25) {
            currentItem = -1;
            sendShot((byte) 51, (byte) 1);
        } else if (currentItem == 26) {
            currentItem = -1;
            sendShot((byte) 52, (byte) 1);
        } else if (currentItem == 27) {
            currentItem = -1;
            sendShot((byte) 53, (byte) 1);
        } else if (currentItem == 28) {
            currentItem = -1;
            sendShot((byte) 54, (byte) 1);
        } else if (currentItem == 29) {
            currentItem = -1;
            sendShot((byte) 55, (byte) 1);
        } else if (currentItem == 31) {
            currentItem = -1;
            sendShot((byte) 57, (byte) 1);
        } else {
            sendShot(gunKind, shotCount);
        }

        Util.log("EEEE");

        // Resets this gun's angle limit to its default after every shot.
        angleLimits[gunType] = defaultAngles[gunType];
    }

    /**
     * Starts a shot described by the server. The actor is put at the source point, faces toward
     * the first route x (except type 36), the bullets are launched with this actor's bulletId, and
     * state becomes 4. Some types then have extra steps.
     */
    public final void enterRoute(byte kind, byte playerIndex, short sourceX, short sourceY, byte type, short[][] routeA, short[][] routeB, byte arg1, byte arg2, short shotAngle, short[][] rs, short[][] rs1, int offsetX, int offsetY) {
        dirty = true;
        shootPending = true;
        arrived = false;

        if (Players.isMyTurn() && owner == GameScreen.myIndex) {
            autoControl = false;
        }

        this.lastSavedX = sourceX;

        startX = sourceX;
        posX = sourceX;
        startY = sourceY;
        posY = sourceY;

        spawnOffsetX = offsetX;
        spawnOffsetY = offsetY;

        Util.log("ASDASDASD=" + routeA.length);

        // setHome only takes effect for the local player's actor.
        setHome(posX, posY);
        if (type != 36) {
            if (routeA[0][0] > sourceX) {
                facing = 2;
            } else {
                facing = 0;
            }
        }
        this.gunKind = type;
        this.angle = shotAngle;
        updateFrame();
        GameScreen.bullets.launch(kind, playerIndex, type, routeA, routeB, arg1, arg2, rs, rs1, bulletId);
        state = 4;

        if (type == 35) {
            flyAway = true;
        }

        // Type 43 keeps both routes for a later type 47 shot and moves the player at playerIndex
        // 100 px past the right edge, at the first y of routeB.
        if (type == 43) {
            this.moveRoute = routeA;
            this.altRoute = routeB;

            // Type 43 sends the player at index playerIndex off past the right edge of the map.
            Players.moveTo(playerIndex, GameMap.width + 100, routeB[0][0]);
        }

        if (type == 44) {
            // Type 44 stores the last value of the first row of routeA as Npc.exitX.
            Npc.exitX = routeA[0][routeA[0].length - 1];
        }
        // Type 47 reads point [2][3] of the stored routes. If they are null or too short, the
        // exception is swallowed and shotMode stays as it was. Quadrant results 0 to 3 are copied
        // as they are.
        if (type == 47) {
            try {
                switch (Assets.quadrant(posX, posY, this.moveRoute[2][3], altRoute[2][3])) {
                    case 0:
                        shotMode = 0;
                        break;
                    case 1:
                        shotMode = 1;
                        break;
                    case 2:
                        shotMode = 2;
                        break;
                    case 3:
                        shotMode = 3;
                        break;
                    default:
                        break;
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Throws four debris effects from 12 px above the feet, two to the left and two to the right,
     * all moving upward.
     */
    public final void spawnDebris() {
        GameScreen.effects.addMoving(posX, posY - 12, Util.random(4), Util.randomRange(-8, -5), (byte) 20);
        GameScreen.effects.addMoving(posX, posY - 12, Util.random(3), Util.randomRange(-8, -4), (byte) 20);
        GameScreen.effects.addMoving(posX, posY - 12, -Util.random(4), Util.randomRange(-8, -5), (byte) 20);
        GameScreen.effects.addMoving(posX, posY - 12, -Util.random(3), Util.randomRange(-8, -4), (byte) 20);
        coreLG.instance.shakeTime = 0;
        coreLG.instance.needsRepaint = true;
    }

    /**
     * Sends the shot to the practice channel or the normal one, then keeps the charge values used
     * for it.
     */
    private void sendShot(byte bullet, byte count) {
        if (GameScreen.practiceMode) {
            Connection.get().sendPracticeShot(bullet, (short) posX, (short) posY, (short) angle, chargeTime, aimTime, count);
        } else {
            Connection.get().sendShot(bullet, (short) posX, (short) posY, (short) angle, chargeTime, aimTime, count);
        }

        savedCharge = chargeTime;
        savedTilt = aimTime;
    }

    /**
     * Items that cannot be aimed are sent to the server at once, with their slot cleared. itemUsed
     * allows only one of them until it is cleared elsewhere. Aimable items set the aiming flags
     * and effects, become currentItem and reset the charge.
     */
    public final void applyItem(int item, boolean aimable, int index) {
        if (!aimable) {
            if (itemUsed) {
                Util.log("ISUSEDITEM");
                return;
            }
            Connection.get().sendUseItem((byte) item);
            itemSlots[index] = -1;
            itemUsed = true;
            return;
        }
        // The aiming flag chosen here later decides in handleFire whether a double shot gets its
        // second phase.
        switch (item) {
            case 0:
            case 2:
            case 32:
            case 33:
                aiming = true;
                new Effect(posX, posY - 12, (byte) 5, owner, (byte) item);
                break;
            case 1:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
            case 16:
            case 17:
            case 18:
            case 19:
            case 21:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
                Util.log("fly");
                aiming = false;
                new Effect(posX, posY - 12, (byte) 5, owner, (byte) item);
                break;
            case 3:
                aiming = true;
                hasSpecial = true;
                new Effect(posX, posY - 12, (byte) 5, owner, (byte) item);
                if (!burning) {
                    new Effect(posX, posY, (byte) 4, owner, (byte) item);
                }
                break;
            case 4:
            case 34:
                aiming = true;
                burning = true;
                new Effect(posX, posY - 12, (byte) 5, owner, (byte) item);
                new Effect(posX, posY, (byte) 4, owner, (byte) item);
                break;
            case 5:
                aiming = true;
                new Effect(posX, posY - 12, (byte) 5, owner, (byte) item);
                break;
            case 10:
                aiming = true;
                new Effect(posX, posY - 12, (byte) 5, owner, (byte) item);
                break;
            case 20:
                // Item 20 starts aiming flat forward, and items 22 and 23 start straight up and
                // straight down; clampAngleLimited then keeps them there.
                if (facing == 2) {
                    angle = 0;
                }
                if (facing == 0) {
                    angle = 180;
                }
                aiming = false;
                new Effect(posX, posY - 12, (byte) 5, owner, (byte) item);
                break;
            case 22:
                angle = 89;
                aiming = false;
                new Effect(posX, posY - 12, (byte) 5, owner, (byte) item);
                break;
            case 23:
                angle = -89;
                aiming = false;
                new Effect(posX, posY - 12, (byte) 5, owner, (byte) item);
                break;
            case 35:
                aiming = false;
                new Effect(posX, posY - 12, (byte) 5, owner, (byte) item);
                new Effect(posX, posY, (byte) 4, owner, (byte) item);
                break;
            case 100:
                new Effect(posX, posY - 12, (byte) 5, owner, (byte) 38);
                break;
            default:
                break;
        }

        currentItem = item;
        Util.log("ITEM USE= " + currentItem);
        state = 0;
        if (!burning) {
            new Effect(posX, posY - 12, (byte) 3, owner, (byte) item);
        }

        // The local player's shop stock goes down by one, except for item 100.
        if (owner == GameScreen.myIndex) {
            if (item != 100) {
                Shop.item(item).count--;
            }
        }

        Sound.play(2);
        chargeTime = 0;
        aimTime = 0;

        // Using an item cancels the second phase of a double shot, except for item 100.
        if (currentItem != 100) {
            if (reloading) {
                reloading = false;
            }
        }
    }

    /**
     * Draws this actor. Body, hp bar and name are hidden only for a burning enemy of another team
     * while the status text is empty; the hp text is drawn in every case.
     */
    public void paint(Graphics g) {
        if (!visible) {
            return;
        }
        if (!GameScreen.statusText.equals("") || !burning || owner == GameScreen.myIndex
                || isTeamA == Players.list[GameScreen.myIndex].isTeamA) {

            paintBody(g);

            paintHpBar(g);

            paintName(g);
        }
        paintHpText(g);

        // exp value of the player
        if (showExpText) {
            g.setColor(0xff0000);
            Fonts.expFont.drawString(g, expText, posX, posY - expTextTimer, 3);
            expTextTimer++;
            if (expTextTimer > 200) {
                showExpText = false;
                expText = "";
            }
        }
        // The turn arrow sits at the muzzle, 11 px higher, for the local player's own actor but
        // not for an Npc or during a transform.
        if (Players.isMyTurn() && GameScreen.myIndex == owner && state != 8) {
            if (!(this instanceof Npc)) {
                g.drawImage(turnIndicator, posX + muzzleOffsetX, posY - muzzleOffsetY - 11, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        g.setColor(0);
    }

    private void paintBody(Graphics g) {

        if (state != 5) {
            // A shielded, living actor of a type below 11 draws the aura behind it. The aura moves
            // through four frames, one step every two paints.
            if (gunType < 11) {
                if (shielded) {
                    animCounter++;
                    if (animCounter == 2) {
                        animCounter = 0;
                        animFrame++;
                        if (animFrame > 3) {
                            animFrame = 0;
                        }
                    }
                    g.drawRegion(auraSheet, 0, 47 * animFrame, 41, 47, Sprite.TRANS_NONE, posX, posY, Graphics.HCENTER | Graphics.BOTTOM);
                }
            }
        }

        int drawFacing = facing;

        // During a transform the body is drawn with the facing saved by startTransform.
        if (state == 8) {
            drawFacing = defaultFacing;
        }

        // These types return before the body is drawn and before the smoke and blink steps below.
        if (gunType == 15) {
            return;
        } else if (gunType == 16) {
            return;
        } else if (gunType == 17) {
            return;
        } else if (gunType == 19) {
            return;
        } else if (gunType == 21) {
            return;
        } else if (gunType == 22) {
            return;
        } else if (gunType == 23 || gunType == 24) {
            return;
        }

        // A skin draws the body when there is one; otherwise the sprite sheet is used.
        if (spriteRenderer != null) {
            spriteRenderer.draw(g, drawFacing, frame, posX, posY);
        } else {
            sprite.draw(frame, posX, posY, drawFacing, Graphics.HCENTER | Graphics.BOTTOM, g);
        }
        if (overlayImage != null && GameScreen.showOverlay) {
            g.drawImage(overlayImage, posX, posY - 47, Graphics.HCENTER
                    | Graphics.BOTTOM);
        }
        if (showingEffect) {
            effectTick++;
            if (effectTick == 10) {
                effectTick = 0;
                showingEffect = false;
            }
        }
        if (smoking) {
            if (coreLG.instance.tick % 5 == 0) {
                new Effect(Util.randomRange(posX - 10, posX + 10), Util.randomRange(posY - 20, posY + 2), (byte) 10);
            }
        }

        // blinkTick only changes when no bullet is in flight, for the local player's actor, and
        // every other tick.
        if (GameScreen.bullets.activeCount == 0) {
            if (owner == GameScreen.myIndex) {
                if (coreLG.instance.tick % 2 == 0) {
                    blinkTick++;
                    if (blinkTick == 2) {
                        blinkTick = 0;
                    }
                }
            }
        }
    }

    /**
     * Bar 25x4 px starting 15 px left of the actor's x. A fill over 16 is green, over 8 orange and
     * 8 or less red; a width of 12, for example, draws a 12 px orange bar.
     */
    private void paintHpBar(Graphics g) {
        if (!GameScreen.statusText.equals("")) {
            return;
        }
        if (gunType == 15) {
            return;
        }

        if (state != 5 && hp > 0) {
            // draw hp bar
            int yOffset;
            if (gunType != 10) {
                yOffset = 40;
            } else {
                yOffset = 46;
            }
            g.setColor(0xffffff);
            g.fillRect(posX - 15, posY + 5 - yOffset, 25, 4);
            if (hpBarWidth > 16) {
                g.setColor(0x00ff00);
            } else if (hpBarWidth > 8) {
                g.setColor(0xff8040);
            } else {
                g.setColor(0xff0000);
            }

            // The width is capped after the colour is picked, so a value over 25 still draws
            // green.
            if (hpBarWidth > 25) {
                hpBarWidth = 25;
            }

            g.fillRect(posX - 15, posY + 5 - yOffset, hpBarWidth, 4);

            g.setColor(0x000000);
            g.drawRect(posX - 15, posY + 5 - yOffset, 25, 4);
        }
    }

    /**
     * The current player's name is shown only when tick % 10 is 6 to 9, so it blinks. Other names
     * are steady, and the effect icon is drawn below the name.
     */
    private void paintName(Graphics g) {
        if (!GameScreen.statusText.equals("")) {
            return;
        }

        if (this instanceof Npc) {
            return;
        }
        if (Players.current == owner) {
            // blink the name of the player whose turn it is
            if (coreLG.instance.tick % 10 > 5) {
                if (isTeamA) {
                    Fonts.teamAFont.drawString(g, nameText, posX, posY - 44, 2);
                } else {
                    Fonts.teamBFont.drawString(g, nameText, posX, posY - 44, 2);
                }
            }
        } else {
            if (isTeamA) {
                Fonts.teamAFont.drawString(g, nameText, posX, posY - 44, 2);
            } else {
                Fonts.teamBFont.drawString(g, nameText, posX, posY - 44, 2);
            }
        }

        int yOffset;
        if (gunType != 10) {
            yOffset = 27;
        } else {
            yOffset = 35;
        }

        ItemBar.drawIcon(effectId, posX, posY - yOffset, Graphics.HCENTER | Graphics.VCENTER, g);
    }

    /**
     * The shield is on only at exactly 100 percent.
     */
    public final void setHpPercent(byte percent) {
        healthBarPercent = percent;
        if (healthBarPercent == 100) {
            this.shielded = true;
        }

        if (healthBarPercent != 100) {
            this.shielded = false;
        }
    }

    /**
     * Shows the hp change as floating text and stores the new hp. An equal value counts as
     * recovery and shows "+ 0". A loss marks the hit and refreshes the status; reaching 0 or less
     * calls die().
     */
    public final void setHp(int nextHp, byte hpBarWidth) {

        Util.log("UPDATE HP nexHP= " + nextHp);
        boolean recover = false;
        showHpText = true;
        this.hpBarWidth = hpBarWidth;

        if (nextHp < hp) {
            hpDelta = Math.abs(hp - nextHp);
            hpText = "- " + hpDelta;
            GameScreen.hitMarks.show(posX, posY);
        } else {
            hpDelta = Math.abs(nextHp - hp);
            hpText = "+ " + hpDelta;
            recover = true;
        }

        // The text starts 25 px above the actor and rises until paintHpText hides it at 50.
        hpTextTimer = 25;
        hp = nextHp;
        if (nextHp <= 0) {
            die();
        }

        if (recover) {
            return;
        }
        GameScreen.refreshStatus();
    }

    /**
     * Positive and zero gains get a plus sign; negative ones already carry their minus.
     */
    public final void showExp(int expGain) {
        showExpText = true;
        expTextTimer = 30;
        if (expGain >= 0) {
            expText = "exp: +" + expGain;
        } else {
            expText = "exp: " + expGain;
        }
        GameScreen.hitMarks.show(posX, posY);
        GameScreen.refreshStatus();
    }

    /**
     * Marks the actor dead and clears its burning and special flags. A remote actor of type 21 or
     * 17 returns before the notify; other remote actors start falling again.
     */
    private void die() {
        state = 5;
        Util.log("DIE DIE DIE DIE DIE DIE DIE DIE DIE ");

        hp = 0;
        frame = 7;
        if (burning) {
            burning = false;
        }
        if (hasSpecial) {
            hasSpecial = false;
        }

        if (isRemote) {
            if (gunType == 21) {
                return;
            } else if (gunType == 17) {
                return;
            } else {
                moving = true;
            }
        }

        // Wakes one thread waiting on TurnLock.lock, the same lock that arrival in update
        // notifies.
        synchronized (TurnLock.lock) {
            TurnLock.lock.notify();
        }
    }

    /**
     * Called on every paint, so the text rises one pixel per paint until its timer passes 50.
     */
    final void paintHpText(Graphics g) {
        if (showHpText) {
            g.setColor(0xff0000);
            Fonts.damageFont.drawString(g, hpText, posX, posY - hpTextTimer, 3);
            hpTextTimer++;
            if (hpTextTimer > 50) {
                showHpText = false;
                hpText = "";
            }
        }
    }

    /**
     * One walk step. Turning mirrors the aim, for example 30 becomes 150, except while charging. A
     * locked actor can turn but not move. A step climbs up to 4 px, and an opening of 5 px or more
     * above is needed or the step is undone.
     */
    public final void walk(int dir) {
        if (state == 0 || state == 2 || state == 8) {
            state = 1;
            frame = 4;
        }

        // The turn is done before the locked check, so a locked actor still changes facing.
        if (state != 3) {
            if (dir == 0) {
                if (facing != 0) {
                    angle = 180 - angle;
                }
                facing = 0;
            } else if (dir == 2) {
                if (facing != 2) {
                    angle = 180 - angle;
                }
                facing = 2;
            }
        }

        if (locked) {
            return;
        }
        if (state == 1) {
            if (!justLanded) {
                justLanded = true;
            }
            if (GameMap.hasWater) {
                if (GameScreen.pendingEffects.size() == 0) {
                    GameMap.checkWater(posX, posY, (byte) 0);
                }
            }
            byte frameMove = moveSpeed;
            if (hasSpecial) {
                frameMove = 2;
            }

            // update move budget
            if (!computerControlled) {
                if (moveBudget > 60) {
                    return;
                }
                moveBudget++;
            }

            // Walking frames switch between 4 and 5 every three steps.
            frameTick++;
            if (frameTick > 2) {
                frame++;
                if (frame == 6) {
                    frame = 4;
                }
                frameTick = 0;
            }
            if (dir == 0) {
                posX -= frameMove;
            } else if (dir == 2) {
                posX += frameMove;
            }

            moving = true;

            // climb small slopes when the way ahead is free
            if (!GameScreen.terrain.isSolid(posX, posY - 5)) {

                for (int i = 4; i >= 0; i--) {
                    if (GameScreen.terrain.isSolid(posX, posY - i)) {
                        posY -= i;
                        startY = posY;
                        moving = false;

                        if (computerControlled) {
                            if (posX == startX) {
                                if (posY != startY) {
                                    posY = startY;
                                }
                            }
                        }
                        return;
                    }
                }

                return;
            }
            // Running into a wall gives back the budget taken for the step.
            if (!computerControlled) {
                moveBudget--;
            }

            // blocked: undo the step
            if (dir == 0) {
                posX += frameMove;
            } else if (dir == 2) {
                posX -= frameMove;
            }
            moving = false;

            if (computerControlled) {
                if (posX == startX) {
                    if (posY != startY) {
                        posY = startY;
                    }
                }
            }
        }
    }

    /**
     * Aim changes are ignored while walking. The step grows each call, and the result is kept in
     * range and turned into a frame.
     */
    private void increaseAngle() {
        if (state != 1) {
            angle = angle + angleStep;
            if (angleStep < 15) {
                angleStep += 2;
            }
            clampAngleLimited();
            updateFrame();
        }
    }

    private void decreaseAngle() {
        if (state != 1) {

            angle = angle - angleStep;
            if (angleStep < 15) {
                angleStep += 2;
            }

            clampAngleLimited();
            updateFrame();
        }
    }

    /**
     * Picks facing and frame from the angle. Above 90 and below 255 the actor faces left: 120
     * gives frame 2 and 200 gives frame 0. Every other angle faces right: 40 gives frame 2 and -30
     * gives frame 0, while 269 ends in the right-facing band with frame 3.
     */
    public final void updateFrame() {
        if ((angle < 255) && (angle > 90)) {
            facing = 0;
            if (angle <= 195) {
                if (angle > 165) {
                    frame = 1;
                } else if (angle > 115) {
                    frame = 2;
                } else {
                    frame = 3;
                }
            } else {
                frame = 0;
            }
        } else {
            facing = 2;
            if (angle > 65) {
                frame = 3;
            } else if (angle > 15) {
                frame = 2;
            } else if (angle > -15) {
                frame = 1;
            } else {
                frame = 0;
            }
        }
    }

    /**
     * Starts a transform unless one is running or the actor is dead. update ends it after 26
     * ticks.
     */
    public final void startTransform(int facing) {
        if (state == 8) {
            return;
        }
        if (state == 5) {
            return;
        }

        state = 8;
        frameTick = 0;
        frame = 6;
        this.defaultFacing = facing;
    }

    /**
     * Equal x counts as facing left.
     */
    public final void faceToward(int targetX, int originX) {
        if (targetX > originX) {
            facing = 2;
        } else {
            facing = 0;
        }
    }

    /**
     * update then cycles the taunt frames until the state changes.
     */
    public final void startTaunt() {
        frame = 8;
        state = 7;
    }

    /**
     * Draws a sprite from a vertical strip of frames, each frameHeight px tall (24 by default). Some
     * types have their own drawing code. The wobble and float timers are static, so they are
     * shared by every call.
     */
    public static void paintItem(int bulletType, int frame, int x, int y, int facing, ActorSkin renderer, Graphics g) {

        // The frame height picks the row in the vertical strip. For type 3 at frame 2, for
        // example, drawing starts at y 64 with height 32.
        int frameHeight = 24;
        if (bulletType == 3) {
            frameHeight = 32;
        }

        if (bulletType == 7) {
            frameHeight = 32;
        }

        if (bulletType == 12) {
            frameHeight = 28;
        }
        // Type 14 always draws its first frame.
        if (bulletType == 14) {
            frameHeight = 30;
            frame = 0;
        }

        if (bulletType == 10) {
            frameHeight = 22;
        }

        // Type 13 is drawn from bug parts. The body and gun move down 1 px during the second half
        // of each ten-call wobble cycle.
        if (bulletType == 13) {
            wobbleTick++;
            if (wobbleTick == 10) {
                wobbleTick = 0;
            }

            if (wobbleTick == 5) {
                wobble = 1;
            }
            if (wobbleTick == 0) {
                wobble = 0;
            }
            g.drawRegion(bugBodyImage, 0, 0, 42, 30, Sprite.TRANS_MIRROR, x + 4, y - 10 + wobble, Graphics.HCENTER | Graphics.BOTTOM);
            g.drawRegion(bugLegImage, 0, 0, 44, 25, Sprite.TRANS_MIRROR, x, y, Graphics.HCENTER | Graphics.BOTTOM);
            g.drawRegion(bugGunImage, 0, 15, 15, 15, Sprite.TRANS_NONE, x - 15, y - 15 + wobble, Graphics.HCENTER | Graphics.BOTTOM);
            return;
        }

        // Type 15 draws the leg, back arm, body and front arm in that order, and all but the leg
        // share the wobble offset.
        if (bulletType == 15) {

            wobbleTick++;
            if (wobbleTick == 10) {
                wobbleTick = 0;
            }

            if (wobbleTick == 5) {
                wobble = 1;
            }
            if (wobbleTick == 0) {
                wobble = 0;
            }
            g.drawImage(legImage, x, y, Graphics.HCENTER | Graphics.BOTTOM);

            armOffsetX = -20;
            g.drawRegion(armImage, 0, 0, 35, 40, Sprite.TRANS_NONE, x + armOffsetX, y - 22 + wobble, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(bodyImage, x - 1, y - 10 + wobble, Graphics.HCENTER | Graphics.BOTTOM);
            g.drawRegion(armImage, 0, 0, 35, 40, Sprite.TRANS_NONE, x, y - 20 + wobble, Graphics.HCENTER | Graphics.VCENTER);

            return;
        }

        // The UFO flame switches between the two rows of its strip, using the top row on ticks
        // divisible by 3.
        if (bulletType == 16) {
            g.drawRegion(ufoImage, 0, 0, 51, 46, Sprite.TRANS_NONE, x, y, Graphics.HCENTER | Graphics.BOTTOM);
            if (coreLG.instance.tick % 3 == 0) {
                g.drawRegion(ufoFireImage, 0, 0, 16, 11, Sprite.TRANS_NONE, x, y - 5, Graphics.HCENTER | Graphics.TOP);
            } else {
                g.drawRegion(ufoFireImage, 0, 11, 16, 11, Sprite.TRANS_NONE, x, y - 5, Graphics.HCENTER | Graphics.TOP);
            }

            return;
        }

        // Type 17 is drawn 1 px higher for floatTick 0 to 10 and at rest for 11 to 19.
        if (bulletType == 17) {
            floatTick++;
            if (floatTick == 20) {
                floatTick = 0;
            }
            if (floatTick <= 10) {
                floatOffset = -1;
            } else {
                floatOffset = 0;
            }
            g.drawImage(Decor.floatImage, x, y + floatOffset, Graphics.HCENTER | Graphics.BOTTOM);
            return;
        }

        if (renderer != null) {
            renderer.draw(g, facing, frame, x, y);
        } else {
            // facing is passed straight through as the drawRegion transform.
            g.drawRegion(bulletImages[bulletType], 0, frame * frameHeight, bulletImages[bulletType].getWidth(), frameHeight, facing, x, y, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    /**
     * Only the local player's own actor updates its home point.
     */
    public final void setHome(int x, int y) {
        if (owner == GameScreen.myIndex) {
            homeX = x;
            homeY = y;
        }
    }

    /**
     * Moves the actor back to the last home point recorded by setHome.
     */
    public final void returnHome() {
        if (posX != homeX) {
            posX = homeX;
        }
        if (posY != homeY) {
            posY = homeY;
        }
    }
}
