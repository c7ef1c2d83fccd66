import javax.microedition.lcdui.Graphics;

/**
 * The menu pages, one per game state: 3 main menu, 5 item menu, 6 and 7 text pages, 8 mode and
 * save slot choice, 9 the page between missions, 12 the story dialog before a mission and 14 the
 * ranking list. Lists are drawn in the system font; up/down (or 2/8) move, fire (-5, -6, 5)
 * confirms and the right soft key (-7, -11) goes back, all on key release.
 */
public final class MenuScreen2 extends AudioScene {
    // Targets below 0 are the main menu's own actions.
    private static final byte CONTINUE = -2;
    private static final byte EXIT = -3;
    private static final int ROWS = 10;

    private int variant;
    /**
     * Loading step during a staged load (reset to 0 by ItemMenuScene when it ends); then page 8's
     * step (0 mode, 1 slot) or the line of page 12's dialog.
     */
    public int phase = 0;
    private String[] items;
    private byte[] targets;
    private int sel = 0;
    private int pressed = 0;
    private TextPager pager;
    private MenuDialog dialog;
    // Page 12: pairs of speaker (MenuDialog.show's chatMode) and text.
    private String[] lines;

    public MenuScreen2(MainScreen game, int variant) {
        super(game);
        this.variant = variant;
    }

    public final void load() {
        switch (this.variant) {
            case 3:
                if (GameConfig.progressToSave != 0) {
                    setItems(new String[]{"继续游戏", "新游戏", "排行榜", "帮助", "关于", "退出"}, new byte[]{CONTINUE, 8, 13, 6, 7, EXIT});
                } else {
                    setItems(new String[]{"新游戏", "排行榜", "帮助", "关于", "退出"}, new byte[]{8, 13, 6, 7, EXIT});
                }
                // The menu music plays from here until a screen with its own music clears menuMusicOn.
                GameConfig.menuMusicOn = true;
                this.game.updateAudio();
                break;
            case 5:
                setItems(new String[]{"继续"}, new byte[]{10});
                break;
            case 6:
            case 7:
                SpriteFont font = new SpriteFont();
                font.loadGlyphs("/picfont/Synopsis.tbl", "/picfont/Synopsis.png", 16, 39);
                this.pager = new TextPager(font);
                this.pager.setMode((byte) 1);
                this.pager.setText(GameUtil.loadTextResource(this.variant == 6 ? "Help" : "About"), 0, 0, GameUtil.scaleX(200), GameUtil.scaleY(220), 13, 13);
                break;
            case 8:
                setItems(new String[]{"德国", "苏联", "孤胆英雄"}, new byte[]{1, 3, 2});
                break;
            case 9:
                setItems(new String[]{"下一关", "装备", "上传积分", "主菜单"}, new byte[]{10, 5, 17, 3});
                break;
            case 12:
                // The dialog music replaces the menu music, as on the other screens with music.
                GameConfig.menuMusicOn = false;
                this.game.updateAudio();
                if (GameConfig.soundOn) {
                    this.music = new SoundEffect(GameConfig.gameMode == 3 ? 12 : 11, "audio/midi", -1, GameConfig.volumeLevel * 20);
                    this.music.play();
                }
                // A mission without /picfont/Dialog<levelNumber>.txt has no dialog; update goes on to 10.
                // The first line is shown by update, since a switch asked for here would be lost.
                String text = GameUtil.loadTextResource("Dialog" + GameConfig.levelNumber);
                if (text != null) {
                    this.lines = GameUtil.parseTaggedFields(text, "#", ";");
                    this.dialog = new MenuDialog();
                    this.dialog.setup("/picfont/Synopsis.tbl", "/picfont/Synopsis.png", null, 0, 39, null, null, 0, 0, new Rect(0, 0, 240, GameUtil.scaleY(80)));
                }
                this.phase = -2;
                break;
            case 14:
                String[] rows = new String[GameConfig.rankNames.length + 1];
                for (int i = 0; i < GameConfig.rankNames.length; i++) {
                    rows[i] = (i + 1) + ". " + GameConfig.rankNames[i] + "  " + GameConfig.rankScores[i];
                }
                rows[rows.length - 1] = "我的积分  " + GameConfig.ownBestScore;
                setItems(rows, new byte[rows.length]);
                break;
        }
    }

    private void setItems(String[] labels, byte[] states) {
        this.items = labels;
        this.targets = states;
        this.sel = 0;
    }

    /**
     * One step of a staged load: page 3 entered from the intro (menuEnteredFrom 2) loads on its first step;
     * page 5 restarts the loader after its 16th step.
     */
    public final void free() {
        if (this.variant == 5) {
            if (++this.phase == 16) {
                this.game.effectLayer.tick = 0;
                this.game.effectLayer.state = 3;
            }
        } else if (this.variant == 3 && this.phase++ == 0) {
            load();
        }
    }

    public final void render(Graphics g) {
        if (this.dialog != null) {
            this.dialog.paint(g);
        } else if (this.pager != null) {
            this.pager.paintScrolled(g, GameUtil.scaleX(20), GameUtil.scaleY(60));
        } else if (this.items != null) {
            g.setFont(GameUtil.font);
            int top = Math.max(0, this.sel - ROWS + 1);
            for (int i = top; i < this.items.length && i < top + ROWS; i++) {
                g.setColor(i == this.sel ? 0xFFFF00 : 0xFFFFFF);
                g.drawString(this.items[i], 120, GameUtil.scaleY(70) + (i - top) * (GameUtil.fontHeight + 6), Graphics.HCENTER | Graphics.TOP);
            }
        }
    }

    public final void update() {
        if (this.variant == 12) {
            if (this.dialog != null) {
                this.dialog.nextFrame();
            }
            if (this.phase < 0 || this.dialog == null || this.dialog.isDone()) {
                this.phase += 2;
                showLine();
            }
        }
    }

    /**
     * Shows the dialog line at phase, or leaves for the briefing after the last one.
     */
    private void showLine() {
        if (this.lines == null || this.phase + 1 >= this.lines.length) {
            leaveDialog();
        } else {
            this.dialog.show(Byte.parseByte(this.lines[this.phase].trim()), (byte) 0, this.lines[this.phase + 1], 0, 0);
        }
    }

    private void leaveDialog() {
        // As PendingAction does when it leaves 12 for 10.
        GameConfig.resumeRequested = true;
        GameConfig.subState = 4;
        go(10);
    }

    public final void keyPressed(int keyCode) {
        this.pressed = keyCode;
    }

    public final void keyReleased(int keyCode) {
        // A release whose press was made on the previous screen is ignored.
        if (keyCode != this.pressed) {
            return;
        }
        this.pressed = 0;
        boolean fire = keyCode == -5 || keyCode == -6 || keyCode == 53;
        if (keyCode == -7 || keyCode == -11) {
            back();
        } else if (this.dialog != null) {
            if (fire) {
                this.dialog.scrollBy(keyCode);
            }
        } else if (this.pager != null) {
            if (fire) {
                go(3);
            } else {
                this.pager.handleKey(keyCode == 50 ? -1 : keyCode == 56 ? -2 : keyCode);
            }
        } else if (this.items != null) {
            if (keyCode == -1 || keyCode == 50) {
                this.sel = Math.max(0, this.sel - 1);
            } else if (keyCode == -2 || keyCode == 56) {
                this.sel = Math.min(this.items.length - 1, this.sel + 1);
            } else if (fire) {
                choose(this.targets[this.sel]);
            }
        }
    }

    private void back() {
        if (this.variant == 12) {
            leaveDialog();
        } else if (this.variant == 8 && this.phase == 1) {
            this.phase = 0;
            load();
        } else if (this.variant == 5) {
            go(9);
        } else if (this.variant != 3) {
            go(3);
        }
    }

    private void choose(byte target) {
        if (this.variant == 8) {
            if (this.phase == 0) {
                GameConfig.gameMode = target;
                if (target == 2) {
                    begin();
                    return;
                }
                // Three save slots per campaign, each with the level it reached.
                byte[] levels = target == 1 ? GameConfig.modeOneLevels : GameConfig.modeThreeLevels;
                String[] slots = new String[levels.length];
                byte[] ids = new byte[levels.length];
                for (int i = 0; i < levels.length; i++) {
                    slots[i] = "存档" + (i + 1) + "  第" + levels[i] + "关";
                    ids[i] = (byte) i;
                }
                this.phase = 1;
                setItems(slots, ids);
            } else {
                if (GameConfig.gameMode == 1) {
                    GameConfig.modeOneSlot = target;
                } else {
                    GameConfig.modeThreeSlot = target;
                }
                // The slot's honour, slots 0 to 2 for mode 1 and 3 to 5 for mode 3.
                GameConfig.honorPoints = GameConfig.modeScores[GameConfig.gameMode == 3 ? GameConfig.modeThreeSlot + 3 : GameConfig.modeOneSlot];
                begin();
            }
        } else if (this.variant == 14) {
            go(3);
        } else if (target == CONTINUE) {
            // The saved campaign and slots, as MapScreen stores them before saving.
            GameConfig.gameMode = GameConfig.activeFaction;
            GameConfig.modeOneSlot = GameConfig.factionSlots[0];
            GameConfig.modeThreeSlot = GameConfig.factionSlots[1];
            GameConfig.honorPoints = GameConfig.modeScores[GameConfig.gameMode == 3 ? GameConfig.modeThreeSlot + 3 : GameConfig.modeOneSlot];
            GameConfig.levelNumber = level();
            go(10);
        } else if (target == EXIT) {
            GameUtil.midlet.exit();
        } else {
            if (target == 13) {
                GameConfig.uploadMode = 0;
            }
            go(target);
        }
    }

    /**
     * Starts the chosen mode at its saved level with the story dialog. A campaign marks the game
     * as saved, so MapScreen and Midlet.exit store it and Continue finds it.
     */
    private void begin() {
        GameConfig.levelNumber = level();
        if (GameConfig.gameMode != 2) {
            GameConfig.progressToSave = 1;
        }
        go(12);
    }

    private static byte level() {
        if (GameConfig.gameMode == 1) {
            return GameConfig.modeOneLevels[GameConfig.modeOneSlot];
        }
        return GameConfig.gameMode == 3 ? GameConfig.modeThreeLevels[GameConfig.modeThreeSlot] : (byte) GameConfig.modeTwoLevel;
    }

    /**
     * Requests the switch to state: the menu frame stays on except for the full-screen dialog and
     * ranking download, the item menu opens with the loading gate, and switchingScreen is set last.
     */
    private void go(int state) {
        this.game.overlayEnabled = state != 12 && state != 13;
        if (state == 5) {
            this.game.gateOpen = true;
        }
        GameConfig.nextScreen = (byte) state;
        GameConfig.switchingScreen = true;
    }

    public final void releaseResources() {
        if (this.music != null) {
            this.music.close();
            this.music = null;
        }
        if (this.pager != null) {
            this.pager.release();
            this.pager = null;
        }
        if (this.dialog != null) {
            this.dialog.release();
            this.dialog = null;
        }
        this.items = null;
        this.lines = null;
    }
}
