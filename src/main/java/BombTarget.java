/*
 * Runs one target that scrolls with the map, fires projectiles on a frame timer and plays blast
 * animations as its health falls, and offers a static helper that repaints a PNG palette. The
 * BattleScreen constructor, then init, must run before update or paint: init sets level stats and
 * makes two BulletPattern shells (mode 0) or two ChaseBomb rockets (mode 1). firing and health are
 * public and only read here, except that update clears firing after destruction. Each update
 * scrolls, launches at most one projectile, advances projectiles and sprites, then picks the blast
 * from getState. After release, update and paint must not be called.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BombTarget {
    private int posX;
    private int posY;
    private byte mode;
    public Sprite2 mainSprite;
    private Sprite2 blastSprite;
    public int maxHealth;
    public int health;
    public int shotInterval;
    private int baseDamage;
    public int range;
    public ChaseBomb[] rockets;
    public int fireInterval;
    /**
     * Frames counted while firing; once it reaches fireInterval (40 after init) a launch is tried,
     * and only a launch resets it, so with both projectiles in flight it stays at 40 or more and
     * the next free slot fires at once.
     */
    private int fireCounter;
    /**
     * This class never sets it to true; update sets it false after the destroyed blast has run for
     * 21 frames.
     */
    public boolean firing;
    public BulletPattern[] shells;
    private int blastTimer;
    /**
     * Landing points for mode-0 shells; update picks one of the three at random per launch.
     */
    private int[][] dropPositions;
    private BattleScreen canvas;

    /**
     * Keeps the screen because mode-1 launches scan canvas.units for side-1 targets.
     */
    public BombTarget(BattleScreen canvas) {
        this.dropPositions = new int[][]{
                {64, 160},
                {120, 160},
                {200, 160}
        };
        this.canvas = null;
        this.canvas = canvas;
    }

    /**
     * Level 1, 2 or 3 sets health 1200, 1800 or 2500, damage 10, 20 or 30 and range 150, 250 or
     * 350; any other level leaves these fields as they were. A mode other than 0 or 1 creates no
     * projectiles.
     */
    public final void init(int x, int y, byte mode, int level) {
        if (level == 1) {
            this.maxHealth = 1200;
            this.health = 1200;
            this.shotInterval = 40;
            this.baseDamage = 10;
            this.range = 150;
        } else if (level == 2) {
            this.maxHealth = 1800;
            this.health = 1800;
            this.shotInterval = 40;
            this.baseDamage = 20;
            this.range = 250;
        } else if (level == 3) {
            this.maxHealth = 2500;
            this.health = 2500;
            this.shotInterval = 40;
            this.baseDamage = 30;
            this.range = 350;
        }

        this.fireInterval = 40;
        this.posX = x;
        this.posY = y;
        this.mode = mode;
        // Sprites are loaded afresh on every init call, and the blast sprite gets no sequence
        // until update first sees damage.
        this.mainSprite = new Sprite2("/spritex/GuSiTaFu.sprite", "/spritex/GuSiTaFu.png");
        this.mainSprite.setSequence(0);
        this.mainSprite.setMirror(1, 0);
        this.mainSprite.setFrame(0);
        this.mainSprite.setPosition(this.posX, this.posY);
        this.mainSprite.setActive(true);
        if (this.mode == 0) {
            this.shells = new BulletPattern[2];

            for (int i = 0; i < this.shells.length; ++i) {
                this.shells[i] = new BulletPattern();
            }
        } else if (this.mode == 1) {
            this.rockets = new ChaseBomb[2];

            for (int i = 0; i < this.rockets.length; ++i) {
                this.rockets[i] = new ChaseBomb();
                this.rockets[i].load();
            }
        }

        this.blastSprite = new Sprite2("/spritex/BaoZha.sprite", "/spritex/BaoZha.png");
    }

    /**
     * Adds GameUtil.randomInt(10) to the level's base damage, so a level-2 target yields 20 plus
     * that roll.
     */
    public final int rollDamage() {
        return GameUtil.randomInt(10) + this.baseDamage;
    }

    public final void paintShells(Graphics g) {
        if (this.mode == 0 && this.shells != null) {
            for (int i = 0; i < this.shells.length; ++i) {
                if (this.shells[i].active) {
                    this.shells[i].paint(g);
                }
            }

        }
    }

    /**
     * index must be a valid rocket slot (0 or 1 after init); in mode 0 rockets is null and nothing
     * is drawn.
     */
    public final void paintRocket(Graphics g, int index) {
        if (this.rockets != null && this.rockets[index].active) {
            this.rockets[index].render(g);
        }
    }

    /**
     * Both modes draw the main sprite only while visible; the blast is drawn after it, on top, and
     * only while the main sprite is still visible.
     */
    public final void paint(Graphics g) {
        if (this.mode == 0) {
            if (this.mainSprite.visible) {
                this.mainSprite.paint(g);
            }
        } else if (this.mode == 1 && this.mainSprite.visible) {
            this.mainSprite.paint(g);
        }

        if (this.mainSprite.visible && this.blastSprite.visible) {
            this.blastSprite.paint(g);
        }

    }

    public final void update() {
        // The target, its sprite and the blast shift by the same GameConfig.scrollDx/scrollDy amounts,
        // so they stay aligned.
        if (GameConfig.scrollDx != 0 || GameConfig.scrollDy != 0) {
            this.posX += GameConfig.scrollDx;
            this.posY += GameConfig.scrollDy;
            this.mainSprite.moveBy(GameConfig.scrollDx, GameConfig.scrollDy);
            if (this.blastSprite != null) {
                this.blastSprite.moveBy(GameConfig.scrollDx, GameConfig.scrollDy);
            }
        }

        if (this.mode == 0) {
            if (this.firing) {
                ++this.fireCounter;
                // Example: the counter hits 40 on the 40th firing frame after the last launch, and
                // a launch happens only if a shell is inactive.
                if (this.fireCounter >= this.fireInterval) {
                    byte dropIndex = (byte) GameUtil.randomInt(this.dropPositions.length);

                    for (int i = 0; i < this.shells.length; ++i) {
                        if (!this.shells[i].active) {
                            // A shell starts at the horizontal centre of the sprite's top edge and
                            // is aimed at the chosen drop point.
                            this.shells[i].fire(this.posX + this.mainSprite.getWidth(0) / 2, this.posY);
                            this.shells[i].setTarget(this.dropPositions[dropIndex][0], this.dropPositions[dropIndex][1]);
                            this.shells[i].initArc(this.dropPositions[dropIndex][0], this.dropPositions[dropIndex][1], 0, 0, 360, 8, 1, GameConfig.tileWidth * 3 / 4);
                            // Restarting the sprite from frame 0 replays its firing animation for
                            // each launch.
                            this.mainSprite.restart();
                            this.mainSprite.frameIndex = 0;
                            this.fireCounter = 0;
                            break;
                        }
                    }
                }
            }

            for (int i = 0; i < this.shells.length; ++i) {
                if (this.shells[i].active) {
                    this.shells[i].update();
                }
            }
            if (this.mainSprite.visible) {
                this.mainSprite.advance();
            }
        } else if (this.mode == 1) {
            if (this.firing) {
                ++this.fireCounter;
                if (this.fireCounter >= this.fireInterval) {
                    for (int i = 0; i < this.rockets.length; ++i) {
                        if (!this.rockets[i].active) {
                            // setTarget gets the launcher's bottom centre; the aim point is passed
                            // to spawn below.
                            this.rockets[i].setTarget(this.posX + this.mainSprite.getWidth(0) / 2,
                                    this.posY + this.mainSprite.getHeight(0));
                            int roll = GameUtil.randomInt(100);
                            int pick = GameUtil.randomInt(2);
                            // allyCount is reset before each launch, so allyX/allyY hold
                            // only the side-1 units found this time. The buffers must have room
                            // for every such unit.
                            GameConfig.allyCount = 0;

                            // collect the positions of the active units on side 1
                            for (int j = 0; j < this.canvas.units.length; ++j) {
                                if (this.canvas.units[j] != null && this.canvas.units[j].active && this.canvas.units[j].aiType == 1) {
                                    GameConfig.allyX[GameConfig.allyCount] = this.canvas.units[j].x;
                                    GameConfig.allyY[GameConfig.allyCount] = this.canvas.units[j].y;
                                    ++GameConfig.allyCount;
                                }
                            }

                            // The aim depends on the units found. With none, the rocket goes to
                            // playerX/playerY. With one, it goes there when roll <= 60,
                            // otherwise to that unit. With two, it goes there when roll <= 80,
                            // otherwise to the unit chosen by pick.
                            if (GameConfig.allyCount == 0) {
                                this.rockets[i].spawn(GameConfig.playerX, GameConfig.playerY, 32, 32);
                            } else if (GameConfig.allyCount == 1) {
                                if (roll <= 60) {
                                    this.rockets[i].spawn(GameConfig.playerX, GameConfig.playerY, 32, 32);
                                } else {
                                    this.rockets[i].spawn(GameConfig.allyX[0], GameConfig.allyY[0], 32, 32);
                                }
                            } else if (GameConfig.allyCount == 2) {
                                if (roll <= 80) {
                                    this.rockets[i].spawn(GameConfig.playerX, GameConfig.playerY, 32, 32);
                                } else {
                                    this.rockets[i].spawn(GameConfig.allyX[pick], GameConfig.allyY[pick], 32, 32);
                                }
                            }

                            // If three or more side-1 units are found no branch spawns, yet these
                            // lines still run, so the slot stays free and the counter restarts.
                            this.mainSprite.restart();
                            this.mainSprite.frameIndex = 0;
                            this.fireCounter = 0;
                            break;
                        }
                    }
                }
            }

            // Rockets in flight keep moving whether or not the target is still firing.
            for (int i = 0; i < this.rockets.length; ++i) {
                if (this.rockets[i].active) {
                    this.rockets[i].update();
                }
            }
            if (this.mainSprite.visible) {
                this.mainSprite.advance();
            }
        }

        // All blast handling stops once the main sprite is hidden, so the blast vanishes together
        // with the target.
        if (this.mainSprite.visible) {
            if (this.getState() == 1) {
                // Checking the current sequence makes the setup run once on entering a state
                // instead of restarting the animation every frame.
                if (this.blastSprite.getSequence() != 4) {
                    this.blastSprite.setSequence(4);
                    this.blastSprite.setMirror(-1, 0);
                    this.blastSprite.setFrame(0);
                    this.blastSprite.setPosition(this.posX + 20, this.posY + 8);
                    this.blastSprite.restart();
                    this.blastSprite.setActive(true);
                }
            } else if (this.getState() == 2) {
                if (this.blastSprite.getSequence() != 5) {
                    this.blastSprite.setSequence(5);
                    this.blastSprite.setMirror(-1, 0);
                    this.blastSprite.setFrame(0);
                    this.blastSprite.setPosition(this.posX - 10, this.posY + 8);
                    this.blastSprite.restart();
                    this.blastSprite.setActive(true);
                }

                // blastTimer counts frames in the destroyed state; on the 21st it exceeds 20 and
                // the target is hidden and stops firing.
                ++this.blastTimer;
                if (this.blastTimer > 20) {
                    this.blastTimer = 0;
                    this.mainSprite.visible = false;
                    this.firing = false;
                }
            }

            if (this.blastSprite != null && this.blastSprite.visible) {
                this.blastSprite.advance();
            }
        }

    }

    // 1 = damaged (at most 20% health left), 2 = destroyed, 0 = intact
    private byte getState() {
        // Example with maxHealth 1200: the limit is 1200 * 20 / 100 = 240, so health 240 gives 1,
        // 241 gives 0, and 0 or below gives 2.
        return this.health > 0 && this.health <= this.maxHealth * 20 / 100 ? (byte) 1 : (byte) (this.health <= 0 ? 2 : 0);
    }

    /**
     * Rocket slots are released only while active, shells whenever present; either way both arrays
     * end up null.
     */
    public final void release() {
        if (this.mainSprite != null) {
            this.mainSprite.release();
            this.mainSprite = null;
        }

        if (this.blastSprite != null) {
            this.blastSprite.release();
            this.blastSprite = null;
        }

        if (this.rockets != null) {
            for (int i = 0; i < this.rockets.length; ++i) {
                if (this.rockets[i].active) {
                    this.rockets[i].release();
                    this.rockets[i] = null;
                }
            }

            this.rockets = null;
        }

        if (this.shells != null) {
            for (int i = 0; i < this.shells.length; ++i) {
                if (this.shells[i] != null) {
                    this.shells[i].release();
                    this.shells[i] = null;
                }
            }

            this.shells = null;
        }

        if (this.dropPositions != null) {
            this.dropPositions = null;
        }

    }

    /**
     * Leaves canvas and dropPositions null, so firing in mode 0 or 1 needs the other constructor.
     */
    public BombTarget() {
    }

    // Replaces the PLTE chunk data of a PNG with the given palette and rewrites the chunk CRC
    public static Image buildPng(byte[] png, byte[] palette) {
        // chunkInfo holds the palette data offset, the offset of its CRC field and the number of
        // three-byte palette entries.
        int[] chunkInfo = new int[3];
        // Scanning starts at 8, just past the PNG signature; png must contain a palette chunk,
        // since the loop stops only on a match.
        int offset = 8;

        int length;
        // Each step skips the 4-byte length, the 4-byte type, the data and the 4-byte CRC: a
        // 13-byte chunk at offset 8 moves the scan to 8 + 13 + 12 = 33.
        for (; (png[offset + 4] != 80 || png[offset + 5] != 76 || png[offset + 6] != 84 || png[offset + 7] != 69);
                offset = readInt(png, offset) + 8 + 4 + offset) {
            ;
        }

        length = readInt(png, offset);
        // A 48-byte palette chunk gives 16 entries, and palette must supply at least 48 bytes; png
        // is changed in place.
        chunkInfo[2] = length / 3;
        chunkInfo[0] = offset + 8;
        chunkInfo[1] = offset + 8 + length;

        for (offset = 0; offset < chunkInfo[2] * 3; ++offset) {
            png[chunkInfo[0] + offset] = palette[offset];
        }

        int crc = -1;
        // Builds the usual 256-entry lookup table for the CRC-32 that PNG chunks carry.
        int[] crcTable = new int[256];

        int current;
        for (length = 0; length < 256; ++length) {
            int value = length;

            for (int bit = 0; bit < 8; ++bit) {
                if ((value & 1) == 1) {
                    value = -306674912 ^ value >>> 1;
                } else {
                    value >>>= 1;
                }
            }

            crcTable[length] = value;
        }

        // the CRC covers the chunk type and the chunk data
        for (offset = chunkInfo[0] - 4; offset < chunkInfo[2] * 3 + 4 + (chunkInfo[0] - 4); ++offset) {
            current = png[offset] & 255;
            crc = crc >>> 8 ^ crcTable[(crc ^ current) & 255];
        }

        // The CRC is inverted at the end, as PNG requires, and stored big-endian right after the
        // data.
        current = ~crc;
        png[chunkInfo[1]] = (byte) (current >>> 24);
        png[chunkInfo[1] + 1] = (byte) (current >> 16);
        png[chunkInfo[1] + 2] = (byte) (current >> 8);
        png[chunkInfo[1] + 3] = (byte) current;
        return Image.createImage(png, 0, png.length);
    }

    // Reads a big-endian 32-bit integer
    private static int readInt(byte[] data, int offset) {
        // Example: bytes 00 00 00 0D give 13; masking each byte with 255 keeps negative bytes from
        // sign-extending.
        return 0 | (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
    }
}
