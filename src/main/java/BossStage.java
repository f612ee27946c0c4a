/*
 * Runs one stage of a pseudo-3D tunnel flight: the player steers an aiming cursor, obstacles
 * approach through a ten-slot depth queue, missiles fly into the screen, and a boss fight begins
 * after a fixed distance. startStage resets every per-stage field, then update runs once per tick
 * and render draws the frame. spawnQueue, missiles, elapsedTicks and the aim position are shared
 * between them: update ages and shifts them, while render's helpers drawEnemy and drawMissiles
 * also apply collisions, damage and kill bookkeeping. Positions are kept as offsets from the
 * screen centre (88,46) and are projected by multiplying by 10 and dividing by the depth.
 */
import com.nokia.mid.ui.DeviceControl;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BossStage {

    public static final byte PHASE_NORMAL = 0;
    public static final byte PHASE_WARNING = 1;
    public static final byte PHASE_ENTRY = 2;
    public static final byte PHASE_BOSS = 3;
    public static final byte PHASE_RAGE = 4;
    public String[] enemyNames = {"启航号", "飞翔号", "恶魔虫", "岩浆虫", "机械军团", "蜘蛛号", "机械章鱼", "机关枪兵团", "乌贼首领"};
    PhantomEagle game;
    static final int CENTER_X = 88;
    static final int CENTER_Y = 46;
    Random random = new Random();
    // Ship hitbox size per aimShape: [width, height]
    int[][] hitBoxes = {{-7, -7}, {15, 15}, {19, 12}, {20, 10}, {19, 12}, {15, 15}, {10, 20}};
    // Target aimShape for each input direction, indexed by inputDx + inputDy + 4
    int[] stateTable = {1, 0, 1, 3, 3, 3, 5, 6, 5};
    /**
     * Counts block obstacles (records 16 to 31) queued during the normal phase.
     */
    public int enemyCount;
/**
 * Counts block obstacles destroyed by missiles, incremented in drawEnemy.
 */
public int hitCount;
    /**
     * Obstacle records by depth: index 0 is nearest and index 9 farthest; 0 means an empty slot. A
     * record holds a kind in the high nibble and a variant in the low nibble.
     */
    int[] spawnQueue = new int[10];
    /**
     * Five missile slots: [0],[1] are the aim offset from the centre at launch, [2] is a depth
     * stamp (0 marks a free slot), and [3],[4] are the last drawn screen point, used as the trail
     * start.
     */
    int[][] missiles = new int[5][5];
    int frameCount = 0;
    /**
     * Each entry packs a star's x in bits 0 to 7 and its y in bits 8 to 15. Each value is centred
     * on 127 and projected by the matching particleDepths entry.
     */
    int[] particles = new int[32];
    int[] particleDepths = new int[32];
    /**
     * Set false by the input setters and back to true by moveAim, so resetInput moves the aim only
     * if input arrived since the last move.
     */
    boolean noInput = true;
    public int elapsedTicks = 0;
    // Depth advanced per tick
    int scrollSpeed = 5;
    int aimX = CENTER_X;
    int aimY = CENTER_Y;
    // Ship sprite and hitbox index, eased one step per move toward stateTable's target
    int aimShape = 0;
    int inputDx;
    int inputDy;
/**
 * health is lowered by 10 or 30 per collision in drawEnemy and is not clamped here. hitThisFrame
 * is cleared at the start of render and set by any collision during it.
 */
public int health = 100; boolean hitThisFrame = false;
    boolean bossActive = false;
    // 0=normal, 1=warning/boss approach, 3=boss fight, 4=boss rage
    public int phase = PHASE_NORMAL;
    /**
     * Bounds for the random obstacle records picked in update; computed in startStage.
     */
    int spawnRange; int spawnBase;
    /**
     * Every spawnInterval-th queue shift adds a block obstacle; set to 6 minus the difficulty.
     */
    int spawnInterval = 7;
    int difficulty = 1;
    /**
     * bossHp falls as missiles hit the boss. Once it drops below enrageHp during the boss phase,
     * the rage phase starts.
     */
    public int bossHp; public int enrageHp;
    
    public String spriteName;
    /**
     * Boss shots are queued only while this equals 10, which startStage sets.
     */
    int shotCycle;
    // Boss position on screen; its sprite is drawn at this point plus spriteOffsets[level]
    int bossX;
    int bossY;
    /**
     * Per-tick boss drift, re-rolled whenever bossMoveTimer runs out.
     */
    int bossVelX;
    int bossVelY;
    int bossSpeed = 2;
    int bossMoveTimer; int level;
    /**
     * Set by drawMissiles when the boss is hit. render shows the hit sprite and clears it on the
     * next call, because missiles are drawn after the boss.
     */
    boolean bulletHit = false;
    // Per-level render offset: [level][x_off, y_off]
    int[][] spriteOffsets = {{-4, 0}, {-1, -12}, {0, -4}, {10, -6}, {-1, 0}, {0, 9}, {0, -10}, {0, 0}, {0, 9}};
    /**
     * Marks a phase change whose side effects update applies on the next tick where elapsedTicks
     * is a multiple of 10.
     */
    boolean phaseChangePending;

    
public BossStage(PhantomEagle g) {
        enemyCount = 0;
        hitCount = 0;
        phaseChangePending = false;
        game = g;
    }
/**
 * Resets all per-stage state. It must run before update or render, because spawnRange and the boss
 * values are only set here.
 */
public void startStage(int stageDifficulty, int stageLevel) {
        
        elapsedTicks = 0;
        aimX = CENTER_X;
        aimY = CENTER_Y;
        health = 100;
        aimShape = 3;
        frameCount = 0;
        inputDx = 0;
        inputDy = 0;
        int i;
        for(i = 0; i < 10; i++) {
            spawnQueue[i] = 0;
        }
        for(i = 0; i < 5; i++) {
            missiles[i][2] = 0;
        }
        hitThisFrame = false;
        phase = PHASE_NORMAL;
        difficulty = stageDifficulty;
        bossSpeed = 2;
        // Higher combined difficulty and level gives a faster boss-phase scroll, which is applied
        // as scrollSpeed when the boss becomes active.
        if(stageDifficulty + stageLevel >= 9) {
            bossSpeed = 5;
        }
        scrollSpeed = 5;
        // The lower bound is clamped to [32,96] and the upper to [48,112], so spawnRange always
        // lies between 16 and 80. For example, difficulty 1 and level 0 give -32→32 and 48, so
        // records range over 32 to 47, all of kind 2.
        i = (stageLevel - 3 + stageDifficulty) * 16;
        int k1 = (stageLevel + stageDifficulty) * 16 + 32;
        // Clamp the bounds of the random spawn range
        if(i < 32) { i = 32; }
        if(i >= 96) { i = 96; }
        if(k1 >= 112) { k1 = 112; }
        if(k1 < 48) { k1 = 48; }
        // Random spawn records fall in [spawnBase, spawnBase + spawnRange)
        spawnRange = k1 - i;
        spawnBase = i;
        spawnInterval = 6 - difficulty;
        // For example, difficulty 1 at level 2 gives 2 × 1000 = 2000 HP and an enrage threshold of
        // 500. Large products are capped at 9999.
        bossHp = (difficulty + 1) * (stageLevel * 200 + 600);
        if(bossHp >= 10000) {
            bossHp = 9999;
        }
        enrageHp = bossHp / 4;
        if(enrageHp < 100) {
            enrageHp = 100;
        }
        shotCycle = 10;
        level = stageLevel;
        spriteName = "boss" + level;
        bossX = CENTER_X;
        bossY = CENTER_Y;
        bossVelX = 0;
        bossVelY = 0;
        bossMoveTimer = 0;
        bulletHit = false;
        bossActive = false;
        noInput = true;
        enemyCount = 0;
        hitCount = 0;
        phaseChangePending = false;
        // Stars start at random x/y bytes and at a depth from 8 to 255.
        for(i = 0; i < 32; i++) {
            particles[i] = Math.abs(random.nextInt() % 256) + (Math.abs(random.nextInt() % 256) << 8);
            particleDepths[i] = Math.abs(random.nextInt() % 248) + 8;
        }
    }
/**
 * Moves the aim by 5 pixels per unit of inputDx and 8 per unit of inputDy, clamps it to the play
 * area, and eases aimShape one step toward the target shape for the current direction.
 */
public void moveAim() {
        aimX += inputDx * 5;
        aimY += inputDy * 8;
        // Clamp aiming cursor to within the play area
        if(aimX < 21) { aimX = 21; }
        if(aimX > 154) { aimX = 154; }
        if(aimY < 11) { aimY = 11; }
        if(aimY > 75) { aimY = 75; }
        // inputDx is -3, 0 or 3 and inputDy is -1, 0 or 1, so the index covers 0 to 8 without
        // collision: right+down gives 3+1+4 = 8, and left+up gives 0.
        int i = inputDx + inputDy + 4;
        if(stateTable[i] != aimShape) {
            // Changing by at most one step per call makes the ship turn through intermediate
            // shapes instead of snapping.
            aimShape += stateTable[i] > aimShape ? 1 : -1;
        }
        noInput = true;
    }
    // Advances the stage by one tick: scrolling, missiles, boss movement, spawning and phase changes.
public void update() {
        // elapsedTicks acts as distance travelled. Queue shifts and spawns happen only when it is
        // a multiple of 10, so a scrollSpeed of 5 shifts every 2 ticks.
        elapsedTicks += scrollSpeed;
        frameCount++;
        moveAim();
        int i;
        // A missile stamp grows by scrollSpeed+1 while elapsedTicks grows by scrollSpeed, so its
        // relative depth rises by exactly 1 per tick. It is freed at relative depth 7 during the
        // boss fight and at 9 otherwise.
        for(i = 0; i < 5; i++) {
            if(missiles[i][2] != 0) {
                missiles[i][2] += scrollSpeed + 1;
                if(bossActive) {
                    if(missiles[i][2] >= elapsedTicks + 7) {
                        missiles[i][2] = 0;
                    }
                } else if(missiles[i][2] >= elapsedTicks + 9) {
                    missiles[i][2] = 0;
                }
            }
        }
        if(bossActive) {
            if(bossMoveTimer <= 0) {
                // nextInt() % 4 can be negative, so the x velocity is in -3..3 and the y velocity
                // in -1..1. The move is held for 5 to 20 ticks.
                bossVelX = random.nextInt() % 4;
                bossVelY = random.nextInt() % 2;
                bossMoveTimer = Math.abs(random.nextInt() % 16) + 5;
            }
            bossMoveTimer--;
            bossX += bossVelX;
            bossY += bossVelY;
            // On leaving the box the velocity is reversed and the step is undone, keeping the boss
            // within x 78..97 and y 41..50 once inside.
            if(bossX < 78 || bossX >= 98) {
                bossVelX = -bossVelX;
                bossX += bossVelX;
            }
            if(bossY < 41 || bossY >= 51) {
                bossVelY = -bossVelY;
                bossY += bossVelY;
            }
            if(elapsedTicks % 10 == 0) {
                System.arraycopy(spawnQueue, 1, spawnQueue, 0, 9);
                // Every second shift queues a boss shot (kind 15) at the cell under the aim. For
                // example, aim (88,46) gives 240 + 2 + 2×4 = 250: column 2, row 2.
                if(elapsedTicks / 10 % 2 == 0 && shotCycle == 10) {
                    spawnQueue[9] = 240 + aimX / 44 + aimY / 23 * 4;
                } else {
                    spawnQueue[9] = 0;
                }
            }
        } else if(elapsedTicks % 10 == 0) {
            System.arraycopy(spawnQueue, 1, spawnQueue, 0, 9);
            spawnQueue[9] = 0;
            if(phase == PHASE_NORMAL) {
                // Every 7th shift gets a random record from [spawnBase, spawnBase+spawnRange).
                // Otherwise every spawnInterval-th shift gets a block in one of 16 cells (records
                // 16 to 31).
                if(elapsedTicks / 10 % 7 == 0) {
                    spawnQueue[9] = Math.abs(random.nextInt() % spawnRange) + spawnBase;
                } else if(elapsedTicks / 10 % spawnInterval == 0) {
                    spawnQueue[9] = Math.abs(random.nextInt() % 16) + 16;
                    enemyCount++;
                }
            }
        }
        // This tests for exact equality, so the warning starts only if elapsedTicks lands on 1200.
        // The boss is re-centred for its approach.
        if(elapsedTicks == 1200) {
            phase = PHASE_WARNING;
            bossX = CENTER_X;
            bossY = CENTER_Y;
        }
        // The boss phase is set here, but its effects wait for the pending switch below.
        if(phase == PHASE_WARNING && elapsedTicks > 1300) {
            phase = PHASE_BOSS;
            phaseChangePending = true;
        }
        // Deferring to a multiple of 10 keeps elapsedTicks aligned with queue shifts. Entering the
        // boss phase rewinds elapsedTicks to 1300 and switches to bossSpeed scrolling.
        if(phaseChangePending && elapsedTicks % 10 == 0) {
            switch(phase) {
            case PHASE_BOSS: scrollSpeed = bossSpeed;
            bossActive = true;
            phase = PHASE_BOSS;
            elapsedTicks = 1300;
                break;
            // Rage speeds up the scroll: 2 becomes 5, and any other speed becomes 10.
            case PHASE_RAGE: scrollSpeed = scrollSpeed != 2 ? 10 : 5;
                break;
            default:
                break;
            }
            phaseChangePending = false;
        }
    }
/**
 * Draws one frame of the boss falling away after the fight: bossY grows by 5 per call, with
 * flashes scattered within about ±19 by ±14 pixels. Returns true once the boss has passed y 120.
 */
public boolean renderBoss(Graphics deviceInfo, ImageCache images) {
        bossY += 5;
        images.drawCachedAnchored(spriteName, deviceInfo, bossX + spriteOffsets[level][0], bossY + spriteOffsets[level][1]);
        for(int i = 0; i < 4; i++) {
            images.drawCachedAnchored("hit", deviceInfo, bossX + random.nextInt() % 20, bossY + random.nextInt() % 15);
        }
        images.drawCachedAnchored("st" + aimShape + (frameCount & 1), deviceInfo, aimX, aimY);
        drawParticles(deviceInfo);
        return bossY > 120;
    }
/**
 * Loads and draws the named image each call, clipped to the play area and 20 pixels below the
 * boss's sprite position. If loading throws, nothing is drawn.
 */
public void drawSpriteImage(Graphics deviceInfo, String s) {
        int x = bossX + spriteOffsets[level][0];
        int y = bossY + spriteOffsets[level][1] + 20;
        deviceInfo.setClip(9, 17, 161, 90);
        try {
            // Anchor 3 is HCENTER|VCENTER, so the image is centred on the point.
            deviceInfo.drawImage(Image.createImage("/images/" + s + ".png"), x, y, 3);
        } catch(Exception exception) {
        }
    }
/**
 * Draws the current boss sprite at a fixed point with a red marker, a leader line and a text
 * label.
 */
public void drawTarget(Graphics deviceInfo, ImageCache images) {
        int x = 88;
        int y = 66;
        int offsetX = spriteOffsets[level][0];
        int offsetY = spriteOffsets[level][1];
        images.drawCachedAnchored(spriteName, deviceInfo, x + offsetX, y + offsetY);
        deviceInfo.setColor(shadeLevels[0], 32, 32);
        deviceInfo.fillRect(x - 2, y - 2, 4, 4);
        deviceInfo.setColor(0xAAAAAA);
        deviceInfo.drawLine(x, y, x + 13, y - 13);
        deviceInfo.drawLine(x + 13, y - 13, x + 20, y - 13);
        deviceInfo.setColor(0xFF0000);
        deviceInfo.drawString("目标", x + 20 + 5, y - 15 - 5, 0);
    }

/**
 * Indexes 7 to 13 draw a doubled horizontal line at y = 29 + 13×row. Other indexes draw a doubled
 * vertical line at x = 21 + 17×(index−14); for example, index 15 gives x = 38.
 */
public void drawGridLine(Graphics deviceInfo, int index) {
        int row = index - 7;
        int column = row - 7;
        deviceInfo.setColor(970807);
        if(row >= 0 && row < 7) {
            deviceInfo.drawLine(21, 29 + 13 * row, 21 + 137, 29 + 13 * row);
            deviceInfo.drawLine(21, 30 + 13 * row, 21 + 137, 30 + 13 * row);
        } else {
            deviceInfo.drawLine(21 + 17 * column, 29, 21 + 17 * column, 29 + 78);
            deviceInfo.drawLine(22 + 17 * column, 29, 22 + 17 * column, 29 + 78);
        }
    }
/**
 * Advances and draws the starfield: each star is projected as centre + offset×scale/depth, so it
 * moves outward as depth drops by 8 per call.
 */
public void drawParticles(Graphics deviceInfo) {
        int[] colours = new int[]{0xFFFF00, 0xFF0000, 0x00FF00, 0x0000FF};
        for(int i = 0; i < 32; i++) {
            int screenX = ((particles[i] & 0xFF) - 127) * 88;
            int screenY = (((particles[i] & 0xFF00) >> 8) - 127) * 46;
            int depth = particleDepths[i] & 0xFF;
            int px = CENTER_X + screenX / depth;
            int py = CENTER_Y + 14 + screenY / depth;
            deviceInfo.setColor(colours[i & 3]);
            // Stars that leave the play area or get too close are respawned at a random position
            // at the farthest depth, 255.
            if(px < 0 || px > CENTER_X + 88 || py < 0 || py > 53 + 54 || depth <= 8) {
                particles[i] = Math.abs(random.nextInt() & 0xFF) + (Math.abs(random.nextInt() & 0xFF) << 8);
                depth = 255;
            } else {
                deviceInfo.drawLine(px, py, px, py);
                depth -= 8;
            }
            particleDepths[i] = depth;
        }
    }
/**
 * Draws the frame and resolves collisions in this order: stars, boss and crosshair, tunnel rings,
 * missiles, then obstacles from far to near, and finally the ship or its hit effect.
 */
public void render(Graphics deviceInfo, ImageCache images) {
        // depthBase runs from 10 down to 1 as distance grows within a 10-unit step, so the rings
        // and obstacles slide toward the viewer between shifts.
        int depthBase = 10 - elapsedTicks % 10;
        int depth = 90;
        hitThisFrame = false;
        drawParticles(deviceInfo);
        if(bossActive) {
            int rX = bossX + spriteOffsets[level][0];
            int rY = bossY + spriteOffsets[level][1];
            // Shows the damaged sprite for one frame after a hit. In rage the boss alternates
            // between its two sprites each frame.
            if(bulletHit) {
                images.drawCachedAnchored(spriteName + "b", deviceInfo, rX, rY);
                images.drawCachedAnchored("hit", deviceInfo, bossX, bossY);
                game.onEvent(1);
                bulletHit = false;
            } else {
                if(phase == PHASE_RAGE) {
                    images.drawCachedAnchored(spriteName + ((frameCount & 1) != 0 ? "" : "b"), deviceInfo, rX, rY);
                } else {
                    images.drawCachedAnchored(spriteName, deviceInfo, rX, rY);
                }
                // The marker pulses through shadeLevels as elapsedTicks advances.
                deviceInfo.setColor(shadeLevels[elapsedTicks & 7], 32, 32);
                deviceInfo.fillRect(bossX - 2, bossY - 2, 4, 4);
            }
            // The crosshair moves one sixth as far from the centre as the aim does.
            int cX = 88 + (aimX - 88) / 6;
            int cY = 46 + (aimY - 46) / 6;
            deviceInfo.setColor(0, 104, 0);
            deviceInfo.drawLine(cX, 0, cX, 92);
            deviceInfo.drawLine(0, cY, 0 + 176, cY);
            
            // Labels the boss for its first 20 units of distance after the rewind to 1300.
            if(elapsedTicks < 1320) {
                deviceInfo.setClip(0, 0, 176, 180);
                deviceInfo.setColor(0xAAAAAA);
                deviceInfo.drawLine(bossX, bossY, bossX + 13, bossY - 13);
                deviceInfo.drawLine(bossX + 13, bossY - 13, bossX + 20, bossY - 13);
                deviceInfo.setColor(0xFF0000);
                deviceInfo.drawString("目标", bossX + 20 + 5, bossY - 15 - 5, 0);
                deviceInfo.setClip(9, 0, 161, 90);
            }
        }
        // In the normal phase all ten rings are drawn. In the warning phase a ring is skipped once
        // elapsedTicks + depth reaches 1300, so the tunnel vanishes from the far end over the last
        // 100 units. During the boss phases no rings are drawn.
        while(depth >= 0) {
            switch(phase) {
            case PHASE_NORMAL:
                break;
            case PHASE_WARNING: deviceInfo.setColor(0xFF0000);
                if(depth == 0) {
                    deviceInfo.drawString("警告！", CENTER_X, CENTER_Y - 10, 65);
                }
                if(elapsedTicks - 1300 + depth >= 0) {
                System.out.println("nLoc:" + elapsedTicks);
                    depth -= 10;
                    continue;
                }
                break;
            default: depth -= 10;
                continue;
            }
            // For example, the nearest ring with depthBase 10 has a half-width of 880/10 = 88,
            // which is the full screen half-width.
            int halfW = 880 / (depthBase + depth);
            int halfH = 460 / (depthBase + depth);
            deviceInfo.setColor(0, 143, 104);
            deviceInfo.drawLine(88 - halfW, 46 - halfH, 88 - halfW, 46 + halfH - 1);
            deviceInfo.drawLine(88 + halfW, 46 - halfH, 88 + halfW, 46 + halfH - 1);
            depth -= 10;
        }
        drawMissiles(deviceInfo);
        // Slot depth/10 is drawn at z = depth + depthBase. A false result means a missile
        // destroyed the obstacle, so its slot is emptied.
        for(depth = 90; depth >= 0; depth -= 10) {
            if(!drawEnemy(deviceInfo, images, spawnQueue[depth / 10], depth + depthBase)) {
                spawnQueue[depth / 10] = 0;
            }
        }
        // Any collision this frame replaces the ship sprite with a hit effect and vibrates when
        // game.vibration is 1.
        if(hitThisFrame) {
            images.drawCachedAnchored("hit", deviceInfo, aimX, aimY);
            game.onEvent(1);
            if(game.vibration == 1) {
                DeviceControl.startVibra(50, 300L);
            }
        } else {
            images.drawCachedAnchored("st" + aimShape + (frameCount & 1), deviceInfo, aimX, aimY);
        }
    }
// Red intensity of the pulsing boss marker, indexed by elapsedTicks & 7
public static final int shadeLevels[] = {
        0xFF, 0xAA, 0x55, 0x00, 0x00, 0x55, 0xAA, 0xFF
    };
public void drawOffsetGrid(Graphics deviceInfo) {
        int depthBase = 10 - elapsedTicks % 10;
        int xoff = 60;
        int zoff = 160;
        for(int depth = 90; depth >= 0; depth -= 10) {
            int halfW = xoff * 10 / (depthBase + depth) / 2;
            int halfH = zoff * 10 / (depthBase + depth) / 7;
            deviceInfo.setColor(0, 143, 104);
            deviceInfo.drawLine(xoff - halfW, zoff - halfH, xoff - halfW, zoff + halfH - 1);
            deviceInfo.drawLine(xoff + halfW, zoff - halfH, xoff + halfW, zoff + halfH - 1);
        }
    }
public void drawGrid(Graphics deviceInfo) {
        int depthBase = 10 - elapsedTicks % 10;
        for(int depth = 90; depth >= 0; depth -= 10) {
            int halfW = 176 * 5 / (depthBase + depth);
            int halfH = 92 * 5 / (depthBase + depth);
            deviceInfo.setColor(0, 143, 104);
            deviceInfo.drawLine(88 - halfW, 46 - halfH, 88 - halfW, 46 + halfH - 1);
            deviceInfo.drawLine(88 + halfW, 46 - halfH, 88 + halfW, 46 + halfH - 1);
        }
    }
// spawnRecord: obstacle kind in the high nibble, variant in the low nibble. z: depth.
// Returns false when a missile destroyed the obstacle.
public boolean drawEnemy(Graphics deviceInfo, ImageCache images, int spawnRecord, int z) {
        // Empty records and anything nearer than depth 10 are skipped.
        if(spawnRecord == 0 || z < 10) {
            return true;
        }
        int kind = spawnRecord >> 4;
        int variant = spawnRecord & 15;
        int left = -CENTER_X;
        int top = -CENTER_Y;
        switch(kind) {
        case 6:
            {
                // Back wall, then falls through to draw a block like kind 1
                int wallX = 88 + left * 10 / z;
                int wallY = 46 + top * 10 / z;
                int wallW = 1760 / z;
                int wallH = 920 / z;
                deviceInfo.setColor(143, 144, 80);
                deviceInfo.fillRect(wallX, wallY, wallW, wallH);
            }
        case 1:
            {
                int cellW = 44;
                int cellH = 23;
                // The play area is a 4×4 grid of 44×23 cells around the centre. For example,
                // variant 6 is column 2, row 1, giving cell (0,−23).
                int cellX = left + (variant & 3) * cellW;
                int cellY = top + (variant >> 2) * cellH;
                // A missile at this depth inside the cell destroys the obstacle
                for(int slot = 0; slot < 5; slot++) {
                    // A missile matches when its relative depth equals z/10 and its launch offset
                    // lies inside the cell.
                    if(missiles[slot][2] != 0
&& missiles[slot][2] - elapsedTicks== z / 10
&& cellX <= missiles[slot][0]
&& cellX + cellW >= missiles[slot][0]
&& cellY <= missiles[slot][1]
&& cellY + cellH >= missiles[slot][1]) {
                        missiles[slot][2] = 0;
                        // Only kind 1 shows the hit effect and scores: hitCount rises and 10 is
                        // added to game.updater.settings.level. Both kinds return false, so the
                        // slot is cleared.
                        if(kind == 1) {
                            int hitX = 88 + cellX * 10 / z;
                            int hitY = 46 + cellY * 10 / z;
                            int hitW = cellW * 10 / z;
                            int hitH = cellH * 10 / z;
                            deviceInfo.clipRect(hitX, hitY, hitW, hitH);
                            images.drawCachedAnchored("hit1", deviceInfo, hitX + hitW / 2, hitY + hitH / 2);
                            game.onEvent(1);
                            deviceInfo.setClip(9, 0, 161, 90);
                        hitCount++;
                        game.updater.settings.level += 10;
                    }
                        // Returns at the first matching missile, so one obstacle consumes at most
                        // one missile.
                        return false;
}
                }
                int screenX = 88 + cellX * 10 / z;
                int screenY = 46 + cellY * 10 / z;
                int boxW = cellW * 10 / z;
                int boxH = cellH * 10 / z;
                if(kind == 1) {
                    if(z >= 10 * 4) {
                        images.drawCachedAnchored("de40", deviceInfo, screenX + boxW / 2, screenY + boxH / 2);
                    } else {
                        images.drawCachedAnchored("de" + z, deviceInfo, screenX + boxW / 2, screenY + boxH / 2);
                    }
                    // At the nearest depth z = 10, the scale is 1, and a block hits the ship when
                    // their centres are closer than half the summed sizes on both axes.
                    if(z == 10
&& Math.abs(screenX + boxW / 2 - aimX) < (boxW + hitBoxes[aimShape][0]) / 2
&& Math.abs(screenY + boxH / 2 - aimY) < (boxH + hitBoxes[aimShape][1]) / 2) {
                        hitThisFrame = true;
                        health -= 10;
                    }
                } else {
                    deviceInfo.setColor(208, 144, 80);
                    deviceInfo.fillRect(screenX, screenY, boxW, boxH);
                    deviceInfo.setColor(140, 181, 165);
                    deviceInfo.drawRect(screenX, screenY, boxW, boxH);
                    // Kind 6 always registers a hit when it reaches the ship. It costs 10 if the
                    // ship overlaps the block and 30 otherwise.
                    if(z == 10) {
                        hitThisFrame = true;
                        if(Math.abs(screenX + boxW / 2 - aimX) < (boxW + hitBoxes[aimShape][0]) / 2
    && Math.abs(screenY + boxH / 2 - aimY) < (boxH + hitBoxes[aimShape][1]) / 2) {
                            health -= 10;
                        } else {
                            health -= 10 * 3;
                        }
                    }
                }
            }
            break;
        case 2:
            {
                if(variant < 8) {
                    // Horizontal bar
                    int barY = top + (variant & 3) * 23;
                    int screenX = 88 + left * 10 / z;
                    int screenY = 46 + barY * 10 / z;
                    int barW = 176 * 10 / z;
                    int barH = 23 * 10 / z;
                    deviceInfo.setColor(208, 183, 160);
                    deviceInfo.fillRect(screenX, screenY, barW, barH);
                    // A full-width bar tests only the vertical overlap.
                    if(z == 10 && Math.abs(screenY + barH / 2 - aimY) < (barH + hitBoxes[aimShape][1]) / 2) {
                        hitThisFrame = true;
                        health -= 10 * 3;
                    }
                    break;
                }
                // Vertical bar
                int screenX = 88 + (left + (variant & 3) * 44) * 10 / z;
                int screenY = 46 + top * 10 / z;
                int barW = 44 * 10 / z;
                int barH = 92 * 10 / z;
                deviceInfo.setColor(208, 183, 160);
                deviceInfo.fillRect(screenX, screenY, barW, barH);
                // A full-height bar tests only the horizontal overlap.
                if(z == 10 && Math.abs(screenX + barW / 2 - aimX) < (barW + hitBoxes[aimShape][0]) / 2) {
                    hitThisFrame = true;
                    health -= 10 * 3;
                }
            }
            break;
        case 3:
            {
                if((variant & 2) == 0) {
                    // Wide horizontal slab
                    int slabY = top + (variant & 1) * 23;
                    int screenX = 88 + left * 10 / z;
                    int screenY = 46 + slabY * 10 / z;
                    int slabW = 176 * 10 / z;
                    int slabH = 69 * 10 / z;
                    deviceInfo.setColor(107, 107, 165);
                    deviceInfo.fillRect(screenX, screenY, slabW, slabH);
                    if(z == 10 && Math.abs(screenY + slabH / 2 - aimY) < (slabH + hitBoxes[aimShape][1]) / 2) {
                        hitThisFrame = true;
                        health -= 10 * 3;
                    }
                    break;
                }
                // Wide vertical slab
                int screenX = 88 + (left + (variant & 1) * 44) * 10 / z;
                int screenY = 46 + top * 10 / z;
                int slabW = 132 * 10 / z;
                int slabH = 92 * 10 / z;
                deviceInfo.setColor(107, 107, 165);
                deviceInfo.fillRect(screenX, screenY, slabW, slabH);
                if(z == 10 && Math.abs(screenX + slabW / 2 - aimX) < (slabW + hitBoxes[aimShape][0]) / 2) {
                    hitThisFrame = true;
                    health -= 10 * 3;
                }
            }
            break;
        case 4:
            {
                if((variant & 2) == 0) {
                    // Walls with a vertical gap
                    int gapW = 44;
                    int gapH = 92;
                    // The gap is column 1 or 2. The walls fill the other columns, one on one side
                    // and two on the other.
                    int screenX = 88 + (left + ((variant & 1) + 1) * gapW) * 10 / z;
                    int screenY = 46 + top * 10 / z;
                    int cellW = gapW * 10 / z;
                    int cellH = gapH * 10 / z;
                    deviceInfo.setColor(140, 222, 255);
                    if((variant & 1) == 0) {
                        deviceInfo.fillRect(screenX - cellW, screenY, cellW, cellH);
                        deviceInfo.fillRect(screenX + cellW, screenY, cellW * 2, cellH);
                    } else {
                        deviceInfo.fillRect(screenX - 2 * cellW, screenY, cellW * 2, cellH);
                        deviceInfo.fillRect(screenX + cellW, screenY, cellW, cellH);
                    }
                    // A hit occurs when the ship's centre is farther from the gap's centre than
                    // the room left after its width.
                    if(z == 10 && Math.abs(screenX + cellW / 2 - aimX) > (cellW - hitBoxes[aimShape][0]) / 2) {
                        hitThisFrame = true;
                        health -= 10 * 3;
                    }
                    break;
                }
                // Walls with a horizontal gap
                int gapW = 176;
                int gapH = 23;
                int gapY = top + ((variant & 1) + 1) * gapH;
                int screenX = 88 + left * 10 / z;
                int screenY = 46 + gapY * 10 / z;
                int cellW = gapW * 10 / z;
                int cellH = gapH * 10 / z;
                deviceInfo.setColor(140, 222, 255);
                if((variant & 1) == 0) {
                    deviceInfo.fillRect(screenX, screenY - cellH, cellW, cellH);
                    deviceInfo.fillRect(screenX, screenY + cellH, cellW, cellH * 2);
                } else {
                    deviceInfo.fillRect(screenX, screenY - cellH * 2, cellW, cellH * 2);
                    deviceInfo.fillRect(screenX, screenY + cellH, cellW, cellH);
                }
                // Shift binds looser than minus, so the limit is (cellH − hitbox height) >> 1.
                if(z == 10 && Math.abs(screenY + (cellH >> 1) - aimY) > cellH - hitBoxes[aimShape][1] >> 1) {
                    hitThisFrame = true;
                    health -= 10 * 3;
                }
            }
            break;
        case 5:
            {
                // Four quadrants with one left open
                int quadW = 88;
                int quadH = 46;
                int screenX = 88 + left * 10 / z;
                int screenY = 46 + top * 10 / z;
                int cellW = quadW * 10 / z;
                int cellH = quadH * 10 / z;
                deviceInfo.setColor(140, 148, 82);
                for(int quad = 0; quad < 4; quad++) {
                    // Fills three of the four screen quadrants; quadrant variant&3 stays open,
                    // with bit 0 selecting the column and bit 1 the row.
                    if(quad != (variant & 3)) {
                        deviceInfo.fillRect(screenX + (quad & 1) * cellW, screenY + (quad >> 1) * cellH, cellW, cellH);
                    }
                }
                if(z != 10) {
                    break;
                }
                int open = variant & 3;
                // The ship escapes damage only if its centre lies within these ranges around the
                // open quadrant's centre. Otherwise it loses 30.
                if(Math.abs(screenX + (open & 1) * cellW + (cellW >> 1) - aimX) <= cellW - hitBoxes[aimShape][0] >> 1
 && Math.abs(screenY + (open >> 1) * cellH + (cellH >> 1) - aimY) <= cellH + hitBoxes[aimShape][1] >> 1) {
                    break;
                }
                hitThisFrame = true;
                health -= 10 * 3;
            }
            break;
        case 15:
            {
                // Boss shot
                final int cellW = 44;
                final int cellH = 23;
                int cellX = left + (variant & 3) * cellW;
                int cellY = top + (variant >> 2) * cellH;
                int screenX = 88 + cellX * 10 / z;
                int screenY = 46 + cellY * 10 / z;
                // halfW and halfH are half of the projected cell size. The two red bars and the
                // yellow centre form a cross of cell size.
                int halfW = cellW * 5 / z;
                int halfH = cellH * 5 / z;
                deviceInfo.setColor(176, 0, 0);
                deviceInfo.fillRect(screenX + (halfW >> 1), screenY, halfW, halfH << 1);
                deviceInfo.fillRect(screenX, screenY + (halfH >> 1), halfW << 1, halfH);
                deviceInfo.setColor(255, 255, 0);
                deviceInfo.fillRect(screenX + (halfW >> 1), screenY + (halfH >> 1), halfW, halfH);
                if(z == 10 && Math.abs(screenX + halfW - aimX) < halfW + hitBoxes[aimShape][0] / 2
  && Math.abs(screenY + halfH - aimY) < halfH + hitBoxes[aimShape][1] / 2) {
                    hitThisFrame = true;
                    health -= 10;
                }
            }
            break;
        // Unknown kinds draw nothing and are kept.
        default:
            break;
        }
        return true;
    }
/**
 * Draws each live missile as a trail from its last point to its new projected point, and applies
 * damage when one reaches the boss.
 */
public void drawMissiles(Graphics deviceInfo) {
        for(int i = 0; i < 5; i++) {
            if(missiles[i][2] != 0) {
                // The relative depth is 0 on the launch tick; that case is skipped, which also
                // avoids dividing by zero.
                int depth = missiles[i][2] - elapsedTicks;
                if(depth != 0) {
                    int screenX = 88 + missiles[i][0] / depth;
                    int screenY = 46 + missiles[i][1] / depth;
                    deviceInfo.setColor(0xFF0000);
                    deviceInfo.drawLine(screenX, screenY, missiles[i][3] + 1, missiles[i][4]);
                    deviceInfo.drawLine(screenX, screenY, missiles[i][3] - 1, missiles[i][4]);
                    deviceInfo.setColor(0xFFFF00);
                    deviceInfo.drawLine(screenX, screenY, missiles[i][3], missiles[i][4]);
                    missiles[i][3] = screenX;
                    missiles[i][4] = screenY;
                    // Depth 6 is checked because update frees boss-phase missiles at 7. Damage is
                    // 200/(Manhattan distance+1), from 200 when dead centre to 33 at distance 5,
                    // and the same amount is added to game.updater.settings.level.
                    if(bossActive && depth == 6) {
                        int distance = Math.abs(bossX - screenX) + Math.abs(bossY - screenY);
                        if(distance <= 5) {
                            game.updater.settings.level += 200 / (distance + 1);
                            bossHp -= 200 / (distance + 1);
                            // Only the boss phase can switch to rage, so this triggers once per
                            // stage.
                            if(phase == PHASE_BOSS && bossHp < enrageHp) {
                                phase = PHASE_RAGE;
                                phaseChangePending = true;
                            }
                            bulletHit = true;
                            if(bossHp < 0) {
                                bossHp = 0;
                            }
                        }
                    }
                }
            }
        }
    }
/**
 * Uses the first free slot. If all five are busy, the shot is dropped.
 */
public void fireMissile() {
        try {
            for(int i = 0; i < 5; i++) {
                if(missiles[i][2] == 0) {
                    missiles[i][0] = aimX - 88;
                    missiles[i][1] = aimY - 46;
                    // Stamping with the current elapsedTicks gives a relative depth of 0, which
                    // update then advances.
                    missiles[i][2] = elapsedTicks;
                    missiles[i][3] = aimX;
                    missiles[i][4] = aimY;
                    game.onEvent(0);
                    return;
                }
            }
        } catch(Exception e) {
            System.out.println("shoot():" + e.getMessage());
        }
    }
/**
 * Applies any pending input as one move, then clears the direction.
 */
public void resetInput() {
        if(!noInput) {
            moveAim();
        }
        inputDx = 0;
        inputDy = 0;
    }
/**
 * True steers right and false left; the step is 3, giving 15 pixels per move.
 */
public void setHorizontalInput(boolean flag) {
        inputDx = flag ? 3 : -3;
        noInput = false;
    }
/**
 * True steers down and false up; one unit is 8 pixels per move.
 */
public void setVerticalInput(boolean flag) {
        inputDy = flag ? 1 : -1;
        noInput = false;
    }

}
