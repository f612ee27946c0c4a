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
    Random random = new java.util.Random();
    // Ship hitbox size per aimShape: [width, height]
    int[][] hitBoxes = {{-7, -7}, {15, 15}, {19, 12}, {20, 10}, {19, 12}, {15, 15}, {10, 20}};
    // Target aimShape for each input direction, indexed by inputDx + inputDy + 4
    int[] stateTable = {1, 0, 1, 3, 3, 3, 5, 6, 5};
    public int enemyCount;
public int hitCount;
    int[] spawnQueue = new int[10];
    int[][] missiles = new int[5][5];
    int frameCount = 0;
    int[] particles = new int[32];
    int[] particleDepths = new int[32];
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
public int health = 100; boolean hitThisFrame = false;
    boolean bossActive = false;
    // 0=normal, 1=warning/boss approach, 3=boss fight, 4=boss rage
    public int phase = 0;
    int spawnRange; int spawnBase;
    int spawnInterval = 7;
    int difficulty = 1;
    public int bossHp; public int enrageHp;
    
    public String spriteName;
    int shotCycle;
    // Boss position on screen; its sprite is drawn at this point plus spriteOffsets[level]
    int star3X;
    int star3Y;
    int bossVelX;
    int bossVelY;
    int bossSpeed = 2;
    int bossMoveTimer; int level;
    boolean bulletHit = false;
    // Per-level render offset: [level][x_off, y_off]
    int[][] spriteOffsets = {{-4, 0}, {-1, -12}, {0, -4}, {10, -6}, {-1, 0}, {0, 9}, {0, -10}, {0, 0}, {0, 9}};
    boolean phaseChangePending;

    
public BossStage(PhantomEagle g) {
        enemyCount = 0;
        hitCount = 0;
        phaseChangePending = false;
        game = g;
    }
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
        phase = 0;
        difficulty = stageDifficulty;
        bossSpeed = 2;
        if(stageDifficulty + stageLevel >= 9) {
            bossSpeed = 5;
        }
        scrollSpeed = 5;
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
        star3X = CENTER_X;
        star3Y = CENTER_Y;
        bossVelX = 0;
        bossVelY = 0;
        bossMoveTimer = 0;
        bulletHit = false;
        bossActive = false;
        noInput = true;
        enemyCount = 0;
        hitCount = 0;
        phaseChangePending = false;
        for(i = 0; i < 32; i++) {
            particles[i] = Math.abs(random.nextInt() % 256) + (Math.abs(random.nextInt() % 256) << 8);
            particleDepths[i] = Math.abs(random.nextInt() % 248) + 8;
        }
    }
public void moveAim() {
        aimX += inputDx * 5;
        aimY += inputDy * 8;
        // Clamp aiming cursor to within the play area
        if(aimX < 21) { aimX = 21; }
        if(aimX > 154) { aimX = 154; }
        if(aimY < 11) { aimY = 11; }
        if(aimY > 75) { aimY = 75; }
        int i = inputDx + inputDy + 4;
        if(stateTable[i] != aimShape) {
            aimShape += stateTable[i] > aimShape ? 1 : -1;
        }
        noInput = true;
    }
    // Advances the stage by one tick: scrolling, missiles, boss movement, spawning and phase changes.
public void update() {
        elapsedTicks += scrollSpeed;
        frameCount++;
        moveAim();
        int i, zProxy;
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
                bossVelX = random.nextInt() % 4;
                bossVelY = random.nextInt() % 2;
                bossMoveTimer = Math.abs(random.nextInt() % 16) + 5;
            }
            bossMoveTimer--;
            star3X += bossVelX;
            star3Y += bossVelY;
            if(star3X < 78 || star3X >= 98) {
                bossVelX = -bossVelX;
                star3X += bossVelX;
            }
            if(star3Y < 41 || star3Y >= 51) {
                bossVelY = -bossVelY;
                star3Y += bossVelY;
            }
            if(elapsedTicks % 10 == 0) {
                System.arraycopy(spawnQueue, 1, spawnQueue, 0, 9);
                if(elapsedTicks / 10 % 2 == 0 && shotCycle == 10) {
                    zProxy = 240;
                    spawnQueue[9] = zProxy + aimX / 44 + aimY / 23 * 4;
                } else {
                    spawnQueue[9] = 0;
                }
            }
        } else if(elapsedTicks % 10 == 0) {
            System.arraycopy(spawnQueue, 1, spawnQueue, 0, 9);
            zProxy = 0;
            spawnQueue[9] = zProxy;
            if(phase == 0) {
                if(elapsedTicks / 10 % 7 == 0) {
                    spawnQueue[9] = Math.abs(random.nextInt() % spawnRange) + spawnBase;
                } else if(elapsedTicks / 10 % spawnInterval == 0) {
                    spawnQueue[9] = Math.abs(random.nextInt() % 16) + 16;
                    enemyCount++;
                }
            }
        }
        if(elapsedTicks == 1200) {
            phase = 1;
            star3X = CENTER_X;
            star3Y = CENTER_Y;
        }
        if(phase == 1 && elapsedTicks > 1300) {
            phase = 3;
            phaseChangePending = true;
        }
        if(phaseChangePending && elapsedTicks % 10 == 0) {
            switch(phase) {
            case 3: scrollSpeed = bossSpeed;
            bossActive = true;
            phase = 3;
            elapsedTicks = 1300;
                break;
            case 4: scrollSpeed = scrollSpeed != 2 ? 10 : 5;
                break;
            default:
                break;
            }
            phaseChangePending = false;
        }
    }
public boolean renderBoss(Graphics deviceInfo, ImageCache images) {
        star3Y += 5;
        images.drawCachedAnchored(spriteName, deviceInfo, star3X + spriteOffsets[level][0], star3Y + spriteOffsets[level][1]);
        for(int i2 = 0; i2 < 4; i2++) {
            images.drawCachedAnchored("hit", deviceInfo, star3X + random.nextInt() % 20, star3Y + random.nextInt() % 15);
        }
        images.drawCachedAnchored("st" + aimShape + (frameCount & 1), deviceInfo, aimX, aimY);
        drawParticles(deviceInfo);
        return star3Y > 120;
    }
public void drawSpriteImage(Graphics deviceInfo, String s) {
        int x = star3X + spriteOffsets[level][0];
        int y = star3Y + spriteOffsets[level][1] + 20;
        deviceInfo.setClip(9, 17, 161, 90);
        try {
            deviceInfo.drawImage(Image.createImage("/images/" + s + ".png"), x, y, 3);
        } catch(Exception exception) {
        }
    }
public void drawTarget(Graphics deviceInfo, ImageCache images) {
        int x = 88;
        int y = 66;
        int dif = spriteOffsets[level][0];
        int dif2 = spriteOffsets[level][1];
        images.drawCachedAnchored(spriteName, deviceInfo, x + dif, y + dif2);
        deviceInfo.setColor(18688);
        deviceInfo.setColor(shadeLevels[0], 32, 32);
        deviceInfo.fillRect(x - 2, y - 2, 4, 4);
        deviceInfo.setColor(0xAAAAAA);
        deviceInfo.drawLine(x, y, x + 13, y - 13);
        deviceInfo.drawLine(x + 13, y - 13, x + 20, y - 13);
        deviceInfo.setColor(0xFF0000);
        deviceInfo.drawString("目标", x + 20 + 5, y - 15 - 5, 0);
    }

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
public void drawParticles(Graphics deviceInfo) {
        int[] colours = new int[]{0xFFFF00, 0xFF0000, 0x00FF00, 0x0000FF};
        for(int i = 0; i < 32; i++) {
            int screenX = ((particles[i] & 0xFF) - 127) * 88;
            int screenY = (((particles[i] & 0xFF00) >> 8) - 127) * 46;
            int depth = particleDepths[i] & 0xFF;
            int px = CENTER_X + screenX / depth;
            int py = CENTER_Y + 14 + screenY / depth;
            deviceInfo.setColor(colours[i & 3]);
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
public void render(Graphics deviceInfo, ImageCache images) {
        int depthBase = 10 - elapsedTicks % 10;
        int enemyPhase1 = 90;
        hitThisFrame = false;
        drawParticles(deviceInfo);
        if(bossActive) {
            int rX = star3X + spriteOffsets[level][0];
            int rY = star3Y + spriteOffsets[level][1];
            if(bulletHit) {
                images.drawCachedAnchored(spriteName + "b", deviceInfo, rX, rY);
                images.drawCachedAnchored("hit", deviceInfo, star3X, star3Y);
                game.onEvent(1);
                bulletHit = false;
            } else {
                if(phase == 4) {
                    images.drawCachedAnchored(spriteName + ((frameCount & 1) != 0 ? "" : "b"), deviceInfo, rX, rY);
                } else {
                    images.drawCachedAnchored(spriteName, deviceInfo, rX, rY);
                }
                deviceInfo.setColor(shadeLevels[elapsedTicks & 7], 32, 32);
                deviceInfo.fillRect(star3X - 2, star3Y - 2, 4, 4);
            }
            int cX = 88 + (aimX - 88) / 6;
            int cY = 46 + (aimY - 46) / 6;
            deviceInfo.setColor(0, 104, 0);
            deviceInfo.drawLine(cX, 0, cX, 92);
            deviceInfo.drawLine(0, cY, 0 + 176, cY);
            
            if(elapsedTicks < 1320) {
                deviceInfo.setClip(0, 0, 176, 180);
                deviceInfo.setColor(0xAAAAAA);
                deviceInfo.drawLine(star3X, star3Y, star3X + 13, star3Y - 13);
                deviceInfo.drawLine(star3X + 13, star3Y - 13, star3X + 20, star3Y - 13);
                deviceInfo.setColor(0xFF0000);
                deviceInfo.drawString("目标", star3X + 20 + 5, star3Y - 15 - 5, 0);
                deviceInfo.setClip(9, 0, 161, 90);
            }
        }
        while(enemyPhase1 >= 0) {
            switch(phase) {
            case 0:
                break;
            case 1: deviceInfo.setColor(0xFF0000);
                if(enemyPhase1 == 0) {
                    deviceInfo.drawString("警告！", CENTER_X, CENTER_Y - 10, 65);
                }
                if(elapsedTicks - 1300 + enemyPhase1 >= 0) {
                System.out.println("nLoc:" + elapsedTicks);
                    enemyPhase1 -= 10;
                    continue;
                }
                break;
            default: enemyPhase1 -= 10;
                continue;
            }
            int halfW = 880 / (depthBase + enemyPhase1);
            int halfH = 460 / (depthBase + enemyPhase1);
            deviceInfo.setColor(0, 143, 104);
            deviceInfo.drawLine(88 - halfW, 46 - halfH, 88 - halfW, 46 + halfH - 1);
            deviceInfo.drawLine(88 + halfW, 46 - halfH, 88 + halfW, 46 + halfH - 1);
            enemyPhase1 -= 10;
        }
        drawMissiles(deviceInfo);
        for(enemyPhase1 = 90; enemyPhase1 >= 0; enemyPhase1 -= 10) {
            if(!drawEnemy(deviceInfo, images, spawnQueue[enemyPhase1 / 10], enemyPhase1 + depthBase)) {
                spawnQueue[enemyPhase1 / 10] = 0;
            }
        }
        if(hitThisFrame) {
            images.drawCachedAnchored("hit", deviceInfo, aimX, aimY);
            game.onEvent(1);
            if(game.spareSetting == 1) {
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
        if(spawnRecord == 0 || z < 10) {
            return true;
        }
        int iTmp1 = spawnRecord >> 4;
        int iTmp2 = spawnRecord & 15;
        int iTmp3 = -(88);
        int currLevel = -(46);
        switch(iTmp1) {
        case 6:
            {
                // Back wall, then falls through to draw a block like kind 1
                int wallX = 88 + iTmp3 * 10 / z;
                int wallY = 46 + currLevel * 10 / z;
                int wallW = 1760 / z;
                int wallH = 920 / z;
                deviceInfo.setColor(143, 144, 80);
                deviceInfo.fillRect(wallX, wallY, wallW, wallH);
            }
        case 1:
            {
                int cellW = 44;
                int cellH = 23;
                int colTmp2 = iTmp3 + (iTmp2 & 3) * cellW;
                int rowTmp1 = currLevel + (iTmp2 >> 2) * cellH;
                // A missile at this depth inside the cell destroys the obstacle
                for(int slot = 0; slot < 5; slot++) {
                    if(missiles[slot][2] != 0
&& missiles[slot][2] - elapsedTicks== z / 10
&& colTmp2 <= missiles[slot][0]
&& colTmp2 + cellW >= missiles[slot][0]
&& rowTmp1 <= missiles[slot][1]
&& rowTmp1 + cellH >= missiles[slot][1]) {
                        missiles[slot][2] = 0;
                        if(iTmp1 == 1) {
                            int wx = 88 + colTmp2 * 10 / z;
                            int wy = 46 + rowTmp1 * 10 / z;
                            int wwidth = cellW * 10 / z;
                            int w = cellH * 10 / z;
                            deviceInfo.clipRect(wx, wy, wwidth, w);
                            images.drawCachedAnchored("hit1", deviceInfo, wx + wwidth / 2, wy + w / 2);
                            game.onEvent(1);
                            deviceInfo.setClip(9, 0, 161, 90);
                        hitCount++;
                        game.updater.settings.level += 10;
                    }
                        return false;
}
                }
                int screenX = 88 + colTmp2 * 10 / z;
                int screenY = 46 + rowTmp1 * 10 / z;
                int boxW = cellW * 10 / z;
                int boxH = cellH * 10 / z;
                if(iTmp1 == 1) {
                    if(z >= 10 * 4) {
                        images.drawCachedAnchored("de40", deviceInfo, screenX + boxW / 2, screenY + boxH / 2);
                    } else {
                        images.drawCachedAnchored("de" + z, deviceInfo, screenX + boxW / 2, screenY + boxH / 2);
                    }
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
                if(iTmp2 < 8) {
                    // Horizontal bar
                    int barY = currLevel + (iTmp2 & 3) * 23;
                    int screenX = 88 + iTmp3 * 10 / z;
                    int screenY = 46 + barY * 10 / z;
                    int barW = 176 * 10 / z;
                    int barH = 23 * 10 / z;
                    deviceInfo.setColor(208, 183, 160);
                    deviceInfo.fillRect(screenX, screenY, barW, barH);
                    if(z == 10 && Math.abs(screenY + barH / 2 - aimY) < (barH + hitBoxes[aimShape][1]) / 2) {
                        hitThisFrame = true;
                        health -= 10 * 3;
                    }
                    break;
                }
                // Vertical bar
                int screenX = 88 + (iTmp3 + (iTmp2 & 3) * 44) * 10 / z;
                int screenY = 46 + currLevel * 10 / z;
                int barW = 44 * 10 / z;
                int barH = 92 * 10 / z;
                deviceInfo.setColor(208, 183, 160);
                deviceInfo.fillRect(screenX, screenY, barW, barH);
                if(z == 10 && Math.abs(screenX + barW / 2 - aimX) < (barW + hitBoxes[aimShape][0]) / 2) {
                    hitThisFrame = true;
                    health -= 10 * 3;
                }
            }
            break;
        case 3:
            {
                if((iTmp2 & 2) == 0) {
                    // Wide horizontal slab
                    int slabY = currLevel + (iTmp2 & 1) * 23;
                    int screenX = 88 + iTmp3 * 10 / z;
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
                int screenX = 88 + (iTmp3 + (iTmp2 & 1) * 44) * 10 / z;
                int screenY = 46 + currLevel * 10 / z;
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
                if((iTmp2 & 2) == 0) {
                    // Walls with a vertical gap
                    int gapW = 44;
                    int gapH = 92;
                    int screenX = 88 + (iTmp3 + ((iTmp2 & 1) + 1) * gapW) * 10 / z;
                    int screenY = 46 + currLevel * 10 / z;
                    int cellW = gapW * 10 / z;
                    int cellH = gapH * 10 / z;
                    deviceInfo.setColor(140, 222, 255);
                    if((iTmp2 & 1) == 0) {
                        deviceInfo.fillRect(screenX - cellW, screenY, cellW, cellH);
                        deviceInfo.fillRect(screenX + cellW, screenY, cellW * 2, cellH);
                    } else {
                        deviceInfo.fillRect(screenX - 2 * cellW, screenY, cellW * 2, cellH);
                        deviceInfo.fillRect(screenX + cellW, screenY, cellW, cellH);
                    }
                    if(z == 10 && Math.abs(screenX + cellW / 2 - aimX) > (cellW - hitBoxes[aimShape][0]) / 2) {
                        hitThisFrame = true;
                        health -= 10 * 3;
                    }
                    break;
                }
                // Walls with a horizontal gap
                int gapW = 176;
                int gapH = 23;
                int gapY = currLevel + ((iTmp2 & 1) + 1) * gapH;
                int screenX = 88 + iTmp3 * 10 / z;
                int screenY = 46 + gapY * 10 / z;
                int cellW = gapW * 10 / z;
                int cellH = gapH * 10 / z;
                deviceInfo.setColor(140, 222, 255);
                if((iTmp2 & 1) == 0) {
                    deviceInfo.fillRect(screenX, screenY - cellH, cellW, cellH);
                    deviceInfo.fillRect(screenX, screenY + cellH, cellW, cellH * 2);
                } else {
                    deviceInfo.fillRect(screenX, screenY - cellH * 2, cellW, cellH * 2);
                    deviceInfo.fillRect(screenX, screenY + cellH, cellW, cellH);
                }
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
                int screenX = 88 + iTmp3 * 10 / z;
                int screenY = 46 + currLevel * 10 / z;
                int cellW = quadW * 10 / z;
                int cellH = quadH * 10 / z;
                deviceInfo.setColor(140, 148, 82);
                for(int quad = 0; quad < 4; quad++) {
                    if(quad != (iTmp2 & 3)) {
                        deviceInfo.fillRect(screenX + (quad & 1) * cellW, screenY + (quad >> 1) * cellH, cellW, cellH);
                    }
                }
                if(z != 10) {
                    break;
                }
                int open = iTmp2 & 3;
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
                final int i11_ = 44;
                final int i12_ = 23;
                int i18_ = iTmp3 + (iTmp2 & 3) * 44;
                int i19_ = currLevel + (iTmp2 >> 2) * 23;
                int i20_ = 88 + i18_ * 10 / z;
                int i21_ = 46 + i19_ * 10 / z;
                int i22_ = i11_ * 5 / z;
                int i23_ = i12_ * 5 / z;
                deviceInfo.setColor(176, 0, 0);
                deviceInfo.fillRect(i20_ + (i22_ >> 1), i21_, i22_, i23_ << 1);
                deviceInfo.fillRect(i20_, i21_ + (i23_ >> 1), i22_ << 1, i23_);
                deviceInfo.setColor(255, 255, 0);
                deviceInfo.fillRect(i20_ + (i22_ >> 1), i21_ + (i23_ >> 1), i22_, i23_);
                if(z == 10 && Math.abs(i20_ + i22_ - aimX) < i22_ + hitBoxes[aimShape][0] / 2
  && Math.abs(i21_ + i23_ - aimY) < i23_ + hitBoxes[aimShape][1] / 2) {
                    hitThisFrame = true;
                    health -= 10;
                }
            }
            break;
        default:
            break;
        }
        return true;
    }
public void drawMissiles(Graphics deviceInfo) {
        for(int i = 0; i < 5; i++) {
            if(missiles[i][2] != 0) {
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
                    if(bossActive && depth == 6) {
                        int distance = Math.abs(star3X - screenX) + Math.abs(star3Y - screenY);
                        if(distance <= 5) {
                            game.updater.settings.level += 200 / (distance + 1);
                            bossHp -= 200 / (distance + 1);
                            if(phase == 3 && bossHp < enrageHp) {
                                phase = 4;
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
public void fireMissile() {
        try {
            for(int i = 0; i < 5; i++) {
                if(missiles[i][2] == 0) {
                    missiles[i][0] = aimX - 88;
                    missiles[i][1] = aimY - 46;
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
public void resetInput() {
        if(!noInput) {
            moveAim();
        }
        inputDx = 0;
        inputDy = 0;
    }
public void setHorizontalInput(boolean flag) {
        inputDx = flag ? 3 : -3;
        noInput = false;
    }
public void setVerticalInput(boolean flag) {
        inputDy = flag ? 1 : -1;
        noInput = false;
    }

}
